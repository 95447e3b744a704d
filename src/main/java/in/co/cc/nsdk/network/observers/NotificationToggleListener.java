package in.co.cc.nsdk.network.observers;

public interface NotificationToggleListener extends BaseObserver {
    /**
     * isEnable is the state the toggle was asked for, given next to the status flag and the reply
     * text.
     */
    void onNotificationToggle(boolean status, boolean isEnable, String response);
}
