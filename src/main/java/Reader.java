/*
 * Reads NMEA text from a GPS source on its own thread and reports recognised values to the
 * SocketServer. run opens a stream connection chosen by the settings, a local socket when the
 * location API is used and Bluetooth serial otherwise, with other endpoints in the simulator. It
 * then reads up to 512 bytes at a time until end of stream or kill. process cuts each chunk into
 * lines in a 512-character buffer that carries a partial line over to the next read, and
 * processLine matches each line against the Variables list and forwards the values found. kill
 * closes the socket and stream to end a blocked read, and run calls it on every exit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class Reader extends Interruptable implements Runnable 
{
    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    private static final int BUFFER_SIZE = 512;

    //-----------------------------------------------------------------------------------------------------------------
    // GPS Variables
    //-----------------------------------------------------------------------------------------------------------------
    protected int c;
    /**
     * Assembled line; process writes into it and ends a complete line with '\0', so processLine
     * and status read it up to that mark.
     */
    protected char[] buffer = new char[BUFFER_SIZE];
    /**
     * Raw bytes of the latest read; c holds how many are valid.
     */
    protected byte[] buf = new byte[BUFFER_SIZE];
    protected int count = 0;

    //-----------------------------------------------------------------------------------------------------------------
    // Members
    //-----------------------------------------------------------------------------------------------------------------
    protected Thread t;
    protected String mLastLine;
    protected StreamConnection mSocket;
    protected InputStream in;
    protected int mPortNum;

    protected Variable mTime        = new Variable(',', "GPRMC",  "time", 1, 1); // ID=1
    protected Variable mSpeed       = new Variable(',', "GPRMC",  "speed", 7, 2); // ID=2
    protected Variable mLatitude    = new Variable(',', "GPRMC",  "latitude", 3, 4); // ID=4
    protected Variable mLongitude   = new Variable(',', "GPRMC",  "longitude", 5, 5); // ID=5

    protected Variable mWGR84Latitude    = new Variable(',', "WGR84",  "WGR84LA", 1, 6); // ID=6
    protected Variable mWGR84Longitude   = new Variable(',', "WGR84",  "WGR84LO", 2, 7); // ID=7
    protected Variable mWGR84Speed       = new Variable(',', "WGR84",  "WGR84SPEED", 3, 8); // ID=8
    protected Variable mWGR84Time        = new Variable(',', "WGR84",  "WGR84TIME", 4, 9); // ID=9

    protected SocketServer mSocketServer;

    //-----------------------------------------------------------------------------------------------------------------
    // Construction
    //-----------------------------------------------------------------------------------------------------------------
    Reader(SocketServer ss, String port)
    {
        mSocketServer = ss;
        mPortNum = Integer.parseInt(port);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // status
    //-----------------------------------------------------------------------------------------------------------------
    private int bufferCount = 0;
    /**
     * Progress marker shown by status: 0 before the loop, 1 waiting in read, 2 read returned, 3
     * processing, 4 processed.
     */
    private int mState = 0;
    private long mReadStartTime;
    /**
     * Diagnostic summary: state, whether the reader thread is alive, the first six characters of
     * the line buffer, and milliseconds since the last read began; S: 1 with a growing MS means
     * the thread is waiting for data.
     */
    public String status()
    {
        String line = new String(buffer, 0, 6);
        return "S: " + mState + " T: " + t.isAlive() + " L: " + line + " MS: " + (System.currentTimeMillis()-mReadStartTime);
    }
 
    //-----------------------------------------------------------------------------------------------------------------
    // kill 
    //-----------------------------------------------------------------------------------------------------------------
    public void kill()
    {
        try
        {
            // The flag is set first so run() treats the IOException from the closed socket as
            // expected. Closing the socket and its stream is what unblocks a read that the
            // interrupt alone would not end: a connection stays open while its stream is.
            interrupt();
            // Before start there is no thread, so nothing is closed.
            if (t != null)
            {
                if (mSocket != null)
            		mSocket.close();
                if (in != null)
                    in.close();
            	t.interrupt();
            }
        }
        catch (IOException ioe)
        {
               System.out.println("IOException on socket.close(): " + ioe);
               ioe.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Start 
    //-----------------------------------------------------------------------------------------------------------------
    public void start() 
    {
        t = new Thread(this);
        t.start();
    }

	//-----------------------------------------------------------------------------------------------------------------
    // run 
    //-----------------------------------------------------------------------------------------------------------------
    public void run()
    {
        try 
        {
            mSocketServer.logLine("Reader.run()");
            
            mSocketServer.logLine("BT: " + Settings.instance().getBluetoothAddress());
            // The source comes from two settings: with the location API the reader connects to a
            // socket on this device, otherwise to Bluetooth serial channel 1 of the configured
            // address; in the simulator both cases use mPortNum, on this device or on a fixed
            // network host.
            if (Settings.instance().getUseLocationAPI())
            {
            	if (Settings.mRunningInSimulator)
                {
                    mSocketServer.logLine("LoAPI Sim");
                    mSocket = (StreamConnection)Connector.open("socket://localhost:" + mPortNum);
                }
                else
                {
                    mSocketServer.logLine("LoAPI NO Sim");
                    mSocket = (StreamConnection)Connector.open("socket://localhost:9151");
                }
            }
            else
            {
                if (Settings.mRunningInSimulator)
                {
                    mSocketServer.logLine("BT Sim");
                    mSocket = (StreamConnection)Connector.open("socket://192.168.2.103:" + mPortNum);
                }
                else
                {
                    mSocketServer.logLine("BT NO Sim");
                    mSocket = (StreamConnection)Connector.open("btspp://" + Settings.instance().getBluetoothAddress() + ":1");
                }
            }

            mSocketServer.logLine("openstreamin");
            in = mSocket.openInputStream();
            mSocketServer.logLine("Reader.run() while loop");

            count = 0;
            bufferCount = 0;
            // Each pass blocks in read until bytes arrive; c is the number read, and -1 at end of
            // stream ends the loop.
            while (!isInterrupted())
            {
            	mReadStartTime = System.currentTimeMillis(); 
                mState = 1;
                c = in.read(buf);
                mState = 2;
                if (c==-1)
                    break;

                mState = 3;
                process();
                mState = 4;
            }
        }
        catch (IOException ioe)
        {
        	// An exception after kill is the expected result of closing the socket and is not
        	// reported.
        	if (!isInterrupted())
            {
                System.out.println("IOException on socket listen: " + ioe);
            	mSocketServer.logLine("rE:" + ioe);
                ioe.printStackTrace();
            }
        }
        finally
        {
            // The loop has ended: the link ends too, so that a new Reader can connect.
            kill();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // process
    //-----------------------------------------------------------------------------------------------------------------
    public void process()
    {
        // Walks buf[0..c) copying bytes into buffer; each LF ends a line, which is handed on, and
        // copying restarts at buffer[0] for the next one. Example: a read holding A, B, C, CR, LF,
        // D, E finishes one line, then D and E stay in buffer with bufferCount 2, so the next read
        // continues that line.
        int i=0;
        int j=0;
        // Local cursor into buf marking where the current line began; it hides the field of the
        // same name.
        int count = 0;
        boolean endFound;
        
    	do
        {
            endFound = false;
            i = count;
            j = bufferCount;
            for(;i<c;i++,j++)
            {
                // A line longer than BUFFER_SIZE wraps and overwrites its own start.
                if (j >= BUFFER_SIZE)
                    j = 0;
			    buffer[j] = (char)buf[i];
                if (buffer[j] == '\n')
                {
                    endFound = true;
                    buffer[j] = '\0';
                    // A CR just before the LF is blanked only when it came in this same read; one
                    // left at the end of the previous read stays in buffer.
                    if (j > 0 && i - 1 >= count && buf[i-1] == '\r')
                    	buffer[j-1]='\0';
                    // Steps past the LF, since the break skips the for loop's own increment.
                    i++;
                    bufferCount = 0;
                    break;
                }
            }
            count = i;
		    
		    if (endFound)
		    {
		        // Only lines with R at index 3 are parsed; with a leading '$', lines tagged GPRMC
		        // or WGR84, the tags used by the Variable fields, pass this test.
		        if (buffer[3] == 'R')
		        	processLine(buffer);
		    }
        }
        while (i < c);
        
        // bufferCount marks where the next byte goes; a read that ends mid-line keeps j there so
        // the next call appends to the partial line.
        if (!endFound)
            bufferCount = j;
        else
            bufferCount = 0;
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // processLine
    //-----------------------------------------------------------------------------------------------------------------
    public void processLine(char[] s)
    {
        System.out.println(s);

        GpsDataReceivedEventArgs eventArgs = new GpsDataReceivedEventArgs();
        
        // Each entry of the Variables list whose equals accepts this line and whose process
        // succeeds adds its id and data; the event fires once per line with all values found, and
        // not at all when none matched.
        for (Variables myvar = Variables.mRoot; myvar != null; myvar = myvar.mNext)
            if (myvar.equals(s))
            	if (myvar.process(s))
                        eventArgs.Add(myvar.id(), myvar.data());
    	
        if (eventArgs.NotEmpty())
            mSocketServer.GpsDataReceived(eventArgs);
    }
    
    /**
     * Values parsed from one line, as id and text pairs in the order the Variables list was
     * walked.
     */
    public class GpsDataReceivedEventArgs
    {
        public class Value
        {
            public int mID;
            public String mData;
            public Value(int id, String data) {mID = id; mData = data;}
        }
        public Vector mValues = new Vector(); 
        public void Add(int id, String data) {mValues.addElement(new Value(id, data));}
        public boolean NotEmpty() {return mValues.size() != 0;}
    }
}
