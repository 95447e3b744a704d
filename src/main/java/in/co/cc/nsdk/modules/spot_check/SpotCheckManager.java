/*
 * Decides whether a spot-check overlay is shown on this install and holds its layout and colors.
 * setParam stores the raw settings, including two semicolon-separated lists. init must run after
 * setParam: it matches the app version against the first list to turn off spot index logging, and
 * the user id against the second list to set the device flag. getEnable then needs both the enable
 * flag and a user id match, and the getters return the stored position, size, colors, text size
 * and line count. State is read through the single instance from getInstance.
 */
package in.co.cc.nsdk.modules.spot_check;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.NLog;

public class SpotCheckManager {
    private boolean enable = false;
    private String disable_spot_version = null;
    /**
     * Starts true; init only ever sets it to false, when the app version appears in
     * disable_spot_version.
     */
    public boolean enableSpotIndexLog = true;
    /**
     * True only when the user id appears in device_ids; written by setDeviceEnable and read by
     * getEnable.
     */
    private boolean enableDeviceId = false;
    private String device_ids = null;
    private int pos_x;
    private int pos_y;
    private int width;
    private int height;
    private int bg_color;
    private int text_color;
    private int text_size;
    private int lines;

    public static SpotCheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new SpotCheckManager();
        }
        return sInstance;
    }

    private static SpotCheckManager sInstance;


    /**
     * Returns the list entry equal to the app version, or null. For "1.0;1.2" with app version
     * "1.2", the segment "1.0" fails, the list becomes "1.2", which has no semicolon and matches,
     * so "1.2" is returned. A trailing semicolon leaves an empty remainder, which ends the loop
     * with null.
     */
    private String checkVersion(String disableList) {
        while(true) {
            if (disableList == null || disableList.isEmpty()) {
                return null;
            }
            NLog.e("SPOT_CHECK getVersionKey semiColon index " + disableList.indexOf(';') + " localKey " + disableList);
            // Last segment: the whole remainder must equal the version exactly.
            if (disableList.indexOf(';') == -1) {
                if (NAZARASDK.Util.getAppVersion().equals(disableList)) {
                    return disableList;
                } else {
                    return null;
                }

            } else {
                String key_version = disableList.substring(0, disableList.indexOf(';'));
                NLog.e("SPOT_CHECK getVersionKey key_version " + key_version + " version " + key_version + " Version " + NAZARASDK.Util.getAppVersion());

                if (NAZARASDK.Util.getAppVersion().equals(key_version)) {
                    return key_version;
                }
            }
            // Drop the segment just checked together with its semicolon.
            disableList = disableList.substring(disableList.indexOf(';') + 1);
        }
    }

    public void init() {
        // Reads the values stored by setParam, so calling init before setParam sees null lists,
        // keeps logging on and leaves the device flag false.
        String version = checkVersion(sInstance.disable_spot_version);

        if (version != null && version.equals(NAZARASDK.Util.getAppVersion())) {
            sInstance.enableSpotIndexLog = false;
        }
        sInstance.setDeviceEnable(device_ids);
    }

    /**
     * Same semicolon walk as checkVersion, but compares each segment with the user id and records
     * the result in enableDeviceId instead of returning it. For "a;b" and user id "b", "a" fails,
     * the list becomes "b" and matches, so the flag is set true.
     */
    private void setDeviceEnable(String localVersions) {
        sInstance.enableDeviceId = false;
        boolean keepLoop = true;
        while (keepLoop) {
            if (localVersions == null || localVersions.isEmpty() || localVersions.equals("")) {
                sInstance.enableDeviceId = false;
                break;
            }
            if (localVersions.indexOf(';') == -1) {
                if (NAZARASDK.Util.getUserId().equals(localVersions)) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            } else {
                String key_version = localVersions.substring(0, localVersions.indexOf(';'));
                if (NAZARASDK.Util.getUserId().equals(key_version)) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            }
            // A failed comparison on the last segment ends the loop with the flag false.
            if (localVersions.indexOf(';') == -1) {
                keepLoop = false;
                sInstance.enableDeviceId = false;
            } else {
                localVersions = localVersions.substring(localVersions.indexOf(';') + 1);
            }
        }
        // The logged list is the remainder where the loop stopped, not the value passed in.
        NLog.e("SPOT_CHECK ===== setDeviceEnable localVersions " + localVersions + " enableDeviceId " + sInstance.enableDeviceId + " deviceId " + NAZARASDK.Util.getUserId());
    }

    public boolean isSpotIndexLog() {
        return sInstance.enableSpotIndexLog;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Stores settings as given except the two color names, which go through getIntColor; the flags
     * are not recomputed, so init has to run again for new lists to take effect.
     */
    public void setParam(boolean enable, String disable_spot_version, String device_ids, int pos_x, int pos_y,
                         int width, int height, String str_bg_color, String str_text_color, int text_size, int lines) {
        this.enable = enable;
        this.disable_spot_version = disable_spot_version;
        this.device_ids = device_ids;
        this.pos_x = pos_x;
        this.pos_y = pos_y;
        this.width = width;
        this.height = height;
        // A null name makes the switch in getIntColor throw a NullPointerException; the catch then
        // falls back to opaque black for the background and opaque white for the text.
        try {
            this.bg_color = getIntColor(str_bg_color);
        } catch (Exception ex) {
            this.bg_color = 0xff000000;
            ex.printStackTrace();
        }
        try {
            this.text_color = getIntColor(str_text_color);
        } catch (Exception ex) {
            this.text_color = 0xffFFFFFF;
            ex.printStackTrace();
        }
        this.text_size = text_size;
        this.lines = lines;
    }

    /**
     * True only when enabled via setEnable or setParam and the user id matched during init.
     */
    public boolean getEnable() {
        return (enable && sInstance.enableDeviceId);
    }

    public int getPosX() {
        return pos_x;
    }

    public int getPosY() {
        return pos_y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBgColor() {
        return bg_color;
    }

    public int getTextColor() {
        return text_color;
    }

    public int getTextSize() {
        return text_size;
    }

    public int getLines() {
        return lines;
    }

    /**
     * Maps a color name to an ARGB int with full alpha, except TRANSPARENT, which is all zero.
     * Matching is case-sensitive; names not listed, such as BLACK or "red", fall to the default,
     * which is opaque black.
     */
    private int getIntColor(String str_color) {
        switch (str_color) {
            case "DKGRAY":
                return 0xff444444;
            case "GRAY":
                return 0xff888888;
            case "LTGRAY":
                return 0xffCCCCCC;
            case "WHITE":
                return 0xffFFFFFF;
            case "RED":
                return 0xffFF0000;
            case "GREEN":
                return 0xff00FF00;
            case "BLUE":
                return 0xff0000FF;
            case "YELLOW":
                return 0xffFFFF00;
            case "CYAN":
                return 0xff00FFFF;
            case "MAGENTA":
                return 0xffFF00FF;
            case "TRANSPARENT":
                return 0x00000000;
            default:
                return 0xff000000;
        }
    }
}
