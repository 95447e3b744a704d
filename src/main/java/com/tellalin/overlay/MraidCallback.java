package com.tellalin.overlay;

import android.location.Location;
import android.view.View;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

/**
 * Interface that any class implements that wants to be notified about MRAID
 * functions.
 * 
 */
public interface MraidCallback
{
    void onReady();

    void applyStyle(String tag, int visibility);

    void openLink(final String url);

    void onClose();

    void setCustomClose(final String state);

    void onStateChange(final String state);

    void onError(String message);

    void onShow(final TellalinMRAIDViewLayout view);

    void onWarning(final String message);

    void onFocus(TellalinMRAIDViewLayout view);

    void onUnload(TellalinMRAIDViewLayout view);

    void logMessage(String message);

    boolean isViewable();

    void addContentView(View view);

	void setVolume(float volume);

	void setLocation(Location loc);

	void setMediaSource(String url);

	void showAlert(String msg);

	void animateView(String params, float duration, float width,
			float height);

	void setBrightness(float brightness);

	void onHide(TellalinMRAIDViewLayout view);

	/**
	 * Action and params arrive as raw strings; any parsing is up to the implementation.
	 */
	void setProperty(String action, String params);

	void onRedirect(String url);

	void onNavigate(String url);

	void onDismiss(TellalinMRAIDViewLayout view);

	void onEventQueued(String name, String args);

	void storeValue(String key, String value, String eventName);

	void onStorePut(String key, String value);

	void openStore(String url);

	boolean resizeView(TellalinMRAIDViewLayout view, int w, int h,
						  int x, int y);

	/**
	 * Takes the view explicitly, unlike onStateChange, which carries only the state string.
	 */
	void setState(TellalinMRAIDViewLayout view, String state);

}
