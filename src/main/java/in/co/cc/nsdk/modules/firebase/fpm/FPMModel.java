package in.co.cc.nsdk.modules.firebase.fpm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "firebase_performance" block of the config.
 */
public class FPMModel {

    @SerializedName("enable")
    @Expose
    public boolean enable;
}
