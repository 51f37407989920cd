/*
 * Connects the UI, the timing session and the GPS. One of the two start methods creates the
 * Session and sets the started flag. In client mode, session output goes to the Client. In server
 * mode, a thread accepts line clients on PORT, splits each line into a command and an argument,
 * and dispatches it to handlers registered by addCommands; answers are written back on the same
 * connection. GPS values arrive from a Reader through GpsDataReceived, are converted into one Data
 * step and are passed to the session; kill stops the Reader, the sockets and the session.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.List;

/**
 * The centre between the UI, the session and the GPS. In client mode the UI is a Client in the
 * same MIDlet; in server mode it is a line client on PORT that sends the registered commands.
 */
public class SocketServer extends CommandHandler implements Runnable
{
	/**
	 * The local port of server mode.
	 */
	public static final int PORT = 9150;

	/**
	 * Multiplies knots into metres per second: 22.4 knots becomes about 11.52 m/s.
	 */
	private static final double KNOTS_TO_MS = 0.514444;

	/**
	 * Each constructor overwrites this, so getInstance returns the most recently built server, or
	 * null before any is built.
	 */
	private static SocketServer mInstance = null;

	public Logfile mLog;

	private Client mClient = null;
	private Session mSession = null;
	private Reader mReader = null;
	private boolean mStarted = false;
	/**
	 * Becomes true on the first GPS step, so GPSFixed is sent at most once per instance.
	 */
	private boolean mGpsFixed = false;

	private ServerSocketConnection mServer;
	private StreamConnection mConnection;
	/**
	 * Null when no line client is connected; clientOutput then drops server-mode output without
	 * error.
	 */
	private OutputStream mOut;

	private MyCalendar mCalendar = new MyCalendar();

	public SocketServer(Logfile log)
	{
		mLog = log;
		mInstance = this;
	}

	public static SocketServer getInstance()
	{
		return mInstance;
	}

	public boolean isStarted()
	{
		return mStarted;
	}

	public Session getCurrentSession()
	{
		return mSession;
	}

	/**
	 * Client mode: session output goes to client.message.
	 */
	public void start(Client client)
	{
		mClient = client;
		startSession();
	}

	/**
	 * Server mode: a thread serves the line clients of PORT.
	 */
	public void start()
	{
		startSession();
		addCommands();
		new Thread(this).start();
	}

	private void startSession()
	{
		mSession = new Session(this, "file://localhost/" + Settings.instance().getFilePath());
		mStarted = true;
	}

	public void kill()
	{
		// The interrupt flag is set before the sockets close, so the IOException that the close
		// raises in run's accept or read is not logged as an error.
		interrupt();
		if (mReader != null)
			mReader.kill();
		try
		{
			if (mConnection != null)
				mConnection.close();
			if (mServer != null)
				mServer.close();
		}
		catch (IOException ioe)
		{
			System.out.println("IOException on socket.close(): " + ioe);
		}
		if (mSession != null)
			mSession.close();
	}

	public void logLine(String line)
	{
		mLog.logLine(line);
	}

	/**
	 * Only server mode adds the CRLF line ending; a Client receives the bare line.
	 */
	public void clientOutputLine(String line)
	{
		if (mClient != null)
			mClient.message(line);
		else
			clientOutput(line + "\r\n");
	}

	/**
	 * In server mode the text is written in the platform's default encoding and flushed at once; a
	 * write failure is logged with the "wE:" prefix and is not rethrown.
	 */
	public void clientOutput(String str)
	{
		if (mClient != null)
		{
			mClient.message(str);
			return;
		}
		try
		{
			if (mOut != null)
			{
				mOut.write(str.getBytes());
				mOut.flush();
			}
		}
		catch (IOException ioe)
		{
			logLine("wE:" + ioe);
		}
	}

