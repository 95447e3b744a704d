/*
 * Holds one location fix: latitude and longitude, a time value and an accuracy. All four are
 * public fields that the constructor sets together.
 */
package app.model2;

public class GeoPoint {

    public double latitude;
    public double longitude;
    public long time;
    public float accuracy;


    public GeoPoint(double latitude, double longitude, long time, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.accuracy = accuracy;
    }
}
