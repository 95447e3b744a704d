/*
 * Plain record of one WiFi reading: network name, access point address, capture time and a 0–100
 * signal level.
 */
package app.wifi.model;

public class WifiInfoEntry {

    public String ssid;
    public String bssid;
    public long timestamp;
    public int signalLevel;

    @Override
    public String toString() {
        return "WiFiInfo: BSSID: " + bssid + " Timestamp: " + timestamp + " SSID: " + ssid + " Signal: " + signalLevel;
    }
}
