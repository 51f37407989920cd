import java.io.File;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * "Online Tracks": a city and a track chosen from the track server, and timing on the downloaded
 * track. The track server is the stand-in, reached as the HTTP proxy.
 */
public class OnlineTracksTest
{
    @Test
    public void timesOnATrackChosenFromTheServer() throws Exception
    {
        HttpServer server = stubs.TrackServer.start(new File("stubs/tracks"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        Phone.settings(true, false);
        Phone.start("G_Racer");
        Phone.waitFor("Select action type");

        Phone.select("Online Tracks");
        Phone.waitFor("Select");
        Phone.select("Helsinki");
        Phone.select("Ring");
        Phone.waitUntil("the timing screen", () -> Phone.current() instanceof TimingScreen);
        Phone.gps(new Reader(SocketServer.getInstance(), "1"), Phone.lines("stubs/sample.nmea"));
        Phone.waitUntil("a lap time", () -> ((TimingScreen) Phone.current()).mTimeStr.matches("00:47:1\\d"));
        server.stop(0);
    }
}
