package in.co.cc.nsdk.fyber;

/**
 * Element type of the offerwall list kept by AppConfigUtil.
 */
public class OfferwallType {
}
