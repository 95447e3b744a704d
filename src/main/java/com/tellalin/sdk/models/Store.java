/*
 * Keeps the SDK's persisted settings, URLs, file paths, counters and identifiers in the app's
 * default SharedPreferences behind one shared instance. Each getter reads one key and returns a
 * fixed default when the key is absent. Each setter writes one key with apply, which updates the
 * in-memory preferences at once and saves to disk in the background. A few setters drop invalid
 * input, and the app UUID and blocked-category getters derive their result from stored text.
 */
package com.tellalin.sdk.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.StringUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
    /**
     * Created by the first getInstance call, whose context determines the preferences used for the
     * rest of the process.
     */
    private static Store instance;
    private final SharedPreferences prefs;
    /**
     * The ad tracking flag and ad ID are held only in memory, not in preferences, so both return
     * to their defaults in each new process.
     */
    private boolean adTrackingLimited = false;
    private String adId = "";

    private Store(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Called only by getAppUuid, to persist a newly generated ID.
     */
    private void saveAppUuid(String appUuid) {
        prefs.edit().putString("app_uuid", appUuid).apply();
    }

    /**
     * Later calls return the same instance, whatever context they pass.
     */
    public static Store getInstance(Context context) {
        if (instance == null)
            instance = new Store(context);
        return instance;
    }

    public String getNotificationUrl() {
        return prefs.getString("get_notification", "");
    }

    public void setNotificationUrl(String url) {
        prefs.edit().putString("get_notification", url).apply();
    }

    public String getNotificationEventTracker() {
        return prefs.getString("notification_event_tracker", "");
    }

    public void setNotificationEventTracker(String url) {
        prefs.edit().putString("notification_event_tracker", url).apply();
    }

    public int getNotificationPullFrequency() {
        return prefs.getInt("notification_pull_frequency", 60);
    }

    public void setNotificationPullFrequency(int frequency) {
        prefs.edit().putInt("notification_pull_frequency", frequency).apply();
    }

    public String getBranding() {
        return prefs.getString("branding", "");
    }

    public void setBranding(String branding) {
        prefs.edit().putString("branding", branding).apply();
    }

    public boolean isAppInstallTrackerFired() {
        return prefs.getBoolean("app_install_tracker_fired", false);
    }

    public void setAppInstallTrackerFired(boolean appInstallTrackerFired) {
        prefs.edit().putBoolean("app_install_tracker_fired", appInstallTrackerFired).apply();
    }

    public int getCollectFeedback() {
        return prefs.getInt("collect_feedback", 0);
    }

    public void setCollectFeedback(int collectFeedback) {
        prefs.edit().putInt("collect_feedback", collectFeedback).apply();
    }

    /**
     * Returns milliseconds, with a default of 15000.
     */
    public int getHttpTimeout() {
        return prefs.getInt("http_timeout", 15000);
    }

    /**
     * Takes seconds but stores milliseconds to match the getter, so 20 is stored as 20000. Inputs
     * above 2,147,483 overflow int.
     */
    public void setHttpTimeout(int httpTimeoutInSeconds) {
        prefs.edit().putInt("http_timeout", httpTimeoutInSeconds * 1000).apply();
    }

    /**
     * Returns 0 until a positive value has been stored.
     */
    public int getRefreshRateInDays() {
        return prefs.getInt("refresh_rate_in_days", 0);
    }

    /**
     * Zero and negative values are ignored, so this setter can never store 0.
     */
    public void setRefreshRateInDays(int refreshRateInDays) {
        if (refreshRateInDays > 0)
            prefs.edit().putInt("refresh_rate_in_days", refreshRateInDays).apply();
    }

    public int getCategoryFetchInterval() {
        return prefs.getInt("category_fetch_interval", 0);
    }

    /**
     * Only positive intervals are stored; the getter returns 0 until one is.
     */
    public void setCategoryFetchInterval(int interval) {
        if (interval > 0)
            prefs.edit().putInt("category_fetch_interval", interval).apply();
    }

    /**
     * Joins the code field of each object in the stored blocked_category JSON array with commas,
     * so [{"code":"a"},{"code":"b"}] gives "a,b". Non-object entries are skipped, an object
     * without a code adds an empty item, and empty or invalid JSON gives an empty string.
     */
    public String getBlockedCategoryCodes() {
        StringBuilder result = new StringBuilder();
        try {
            String blocked = prefs.getString("blocked_category", "");
            if (StringUtils.isNotEmpty(blocked)) {
                JSONArray categories = new JSONArray(blocked);
                if (categories.length() > 0) {
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.optJSONObject(i);
                        if (category != null) {
                            result.append(category.optString("code")).append(",");
                        }
                    }
                }
            }
            // Removes the trailing comma left by the loop.
            if (result.length() > 0)
                result.deleteCharAt(result.length() - 1);
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
        return result.toString();
    }

    /**
     * Stores the raw JSON array text that getBlockedCategoryCodes and isCategoryBlocked parse. The
     * text is not checked here.
     */
    public void setBlockedCategory(String blockedText) {
        prefs.edit().putString("blocked_category", blockedText).apply();
    }

    /**
     * Kept as text, with "3" as the default.
     */
    public String getMaxCachedVideos() {
        return prefs.getString("max_cached_videos", "3");
    }

    /**
     * The value is stored only when DisplayUtils.isValid accepts the text; otherwise the previous
     * value stays.
     */
    public void setMaxCachedVideos(String maxCachedVideos) {
        if (DisplayUtils.isValid(maxCachedVideos))
            prefs.edit().putString("max_cached_videos", maxCachedVideos).apply();
    }

    public String getThirdPartyUserId() {
        return prefs.getString("third_party_user_id", "");
    }

    public void setThirdPartyUserId(String userId) {
        prefs.edit().putString("third_party_user_id", userId).apply();
    }

    /**
     * Generates a random UUID on first use, or whenever the stored text fails
     * DisplayUtils.isValid. The UUID is saved so later calls return the same ID.
     */
    public String getAppUuid() {
        String appUuid = prefs.getString("app_uuid", "");
        if (!DisplayUtils.isValid(appUuid)) {
            appUuid = UUID.randomUUID().toString();
            saveAppUuid(appUuid);
        }
        return appUuid;
    }

    /**
     * Shares the last_category_fetched key with setLastCategoryFetched and getLastCategoryFetched,
     * so both pairs read and write one value.
     */
    public void setCategoryFetchTime(long timeStamp) {
        prefs.edit().putLong("last_category_fetched", timeStamp).apply();
    }

    public long getCategoryFetchTime() {
        return prefs.getLong("last_category_fetched", 0);
    }

    public int getBackDisableFlag() {
        return prefs.getInt("back_disable_flag", 0);
    }

    public void setBackDisableFlag(int backDisableFlag) {
        prefs.edit().putInt("back_disable_flag", backDisableFlag).apply();
    }

    public String getFrame9SliceParams() {
        return prefs.getString("frame_9_slice_params", "");
    }

    public void setFrame9SliceParams(String frame9SliceParams) {
        prefs.edit().putString("frame_9_slice_params", frame9SliceParams).apply();
    }

    public boolean isTrackViewability() {
        return prefs.getBoolean("track_viewability", false);
    }

    public void setTrackViewability(boolean trackViewablity) {
        prefs.edit().putBoolean("track_viewability", trackViewablity).apply();
    }

    /**
     * The getter and setter both use the key viewablity_pause_duration, so a spelling change must
     * be made in both. The default is 120.
     */
    public int getViewabilityPauseDuration() {
        return prefs.getInt("viewablity_pause_duration", 120);
    }

    public void setViewabilityText(String viewabilityText) {
        prefs.edit().putString("viewability_text", viewabilityText).apply();
    }

    public String getViewabilityText() {
        return prefs.getString("viewability_text", "Video Paused");
    }

    public void setViewabilityPauseDuration(int viewabilityPauseDuration) {
        prefs.edit().putInt("viewablity_pause_duration", viewabilityPauseDuration).apply();
    }

    public String getHtmlWrapperPath() {
        return prefs.getString("html_wrapper_path", "");
    }

    public void setHtmlWrapperPath(String htmlWrapperPath) {
        prefs.edit().putString("html_wrapper_path", htmlWrapperPath).apply();
    }

    public String getVpaidHtmlWrapperPath() {
        return prefs.getString("vpaid_html_wrapper_path", "");
    }

    public void setVpaidHtmlWrapperPath(String vpaidHtmlWrapperPath) {
        prefs.edit().putString("vpaid_html_wrapper_path", vpaidHtmlWrapperPath).apply();
    }

    public String getFeedbackHtmlPath() {
        return prefs.getString("feedback_html_path", "");
    }

    public void setFeedbackHtmlPath(String feedbackHtmlPath) {
        prefs.edit().putString("feedback_html_path", feedbackHtmlPath).apply();
    }

    public String getMraidAndroidPath() {
        return prefs.getString("mraid_android_path", "");
    }

    public void setMraidAndroidPath(String mraidAndroidPath) {
        prefs.edit().putString("mraid_android_path", mraidAndroidPath).apply();
    }

    public String getOmJsServicePath() {
        return prefs.getString("om_js_service_path", "");
    }

    public void setOmJsServicePath(String omJsServicePath) {
        prefs.edit().putString("om_js_service_path", omJsServicePath).apply();
    }

    public void setIncentMessage(String incentMessage) {
        prefs.edit().putString("incent_message", incentMessage).apply();
    }

    public String getIncentMessage() {
        return prefs.getString("incent_message", "");
    }

    public int getVideoCacheTtl() {
        return prefs.getInt("video_cache_ttl", 3);
    }

    public void setVideoCacheTtl(int videoCacheTtl) {
        prefs.edit().putInt("video_cache_ttl", videoCacheTtl).apply();
    }

    public String getPadding() {
        return prefs.getString("padding", "");
    }

    public void setPadding(String padding) {
        prefs.edit().putString("padding", padding).apply();
    }

    public void setBorderImageUrl(String borderImageUrl) {
        prefs.edit().putString("border_image_url", borderImageUrl).apply();
    }

    public String getBorderImageUrl() {
        return prefs.getString("border_image_url", "");
    }

    /**
     * Defaults to 24 × 60 × 60 = 86,400 until a positive interval is stored.
     */
    public int getGestureFetchInterval() {
        return prefs.getInt("gesture_fetch_interval", 24 * 60 * 60);
    }

    /**
     * Zero and negative intervals are ignored.
     */
    public void setGestureFetchInterval(int interval) {
        if (interval > 0)
            prefs.edit().putInt("gesture_fetch_interval", interval).apply();
    }

    public long getLastCategoryFetched() {
        return prefs.getLong("last_category_fetched", 0);
    }

    public void setLastCategoryFetched(long lastCategoryFetched) {
        prefs.edit().putLong("last_category_fetched", lastCategoryFetched).apply();
    }

    public void setSkipConfirmMessage(String skipDialogTimerMessage) {
        prefs.edit().putString("skip_confirm_message", skipDialogTimerMessage).apply();
    }

    public String getSkipConfirmMessage() {
        return prefs.getString("skip_confirm_message", "");
    }

    public void setSkipConfirmTimerMessage(String skipConfirmTimerMessage) {
        prefs.edit().putString("skip_confirm_timer_message", skipConfirmTimerMessage).apply();
    }

    public String getSkipConfirmTimerMessage() {
        return prefs.getString("skip_confirm_timer_message", "");
    }

    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        prefs.edit().putString("skip_confirm_yes_label", skipConfirmYesLabel).apply();
    }

    public String getSkipConfirmYesLabel() {
        return prefs.getString("skip_confirm_yes_label", "");
    }

    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        prefs.edit().putString("skip_confirm_no_label", skipConfirmNoLabel).apply();
    }

    public String getSkipConfirmNoLabel() {
        return prefs.getString("skip_confirm_no_label", "");
    }

    public void setSkipConfirmShowDialog(int skipConfirmShowDialog) {
        prefs.edit().putInt("skip_confirm_show_dialog", skipConfirmShowDialog).apply();
    }

    public int getSkipConfirmShowDialog() {
        return prefs.getInt("skip_confirm_show_dialog", 0);
    }

    public long getLastGestureFetched() {
        return prefs.getLong("last_gesture_fetched", 0);
    }

    public void setLastGestureFetched(long lastGestureFetched) {
        prefs.edit().putLong("last_gesture_fetched", lastGestureFetched).apply();
    }

    public String getCloseButtonUrl() {
        return prefs.getString("close_button_url", "");
    }

    public void setCloseButtonUrl(String closeButtonUrl) {
        prefs.edit().putString("close_button_url", closeButtonUrl).apply();
    }

    public String getGestureDataZipUrl() {
        return prefs.getString("gesture_data_zip_url", "");
    }

    public void setGestureDataZipUrl(String gestureDataZipUrl) {
        prefs.edit().putString("gesture_data_zip_url", gestureDataZipUrl).apply();
    }

    /**
     * The daily and hourly counts and the last hour and last day markers are each written in a
     * separate edit. Nothing here links a count to its hour or day.
     */
    public int getDailyCount() {
        return prefs.getInt("daily_count", 0);
    }

    public void setDailyCount(int dailyCount) {
        prefs.edit().putInt("daily_count", dailyCount).apply();
    }

    public int getHourlyCount() {
        return prefs.getInt("hourly_count", 0);
    }

    public void setHourlyCount(int hourlyCount) {
        prefs.edit().putInt("hourly_count", hourlyCount).apply();
    }

    public int getLastHour() {
        return prefs.getInt("last_hour", 0);
    }

    public void setLastHour(int lastHour) {
        prefs.edit().putInt("last_hour", lastHour).apply();
    }

    public int getLastDay() {
        return prefs.getInt("last_day", 0);
    }

    public void setLastDay(int lastDay) {
        prefs.edit().putInt("last_day", lastDay).apply();
    }

    /**
     * The default #00000000 is fully transparent in Android's #AARRGGBB form.
     */
    public String getBackgroundColor() {
        return prefs.getString("background_color", "#00000000");
    }

    /**
     * Null or empty colors are ignored, which keeps the stored or default color.
     */
    public void setBackgroundColor(String backgroundColor) {
        if (StringUtils.isNotEmpty(backgroundColor))
            prefs.edit().putString("background_color", backgroundColor).apply();
    }

    public int getShowMute() {
        return prefs.getInt("show_mute", 0);
    }

    public void setShowMute(int showMute) {
        prefs.edit().putInt("show_mute", showMute).apply();
    }

    public void setVpaidBackgroundImage(String vpaidBackgroundImage) {
        prefs.edit().putString("vpaid_background_image", vpaidBackgroundImage).apply();
    }

    /**
     * Returns the current time when nothing is stored, so an unset value reads as now rather than
     * as 0.
     */
    public long getLastSeen() {
        return prefs.getLong("last_seen", System.currentTimeMillis());
    }

    public void setLastSeen(long l) {
        prefs.edit().putLong("last_seen", l).apply();
    }

    /**
     * Returns true as soon as any blocked entry's code or label, lowercased, is in categoryNames.
     * Invalid JSON, or any other failure, is logged and treated as not blocked.
     */
    public boolean isCategoryBlocked(List<String> categoryNames) {
        try {
            String blocked = prefs.getString("blocked_category", "");
            if (StringUtils.isNotEmpty(blocked)) {
                JSONArray categories = new JSONArray(blocked);
                if (categories.length() > 0) {
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.optJSONObject(i);
                        if (category != null) {
                            String code = category.optString("code");
                            String label = category.optString("label");
                            // Only the stored values are lowercased, so categoryNames must already
                            // be lowercase to match. For example, {"code":"IAB1","label":"Arts"}
                            // matches "iab1" or "arts" but not "Arts".
                            if (categoryNames.contains(code.toLowerCase()))
                                return true;
                            if (categoryNames.contains(label.toLowerCase()))
                                return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
        return false;
    }

    public boolean isAdTrackingLimited() {
        return adTrackingLimited;
    }

    public void setAdTrackingLimited(boolean adLimitedTracking) {
        this.adTrackingLimited = adLimitedTracking;
    }

    @Keep
    public String getAdId() {
        if (AdManager.getInstance().getDataAccessConsent().isGDPRRestricted()) {
            return "";
        }
        return adId;
    }

    /**
     * A null ID is ignored and the previous ID is kept, while an empty string is stored.
     */
    public void setAdId(String adId) {
        if (adId != null) {
            this.adId = adId;
        }
    }
}
