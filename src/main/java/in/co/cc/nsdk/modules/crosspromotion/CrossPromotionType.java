package in.co.cc.nsdk.modules.crosspromotion;

/**
 * Element type of AppConfigUtil.crossPromotionTypes.
 */
public class CrossPromotionType {
}
