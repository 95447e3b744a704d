/*
 * Holds one placement from a campaign's spot array: its id, name and game spot name. The manager
 * compares the game spot name, ignoring case, to decide which campaigns apply.
 */
package in.co.cc.nsdk.modules.crosspromotion;

public class CrossPromoSpotModel {
    private String spotId;
    private String spotName;
    private String gameSpotName;

    public String getGameSpotName() {
        return gameSpotName;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getSpotName() {
        return spotName;
    }

    public void setGameSpotName(String gameSpotName) {
        this.gameSpotName = gameSpotName;
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }
}
