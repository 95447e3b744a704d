/*
 * Holds one in-app message's display settings and moves them between Android components through a
 * Parcel. Most values are plain strings, alongside an int key and a numeric session time. Callers
 * fill an instance with the setters. writeToParcel then flattens the fields in a fixed sequence,
 * and CREATOR rebuilds an instance by reading that same sequence through the protected
 * constructor. The two sides share nothing but the Parcel's read position, so any new field must
 * be written and read at the same point.
 */
package in.co.cc.nsdk.fcm.payload;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppPayload implements Parcelable {


    /**
     * The only primitive field here, so it reads as 0 when never set.
     */
    private int keyId;
    private String ttl, displayMeridian;
    private String messageId, htmlUrl, triggerOn;
    /**
     * Kept as a String rather than a boolean, so its meaning depends entirely on the text the
     * caller stores.
     */
    private String is_shown;
    private String payloadDate;
    private String campaignId;
    private String msgFrequency;
    private String variantId;
    private String appId;
    private String displayTime;
    private String displayWhen;
    /**
     * Held as a boxed Long but written and read as a primitive long, so after a Parcel round trip
     * it always comes back non-null.
     */
    private Long sessionTime;

    /**
     * Leaves every String null and keyId at 0 until the setters fill them in.
     */
    public InAppPayload() {
    }

    public String getDisplayMeridian() {
        return displayMeridian;
    }

    public void setDisplayMeridian(String displayMeridian) {
        this.displayMeridian = displayMeridian;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public Long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(Long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getDisplayWhen() {
        return displayWhen;
    }

    public void setDisplayWhen(String displayWhen) {
        this.displayWhen = displayWhen;
    }

    public String getTriggerOn() {
        return triggerOn;
    }

    public void setTriggerOn(String triggerOn) {
        this.triggerOn = triggerOn;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getPayloadDate() {
        return payloadDate;
    }

    public void setPayloadDate(String payloadDate) {
        this.payloadDate = payloadDate;
    }

    public String getMsgFrequency() {
        return msgFrequency;
    }

    public void setMsgFrequency(String msgFrequency) {
        this.msgFrequency = msgFrequency;
    }

    public String getIs_shown() {
        return is_shown;
    }

    public void setIs_shown(String is_shown) {
        this.is_shown = is_shown;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special-content flag applies.
        return 0;
    }

    // Field order here must match the Parcel constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // flags is ignored and every field is written unconditionally; writeString accepts null,
        // so unset strings come back as null after unparcelling.
        dest.writeInt(keyId);
        dest.writeString(displayMeridian);
        dest.writeString(messageId);
        dest.writeString(campaignId);
        dest.writeString(msgFrequency);
        dest.writeString(triggerOn);
        dest.writeString(variantId);
        dest.writeString(ttl);
        dest.writeString(appId);
        dest.writeString(htmlUrl);
        dest.writeString(displayTime);
        dest.writeString(displayWhen);
        dest.writeString(is_shown);
        dest.writeString(payloadDate);
        dest.writeLong(sessionTime);

    }

    /**
     * Android's Parcelable contract needs a public static field with exactly this name, and the
     * framework looks it up to recreate instances.
     */
    public static final Parcelable.Creator<InAppPayload> CREATOR
            = new Parcelable.Creator<InAppPayload>() {
        public InAppPayload createFromParcel(Parcel in) {
            return new InAppPayload(in);
        }

        // Returns an array of nulls sized for the framework when it unparcels typed arrays.
        public InAppPayload[] newArray(int size) {
            return new InAppPayload[size];
        }
    };

    /**
     * Messages and campaigns would swap silently if messageId and campaignId traded places here,
     * because both are Strings read positionally and no error would be raised.
     */
    protected InAppPayload(Parcel in) {
        keyId = in.readInt();
        displayMeridian = in.readString();
        messageId = in.readString();
        campaignId = in.readString();
        msgFrequency = in.readString();
        triggerOn = in.readString();
        variantId = in.readString();
        ttl = in.readString();
        appId = in.readString();
        htmlUrl = in.readString();
        displayTime = in.readString();
        displayWhen = in.readString();
        is_shown = in.readString();
        payloadDate = in.readString();
        // Matches the final writeLong, and the result is autoboxed into the Long field.
        sessionTime = in.readLong();
    }
}
