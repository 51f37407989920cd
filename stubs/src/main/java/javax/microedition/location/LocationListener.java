/*
 * Stand-in for JSR-179 (the phone's internal GPS): only the members that the suite calls.
 */
package javax.microedition.location;

public interface LocationListener
{
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
