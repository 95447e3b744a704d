/*
 * Holds one cross-promotion campaign. Its name, status, frequency, layout, description, format and
 * shuffle setting are strings, and it also keeps a list of image items and a list of spot items.
 * The getters and setters do no checks or copying, so the lists a caller passes in are the same
 * lists later returned, and edits made through either reference show in both.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import java.util.ArrayList;

public class CrossPromoMainModel {
    private String campaignName;
    private String campaignStatus;
    private String campaignFrequency;
    private String campaignLayout;
    private String campaignDesription;
    private String campaignFormat;
    /**
     * Kept as a String rather than a boolean, so the text supplied is stored unchanged and each
     * caller must interpret it.
     */
    private String autoShuffle;
    /**
     * Both lists start null, not empty, so a getter called before its setter returns null and
     * callers must check before iterating.
     */
    private ArrayList<CrossPromoImagesModel> imagesItems;
    private ArrayList<CrossPromoSpotModel> spotItems;


    public String getAutoShuffle() {
        return autoShuffle;
    }

    public String getCampaignDesription() {
        return campaignDesription;
    }

    public String getCampaignFormat() {
        return campaignFormat;
    }

    public String getCampaignFrequency() {
        return campaignFrequency;
    }

    public String getCampaignLayout() {
        return campaignLayout;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignStatus() {
        return campaignStatus;
    }

    public ArrayList<CrossPromoImagesModel> getImagesItems() {
        return imagesItems;
    }

    public ArrayList<CrossPromoSpotModel> getSpotItems() {
        return spotItems;
    }

    public void setAutoShuffle(String autoShuffle) {
        this.autoShuffle = autoShuffle;
    }

    public void setCampaignDesription(String campaignDesription) {
        this.campaignDesription = campaignDesription;
    }

    public void setCampaignFormat(String campaignFormat) {
        this.campaignFormat = campaignFormat;
    }

    public void setCampaignFrequency(String campaignFrequency) {
        this.campaignFrequency = campaignFrequency;
    }

    public void setCampaignLayout(String campaignLayout) {
        this.campaignLayout = campaignLayout;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setCampaignStatus(String campaignStatus) {
        this.campaignStatus = campaignStatus;
    }

    public void setImagesItems(ArrayList<CrossPromoImagesModel> imagesItems) {
        this.imagesItems = imagesItems;
    }

    public void setSpotItems(ArrayList<CrossPromoSpotModel> spotItems) {
        this.spotItems = spotItems;
    }
}
