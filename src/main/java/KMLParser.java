/*
 * Saves a session's drawn lines to a KML file and loads start, interval and track lines back from
 * one. writeData runs on its own thread. It names the file from the session path and construct
 * time, writes a Folder named after that time with one two-point Placemark per segment in the
 * session's line list, and reports the saved name through the socket server. readData runs on the
 * caller's thread. It joins the file's lines into one string, returns the first <name> text, and
 * hands each Placemark's coordinates to the session as a start line, interval line or track. Both
 * treat the first coordinate as mX (longitude) and the second as mY (latitude); altitude is
 * written as 0 and skipped on reading.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

public class KMLParser
{
    //-----------------------------------------------------------------------------------------------------------------
    // Members
    //-----------------------------------------------------------------------------------------------------------------
    private Session mSession;
    
    //-----------------------------------------------------------------------------------------------------------------
    // Construction
    //-----------------------------------------------------------------------------------------------------------------
    KMLParser(Session session)
    {
        mSession = session;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // writeData
    //-----------------------------------------------------------------------------------------------------------------
    public void writeData()
    {
        // The write runs on a new thread so the caller returns at once; success shows only as the
        // SaveFile line sent to the client, and failure only in the session log.
        Thread th = new Thread()
        {
            public void run()
            {
                String dateTimeStr = mSession.formatDateTime(mSession.mConstructTime);
                // Name is path + formatted construct time + "_G-Racer.kml". The name depends only
                // on the session construct time, so every write for one session targets the same
                // file, and a later one rewrites it with all the lines made so far.
                String fileName  = mSession.mPath + dateTimeStr + "_G-Racer" + ".kml";

                try 
                {
                    FileConnection fc = (FileConnection)Connector.open(fileName, Connector.READ_WRITE);
                    // FileConnection.create() throws IOException when the file already exists.
                    if (fc.exists())
                        fc.truncate(0);
                    else
                        fc.create();
                    OutputStream o = fc.openOutputStream();

                    // PrintStream records write errors instead of throwing, so the catch below
                    // sees only failures from opening, creating, truncating or closing the
                    // connection.
                    PrintStream out = new PrintStream(o);
                    // The Folder name is the same formatted construct time used in the file name,
                    // so readData, which returns the first <name> in a file, gets this value back
                    // for a file written here.
                    out.println("<kml xmlns=\"http://earth.google.com/kml/2.0\">");
                    out.println("  <Document>");
                    out.println("    <Folder>");
                    out.print("      <name>");out.print(dateTimeStr);out.println("</name>");

                    // Each segment becomes one Placemark; size() is read again on every pass, so
                    // the count is whatever the list holds while the loop runs.
                    for (int i=0;i<mSession.mMakingTrackLines.size();i++)
                    {
                        LineSegment ls = (LineSegment) mSession.mMakingTrackLines.elementAt(i);
                        out.println("      <Placemark>");
                        out.print  ("        <name>"); out.print(ls.getName());out.println("</name>");
                        out.println("         <LineString>");
                        out.println("           <tessellate>1</tessellate>");
                        out.print  ("           <coordinates>");
                        // Each point is written as x,y,0 with a space between the two points:
                        // begin (12.5, 55.1) and end (12.6, 55.2) give 12.5,55.1,0 12.6,55.2,0,
                        // which readData parses back into exactly four numbers.
                        out.print  (ls.mBegin.mX); out.print(","); out.print(ls.mBegin.mY); out.print(",0 ");
                        out.print(ls.mEnd.mX); out.print(","); out.print(ls.mEnd.mY); out.print(",0");
                        out.println("</coordinates>");
                        out.println("         </LineString>");
                        out.println("      </Placemark>");

                    }
                    out.println("    </Folder>");
                    out.println("  </Document>");
                    out.println("</kml>");
                    out.close();
                    fc.close();
                    // Reached only after both closes succeed; any IOException above skips this and
                    // goes to the log instead.
                    mSession.mSocketServer.clientOutputLine("SaveFile " + fileName);
                }
                catch (IOException ioe) {mSession.log("ERROR: " + ioe); ioe.printStackTrace();}
     		}
         };
         th.start();
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // readData : return name...
    //-----------------------------------------------------------------------------------------------------------------
    public String readData(String fileName)
    {
        // Returns the text of the first <name> element, or an empty string when the file has none
        // or cannot be read; the lines themselves reach the session through startLineRead,
        // intervalLineRead and trackLineRead as they are parsed.
        String trackName = "";
        try
        {
            int c;
            String parseString="";
            InputConnection fc = (InputConnection) Connector.open(fileName);
            InputStream in = fc.openInputStream();
            // Reads one character at a time and cuts at CR or LF; empty pieces, such as the gap
            // between a CR and its LF, are dropped, and the rest are joined with no separator, so
            // the parsing below works on one string with no line breaks.
            for(;;)
            {
                StringBuffer sb = new StringBuffer();
                while ((c = in.read()) != '\n' && c != '\r' && c != -1)
                    sb.append((char) c);

                if (c == -1)
                    break;

                String tmp;
                if ((tmp = sb.toString()).equals(""))
                    continue;
                parseString = parseString + tmp;
            }
            in.close();
            fc.close();
            
            // <name>Start/Finish</name>
            int currentPos = 0;
            int startPos;
            int endPos;
            
            // Only the first <name> is taken as the track name; startPos skips the six characters
            // of <name>, and the name runs up to the next '<'.
            currentPos = parseString.indexOf("<name>", currentPos);
            if (currentPos == -1 || currentPos > parseString.length())
                return trackName;
                
            startPos = currentPos + 6;
            endPos = parseString.indexOf("<", startPos);
            trackName = parseString.substring(startPos,endPos);
            
            for(;;)
            {
                // Stops once either cursor has left the string; currentPos and endPos carry over
                // from the previous Placemark.
                if (currentPos <= 0 || currentPos >= parseString.length() || endPos <= 0 || endPos >= parseString.length())
                        break;
            
                // Each pass handles one Placemark, searching from currentPos, which the previous
                // pass left inside its own coordinates so the same Placemark is not found again.
                currentPos = parseString.indexOf("<Placemark>", currentPos);
                if ( currentPos == -1 || currentPos > parseString.length())
                    break;
                
                // The +6 skips <name>; the Placemark name is cut at the next '<', as the track
                // name is.
                startPos = parseString.indexOf("<name>", currentPos)+6;
                if (startPos == -1 || startPos > parseString.length())
                    break;
            
                endPos = parseString.indexOf("<", startPos);
                String name = parseString.substring(startPos,endPos);
                
                // 13 is the length of <coordinates>; a missing tag gives indexOf -1, so startPos
                // becomes 12 and the check below ends the loop whenever currentPos lies beyond
                // that.
                startPos = parseString.indexOf("<coordinates>", currentPos)+13;
                if (startPos < currentPos)
                    break;
                
                // skip coordinate lists too short to hold numbers
                int coordinateTagEndIndex = parseString.indexOf("</coordinates>", startPos);
                if ((coordinateTagEndIndex - startPos) < 10)
                {
                    // Resumes 14 characters (the length of </coordinates>) past the text start,
                    // which is beyond this Placemark's opening tags, so the next pass finds a
                    // later Placemark.
                    currentPos = startPos + 14;
                    continue;
                }
                Vector points = new Vector();
                // Each pass reads one point as two numbers, the text up to the next comma and then
                // the text up to the comma after it; the altitude is never parsed because startPos
                // then jumps to the next space. Trace for 1.5,2.5,0 3.5,4.5,0: the first pass adds
                // 1.5 and 2.5 and moves to the space, the second parses from that space and adds
                // 3.5 and 4.5, then the next space is missing or past </coordinates>, so the loop
                // stops with four values.
                while (startPos < coordinateTagEndIndex && startPos > 0)
                {
                    endPos = parseString.indexOf(",", startPos);
                    // A comma beyond </coordinates> means no further pair is inside this list, so
                    // a trailing lone value is not added.
                    if (endPos == -1 || endPos > coordinateTagEndIndex)
                        break;
                    String nums = parseString.substring(startPos, endPos);
                    points.addElement(new Double(Double.parseDouble(nums)));
                
                    startPos = endPos+1;
                    if (startPos == 0 || startPos > parseString.length())
                        break;
                    endPos = parseString.indexOf(",", startPos);
                    if (endPos == -1 || endPos > coordinateTagEndIndex)
                        break;
                    nums = parseString.substring(startPos, endPos);
                    points.addElement(new Double(Double.parseDouble(nums)));
                    
                    // currentPos follows the parse so the next <Placemark> search starts inside
                    // these coordinates.
                    currentPos = endPos + 1;
                    startPos = parseString.indexOf(" ", endPos);
                }
                // Exactly four values are one two-point segment, as writeData produces; more than
                // four go on as a track of alternating longitude and latitude values, and fewer
                // than four are ignored.
                if ( points.size() == 4 ) 
                {
                    double startLongitude = ((Double)(points.elementAt(0))).doubleValue();
                    double startLatitude = ((Double)(points.elementAt(1))).doubleValue();
                    double endLongitude = ((Double)(points.elementAt(2))).doubleValue();
                    double endLatitude = ((Double)(points.elementAt(3))).doubleValue();
                    Coords begin = new Coords(startLongitude, startLatitude);
                    Coords end = new Coords(endLongitude, endLatitude);
                    
                    // A name containing Start anywhere, such as Start/Finish, marks the start
                    // line; every other two-point Placemark is an interval line.
                    if (name.indexOf("Start") >= 0 && name.indexOf("Start") < name.length())
                        mSession.startLineRead(begin, end, name);
                    else
                        mSession.intervalLineRead(begin, end, name);
                }
                else if ( points.size() > 4 ) 
                    mSession.trackLineRead(points);
            }
        }
        catch(IOException e)
        {
            // All reading finishes before parsing starts, so after an IOException no line has
            // reached the session and the returned name is still empty.
            mSession.log("ERROR: " + e);
            e.printStackTrace();
        }
        return trackName;
    }
}
