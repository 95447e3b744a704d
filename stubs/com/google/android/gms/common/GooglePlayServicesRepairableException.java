/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement).
 */
package com.google.android.gms.common;

/**
 * Unlike Play services, this stub carries no Intent and has no getIntent().
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
