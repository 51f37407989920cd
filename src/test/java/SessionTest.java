/*
 * Tests the lap-timing core: LineSegment's crossing test and crossing time, and Session timing
 * laps from fixes fed through gpsStep. Each Session test starts a SocketServer on a Phone.Recorder
 * and checks the messages it records. The tests wait on those messages, because the session's own
 * thread handles each fix. Saved results are read back by a second server, dropped lines are
 * checked in the saved KML, and Track.importRoute is checked on map coordinates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules lap timing rests on: crossing a line, the fastest lap, the results file read back,
 * making a track and the map of its route.
 */
public class SessionTest
{
    @Test
    public void aMoveCrossesALineOnlyWithinBothSegments()
    {
        // The reference line is x = 0 from y = -10 to y = 10; intersect writes any crossing point
        // into at.
        LineSegment line = new LineSegment(new Coords(0, -10), new Coords(0, 10));
        Coords at = new Coords(0, 0);
        // The move along y = 2 runs from x = -6 to x = 4, so it meets x = 0 inside both segments,
        // at (0, 2).
        assertEquals(LineSegment.INTERSECTING, new LineSegment(new Coords(-6, 2), new Coords(4, 2)).intersect(line, at));
        assertEquals(0.0, at.mX, 1e-9);
        assertEquals(2.0, at.mY, 1e-9);
        // The lines still meet at x = 0, but this move stops at x = -1, short of the crossing.
        assertEquals(LineSegment.NOT_INTERSECTING, new LineSegment(new Coords(-6, 2), new Coords(-1, 2)).intersect(line, at));
        // At y = 12 the move crosses x = 0 beyond the line's end at y = 10.
        assertEquals(LineSegment.NOT_INTERSECTING, new LineSegment(new Coords(-6, 12), new Coords(4, 12)).intersect(line, at));
        assertEquals(LineSegment.PARALLEL, new LineSegment(new Coords(1, 0), new Coords(1, 5)).intersect(line, at));

        // From 10 m/s to 20 m/s in one second, the 15 m to the line take one second.
        LineSegment move = new LineSegment(new Coords(-15, 0), new Coords(10, 0));
        // The result is in the fixes' time units, so it is the first fix's time of 100 plus one
        // second: 10 m in the first second at 10 m/s plus 5 m from speeding up by 10 m/s² gives
        // the 15 m.
        assertEquals(101.0, move.crossingTime(new Data(null, 10, 100), new Data(null, 20, 101), new Coords(0, 0)), 1e-9);
    }

    /** Fixes 20 m apart across Ring's start line at 10 m/s: the line is crossed a second after each. */
    private static void cross(Session session, int n, double time) throws Exception
    {
        // The two latitudes are 0.00018 degrees apart, about 20 m, so even and odd fixes lie on
        // opposite sides.
        double latitude = n % 2 == 0 ? 60.16991 : 60.17009;
        session.gpsStep(new Data(new Coords(24.9427, latitude), 10.0, time));
        // Leaves the session's thread time to take this fix before the next one arrives.
        Thread.sleep(100);
    }

