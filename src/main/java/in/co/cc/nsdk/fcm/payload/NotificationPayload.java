package in.co.cc.nsdk.fcm.payload;

import java.util.ArrayList;

/**
 * An advanced push as FcmManager parses it from the data message (decoration and advanced
 * attributes). It is kept in ComplexPreferences under its notification id while the notification
 * is shown, so it holds plain fields only. The icon URLs and types start empty: they are set only
 * when the decoration names those icons.
 */
public class NotificationPayload {

    private String title;
    private String message;
    private String soundType;
    private String soundValue;
    private String smallIconType;
    private String smallIconName;
    /**
     * Empty rather than null until the decoration sets them, so they can be read without a null
     * check.
     */
    private String bigIconType = "";
    private String bigIconURL = "";
    private String largeIconType = "";
    private String largeIconURL = "";
    private String layoutType;
    /**
     * "animation" or "animated_banner" makes the push a showcase; any other value shows imageUrl.
     */
    private String displayType;
    private String pushBgColor;
    /**
     * Seconds as text, e.g. "2.5"; unreadable values fall back to 3 s.
     */
    private String refreshInterval;
    private String imageUrl;
    private String deepLinkType;
    private String deepLinkValue;
    /**
     * Image URLs in display order; image i is cached and stored under "<notificationId>_i".
     */
    private ArrayList<String> arrayListImageBitmap;
    private ArrayList<String> sequenceArrayList;
    /**
     * Buttons used only when no showcase entry is being shown.
     */
    private ArrayList<Action> actions;
    private ArrayList<NotificationImageGroup> images;
    /**
     * Both the key of the stored copy in ComplexPreferences and the id the notification is posted
     * under.
     */
    private int notificationId;
    private String notificationMessageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSoundType() {
        return soundType;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
    }

    public String getSoundValue() {
        return soundValue;
    }

    public void setSoundValue(String soundValue) {
        this.soundValue = soundValue;
    }

    public String getSmallIconType() {
        return smallIconType;
    }

    public void setSmallIconType(String smallIconType) {
        this.smallIconType = smallIconType;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public void setSmallIconName(String smallIconName) {
        this.smallIconName = smallIconName;
    }

    public String getBigIconType() {
        return bigIconType;
    }

    public void setBigIconType(String bigIconType) {
        this.bigIconType = bigIconType;
    }

    public String getBigIconURL() {
        return bigIconURL;
    }

    public void setBigIconURL(String bigIconURL) {
        this.bigIconURL = bigIconURL;
    }

    public String getLargeIconType() {
        return largeIconType;
    }

    public void setLargeIconType(String largeIconType) {
        this.largeIconType = largeIconType;
    }

    public String getLargeIconURL() {
        return largeIconURL;
    }

    public void setLargeIconURL(String largeIconURL) {
        this.largeIconURL = largeIconURL;
    }

    public String getlayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getPushBgColor() {
        return pushBgColor;
    }

    public void setPushBgColor(String pushBgColor) {
        this.pushBgColor = pushBgColor;
    }

    public String getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDeepLinkType() {
        return deepLinkType;
    }

    public void setDeepLinkType(String deepLinkType) {
        this.deepLinkType = deepLinkType;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public void setDeepLinkValue(String deepLinkValue) {
        this.deepLinkValue = deepLinkValue;
    }

    public ArrayList<String> getArrayListImageBitmap() {
        return arrayListImageBitmap;
    }

    public void setArrayListImageBitmap(ArrayList<String> arrayListImageBitmap) {
        this.arrayListImageBitmap = arrayListImageBitmap;
    }

    public ArrayList<String> getSequenceArrayList() {
        return sequenceArrayList;
    }

    public void setSequenceArrayList(ArrayList<String> sequenceArrayList) {
        this.sequenceArrayList = sequenceArrayList;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    public ArrayList<NotificationImageGroup> getImages() {
        return images;
    }

    public void setImages(ArrayList<NotificationImageGroup> images) {
        this.images = images;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationMessageId() {
        return notificationMessageId;
    }

    public void setNotificationMessageId(String notificationMessageId) {
        this.notificationMessageId = notificationMessageId;
    }
}
