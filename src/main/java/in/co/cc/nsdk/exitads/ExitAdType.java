package in.co.cc.nsdk.exitads;

/**
 * Element type of AppConfigUtil.exitAdType.
 */
public class ExitAdType {
}
