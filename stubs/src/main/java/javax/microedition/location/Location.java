/*
 * Stand-in for JSR-179 (the phone's internal GPS): only the members that the suite calls.
 * One fix: coordinates, speed in m/s, time in ms since the epoch, and whether the fix is valid.
 */
package javax.microedition.location;

public class Location
{
    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final long timestamp;
    private final boolean valid;

    Location(QualifiedCoordinates coordinates, float speed, long timestamp, boolean valid)
    {
        this.coordinates = coordinates;
        this.speed = speed;
        this.timestamp = timestamp;
        this.valid = valid;
    }

    public QualifiedCoordinates getQualifiedCoordinates()
    {
        return coordinates;
    }

    public float getSpeed()
    {
        return speed;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isValid()
    {
        return valid;
    }
}
