/*
 * Collects device details from android.os.Build and keeps them as a device model mirrored as JSON
 * in preferences. Building the manager writes a freshly made record to preferences. getsInstance
 * then loads the model from that stored text through getValidDevice, falling back to an empty
 * model. Getters read fields from the loaded model, and most setters change the in-memory model
 * and write it back whole; setDevice only swaps the in-memory model.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;

import in.co.cc.nsdk.model.DeviceModel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Manages the getter and setter for device related parameters
 * To save device parameters
 */
public class DeviceManager {

    private static DeviceManager mInstance;
    private Context mContext;
    private DeviceModel mDeviceModel;

    /**
     * A null context is only logged; the instance is still created, with no context and no saved
     * details.
     */
    public DeviceManager(Context context) {
        if (context == null) {
            NLog.e("Context is null");
            return;
        }
        mContext = context.getApplicationContext();
        // Must run before the model is loaded: it writes to preferences without touching
        // mDeviceModel, so the getValidDevice call in getsInstance picks up this new record.
        saveDeviceDetails();
    }

    /**
     * Never returns null: when nothing is stored or the stored text cannot be parsed, an empty
     * DeviceModel is created and kept as the current model.
     */
    private DeviceModel getValidDevice() {
        try {
            if (mDeviceModel == null) {
                String device = PreferenceUtils.getDevice(mContext);
                if (device != null) {
                    mDeviceModel = new DeviceModel(new JSONObject(device));
                }
            }
        } catch (Throwable throwable) {
            NLog.e("Unable to restore device");
        }
        if (mDeviceModel == null) {
            mDeviceModel = new DeviceModel();
        }
        return mDeviceModel;
    }

    public static synchronized DeviceManager getsInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceManager(context);
        }
        // Runs on every call, so clearAdditionalParam, updateAdditionalParams, updatePlatform and
        // updatePlatformVersion, which use the field directly, find it non-null once an instance
        // is handed out.
        mInstance.getValidDevice();
        return mInstance;
    }

    public void clearAdditionalParam() {
        mDeviceModel.additionalAttributes = null;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    public JSONObject getAdditionalAttributes() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.additionalAttributes : null;
    }

    public String getAdvertisingId() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.advertisingId : null;
    }

    public String getCreatedOnTime() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.createdOn : null;
    }

    /**
     * Unlike getValidDevice, this can return null, and it reads preferences only while the field
     * is null, so a model already loaded is never refreshed from storage.
     */
    public DeviceModel getDevice() {
        try {
            if (mDeviceModel == null) {
                String device = PreferenceUtils.getDevice(mContext);
                if (device != null) {
                    mDeviceModel = new DeviceModel(new JSONObject(device));
                }
            }
        } catch (Throwable throwable) {
            NLog.e("Unable to restore device");
        }
        return mDeviceModel;
    }

    public String getIMEI() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.imei : null;
    }

    public String getIMSI() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.imsi : null;
    }

    public String getManufacturer() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.manufacturer : null;
    }

    public String getMcc() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.mcc : null;
    }

    public String getMnc() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.mnc : null;
    }

    public String getModel() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.model : null;
    }

    public String getMsisdn() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.msisdn : null;
    }

    public String getOs() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.os : null;
    }

    public String getUpdatedOnTime() {
        mDeviceModel = getDevice();
        return mDeviceModel != null ? mDeviceModel.updatedOn : null;
    }

    /**
     * Returns the field as it is, without loading anything.
     */
    public DeviceModel getmDeviceModel() {
        return mDeviceModel;
    }

    /**
     * Builds a new model instead of editing the stored one, so the stored record is replaced and
     * any field not set here takes the default of a new DeviceModel.
     */
    public void saveDeviceDetails() {
        DeviceModel deviceModel = new DeviceModel();
        String platformVersion = String.valueOf(Build.VERSION.RELEASE);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // The kernel version followed by the build's incremental value in parentheses; for
        // example, "4.14.1" and "5678" give "4.14.1(5678)".
        String os = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        deviceModel.platform = "android";
        deviceModel.platformVersion = platformVersion;
        deviceModel.model = model;
        deviceModel.manufacturer = manufacturer;
        deviceModel.os = os;
        // IMEI and IMSI start as empty strings; setIMEI and setIMSI can fill them later.
        deviceModel.imei = "";
        deviceModel.imsi = "";

        HashMap<String, String> additionalAttribute = new HashMap<>();
        additionalAttribute.put("brand", Build.BRAND);
        additionalAttribute.put("device", Build.DEVICE);
        additionalAttribute.put("board", Build.BOARD);
        additionalAttribute.put("os", System.getProperty("os.version"));
        additionalAttribute.put("bootloader", Build.BOOTLOADER);
        additionalAttribute.put("display", Build.DISPLAY);
        additionalAttribute.put("fingerprint", Build.FINGERPRINT);
        additionalAttribute.put("hardware", Build.HARDWARE);
        additionalAttribute.put("id", Build.ID);
        additionalAttribute.put("serial", Build.SERIAL);
        additionalAttribute.put("product", Build.PRODUCT);
        additionalAttribute.put("host", Build.HOST);
        // mcc and mnc are read from this fixed array, so both are stored as "0".
        int[] mccMnc = {0, 0};
        try {
            deviceModel.mcc = String.valueOf(mccMnc[0]);
            deviceModel.mnc = String.valueOf(mccMnc[1]);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            NLog.e("Unable to put mcc mnc");
        }

        deviceModel.setAdditionalAttributesFromHashMap(additionalAttribute);

        // Writes to preferences only, so a model already loaded in mDeviceModel is left as it was,
        // and a later setter writes that older model back over this record.
        PreferenceUtils.updateDevice(mContext, deviceModel.toJsonString());
    }

    public void setAdvertisingId(String advertisingId) {
        mDeviceModel = getDevice();
        // getDevice returns null when nothing is stored or the stored text fails to parse; the
        // value is then dropped and nothing is written.
        if (mDeviceModel != null) {
            mDeviceModel.advertisingId = advertisingId;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    public void setDevice(DeviceModel deviceModel) {
        // Replaces the in-memory model without writing to preferences, unlike updateDevice; the
        // stored record stays as it was until a later save.
        mDeviceModel = deviceModel;
    }

    public void setIMEI(String IMEI) {
        mDeviceModel = getDevice();
        if (mDeviceModel != null) {
            mDeviceModel.imei = IMEI;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    public void setIMSI(String IMSI) {
        mDeviceModel = getDevice();
        if (mDeviceModel != null) {
            mDeviceModel.imsi = IMSI;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    public void updateAdditionalParams(HashMap<String, String> additionalParams) {
        mDeviceModel.setAdditionalAttributesFromHashMap(additionalParams);
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    public void updateDevice(DeviceModel deviceModel) {
        // A null model is ignored, so both the current model and the stored record are left
        // unchanged.
        if (deviceModel == null) return;
        mDeviceModel = deviceModel;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    public void updatePlatform(String platform) {
        mDeviceModel.platform = platform;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    public void updatePlatformVersion(String platformVersion) {
        mDeviceModel.platformVersion = platformVersion;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

}
