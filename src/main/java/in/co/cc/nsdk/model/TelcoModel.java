package in.co.cc.nsdk.model;

/**
 * The operator line stored for an MCC/MNC pair, in the "mcc-mnc" form the login body's operator
 * field uses.
 */
public class TelcoModel {

    /**
     * Built from the numbers alone, e.g. 404 and 45 give "404-45". Leading zeros are lost: an MNC
     * of "01" gives "-1".
     */
    public static String getEntireLineFromMccMnc(int mcc, int mnc) {
        return mcc + "-" + mnc;
    }
}
