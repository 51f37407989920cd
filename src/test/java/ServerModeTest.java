/*
 * Runs G-Racer in server mode with a copied sample track. The test connects a plain TCP socket to
 * SocketServer.PORT and sends CRLF command lines. It reads the answer lines back and skips any
 * line it is not looking for. GPS fixes are fed through a Reader on the running server.
 */
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/**
 * G-Racer as the Flash UI Server: a line client on its port sends commands and reads the answers.
 */
public class ServerModeTest
{
    private static String readUntil(BufferedReader in, String start) throws Exception
    {
        // Discards lines until one starts with the given prefix; the test fails if the stream ends
        // first, and the socket's read timeout ends a wait with an exception.
        for (String line; (line = in.readLine()) != null;)
            if (line.startsWith(start))
                return line;
        throw new AssertionError("no line " + start);
    }

    @Test
    public void aLineClientGetsTheAnswersToItsCommands() throws Exception
    {
        Phone.putSampleTrack();
        Phone.settings(true, true);
        Phone.start("G_Racer");
        Socket socket = null;
        // Retries about every 100 ms until the server thread is listening, and rethrows after 100
        // retries.
        for (int i = 0; socket == null; i++)
            try { socket = new Socket("127.0.0.1", SocketServer.PORT); }
            catch (java.io.IOException e) { if (i == 100) throw e; Thread.sleep(100); }
        socket.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        OutputStream out = socket.getOutputStream();

        out.write("help\r\n".getBytes());
        // The help answer must list ListTimes.
        readUntil(in, "ListTimes");
        // An unknown command must not stop the next line from being handled.
        out.write("NoSuchCommand Ring.kml\r\nTrackInfo Ring.kml\r\n".getBytes());
        assertTrue(readUntil(in, "TimerLine ").startsWith("TimerLine Start0,0,"));
        assertTrue(readUntil(in, "TimerLine ").startsWith("TimerLine Interval1,1,"));

        out.write("LapTimerStarted\r\n".getBytes());
        // Gives the session time to start timing before the first fix is sent.
        Thread.sleep(200);
        Phone.gps(new Reader(SocketServer.getInstance(), "1"), Phone.lines("stubs/sample.nmea").subList(0, 6));
        readUntil(in, "NewLap 00:00:00");
        out.write("ListTimes Start0\r\n".getBytes());
        // No lap has been timed yet, so the answer has nothing after "Times ".
        assertTrue(readUntil(in, "Times").equals("Times "));
        socket.close();
    }
}
