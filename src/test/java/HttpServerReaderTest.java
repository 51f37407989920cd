import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The track server's reader: the fields it takes from a line, and a stop before it has connected.
 * Its own JVM, since a stopped reader stays stopped.
 */
public class HttpServerReaderTest
{
    @Test
    public void aTrackLineWithFewerFieldsGivesNoFilePath()
    {
        // Read as HttpServerReader reads a track's file path: after the 17th quote.
        Variable path = new Variable('"', "<test", "track file name", 17, 11);
        path.input("<track name=\"Ring\" city=\"Helsinki\"/>");
        assertNull(path.data());
    }

    @Test
    public void aReaderStoppedBeforeItConnectsStops() throws Exception
    {
        Phone.boot();
        HttpServerReader reader = HttpServerReader.getInstance(new SocketServer(new Phone.Recorder()));
        reader.start(new javax.microedition.lcdui.List("", javax.microedition.lcdui.List.IMPLICIT), "http://localhost:1/");
        reader.kill();
    }
}
