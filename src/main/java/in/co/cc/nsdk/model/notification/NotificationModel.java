/*
 * Maps JSON msgs into a list of received notification messages and count into an int. Both are
 * read separately, so nothing here ties count to msgs.size().
 */
package in.co.cc.nsdk.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationModel {
    @SerializedName("msgs")
    @Expose
    public List<RecievedNotificationMessage> msgs = new ArrayList<RecievedNotificationMessage>();
    @SerializedName("count")
    @Expose
    public int count;
}
