/*
 * Holds one network request: target URL, request type, headers, form parameters, JSON body,
 * priority and retry state, plus two observers to notify. The constructor gives each instance a
 * random UUID id and its creation time as the timestamp; every other field is set afterwards
 * through plain setters, and nothing here validates or sends the request. toString prints the
 * fields for logging, leaving out the observers and the persist flag.
 */
package in.co.cc.nsdk.network;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.utils.NLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequest {
    /**
     * Random UUID string from the constructor; setId can replace it.
     */
    private String mId;

    private String mUrl = null;
    private int mRequestType;
    private Map<String, String> mHeaders = null;
    private Map<String, String> mParam = null;
    private JSONObject mJsonData;
    private boolean mIsPersist = false;
    /**
     * Milliseconds since the epoch at construction time, taken from the default Calendar.
     */
    private long mTimeStamp = Calendar.getInstance().getTimeInMillis();
    /**
     * Stays at NordedexConstants.Priority.DEFAULT until setPriority is called.
     */
    private int mPriority = NordedexConstants.Priority.DEFAULT;

    private String mApiIndex;

    /**
     * Starts at 0 and changes only through setRetries, so the code that retries the request has to
     * keep this count.
     */
    private int mRetries = 0;
    private boolean isFailedThisSession = false;

    /**
     * Two observer slots are held side by side with separate accessors; neither appears in
     * toString.
     */
    private BaseObserver mInternalObserver;
    private BaseObserver mExternalObserver;

    public CommonRequest() {
        mId = UUID.randomUUID().toString();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> mHeaders) {
        this.mHeaders = mHeaders;
    }

    public Map<String, String> getParam() {
        return mParam;
    }

    /**
     * Takes a HashMap, while getParam returns the wider Map type.
     */
    public void setParam(HashMap<String, String> mParam) {
        this.mParam = mParam;
    }

    public JSONObject getJsonData() {
        return mJsonData;
    }

    public void setJsonData(JSONObject mJsonData) {
        this.mJsonData = mJsonData;
    }

    public boolean isPersist() {
        return mIsPersist;
    }

    public void setIsPersist(boolean mIsPersist) {
        this.mIsPersist = mIsPersist;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int mRequestType) {
        this.mRequestType = mRequestType;
    }

    public String getApiIndex() {
        return mApiIndex;
    }

    public void setApiIndex(String mApiIndex) {
        this.mApiIndex = mApiIndex;
    }

    public int getRetries() {
        return mRetries;
    }

    public void setRetries(int mRetries) {
        this.mRetries = mRetries;
    }

    public boolean isFailedThisSession() {
        return isFailedThisSession;
    }

    public void setIsFailedThisSession(boolean failedThisSession) {
        isFailedThisSession = failedThisSession;
    }

    public BaseObserver getExternalObserver() {
        return mExternalObserver;
    }

    public void setExternalObserver(BaseObserver mExternalObserver) {
        this.mExternalObserver = mExternalObserver;
    }

    @Override
    public String toString() {
        // Null maps and body print as the word null; each non-string value is also followed by a
        // single quote, as in mRequestType=0'.
        return "CommonRequest{" +
                " mId='" + mId + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mRequestType=" + mRequestType + '\'' +
                ", mHeaders=" + (mHeaders != null ? mHeaders.toString() : "null") + '\'' +
                ", mParam=" + (mParam != null ? mParam.toString() : "null") + '\'' +
                ", mJsonData=" + (mJsonData != null ? mJsonData.toString() : "null") + '\'' +
                ", mTimeStamp=" + mTimeStamp + '\'' +
                ", mPriority=" + mPriority + '\'' +
                ", mApiIndex='" + mApiIndex + '\'' +
                ", mRetries='" + mRetries + '\'' +
                ", isFailedThisSession='" + isFailedThisSession + '\'' +
                '}';
    }

    public BaseObserver getInternalObserver() {
        return mInternalObserver;
    }

    public void setInternalObserver(BaseObserver mInternalObserver) {
        this.mInternalObserver = mInternalObserver;
    }

    /**
     * Parses the string into the body. On malformed input the error is only logged and the
     * previous mJsonData is kept, so the caller gets no signal that parsing failed.
     */
    public void setJsonData(String data) {
        try {
            mJsonData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            NLog.e("Unable to parse json " + data);
        }
    }
}
