package in.co.cc.nsdk.fcm.payload;

/**
 * A button of a push: its text and colours, and the deep link it opens ("native" class name or
 * "external" URL).
 */
public class NotificationAction {

    /**
     * Field names are the JSON keys of payloads kept in ComplexPreferences; renaming one loses
     * that value in payloads already stored.
     */
    private String color;
    private String text;
    private String bg_color;
    private String deepLinkType;
    private String deepLinkValue;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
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
}