    @Test
    public void onlyAFasterLapIsTheFastestAndTheResultsFileReadsBackTheSameTimes() throws Exception
    {
        Phone.settings(true, false);
        // Provides Ring.kml, which is loaded below.
        Phone.putSampleTrack();
        Phone.Recorder ui = new Phone.Recorder();
        SocketServer server = new SocketServer(ui);
        server.start(ui);
        Session session = server.getCurrentSession();
        session.loadTrack("Ring.kml");
        String tracks = session.files(".KML", null);
        // The leading comma lets the first name in the list match as well.
        assertTrue(tracks, ("," + tracks).contains(",Ring.kml,"));
        // Listing a second time must give the same list.
        assertEquals(tracks, session.files(".KML", null));
        session.startLapTimer();

        // Crossings fall one second after each fix except the last: 101, 164.5, 226.5 and 291. The
        // first crossing starts timing, and the laps that follow are 63.5 s, 62.0 s and 64.5 s;
        // the fix at 300 closes the crossing at 291.
        double[] fixes = { 100.0, 163.5, 225.5, 290.0, 300.0 };
        for (int i = 0; i < fixes.length; i++)
            cross(session, i, fixes[i]);
        Phone.waitUntil("the fourth crossing", () -> ui.messages.toString().contains("NewLap 01:04"));
        String newLaps = ui.messages.toString();
        // The 62-second lap alone is flagged as fastest; the slower laps on either side are not.
        assertTrue(newLaps, newLaps.matches(".*NewLap 00:00:00, .*NewLap 01:03:[45]\\d,NoFastestLap,, "
                + ".*NewLap 01:02:[0-1]\\d,FastestLap,, .*NewLap 01:04:[45]\\d,NoFastestLap,, .*"));
        String times = session.listTimes("Start0", null);
        // Each lap is listed as a time and a flag, with 1 marking the fastest.
        assertTrue(times, times.matches("01:03:..,0,01:02:..,1,01:04:..,0,"));

        session.saveResults();
        Phone.waitUntil("the results saved", () -> ui.messages.lastElement().toString().startsWith("SaveFile "));
        String path = ui.messages.lastElement().toString();
        // Only the file name after the last slash is kept, so the second server can load it by
        // name.
        String results = path.substring(path.lastIndexOf('/') + 1);
        assertTrue(results, results.endsWith("_G-Racer.txt"));

        Phone.Recorder ui2 = new Phone.Recorder();
        SocketServer server2 = new SocketServer(ui2);
        server2.start(ui2);
        server2.LoadTrack(results);
        assertEquals("ResultLoadedAsList Start0,0,Interval1,1,", ui2.messages.lastElement());
        // The times read back from the results file must match the ones the session listed.
        assertEquals(times, server2.getCurrentSession().listTimes("Start0", null));
    }

    private static long saves(Phone.Recorder ui)
    {
        return ui.messages.stream().filter(m -> m.toString().startsWith("SaveFile ")).count();
    }

    @Test
    public void aLineDroppedBeforeTheFirstFixIsDroppedWithTheNextAndEverySaveWritesTheTrack() throws Exception
    {
        Phone.settings(true, false);
        Phone.Recorder ui = new Phone.Recorder();
        SocketServer server = new SocketServer(ui);
        server.start(ui);
        Session session = server.getCurrentSession();
        Thread.sleep(200); // the session's thread waits for fixes from now on
        // The line is dropped before any fix exists, and the TimerLine message appears only once
        // the fixes below arrive.
        session.dropStopLine();
        cross(session, 0, 100.0);
        cross(session, 1, 101.0);
        Phone.waitUntil("the start line", () -> ui.messages.toString().contains("TimerLine Start0,0,"));
        session.saveTrack();
        Phone.waitUntil("the first save", () -> saves(ui) == 1);

        session.dropIntervalLine();
        cross(session, 2, 102.0);
        session.saveTrack();
        Phone.waitUntil("the second save", () -> saves(ui) == 2);
        String path = ui.messages.lastElement().toString();
        // The substring keeps its leading slash, joining the saved file's name onto Phone.ROOT.
        String kml = String.join("", Phone.lines(Phone.ROOT + path.substring(path.lastIndexOf('/'))));
        // The second save must hold the start line as well as the interval line.
        assertTrue(kml, kml.contains("<name>Start0</name>") && kml.contains("<name>Interval1</name>"));
    }

    @Test
    public void aRouteEastOf100DegreesSpansTheMap()
    {
        // The route holds longitude and latitude values in turn.
        Vector route = new Vector();
        for (double value : new double[] { 139.70, 35.60, 139.71, 35.61, 139.72, 35.60 })
            route.addElement(new Double(value));
        // The first point lies a third of the scaled span west of the centre: 140 - 200 / 3.
        String xy = new Track(null).importRoute(route);
        // 73.33 truncates to the 73 expected.
        assertTrue(xy, xy.startsWith("73,"));
    }
}