	/**
	 * Sends help text through clientOutput, so it goes to the Client or the socket just as other
	 * answers do.
	 */
	protected void outputHelp(String help)
	{
		clientOutput(help);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// The session, as the UI uses it
	//-----------------------------------------------------------------------------------------------------------------
	public void listTimeLines(List list) { mSession.listTimeLines(list); }

	public void selectTimeLine(List list) { mSession.selectTimeLine(list); }

	public void dropStopLine() { mSession.dropStopLine(); }

	public void dropIntervalLine() { mSession.dropIntervalLine(); }

	public void saveTrack() { mSession.saveTrack(); }

	public void saveResults() { mSession.saveResults(); }

	public void StopLapTimer() { mSession.stopLapTimer(false); }

	public void LapTimerStarted() { mSession.startLapTimer(); }

	/**
	 * Loads a track: a file of the working directory or an http URL.
	 */
	public void TrackInfo(String fileName) { mSession.loadTrack(fileName); }

	/**
	 * Loads a results file of the working directory, and with it its track.
	 */
	public void LoadTrack(String fileName) { mSession.loadResults(fileName); }

	public void startMakingTrack()
	{
		StartGPS(Settings.instance().getUseLocationAPI());
	}

	/**
	 * With the location API, the MyLocationListener that the MIDlet started feeds the session.
	 * Otherwise one Reader reads the Bluetooth GPS.
	 */
	public void StartGPS(boolean useLocationAPI)
	{
		// Nothing starts when the location API is in use, or while the current Reader's t is
		// alive, so repeated calls never run two Readers at once.
		if (useLocationAPI || (mReader != null && mReader.t.isAlive()))
			return;
		// The port is read only when running in the simulator.
		mReader = new Reader(this, "9151");
		mReader.start();
	}

	/**
	 * Turns the values that Reader parsed from one sentence into one step of the session.
	 */
	public void GpsDataReceived(Reader.GpsDataReceivedEventArgs args)
	{
		// Any value that the sentence did not carry stays 0.0 in the step.
		double time = 0.0, speed = 0.0, latitude = 0.0, longitude = 0.0;
		for (Enumeration e = args.mValues.elements(); e.hasMoreElements();)
		{
			Reader.GpsDataReceivedEventArgs.Value value = (Reader.GpsDataReceivedEventArgs.Value) e.nextElement();
			// IDs 1, 2, 4 and 5 are converted (time text, knots, and the position form that Coords
			// converts); IDs 6 to 9 are used as given; any other ID is ignored.
			switch (value.mID)
			{
				// The parsed value is divided by 1000.0 to give the step's time.
				case 1: time = new SimpleDateFormat("HHmmss.SS", mCalendar).parse(value.mData) / 1000.0; break;
				case 2: speed = Double.parseDouble(value.mData) * KNOTS_TO_MS; break;
				case 4: latitude = Coords.ddmm_mm2dd_dd(Double.parseDouble(value.mData)); break;
				case 5: longitude = Coords.ddmm_mm2dd_dd(Double.parseDouble(value.mData)); break;
				case 6: latitude = Double.parseDouble(value.mData); break;
				case 7: longitude = Double.parseDouble(value.mData); break;
				case 8: speed = Double.parseDouble(value.mData); break;
				case 9: time = Double.parseDouble(value.mData); break;
			}
		}
		// Sent before the first step reaches the session.
		if (!mGpsFixed)
		{
			clientOutputLine("GPSFixed");
			mGpsFixed = true;
		}
		getCurrentSession().gpsStep(new Data(new Coords(longitude, latitude), speed, time));
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Server mode
	//-----------------------------------------------------------------------------------------------------------------
	public void run()
	{
		try
		{
			// Opens a server socket on every local interface at PORT.
			mServer = (ServerSocketConnection) Connector.open("socket://:" + PORT);
			logLine("Flash UI Server on port " + PORT);
			while (!isInterrupted())
			{
				// Serves one client at a time: the next client is accepted only after this one's
				// stream ends.
				mConnection = mServer.acceptAndOpen();
				InputStream in = mConnection.openInputStream();
				mOut = mConnection.openOutputStream();
				StringBuffer sb = new StringBuffer();
				int c;
				// '\n' ends a command and '\r' is dropped, so both LF and CRLF lines work; a
				// partial line left when the stream ends is discarded with the buffer.
				while ((c = in.read()) != -1)
				{
					if (c == '\n')
					{
						String line = sb.toString();
						sb.setLength(0);
						// Splits only at the first space: "TrackInfo Ring.kml" calls
						// CallCmds("TrackInfo", "Ring.kml"), and "help" calls CallCmds("help",
						// "").
						int space = line.indexOf(' ');
						if (space < 0)
							CallCmds(line, "");
						else
							CallCmds(line.substring(0, space), line.substring(space + 1));
					}
					else if (c != '\r')
						sb.append((char) c);
				}
				// mOut is cleared before the close, so output from other threads is dropped
				// instead of written to a closed stream.
				mOut = null;
				mConnection.close();
			}
		}
		catch (IOException ioe)
		{
			// When kill caused the exception, the exception ends the loop without being logged.
			if (!isInterrupted())
				logLine("sE:" + ioe);
		}
	}

	private void addCommands()
	{
		// The argument of StartGPS is ignored; the location API setting decides which GPS is used.
		AddCmd("StartGPS", new CmdHandler(this) { public void Process(String str) {
			StartGPS(Settings.instance().getUseLocationAPI()); } });
		AddCmd("TrackInfo", new CmdHandler(this) { public void Process(String str) { TrackInfo(str); } });
		AddCmd("LoadTrack", new CmdHandler(this) { public void Process(String str) { LoadTrack(str); } });
		AddCmd("LapTimerStarted", new CmdHandler(this) { public void Process(String str) { LapTimerStarted(); } });
		AddCmd("StopLapTimer", new CmdHandler(this) { public void Process(String str) { StopLapTimer(); } });
		AddCmd("SaveResults", new CmdHandler(this) { public void Process(String str) { saveResults(); } });
		// Shows the speed before the GPS is started.
		AddCmd("StartMakingTrack", new CmdHandler(this) { public void Process(String str) {
			mSession.showSpeed(); startMakingTrack(); } });
		AddCmd("DropStopLine", new CmdHandler(this) { public void Process(String str) { dropStopLine(); } });
		AddCmd("DropIntervalLine", new CmdHandler(this) { public void Process(String str) { dropIntervalLine(); } });
		AddCmd("SaveTrack", new CmdHandler(this) { public void Process(String str) { saveTrack(); } });
		// Passes the whole argument as the time line name and answers with one "Times " line; an
		// empty result gives just "Times ".
		AddCmd("ListTimes", new CmdHandler(this) { public void Process(String str) {
			clientOutputLine("Times " + mSession.listTimes(str, null)); } });
		// An empty line is sent after the reader has been called.
		AddCmd("Http", new CmdHandler(this) { public void Process(String str) {
			HttpServerReader.getInstance(SocketServer.this).read(str); clientOutputLine(""); } });
	}
}
