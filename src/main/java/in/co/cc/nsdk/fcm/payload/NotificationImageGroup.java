package in.co.cc.nsdk.fcm.payload;

import java.util.ArrayList;

/**
 * One showcase entry of an advanced push: caption, description, image URL and its buttons.
 */
public class NotificationImageGroup {

    private String title;
    private String text;
    /**
     * Compared with the URLs in NotificationPayload.arrayListImageBitmap to find the entry of the
     * shown image, so it must be the identical string.
     */
    private String imageUrl;
    /**
     * Null means the shown image gets no buttons; the push's own buttons are not used instead.
     */
    private ArrayList<NotificationAction> actions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<NotificationAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<NotificationAction> actions) {
        this.actions = actions;
    }
}
