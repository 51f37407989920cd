/*
 * Stand-in for JSR-179 (the phone's internal GPS): only the members that the suite calls.
 */
package javax.microedition.location;

public class LocationException extends Exception
{
    public LocationException(String message)
    {
        super(message);
    }
}
