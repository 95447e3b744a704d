/*
 * Builds the JSON body for a notification request. Chained setters fill the fields, and build()
 * writes each non-empty string under its key, always writes push, and turns the extra attributes
 * map into an array of one-pair objects. This class sends nothing; the caller receives the
 * JSONObject.
 */
package in.co.cc.nsdk.model.notification;

import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostNotification {
    private String mMode;
    private String mReceiverId;
    private String mMsg;
    /**
     * Defaults to 1 and, unlike the string fields, is written on every build, so a caller must set
     * 0 explicitly to change it.
     */
    private int mPush = 1;
    private String mSound;
    private String mBadge;
    /**
     * The map is stored by reference as passed in, so changes made to it before build() show up in
     * the output.
     */
    private HashMap<String, String> mAdditionalAttributes;

    public static PostNotification newInstance() {
        return new PostNotification();
    }

    public JSONObject build() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mMode)) jsonObject.put("mode", mMode);
            if (!TextUtils.isEmpty(mReceiverId)) jsonObject.put("receiverId", mReceiverId);
            if (!TextUtils.isEmpty(mMsg)) jsonObject.put("msg", mMsg);
            if (!TextUtils.isEmpty(mSound)) jsonObject.put("sound", mSound);
            if (!TextUtils.isEmpty(mBadge)) jsonObject.put("badge", mBadge);
            jsonObject.put("push", mPush);
            // A null or empty map adds no additionalAttributes key at all. Each entry becomes its
            // own object, so {a=1, b=2} gives [{"a":"1"},{"b":"2"}], in whatever order the HashMap
            // iterates.
            if (mAdditionalAttributes != null && mAdditionalAttributes.size() > 0) {
                JSONArray addJsonArray = new JSONArray();
                for (Map.Entry<String, String> entry : mAdditionalAttributes.entrySet()) {
                    JSONObject obj = new JSONObject();
                    obj.put(entry.getKey(), entry.getValue());
                    addJsonArray.put(obj);
                }
                jsonObject.put("additionalAttributes", addJsonArray);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            NLog.e("Unable to build Post Notification");
        }
        return jsonObject;
    }

    public PostNotification setAdditionalAttributes(HashMap<String, String> additionalAttributes) {
        mAdditionalAttributes = additionalAttributes;
        return this;
    }

    public PostNotification setBadge(String badge) {
        mBadge = badge;
        return this;
    }

    public PostNotification setMode(String mode) {
        mMode = mode;
        return this;
    }

    public PostNotification setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public PostNotification setPush(int push) {
        mPush = push;
        return this;
    }

    public PostNotification setReceiverId(String receiverId) {
        mReceiverId = receiverId;
        return this;
    }

    public PostNotification setSound(String sound) {
        mSound = sound;
        return this;
    }
}
