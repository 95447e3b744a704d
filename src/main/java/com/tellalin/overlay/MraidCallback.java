/*
 * Declares the callbacks that MRAID ad content drives on its host. These cover device actions
 * (camera, calendar, SMS, mail, sharing, storing pictures), media playback, sensor events (shake,
 * tilt, heading), and layout changes of a TellalinMRAIDViewLayout such as expand, resize, close
 * and state.
 */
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
    void openCamera();

    void setViewVisibility(String tag, int visibility);

    void createCalendarEvent(final String params);

    void onNetworkChanged();

    void sendSms(final String url);

    void share(final String url);

    void openBrowser(String url);

    void close(final TellalinMRAIDViewLayout view);

    void playAudio(final String url);

    void expand(TellalinMRAIDViewLayout view);

    void onContentLoaded(TellalinMRAIDViewLayout view);

    void playVideo(String url);

    boolean isInfoPopupVisible();

    void onViewClicked(View view);

	void onShake(float force);

	void setLocation(Location loc);

	void sendMail(String url);

	void callTel(String url);

	void onTilt(String direction, float x, float y,
			float z);

	void onHeadingChanged(float azimuth);

	void onClose(TellalinMRAIDViewLayout view);

	/**
	 * Interval and threshold arrive as strings, so any number parsing is up to the implementation.
	 */
	void setShakeProperties(String interval, String threshold);

	void storePicture(String url);

	void shareWhatsapp(String url);

	void onExpand(TellalinMRAIDViewLayout view);

	void setHeadingProperties(String interval, String args);

	void submitFeedback(String gender, String age, String reason);

	void setTiltProperties(String interval, String value);

	void openIntent(String url);

	/**
	 * Carries the new width, height and x, y position for the view, and returns a boolean result
	 * to the caller.
	 */
	boolean resizeView(TellalinMRAIDViewLayout view, int w, int h,
						  int x, int y);

	void setState(TellalinMRAIDViewLayout view, String state);

}
