package in.co.cc.nsdk.modules.spot_check;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "spot_check" block of the config. The colours are names, such as "RED", that
 * SpotCheckManager turns into ARGB values.
 */
public class SpotCheckData {

    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("disable_spot_version")
    @Expose
    public String disable_spot_version;
    @SerializedName("device_ids")
    @Expose
    public String device_ids;
    @SerializedName("bg_color")
    @Expose
    public String bg_color;
    @SerializedName("text_color")
    @Expose
    public String text_color;
    @SerializedName("pos_x")
    @Expose
    public int pos_x;
    @SerializedName("pos_y")
    @Expose
    public int pos_y;
    @SerializedName("width")
    @Expose
    public int width;
    @SerializedName("height")
    @Expose
    public int height;
    @SerializedName("text_size")
    @Expose
    public int text_size;
    @SerializedName("lines")
    @Expose
    public int lines;
}
