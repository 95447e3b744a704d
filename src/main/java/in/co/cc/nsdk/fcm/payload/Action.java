package in.co.cc.nsdk.fcm.payload;

/**
 * A button of the push itself (as opposed to one of an image group); the same fields as
 * NotificationAction.
 */
public class Action extends NotificationAction {
}
