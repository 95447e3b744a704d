/*
 * Receives the request code, permissions and grant results of a permission request.
 */
package com.tellalin.sdk.listeners;

public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
