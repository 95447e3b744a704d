/*
 * Groups the app, device and user models with a device id and an operator string, which Gson maps
 * to and from the JSON keys app, device, user, deviceId and operator.
 */
package in.co.cc.nsdk.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.model.DeviceModel;
import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.model.app.AppModel;

public class AuthInitModel {
   @SerializedName("app")
    @Expose
    public AppModel appModel;
    @SerializedName("device")
    @Expose
    public DeviceModel deviceModel;
    @SerializedName("user")
    @Expose
    public UserModel userModel;
    @SerializedName("deviceId")
    @Expose
    public String deviceId;
    @SerializedName("operator")
    @Expose
    public String operator;
}
