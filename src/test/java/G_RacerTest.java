/*
 * Drives G-Racer through MicroEmulator the way a user would. It creates a track, times laps on
 * that track, times a copied track, lists and saves the results, browses them, and exits. Each
 * test starts G-Racer with the location API setting on, so G-Racer starts no Reader of its own.
 * The test builds its own Reader on SocketServer.getInstance() and feeds slices of the sample NMEA
 * recording to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * G-Racer's jobs as a user does them, with the sample recording fed through the suite's Reader.
 */
public class G_RacerTest
{
    /**
     * Loaded once per class; the wrapper turns the checked exception into an unchecked one, which
     * a static initializer requires.
     */
    private static final List<String> FIXES = lines();

    private static List<String> lines()
    {
        try { return Phone.lines("stubs/sample.nmea"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static G_Racer startRacer() throws Exception
    {
        // Location API on and client mode off; the Reader created in a test then becomes the only
        // GPS input.
        Phone.settings(true, false);
        G_Racer racer = (G_Racer) Phone.start("G_Racer");
        // The splash screen must be shown first, and the menu must replace it later.
        assertTrue(Phone.current() instanceof SplashScreen);
        Phone.waitFor("Select action type");
        return racer;
    }

    private static TimingScreen timingScreen() throws Exception
    {
        Phone.waitUntil("the timing screen", () -> Phone.current() instanceof TimingScreen);
        return (TimingScreen) Phone.current();
    }

    private static File saved(String ending)
    {
        // Returns the first file in listing order whose name ends with the given text, or null
        // when no file matches.
        for (File f : Phone.ROOT.listFiles())
            if (f.getName().endsWith(ending))
                return f;
        return null;
    }

    @Test
    public void makesATrackTimesLapsOnItAndExits() throws Exception
    {
        G_Racer racer = startRacer();
        Phone.select("Create Track");
        Reader reader = new Reader(SocketServer.getInstance(), "1");
        // Fixes 0 to 7 set the speed ticker, which must read 72 km/h before any beacon is dropped.
        Phone.gps(reader, FIXES.subList(0, 8));
        assertEquals("72 km/h", racer.mTicker.getString());

        Phone.select("Drop Start Beacon 1");
        Phone.gps(reader, FIXES.subList(8, 10));
        Phone.select("Drop Split Beacon 1");
        Phone.gps(reader, FIXES.subList(10, 12));
        // The next beacon entry appears only after the fixes that follow the first split have been
        // handled.
        Phone.waitForItem("Drop Split Beacon 2");
        Phone.select("Save Track");
        Phone.waitFor("File Saved");
        String kml = new String(Files.readAllBytes(saved("_G-Racer.kml").toPath()));
        // The saved KML must hold the start line as Start0 and the split as Interval1.
        assertTrue(kml, kml.contains("<name>Start0</name>") && kml.contains("<name>Interval1</name>"));
        Phone.press(javax.microedition.lcdui.Alert.DISMISS_COMMAND.getLabel());

        Phone.select("Create Track");
        Phone.select("Start laptimer");
        TimingScreen screen = timingScreen();
        // Fixes 12 to 150 must complete a lap on the new track that lasts between 00:47:10 and
        // 00:47:19.
        Phone.gps(reader, FIXES.subList(12, 151));
        assertEquals("Lap time", screen.mTimeTypeStr);
        assertTrue(screen.mTimeStr, screen.mTimeStr.matches("00:47:1\\d"));

        Phone.press("Exit");
        Phone.waitUntil("the splash", () -> Phone.current() instanceof SplashScreen);
        Phone.waitUntil("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != racer);
    }

    @Test
    public void timesABrowsedTrackListsAndSavesTheTimesAndBrowsesTheResults() throws Exception
    {
        Phone.putSampleTrack();
        startRacer();
        Phone.select("Browse Tracks");
        Phone.select("Ring.kml");
        TimingScreen screen = timingScreen();
        Phone.gps(new Reader(SocketServer.getInstance(), "1"), FIXES);
        assertTrue(screen.mGPS_Fixed);
        assertEquals("Lap time", screen.mTimeTypeStr);
        String lap = screen.mTimeStr;
        assertTrue(lap, lap.matches("00:47:1\\d"));

        Phone.press("Stop timing");
        Phone.waitFor("Select time line");
        Phone.select("Start0");
        javax.microedition.lcdui.List times = (javax.microedition.lcdui.List) Phone.waitFor("Times of Start0");
        // Three rows are expected for the start line, and the row numbered "3." must show the
        // displayed lap.
        assertEquals(3, times.size());
        String rows = Phone.items(times).toString();
        assertTrue(rows, rows.contains("3.  " + lap) && rows.contains("*"));
        Phone.press("Back");
        Phone.waitFor("Select time line");
        Phone.press("Save results");
        Phone.waitFor("File Saved");
        String results = saved("_G-Racer.txt").getName();

        // A second run in the same JVM must be able to browse the results file saved above.
        startRacer();
        Phone.select("Browse Results");
        Phone.select(results);
        Phone.select("Interval1");
        assertEquals(3, ((javax.microedition.lcdui.List) Phone.waitFor("Times of Interval1")).size());
    }
}
