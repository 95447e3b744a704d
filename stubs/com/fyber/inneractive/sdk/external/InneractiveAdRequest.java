// Stand-in for the Fyber Marketplace (Inneractive) SDK: an ad request for one spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;
    private InneractiveUserConfig userParams;
    private String keywords;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() { return spotId; }
    public void setUserParams(InneractiveUserConfig config) { userParams = config; }
    public InneractiveUserConfig getUserParams() { return userParams; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public String getKeywords() { return keywords; }
}
