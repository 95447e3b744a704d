/*
 * Holds the title, text and icon resource for a notification, set through chained setters. The
 * fields start as "Title", "Content" and the platform play icon, so a value the caller never sets
 * still has a usable default.
 */
package in.co.cc.nsdk.model.notification;

public class NotificationDecoration {
    private String title = "Title";
    private String text = "Content";
    private int iconRes = android.R.drawable.ic_media_play;

    public static NotificationDecoration newInstance() {
        return new NotificationDecoration();
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public NotificationDecoration setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public NotificationDecoration setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationDecoration setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns this same object, not a copy, so later setter calls still change what the caller
     * holds.
     */
    public NotificationDecoration build() {
        return this;
    }
}
