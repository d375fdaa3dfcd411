package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location fix.
 */
public class BDLocation {
    /** Fix type of a satellite fix. */
    public static final int TypeGpsLocation = 61;
    /** Fix type of a network fix. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int locType;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, int locType, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locType = locType;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** @return the accuracy radius in metres */
    public float getRadius() {
        return radius;
    }

    /** @return TypeGpsLocation or TypeNetWorkLocation */
    public int getLocType() {
        // Only these two types come back here, whereas the SDK also reports failure codes through
        // getLocType.
        return locType;
    }

    /** @return the city name, or null when the option did not ask for the address */
    public String getCity() {
        return city;
    }
}
