/*
 * Stand-in for JSR-179 (the phone's internal GPS): only the members that the suite calls.
 * Degrees, south and west negative.
 */
package javax.microedition.location;

public class QualifiedCoordinates
{
    private final double latitude;
    private final double longitude;

    public QualifiedCoordinates(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
