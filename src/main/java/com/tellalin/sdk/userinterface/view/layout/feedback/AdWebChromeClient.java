/*
 * Connects an ad's WebView to the app by logging JavaScript console output, blocking JavaScript
 * dialogs unless the campaign allows them, and turning WebView geolocation, camera and microphone
 * requests into Android runtime permission requests. Permission dialogs are started through the
 * hosting Activity. The answer reaches the waiting WebView callback only through the
 * PermissionResultListener set on the ad card, so the Activity's permission result must be passed
 * on to that listener for the web request to finish. A null campaign cancels every dialog but
 * still lets permissions be asked.
 */
package com.tellalin.sdk.userinterface.view.layout.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellalin.sdk.ad.card.BaseAdCard;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.PermissionResultListener;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AdWebChromeClient extends WebChromeClient {

  private final Context context;
  private final AdCampaign campaign;
  private final BaseAdCard adCard;



public AdWebChromeClient(final Context context, final BaseAdCard adCard) {
  this.context = context;
  // A null card gives a null campaign, which makes canOpenJsWindow false, so every JavaScript
  // dialog is cancelled.
  this.campaign = adCard != null ? adCard.getCampaign() : null;
  this.adCard = adCard;
  }
  public AdWebChromeClient(final Context context, final AdCampaign campaign, final BaseAdCard adCard) {
    this.context = context;
    this.campaign = campaign;
    this.adCard = adCard;
  }

  private boolean canOpenJsWindow() {
    return ( null != campaign && campaign.canJSOpenWindowAuto());
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    if (null != consoleMessage && null != consoleMessage.message()) {
      Logger.d("FROM JS Console :: " + consoleMessage.message());
      // Uncaught ReferenceError messages are logged only once, by the line above, without a source
      // or line number.
      if (!consoleMessage.message().contains("Uncaught ReferenceError")) {
        Logger.d("JS console " + consoleMessage.message()+ (consoleMessage.sourceId() == null? "" : " at " + consoleMessage.sourceId()) +":"
            + consoleMessage.lineNumber());
      }
    } else {
      // Returning false for a null message leaves it to the default handling, while true marks it
      // as consumed.
      return false;
    }
    return true;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    try {
      // There are three outcomes: if the permission is already held the origin is allowed, if it
      // can be asked the answer is deferred to the card's listener, and otherwise it is denied.
      // The retain flag is always false, so the grant is not remembered and the WebView asks again
      // next time.
      if (!DisplayUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, false)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (campaign == null || campaign.isShouldAskPermission()) && context instanceof Activity) {
          if (null != adCard) {
            adCard.setListener(new PermissionResultListener() {
              @Override
              public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only the first result is checked, because exactly one permission was requested.
                // An empty array, as from a dismissed dialog, denies.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  callback.invoke(origin, true, false);
                } else {
                  callback.invoke(origin, false, false);
                }
              }
            });
          }
          // request code for the location permission
          ((Activity) context).requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1001);
        } else {
          callback.invoke(origin, false, false);
        }
      } else {
        callback.invoke(origin, true, false);
      }
    } catch (Throwable e) {
      Logger.printStackTrace(e);
      // Any failure denies the origin so the page's geolocation call still gets an answer.
      callback.invoke(origin, false, false);
    }
    super.onGeolocationPermissionsShowPrompt(origin, callback);
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    Logger.d("JS alert" + message);
    if(canOpenJsWindow()) {
      return super.onJsAlert(view, url, message, result);
    }
    // Cancelling ends the dialog as dismissed on the page, and returning true stops the WebView
    // from showing its own dialog.
    result.cancel();
    return true;
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    Logger.d("JS confirm " + message);
    if (canOpenJsWindow()) {
      return super.onJsConfirm(view, url, message, result);
    }
    result.cancel();
    return true;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    Logger.d("JS prompt " + message);
    if(canOpenJsWindow()) {
      return super.onJsPrompt(view, url, message, defaultValue, result);
    }
    result.cancel();
    return true;
  }

  @Override
  public void onPermissionRequest(final PermissionRequest permissionRequest) {
    int sdkVersion = Build.VERSION.SDK_INT;
    try {
      List<String> permissionList = new ArrayList<String>();
      List<String> captureResources = new ArrayList<String>();
      if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
        String[] permissions = permissionRequest.getResources();
        // Only video and audio capture map to Android permissions. Any other resource in the
        // request adds to neither list.
        for (String permission : permissions) {
          if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equalsIgnoreCase(permission)) {
            captureResources.add(permission);
            if (!DisplayUtils.hasPermission(context, Manifest.permission.CAMERA, false)) {
              permissionList.add(Manifest.permission.CAMERA);
            }
          }
          if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equalsIgnoreCase(permission)) {
            captureResources.add(permission);
            if (!DisplayUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO, false)) {
              permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
          }
        }
        // For example, if the page asks for video and audio and CAMERA and RECORD_AUDIO are both
        // held, captureResources has 2 entries and permissionList is empty, so every requested
        // resource is granted at once with no dialog.
        if (permissionList.isEmpty() && !captureResources.isEmpty()) {
          permissionRequest.grant(permissionRequest.getResources());
          return;
        }
        if (permissions.length > 0 && sdkVersion >= Build.VERSION_CODES.M && (campaign == null || campaign.isShouldAskPermission())
            && context instanceof Activity) {
          if (null != adCard) {
            adCard.setListener(new PermissionResultListener() {
              @Override
              public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                // This starts false for an empty result array, and any single refusal denies the
                // whole request. For example, [GRANTED, DENIED] leads to deny().
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                  if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                  }
                }
                if (allGranted) {
                  permissionRequest.grant(permissionRequest.getResources());
                } else {
                  permissionRequest.deny();
                }
              }
            });
          }
          // Only the permissions that are not yet held are asked for. Ones already granted are not
          // asked for again.
          String permissionArray[] = permissionList.toArray(new String[permissionList.size()]);
          // request code for the camera/microphone permissions
          ((Activity) context).requestPermissions(permissionArray, 1002);
        }
      }
    } catch (Throwable e) {
      Logger.printStackTrace(e);
      // After a failure the request falls back to WebChromeClient's default handling.
      super.onPermissionRequest(permissionRequest);
    }
  }
}
