/*
 * Pairs a text value with an on/off flag that starts false. Both fields are package-visible, so
 * classes in the same package can read or write them without the accessors.
 */
package app.model2;

public class FlagHolder {
    String text;
    boolean enabled = false;

    
    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }
}
