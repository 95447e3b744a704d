package com.tellalin.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/** A user's report about an ad, sent to the ad server. */
public class FeedbackRequest {
    private String offerId;
    private String reason;
    private String details;
    private String age;
    private String gender;

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so unset fields are left out of the
        // JSON.
        return new JSONObject().put("offerId", offerId).put("reason", reason).put("details", details)
                .put("age", age).put("gender", gender);
    }
}
