/*
 * Holds the fields of one promotional item as strings behind plain getters and setters: id, image
 * path, name, status, link, video link, package name and priority. The setters do no checks, so
 * empty or malformed values are stored as given. Every field stays null until its setter runs.
 */
package in.co.cc.nsdk.modules.crosspromotion;

public class CrossPromoImagesModel {

    private String adId;
    private String adImagePath;
    private String adName;
    private String adStatus;
    private String adUrl;
    private String adVideoUrl;
    private String packageName;
    /**
     * Kept as a String, so comparing values as text puts "10" before "9" unless a caller parses
     * them as numbers first.
     */
    private String priority;

    public String getAdId() {
        return adId;
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdStatus() {
        return adStatus;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAdVideoUrl() {
        return adVideoUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPriority() {
        return priority;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdImagePath(String adImagePath) {
        this.adImagePath = adImagePath;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setAdVideoUrl(String adVideoUrl) {
        this.adVideoUrl = adVideoUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
