/*
 * Holds one promoted game's record as plain fields, each with a getter and setter and no checks,
 * so unset ints read as 0 and unset strings as null.
 */
package com.nordedex.admobnsdk.managers.houseads;

/**
 * No equals or hashCode is declared, so two models holding the same values are still distinct
 * objects in sets and maps.
 */
public class NzHouseAdsModel {
    /**
     * A stored int with no link to the object's hashCode.
     */
    private int hashid;
    private String status;
    private String gameName;
    private String gameVersion;
    /**
     * Kept as given; this class does not sort or compare by it.
     */
    private int priority;
    private String packageName;
    private String imageUrl;
    private String clickUrl;
    /**
     * promo_game_id and from_game_id are separate ints with nothing here tying them together.
     */
    private int promo_game_id;
    private int from_game_id;


    public int getHashid() {
        return hashid;
    }

    public void setHashid(int hashid) {
        this.hashid = hashid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getPromo_game_id() {
        return promo_game_id;
    }

    public void setPromo_game_id(int promo_game_id) {
        this.promo_game_id = promo_game_id;
    }

    public int getFrom_game_id() {
        return from_game_id;
    }

    public void setFrom_game_id(int from_game_id) {
        this.from_game_id = from_game_id;
    }
}
