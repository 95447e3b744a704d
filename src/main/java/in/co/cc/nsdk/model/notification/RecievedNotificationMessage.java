package in.co.cc.nsdk.model.notification;

/**
 * One message of a fetched notification list (NotificationModel.msgs). Nothing reads its fields,
 * so it declares none.
 */
public class RecievedNotificationMessage {
}
