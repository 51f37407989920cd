/*
 * Turns a stream of GPS fixes into lap and split times for a client on the other end of a
 * SocketServer. gpsStep stores each fix and notifies the worker thread started by the constructor.
 * Depending on mState, that thread checks crossings of start and interval lines, drops a new
 * timing line, or reports speed. Every timing line gets an id from mUID; the id keys its time list
 * in mResults and indexes its name in mTimeLineNames, and init must reset all three together.
 * saveResults writes a fixed-width text file that loadResults parses back, reloading the matching
 * track with client output suppressed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.List;

public class Session implements Runnable {

	/**
	 * The two most recent fixes handled by the worker thread; together they form the movement
	 * segment tested against timing lines.
	 */
	private Data mPrevData, mCurrentData;

	/**
	 * Time in seconds of the last start-line crossing; 0.0 means no lap has been started yet.
	 */
	private double mStartTime;

	/**
	 * Best lap in seconds; 0.0 means no lap has finished yet.
	 */
	private double mFastestLapTime = 0.0;

	private MyCalendar mCalendar;

	/**
	 * Next timing-line id to hand out; it restarts at 0 in init.
	 */
	private int mUID = 0;

	protected SocketServer mSocketServer;

	private String mLastTrackMessage;

	public static int StateIdle = 0;

	public static int LaptimerStarted = 1;

	public static int LaptimerStopped = 2;

	public static int StopLines = 3;

	public static int IntervalLines = 4;

	public static int ShowSpeed = 5;

	/**
	 * One of the state constants above, set by the public commands and read by the worker thread
	 * on each fix.
	 */
	protected int mState;

	protected Date mConstructTime;

	protected Track mTrack;

	protected String mPath;

	protected Vector mMakingTrackLines = new Vector();

	protected Vector mIntervalLines = new Vector();

	protected Vector mStartLines = new Vector();

	/**
	 * Maps an Integer line id to a Vector of Double times in seconds, each measured from the start
	 * crossing in effect when the line was crossed.
	 */
	protected Hashtable mResults = new Hashtable();

	/**
	 * Line names in id order, so element n is the name of the line whose id is n.
	 */
	protected Vector mTimeLineNames = new Vector();

	private String mTrackName;

	private String mTrackFileName = "";

	/**
	 * Only one earlier value is kept in mClientOutputDisabledOld, so a second push before a pop
	 * overwrites it.
	 */
	private boolean mClientOutputDisabled = false;

	private boolean mClientOutputDisabledOld = mClientOutputDisabled;
	
	private String startLinesClientMsg = "";
	
	private String intervalLinesClientMsg = "";
	
	private String lastTrackLineMsg = "";

	/**
	 * Starts the worker thread at once; path is prefixed to every local file name this session
	 * opens.
	 */
	public Session(SocketServer socketServer, String path) {
		mCalendar = new MyCalendar();
		mConstructTime = new Date();
		mSocketServer = socketServer;
		mPath = path;
		mTrack = new Track(this);
		mState = StateIdle;
		mThread = new Thread(this);
		mThread.start();
	}

	/**
	 * Leaves mTrack and mPath unset; gpsStep creates a Track on the first fix if none exists.
	 */
	public Session(SocketServer socketServer) {
		mCalendar = new MyCalendar();
		mConstructTime = new Date();
		mSocketServer = socketServer;
		mState = StateIdle;
		mThread = new Thread(this);
		mThread.start();
	}

	protected void init() {
		mUID = 0;
		mFastestLapTime = 0;
		mIntervalLines.removeAllElements();
		mStartLines.removeAllElements();
		// Replaced rather than cleared; line ids restart at 0 here, matching the cleared name and
		// line lists.
		mResults = new Hashtable();
		mTimeLineNames.removeAllElements();
		mTrack = new Track(this);
		this.setStartLinesClientMsg("");
		this.setIntervalLinesClientMsg("");
		this.setLastTrackLineMsg("");
		mLastTrackMessage = "";
	}

	public int getIntervalLinesCount() {
		return mIntervalLines.size();
	}

	public int getStartLinesCount() {
		return mStartLines.size();
	}

	public int getUID() {
		return mUID;
	}

	public void close() {
		mRun = false;
		// The interrupt is what wakes run from wait(); clearing mRun alone would leave the thread
		// waiting for another fix.
		mThread.interrupt();
	}

	public void loadTrack(String fileName) {
		init();
		mTrackFileName = fileName;
		KMLParser parser = new KMLParser(this);
		// Names containing "http:" are handed to the parser unchanged, while anything else is
		// taken as relative to mPath.
		if (fileName.indexOf("http:") >= 0) {
			mTrackName = parser.readData(fileName);
		} else {
			mTrackName = parser.readData(mPath + fileName);
		}
		// Gives every id handed out while parsing an empty time list, so later crossings and
		// loadResults rows can append to it.
		for (int i = 0; i < mUID; i++) {
			mResults.put(new Integer(i), new Vector());
		}
	}

	public void loadResults(String fileName) {
		try {
			FileConnection fc = (FileConnection) Connector.open(mPath + fileName, Connector.READ);
			InputStream in = fc.openInputStream();
			int c;
			int lineNum = 0;
			for (;;) {
				StringBuffer sb = new StringBuffer();
				// Any '\n' or '\r' ends a line; text after the last break is dropped because end
				// of stream exits before processing.
				while ((c = in.read()) != '\n' && c != '\r' && c != -1) {
					sb.append((char) c);
				}
				if (c == -1) {
					break;
				}
				String line = sb.toString();
				// Blank lines are skipped but still advance lineNum, so line numbers match the
				// layout saveResults writes, including its empty third line.
				if (!line.equals("")) {
					processLine(lineNum, line);
				}
				lineNum++;
			}
			in.close();
			fc.close();
			// Reports the reloaded line names and ids, e.g. "ResultLoadedAsList
			// Start0,0,Interval1,1,".
			String msg = outputTimeLineNames();
			clientOutput("ResultLoadedAsList " + msg);
		}
		catch (IOException ioe) {
			log("ERROR: " + ioe);
			ioe.printStackTrace();
		}
	}

	private void processLine(int lineNum, String line) {
		if (lineNum == 1) {
			mTrackFileName = line.substring(line.indexOf(": ") + 2);
			if (mTrackFileName.equals("")) {
				// Show no track selected!
				alert("No track file for these results found. Please see the results by opening the file directly.");
			} else {
				// Reloading the track resets ids, names and result lists so the columns below line
				// up with them; its line messages are kept from the client.
				pushClientOutputDisabled(true);
				loadTrack(mTrackFileName);
				popClientOutputDisabled();
			}
		} else if (lineNum > 4) {
			SimpleDateFormat df = new SimpleDateFormat("mm:ss:SS", mCalendar);
			// Lap column is 6 characters wide, each time line column 14
			int index = 6;
			for (int i = 0; i < mTimeLineNames.size(); i++) {
				// Column i spans characters 6+14i to 20+14i, so the first time line is read from 6
				// to 20 and the second from 20 to 34.
				String column = line.substring(index, index + 14).trim();
				index += 14;
				// The parsed value is divided by 1000 to give seconds, the unit mResults holds.
				double time = df.parse(column) / 1000.0;
				((Vector) mResults.get(new Integer(i))).addElement(new Double(time));
			}
		}
	}

	public void startLapTimer() {
		mState = LaptimerStarted;
		// Zero makes the first start-line crossing only begin timing rather than record a lap.
		mStartTime = 0;
	}

	public void stopLapTimer(boolean saveResults) {
		mState = LaptimerStopped;
		if (saveResults) {
			saveResults();
		}
	}

	public void dropStopLine() {
		mState = StopLines;
	}

	public void dropIntervalLine() {
		mState = IntervalLines;
	}

	public void showSpeed() {
		mState = ShowSpeed;
	}

	public void saveTrack() {
		// Timing is halted by returning to idle before the parser writes the track.
		mState = StateIdle;
		KMLParser parser = new KMLParser(this);
		parser.writeData();
	}

	public void saveResults() {
		// Writing runs on its own thread so the caller is not held up by file I/O.
		mState = StateIdle;
		Thread th = new Thread() {
			public void run() {
				String dateTimeStr = formatDateTime(mConstructTime);
				// The name comes from the construction time, so every save from one session
				// targets the same file.
				String fileName = mPath + dateTimeStr + "_G-Racer" + ".txt";
				try {
					FileConnection fc = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
					fc.create();
					OutputStream o = fc.openOutputStream();
					PrintStream out = new PrintStream(o);
					out.println("G-Racer results from track: " + mTrackName + " (" + dateTimeStr + ')');
					out.println("Track file name: " + mTrackFileName);
					out.println();
					// Widths 6 and 14 must match the column offsets processLine reads back.
					out.print(rightTabbed("Lap#", 6));
					for (int i = 0; i < mTimeLineNames.size(); i++) {
						String name = (String) mTimeLineNames.elementAt(i);
						name = rightTabbed(name, 14);
						out.print(name);
					}
					out.println();
					String line = "------";
					for (int i = 0; i < mTimeLineNames.size(); i++) {
						line += "--------------";
					}
					out.println(line);
					// The lap count comes from line 0, and is 0 without time lines. Laps missing
					// from other lines are written as 0.
					int lapCount = mResults.containsKey(new Integer(0)) ? ((Vector) mResults.get(new Integer(0))).size() : 0;
					for (int lap = 0; lap < lapCount; lap++) {
						// Laps are numbered from 1 in the file, while result lists are indexed
						// from 0.
						out.print(rightTabbed(String.valueOf(lap + 1), 6));
						for (int i = 0; i < mTimeLineNames.size(); i++) {
							Vector resultList = (Vector) mResults.get(new Integer(i));
							double time = 0.0;
							if (resultList != null) {
								if (lap < resultList.size()) {
									time = ((Double) resultList.elementAt(lap)).doubleValue();
								}
							}
							out.print(rightTabbed(formatTime(time, "mm:ss:SS"), 14));
						}
						out.println();
					}
					out.close();
					fc.close();
					mSocketServer.clientOutputLine("SaveFile " + fileName);
				}
				catch (IOException ioe) {
					log("ERROR: " + ioe);
					ioe.printStackTrace();
				}
			}
		};
		th.start();
	}

	/**
	 * Left-pads str with spaces up to tabSize, e.g. ("Lap#", 6) gives "  Lap#"; longer strings
	 * come back whole, not cut.
	 */
	private String rightTabbed(String str, int tabSize) {
		int padSize = tabSize - str.length();
		String result = "";
		for (int i = 0; i < padSize; i++) {
			result += ' ';
		}
		result += str;
		return result;
	}

	/**
	 * Handoff slot from gpsStep to the worker thread, read and written only while holding this
	 * object's lock.
	 */
	private Data _data;

	public void gpsStep(Data data) {
		// The worker holds this lock while it handles a fix, so gpsStep waits until that fix is
		// done before storing the next.
		synchronized (this) {
			_data = data;
			if (mTrack == null) {
				mTrack = new Track(this);
			}
			// A center of exactly (0.0, 0.0) means none is set, so the first fix becomes the
			// origin for all meter conversions.
			if ((mTrack.mCenterLatitude == 0.0) && (mTrack.mCenterLongitude == 0.0)) {
				mTrack.centerLatitude(_data.mCoords.mY);
				mTrack.centerLongitude(_data.mCoords.mX);
			}
			this.notify();
		}
	}

	private boolean mRun = true;

	private Thread mThread;

	public void run() {
		// Each notify lets one fix through; the state chosen at that moment decides what is done
		// with it.
		while (mRun) {
			synchronized (this) {
				try {
					wait();
				}
				catch (InterruptedException ex) {
					// Interrupted by close().
					return;
				}
				mCurrentData = _data;

				if (mState == LaptimerStarted) {
					checkLapTimers();
					sendTime();
					sendSpeed();
				} else if (mState == StopLines || mState == IntervalLines) {
					stopLine();
				} else if (mState == ShowSpeed) {
					sendSpeed();
				}

				// Kept in every state, so the next movement segment always starts at the fix just
				// handled.
				mPrevData = mCurrentData;
			}
		}
	}

	private void sendTime() {
		// Wait_time1 carries the clock time of the fix; Wait_time2 is sent only once a lap has
		// started and carries the time since the last start crossing.
		String timeStr = formatTime(mCurrentData.mTime, "HH:mm:ss");
		mSocketServer.clientOutputLine("Wait_time1 " + timeStr);
		System.out.println(timeStr + " = " + mCurrentData.mTime);
		if (mStartTime != 0.0) {
			double time = mCurrentData.mTime - mStartTime;
			mSocketServer.clientOutputLine("Wait_time2 " + formatTime(time, "mm:ss:SS"));
		}
	}

	private void sendSpeed() {
		// Scaled by 3.6 and truncated toward zero, e.g. 10.0 becomes 36.
		mSocketServer.clientOutputLine("Speed " + (int) (mCurrentData.mSpeed * 3.6));
	}

	private void checkLapTimers() {
		// A segment needs two fixes, so the first fix after the thread starts is never timed.
		if (mPrevData == null) {
			return;
		}
		Coords prevCoords = mPrevData.mCoords.clone();
		Coords currentCoords = mCurrentData.mCoords.clone();
		// Both fixes and every line are converted to meters around the track center so the
		// intersection test works in one flat frame.
		prevCoords.convertToMeters(mTrack.getCenterLongitude(), mTrack.getCenterLatitude());
		currentCoords.convertToMeters(mTrack.getCenterLongitude(), mTrack.getCenterLatitude());
		LineSegment lastMovingVector = new LineSegment(prevCoords, currentCoords);

		// Start line?
		{
			Enumeration iter = mStartLines.elements();
			while (iter.hasMoreElements()) {
				LineSegment segment = (LineSegment) iter.nextElement();
				Coords beginMeters = new Coords(segment.mBegin.mX, segment.mBegin.mY);
				Coords endMeters = new Coords(segment.mEnd.mX, segment.mEnd.mY);
				beginMeters.convertToMeters(mTrack.getCenterLongitude(), mTrack.getCenterLatitude());
				endMeters.convertToMeters(mTrack.getCenterLongitude(), mTrack.getCenterLatitude());
				LineSegment msegment = new LineSegment(beginMeters, endMeters);
				Coords intersectionCoords = new Coords(0.0, 0.0);
				// Only the first start line crossed in a step counts; the break stops the others
				// being checked.
				if (lastMovingVector.intersect(msegment, intersectionCoords) == LineSegment.INTERSECTING) {
					double crossingTime = lastMovingVector.crossingTime(mPrevData, mCurrentData, intersectionCoords);
					if (mStartTime != 0.0) {
						// Example: previous start at 100.0 and crossing at 190.5 give a lap of
						// 90.5 seconds.
						double currentTime = crossingTime - mStartTime;
						((Vector) mResults.get(new Integer(segment.mID))).addElement(new Double(currentTime));
						boolean fastest = false;
						// The first finished lap becomes the best without being reported as
						// fastest; later laps are flagged only when strictly shorter.
						if (currentTime < mFastestLapTime) {
							fastest = true;
							mFastestLapTime = currentTime;
						} else if (mFastestLapTime == 0.0) {
							mFastestLapTime = currentTime;
						}
						sendNewLap(currentTime, fastest);
					} else {
						mSocketServer.clientOutputLine("NewLap 00:00:00");
					}
					// The crossing both ends one lap and begins the next.
					mStartTime = crossingTime;
					break;
				}
			}
		}

		// Interval lines are checked after start lines, so a split in the same step is measured
		// from a start crossing just recorded; unlike start lines, every crossed interval line is
		// recorded.
		if (mStartTime != 0.0) {
			// OK - there has been a start, let's see the splits:
			Enumeration iter = mIntervalLines.elements();
			while (iter.hasMoreElements()) {
				LineSegment segment = (LineSegment) iter.nextElement();
				Coords beginMeters = new Coords(segment.mBegin.mX, segment.mBegin.mY);
				Coords endMeters = new Coords(segment.mEnd.mX, segment.mEnd.mY);
				beginMeters.convertToMeters(mTrack.getCenterLongitude(), mTrack.getCenterLatitude());
				endMeters.convertToMeters(mTrack.getCenterLongitude(), mTrack.getCenterLatitude());
				LineSegment msegment = new LineSegment(beginMeters, endMeters);
				Coords intersectionCoords = new Coords(0.0, 0.0);
				if (lastMovingVector.intersect(msegment, intersectionCoords) == LineSegment.INTERSECTING) {
					double crossingTime = lastMovingVector.crossingTime(mPrevData, mCurrentData, intersectionCoords);
					double currentTime = crossingTime - mStartTime;
					((Vector) mResults.get(new Integer(segment.mID))).addElement(new Double(currentTime));
					sendTimerLine(currentTime);
					sendSpeechAssist(currentTime, segment.mID);
				}
			}
		}

	}

	public void stopLine() {
		// The first fix has no previous one to give a direction: the line is dropped on the next.
		if (mPrevData == null) {
			return;
		}
		Coords prevCoords = mPrevData.mCoords.clone();
		Coords currentCoords = mCurrentData.mCoords.clone();
		prevCoords.convertToMeters(mTrack.mCenterLongitude, mTrack.mCenterLatitude);
		currentCoords.convertToMeters(mTrack.mCenterLongitude, mTrack.mCenterLatitude);
		LineSegment lastMovingVector = new LineSegment(prevCoords, currentCoords);
		// The crossline is built with 30.0 in meter space, then converted back to positions like
		// lines read from a track file.
		LineSegment line = lastMovingVector.crossline(30.0);
		line.meters2Positions(mTrack.mCenterLongitude, mTrack.mCenterLatitude);
		if (mState == StopLines) {
			// The id is taken before startLineRead advances mUID, so it equals the new line's id
			// and keys its empty time list.
			Integer id = new Integer(mUID);
			line.setName("Start" + id);
			mMakingTrackLines.addElement(line);
			startLineRead(line.mBegin, line.mEnd, "Start" + id);
			mResults.put(id, new Vector());

		} else if (mState == IntervalLines) {
			Integer id = new Integer(mUID);
			line.setName("Interval" + id);
			mMakingTrackLines.addElement(line);
			intervalLineRead(line.mBegin, line.mEnd, "Interval" + id);
			mResults.put(id, new Vector());

		}
		// Returns to idle so each request drops exactly one line.
		mState = StateIdle;

	}

	// while driving

	private void sendSpeechAssist(double currentTime, int lineID) {
		// Compares this split with the previous one on the same line, e.g. 41.5 after 42.0 gives
		// "minus," with 0.5 seconds; the first crossing has nothing to compare with.
		Vector resultVector = (Vector) mResults.get(new Integer(lineID));
		int size = resultVector.size();
		if (size < 2) {
			return;
		}
		double prevTime = ((Double) resultVector.elementAt(size - 2)).doubleValue();
		double difference = currentTime - prevTime;
		String header = "plus,";
		if (difference < 0.0) {
			header = "minus,";
		}
		String message = "IntervalLineSpeechAssist " + header + formatTime(Math.abs(difference), "mm:ss:SS") + ",";
		mSocketServer.clientOutputLine(message);
	}

	/**
	 * Sent as "NewLap <time>,FastestLap," or with NoFastestLap, per the flag from checkLapTimers.
	 */
	private void sendNewLap(double currentTime, boolean fastest) {
		String str = "NewLap ";
		str += formatTime(currentTime, "mm:ss:SS");
		if (fastest) {
			str += ",FastestLap,";
		} else {
			str += ",NoFastestLap,";
		}
		mSocketServer.clientOutputLine(str);
	}

	private void sendTimerLine(double currentTime) {
		String str = formatTime(currentTime, "mm:ss:SS");
		mSocketServer.clientOutputLine("TimerLineCrossed " + str);
	}

	/**
	 * Turns seconds into whole milliseconds, truncating, e.g. 90.5678 becomes 90567, before
	 * formatting with the session calendar.
	 */
	private String formatTime(double currentTime, String fmtStr) {
		long time = (long) (currentTime * 1000);
		SimpleDateFormat df = new SimpleDateFormat(fmtStr, mCalendar);
		return df.format(time);
	}

	/**
	 * Gives a date-and-minute stamp with underscores, used as the results file name prefix.
	 */
	public String formatDateTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HHmm", mCalendar);
		return df.format(date);
	}

	public MyCalendar getCalendar() {
		return mCalendar;
	}

	public void intervalLineRead(Coords p1, Coords p2, String name) {
		// The name is appended before the id is taken, which keeps a name's position in
		// mTimeLineNames equal to the line's id.
		mTimeLineNames.addElement(name);
		LineSegment intervalLine = new LineSegment(p1, p2, mUID++);
		intervalLine.setName(name);
		String msg = "TimerLine " + name + ',' + intervalLine.mID + ',';
		msg += mTrack.toXY(intervalLine);
		mIntervalLines.addElement(intervalLine);
		// Messages are joined with no separator here, but ended with ';' in the per-kind message
		// below.
		mLastTrackMessage += msg;
		this.setIntervalLinesClientMsg(this.getIntervalLinesClientMsg() + msg + ';');
		clientOutput(msg);
	}

	public void startLineRead(Coords p1, Coords p2, String name) {
		mTimeLineNames.addElement(name);
		LineSegment startLine = new LineSegment(p1, p2, mUID++);
		startLine.setName(name);
		String msg = "TimerLine " + name + ',' + startLine.mID + ',';
		msg += mTrack.toXY(startLine);
		mStartLines.addElement(startLine);
		mLastTrackMessage += msg;
		this.setStartLinesClientMsg(this.getStartLinesClientMsg() + msg + ';');
		clientOutput(msg);
	}

	public void trackLineRead(Vector points) {
		// The message text comes from the track importing the route points.
		String msg = "NewTrackLine " + mTrack.importRoute(points);
		mLastTrackMessage += msg;
		this.setLastTrackLineMsg(this.getLastTrackLineMsg() + msg);
		clientOutput(msg);
	}

	public String getTrackName() {
		return mTrackName;
	}

	public String getLastTrackMessage() {
		return mLastTrackMessage;
	}

	public void log(String msg) {
		// Logging and alerts both go through the log held by the socket server.
		mSocketServer.mLog.logLine(msg);
	}

	public void alert(String msg) {
		mSocketServer.mLog.alert(msg);
	}

	/**
	 * Fills the screen with names in id order, so a selected index matches a line id.
	 */
	public void listTimeLines(List listScreen) {

		listScreen.setTitle("Select time line");
		listScreen.deleteAll();

		for (Enumeration e = mTimeLineNames.elements(); e.hasMoreElements();) {
			String element = e.nextElement().toString();
			listScreen.append(element, null);
		}

	}

	/**
	 * Sends every line to the client, start lines first, each labelled StartLine or IntervalLine
	 * followed by its id.
	 */
	public void outputTimeLines() {
		LineSegment intervalLine;
		String msg;

		for (Enumeration e = mStartLines.elements(); e.hasMoreElements();) {
			intervalLine = (LineSegment) e.nextElement();
			msg = "TimerLine StartLine" + intervalLine.mID + ',';
			msg += mTrack.toXY(intervalLine);
			clientOutput(msg);
		}

		for (Enumeration e = mIntervalLines.elements(); e.hasMoreElements();) {
			intervalLine = (LineSegment) e.nextElement();
			msg = "TimerLine IntervalLine" + intervalLine.mID + ',';
			msg += mTrack.toXY(intervalLine);
			clientOutput(msg);
		}
	}

	/**
	 * Builds "name,id," for every start line and then every interval line, e.g.
	 * "Start0,0,Interval1,1,".
	 */
	public String outputTimeLineNames() {
		LineSegment intervalLine;
		String msg;
		String retval ="";

		for (Enumeration e = mStartLines.elements(); e.hasMoreElements();) {
			intervalLine = (LineSegment) e.nextElement();
			msg = intervalLine.getName() + ',' + intervalLine.mID + ',';
			retval += msg;
		}

		for (Enumeration e = mIntervalLines.elements(); e.hasMoreElements();) {
			intervalLine = (LineSegment) e.nextElement();
			msg = intervalLine.getName() + ',' + intervalLine.mID + ',';
			retval += msg;
		}
		
		return retval;
		

	}

	/**
	 * Only messages sent through here obey the disable flag; timing messages sent straight to the
	 * socket server always go out.
	 */
	private void clientOutput(String msg) {
		if (!isClientOutputDisabled()) {
			mSocketServer.clientOutputLine(msg);
		}
	}

	/**
	 * Two passes: the first finds the fastest formatted time, and the second marks every time
	 * equal to it, so ties are all marked.
	 */
	public String listTimes(String lineName, List listScreen) {
		String retval = "";

		Integer ID = getTimerLineID(lineName);

		if (listScreen != null) {
			listScreen.deleteAll();
			listScreen.setTitle("Times of " + lineName);
		}

		// Formatted times compare as strings because they are fixed-width with leading zeros; this
		// value starts above any mm:ss:SS result.
		String fastest = "59:59:99";

		for (Enumeration e = ((Vector) mResults.get(ID)).elements(); e.hasMoreElements();) {
			double time = ((Double) e.nextElement()).doubleValue();
			String str = formatTime(time, "mm:ss:SS");

			if (str.compareTo(fastest) < 0) {
				fastest = str;
			}
		}

		int i = 1;
		for (Enumeration e = ((Vector) mResults.get(ID)).elements(); e.hasMoreElements();) {
			double time = ((Double) e.nextElement()).doubleValue();
			String str = formatTime(time, "mm:ss:SS");

			if (str.equals(fastest)) {
				if (listScreen != null) {
					str += '*';
				} else {
					// Without a screen, each time is followed by 1 if fastest and 0 if not, e.g.
					// "01:30:00,0,01:29:50,1,".
					str += ",1";
				}

			} else {
				if (listScreen == null) {
					str += ",0";
				}
			}

			if (listScreen != null) {
				String row = i + ".  " + str;
				listScreen.append(row, null);
			} else {
				retval += str + ',';
			}
			i++;
		}
		return retval;
	}

	private Integer getTimerLineID(String lineName) {
		// Relies on a name's position being its line id; an unknown name falls back to id 0.
		for (int ID = 0; ID < mTimeLineNames.size(); ID++) {
			if (mTimeLineNames.elementAt(ID).toString().equals(lineName)) {
				return new Integer(ID);
			}
		}
		return new Integer(0);
	}

	public void selectTimeLine(List listScreen) {
		int i = listScreen.getSelectedIndex();
		// The selected row text is a line name, as listTimeLines put it there.
		String str = listScreen.getString(i);
		listTimes(str, listScreen);
	}

	private String names;
	private List listScreen;
	private String fileExt;
	/**
	 * Scans the configured directory on a background thread, keeping names that contain ext
	 * anywhere, ignoring case, e.g. ".kml" matches "TRACK.KML".
	 */
	public String files(String ext, List list) {
		fileExt = ext;
		listScreen = list;
		names = "";
		Thread th = new Thread() {
			public void run() {
				try {

					FileConnection currDir = (FileConnection) Connector
							.open("file://localhost/" + Settings.instance().getFilePath());

					Enumeration e = currDir.list();
					while (e.hasMoreElements()) {
						String str = (String) e.nextElement();
						if (str.toUpperCase().indexOf(fileExt.toUpperCase()) >= 0) {
							if (listScreen != null) {
								listScreen.append(str, null);
							}
							names += str;
							names += ",";
						}
					}
					currDir.close();
				}
				catch (IOException e) {
					System.out.println("ERROR" + e);
				}
			}
		};

		th.start();
		// The list is filled as the names come; a caller without one waits for them.
		if (list == null) {
			try {
				th.join();
			}
			catch (InterruptedException ex) {
			}
		}
		// Complete only when list was null and the join finished; otherwise it holds whatever the
		// thread has found so far.
		return names;
	}

	public boolean isClientOutputDisabled() {
		return mClientOutputDisabled;
	}

	public void popClientOutputDisabled() {
		// Restores the single saved value; see pushClientOutputDisabled.
		mClientOutputDisabled = mClientOutputDisabledOld;
	}

	public void pushClientOutputDisabled(boolean clientOutputDisabled) {
		mClientOutputDisabledOld = mClientOutputDisabled;
		mClientOutputDisabled = clientOutputDisabled;
	}

	public String getLineName(int id) {
		// Ids index this list directly, so id must be below the number of lines read since init.
		return (String) mTimeLineNames.elementAt(id);
	}

	public String getStartLinesClientMsg() {
		return startLinesClientMsg;
	}

	public void setStartLinesClientMsg(String startLinesClientMsg) {
		this.startLinesClientMsg = startLinesClientMsg;
	}

	public String getIntervalLinesClientMsg() {
		return intervalLinesClientMsg;
	}

	public void setIntervalLinesClientMsg(String intervalLinesClientMsg) {
		this.intervalLinesClientMsg = intervalLinesClientMsg;
	}

	public String getLastTrackLineMsg() {
		return lastTrackLineMsg;
	}

	public void setLastTrackLineMsg(String lastTrackLineMsg) {
		this.lastTrackLineMsg = lastTrackLineMsg;
	}

}
