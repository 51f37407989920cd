/*
 * Checks that GPS fixes reach the session through two paths. First, NMEA text is handed to a
 * Reader in pieces that split sentences. Second, the internal GPS is read through
 * MyLocationListener. Each test runs its own client-mode SocketServer, with a Recorder as both log
 * and Client, and watches the Recorder's messages.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GPS fixes reaching the session: NMEA lines through Reader, and the internal GPS through
 * MyLocationListener.
 */
public class GpsTest
{
    @BeforeClass
    public static void settings() throws Exception
    {
        // Location API off for both tests.
        Phone.settings(false, false);
    }

    private static void read(Reader reader, String text) throws Exception
    {
        Phone.read(reader, text);
        // Gives the session's thread time to process a read before the next read arrives.
        Thread.sleep(50);
    }

    @Test
    public void readerJoinsLinesSplitAcrossReadsAndConvertsTheirValues() throws Exception
    {
        Phone.Recorder ui = new Phone.Recorder();
        SocketServer server = new SocketServer(ui);
        server.start(ui);
        server.getCurrentSession().startLapTimer();
        Thread.sleep(200); // the session's thread waits for fixes from now on
        Reader reader = new Reader(server, "1");

        // The first read ends in the middle of a GGA sentence; the second read must complete it.
        read(reader, "$GPRMC,123519.00,A,4807.0380,N,01131.0000,E,022.4,084.4,230394,003.1,W*6A\r\n$GPGGA,1235");
        read(reader, "20.00,4807.0380,N\r\n$GPRMC,123520.5");
        read(reader, "0,A,4807.0400,N,01131.0100,E,022.4,084.4,230394,003.1,W*6A\r\n");

        ui.waitFor("GPSFixed");
        ui.waitFor("Wait_time1 12:35:20");
        // 22.4 knots is about 11.52 m/s, or about 41.5 km/h, which matches "Speed 41".
        ui.waitFor("Speed 41");
        Track track = server.getCurrentSession().mTrack;
        // 4807.0380 is 48 degrees plus 7.038 minutes, giving 48 + 7.038/60 = 48.1173; 01131.0000
        // gives 11 + 31/60 ≈ 11.5166667.
        assertEquals(48.1173, track.mCenterLatitude, 1e-9);
        assertEquals(11.5166667, track.mCenterLongitude, 1e-7);
        // Several fixes arrive, but GPSFixed must appear only once.
        assertEquals(ui.messages.indexOf("GPSFixed"), ui.messages.lastIndexOf("GPSFixed"));
    }

    @Test
    public void fixesOfTheInternalGpsReachTheSession() throws Exception
    {
        System.setProperty("location.nmea", "stubs/sample.nmea");
        Phone.Recorder ui = new Phone.Recorder();
        SocketServer server = new SocketServer(ui);
        server.start(ui);
        server.getCurrentSession().showSpeed();
        MyLocationListener listener = new MyLocationListener(ui, ui);
        listener.start();

        ui.waitFor("GPSFixed");
        ui.waitFor("Speed 72");
        // Stops the listener before the assertion.
        listener.reset();
        // The first fix answered getLocation; the listener's first, the second, centres the track.
        assertEquals(60.1694867, server.getCurrentSession().mTrack.mCenterLatitude, 1e-7);
    }
}
