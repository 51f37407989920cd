/*
 * Stand-in for JSR-179 (the phone's internal GPS), which no registry serves: only the members
 * that the suite calls. The provider replays the $GPRMC sentences of the NMEA file that the
 * system property "location.nmea" names, one fix per listener interval; with no file named,
 * getInstance answers null, as the API does when no provider fits.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class LocationProvider
{
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    public static final String FILE_PROPERTY = "location.nmea";

    private static final float KNOTS_TO_MS = 0.514444f;

    private final BufferedReader in;
    private Thread replay;

    LocationProvider(String fileName) throws IOException
    {
        in = new BufferedReader(new FileReader(fileName));
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException
    {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null)
            return null;
        try
        {
            return new LocationProvider(fileName);
        }
        catch (IOException e)
        {
            throw new LocationException(e.toString());
        }
    }

    /**
     * The next fix of the recording; timeout is not waited for, since the file answers at once.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException
    {
        Location location = next();
        if (location == null)
            throw new LocationException("no fix left in the recording");
        return location;
    }

    /**
     * Replaces the listener: it gets the following fixes, one each interval seconds (1 for -1),
     * then OUT_OF_SERVICE at the end of the recording.
     */
    public void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge)
    {
        reset();
        if (listener == null)
            return;
        final long period = (interval > 0 ? interval : 1) * 1000L;
        replay = new Thread()
        {
            public void run()
            {
                try
                {
                    Location location;
                    while ((location = next()) != null)
                    {
                        Thread.sleep(period);
                        listener.locationUpdated(LocationProvider.this, location);
                    }
                    listener.providerStateChanged(LocationProvider.this, OUT_OF_SERVICE);
                }
                catch (InterruptedException e)
                {
                }
            }
        };
        replay.setDaemon(true);
        replay.start();
    }

    public void reset()
    {
        if (replay != null)
            replay.interrupt();
        replay = null;
    }

    private synchronized Location next()
    {
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                String[] f = line.trim().split(",", -1);
                if (f[0].endsWith("GPRMC") && f.length > 9)
                    return rmc(f);
            }
        }
        catch (IOException e)
        {
        }
        return null;
    }

    /**
     * $GPRMC,hhmmss.ss,status,ddmm.mmmm,N|S,dddmm.mmmm,E|W,knots,course,ddmmyy,...
     */
    static Location rmc(String[] f)
    {
        QualifiedCoordinates coordinates = null;
        if (f[3].length() > 0 && f[5].length() > 0)
            coordinates = new QualifiedCoordinates(degrees(f[3], f[4].equals("S")), degrees(f[5], f[6].equals("W")));
        float speed = f[7].length() > 0 ? Float.parseFloat(f[7]) * KNOTS_TO_MS : Float.NaN;

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        if (f[9].length() >= 6)
            c.set(2000 + Integer.parseInt(f[9].substring(4, 6)), Integer.parseInt(f[9].substring(2, 4)) - 1,
                  Integer.parseInt(f[9].substring(0, 2)));
        long time = c.getTime().getTime();
        if (f[1].length() >= 6)
            time += Integer.parseInt(f[1].substring(0, 2)) * 3600000L + Integer.parseInt(f[1].substring(2, 4)) * 60000L
                    + (long) (Double.parseDouble(f[1].substring(4)) * 1000);
        return new Location(coordinates, speed, time, f[2].equals("A"));
    }

    private static double degrees(String ddmm, boolean negative)
    {
        double value = Double.parseDouble(ddmm);
        double degrees = (int) (value / 100) + (value % 100) / 60.0;
        return negative ? -degrees : degrees;
    }
}
