/*
 * The MIDlet's main controller owns the screens and routes user commands and worker messages to
 * the socket server and the timing display. One shared List screen serves several menus, and
 * mListScreenMode records which menu it currently shows, so doSelectCmd can read a selection by
 * its index or its text. At startup it shows the splash screen, then either asks for settings or
 * starts the socket server, optionally together with a location listener. Loading results,
 * starting timing and HTTP listing run on separate threads. The timing thread reports back by
 * calling message(), which is synchronized.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class G_Racer extends MIDlet implements CommandListener, Logfile, Client
{
	/**
	 * Set in the constructor to the most recently constructed instance, so other code can reach
	 * the MIDlet statically.
	 */
	public static G_Racer instance = null;

	public Ticker mTicker = new Ticker("www.lapclock.example");

	private TimingScreen mTimingScreen = new TimingScreen(this);
	private Command resultsCmd = new Command("Stop timing", Command.ITEM, 1);
	private Command saveResultsCmd = new Command("Save results", Command.ITEM, 1);

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	/**
	 * Labelled like exitCommand, but it only shows the splash screen with the exit action code;
	 * the real shutdown happens through exitCommand.
	 */
	private Command pseudoExitCmd = new Command("Exit", Command.EXIT, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);

	private TextBox mTextScreen = new TextBox("G-Racer", "Ready to go!", 1024, 0); // mGPS state display

	private SocketServer mSocketServer = new SocketServer(this);

	private List mListScreen = new List("Directory Selection", List.IMPLICIT);

	private Command selectCommand = new Command("Select", Command.ITEM, 1);

	private Display mDisplay;

	/**
	 * Values for mListScreenMode; doSelectCmd switches on them to decide what a selection on the
	 * shared list means.
	 */
	private static final int NONE = 0;
	private static final int RESULTS = 3;
	private static final int TIME_LINES = 4;
	private static final int TRACK_FILES = 5;
	private static final int ONLINE = 6;
	private static final int ONLINE_CITY = 7;
	private static final int ONLINE_TRACK = 8;
	private static final int RESULT_FILES = 11;
	private static final int RESULTS_OR_TRACKS = 12;
	private static final int DO_TRACK = 13;

	private int mListScreenMode = NONE;
	private String mTrackName;

	/**
	 * Field initialisers run in declaration order, so mSocketServer is already set here;
	 * getInstance ignores its argument once the single instance exists.
	 */
	private HttpServerReader mHttpReader = HttpServerReader.getInstance(mSocketServer);

	private MyLocationListener mMyLocationListener = null;

	private Command startCmd = new Command("Start", Command.ITEM, 1);

	public G_Racer()
	{
		instance=this;

		mListScreen.addCommand(pseudoExitCmd);
		mListScreen.setCommandListener(this);
		mListScreen.setTicker(mTicker);

		mTextScreen.addCommand(backCommand);
		mTextScreen.setCommandListener(this);
	}

	protected void startApp()
	{
		mDisplay = Display.getDisplay(this);

		mDisplay.setCurrent(mSplashScreen);
		// start is the Client action code, which action() turns into showing the list screen.
		mSplashScreen.timer(6*1000, start);

		Settings settings = Settings.instance();
		
		// Without saved settings, the list only shows a notice and no service is started.
		if (!settings.exists())
		{
			mListScreen.append("Run G-Settings first", null);
		}
		else
		{
			startService();
		}
	}

	private void startService()
	{
		// Guards against a second start, because startCmd can call this again after startApp.
		if (mSocketServer.isStarted())
			return;

		Settings settings = Settings.instance();
		if (settings.getUseLocationAPI())
		{
			mMyLocationListener = new MyLocationListener(this,this);
			mMyLocationListener.start();
			mTicker.setString("Waiting GPS to fix...");
		}
		
		// In client mode, the server is started with this object as listener and the action menu
		// is shown; in server mode, the list only shows the running-mode label.
		if (!settings.getRunAsServer())
		{
			mSocketServer.start(this);
	
			resultsOrTracks();
		}
		else
		{
			mListScreen.setTitle("Running mode:");
			mListScreen.deleteAll();
			mListScreen.append("Flash UI Server", null);
			mSocketServer.start();
		}
	}

	private void listTrackFiles()
	{
		mListScreen.deleteAll();
		mListScreen.setTitle("Track Selection");
		mDisplay.setCurrent(mListScreen);
		mListScreenMode = TRACK_FILES;
		mSocketServer.getCurrentSession().files(".KML", mListScreen);
	}

	private void listResultFiles()
	{
		mListScreen.deleteAll();
		mListScreen.setTitle("Track Selection");
		mDisplay.setCurrent(mListScreen);
		mListScreenMode = RESULT_FILES;
		mSocketServer.getCurrentSession().files(".TXT", mListScreen);

	}

	private void resultsOrTracks()
	{
		mListScreen.deleteAll();
		mListScreen.setTitle("Select action type");
		mListScreenMode = RESULTS_OR_TRACKS;
		mListScreen.append("Create Track", null);
		mListScreen.append("Browse Tracks", null);
		mListScreen.append("Browse Results", null);
		mListScreen.append("Online Tracks", null);
	}

	protected void pauseApp() { }

	protected void destroyApp(boolean unconditional) { }

	public void commandAction(Command c, Displayable d)
	{
		if (c == pseudoExitCmd)
		{
			mSplashScreen.timer(10*1000, exit);
			mDisplay.setCurrent(mSplashScreen);
		}
		else if (c == exitCommand)
		{
			mSocketServer.kill();
			destroyApp(false);
			notifyDestroyed();
		}
		else if (c == saveResultsCmd)
			mSocketServer.saveResults();
		else if (c == resultsCmd)
		{
			// Sets the mode before showing the text screen, so a later selection on the list is
			// read as a time-line choice.
			mListScreenMode = TIME_LINES;

			mSocketServer.StopLapTimer();// trying to stop timing session
			mDisplay.setCurrent(mTextScreen);
			mSocketServer.listTimeLines(mListScreen);
		}
		else if (c == selectCommand || c == List.SELECT_COMMAND)
		{
			doSelectCmd();
		}
		else if (c == backCommand)
		{
			mSocketServer.listTimeLines(mListScreen);
			mListScreenMode = TIME_LINES;
			mListScreen.removeCommand(backCommand);
			mListScreen.addCommand(pseudoExitCmd);
		}
		else if (c == startCmd)
		{
			startService();
			mListScreen.removeCommand(startCmd);
		}
	}

	private void doSelectCmd()
	{
		int index = mListScreen.getSelectedIndex();
		String str = mListScreen.getString(index);

		// The same index means different things in each mode. For example, in RESULTS_OR_TRACKS
		// index 2 lists .TXT result files, while in DO_TRACK index 2 saves the track and returns
		// to that menu.
		switch (mListScreenMode)
		{
			// RESULTS and TIME_LINES toggle: picking a time line drills into it and swaps exit for
			// back, and picking again returns to the time-line list and restores exit.
			case RESULTS:
				mSocketServer.listTimeLines(mListScreen);
				mListScreenMode = TIME_LINES;
				mListScreen.removeCommand(backCommand);
				mListScreen.addCommand(pseudoExitCmd);
				break;
			case TIME_LINES:
				mSocketServer.selectTimeLine(mListScreen);
				mListScreenMode = RESULTS;
				mListScreen.removeCommand(pseudoExitCmd);
				mListScreen.addCommand(backCommand);
			
				break;

			case TRACK_FILES:
				mTrackName = str;
				mDisplay.setCurrent(mTextScreen);
				startTiming();
				break;

			case ONLINE:
				mListScreenMode = ONLINE_CITY;
				System.out.println("City "+str+" selected");
				mHttpReader.start(mListScreen, "http://www.lapclock.example/database/get_tracks.php?city="+str);
				break;

			case ONLINE_CITY:
				mListScreenMode = ONLINE_TRACK;
				// The visible row is a parsed name, and getDataItem returns the second value
				// parsed from the same response line, which becomes a site-prefixed track path.
				str = mHttpReader.getDataItem(index);
				System.out.println("Track "+str+" selected");
				mTrackName = "http://www.lapclock.example/"+str;
				mDisplay.setCurrent(mTextScreen);
				startTiming();
				break;

			case ONLINE_TRACK:
				startTiming();
				break;
			case RESULT_FILES: doLoadResult(str); break;
			case RESULTS_OR_TRACKS:
				switch (index)
				{
					case 0: startMakingTrack(); break;
					case 1: listTrackFiles(); break;
					case 2: listResultFiles(); break;
					case 3:
						mListScreenMode = ONLINE;
						mHttpReader.start(mListScreen, "http://www.lapclock.example/database/get_cities.php");
						break;
				}
				break;
			case DO_TRACK:
				switch (index)
				{
					// After each drop, the row is deleted and reinserted at the same position, so
					// its label shows the session's line count plus two while the other rows keep
					// their order.
					case 0: mSocketServer.dropStopLine(); 
						mListScreen.delete(0); mListScreen.insert(0, "Drop Start Beacon " + (mSocketServer.getCurrentSession().getStartLinesCount()+2), null);
						break;
					case 1: mSocketServer.dropIntervalLine();
						mListScreen.delete(1); mListScreen.insert(1, "Drop Split Beacon " + (mSocketServer.getCurrentSession().getIntervalLinesCount()+2), null);
						break;
					case 2: mSocketServer.saveTrack(); resultsOrTracks(); break;
					// Enters the timing screen through the same message path the timing thread
					// uses.
					case 3: message("TimingStartted"); break;
				}
				break;
		}
	}

	private void doLoadResult(final String strP)
	{
		// Loading runs on its own thread, so commandAction returns before the load finishes; only
		// after the load does the mode become TIME_LINES and the list get filled.
		Thread t=
		new Thread()
		{
			public void run()
			{
				mSocketServer.LoadTrack(strP);
				mListScreenMode = TIME_LINES;
				mSocketServer.listTimeLines(mListScreen);
			}
		};
		t.start();
	}
	
	protected void startMakingTrack()
	{
		mListScreen.deleteAll();

		mListScreenMode = DO_TRACK;
		mListScreen.append("Drop Start Beacon 1", null);
		mListScreen.append("Drop Split Beacon 1", null);
		mListScreen.append("Save Track", null);
		mListScreen.append("Start laptimer", null);

		mSocketServer.getCurrentSession().showSpeed();
		mSocketServer.startMakingTrack();

	}

	private Timer mTimer;
	private SplashScreen mSplashScreen = new SplashScreen(this);

	// keeps the backlight on while no flash time is configured
	private void timerForScreenLight()
	{

		Settings settings = Settings.instance();
		int flashTime=settings.getFlashScreenTime();
		if (flashTime!=0)
			return;

		TimerTask aTask = new TimerTask()
		{ public void run() { mDisplay.flashBacklight(10*1001); }	};
		mTimer = new Timer();
		// Repeats every 10000 ms while each flash lasts 10010 ms, so the flashes overlap and the
		// light stays on until stopTimerForScreenLight cancels the timer.
		mTimer.schedule(aTask, 0, 10*1000);

	}

	private void stopTimerForScreenLight()
	{
		// Clearing the field lets a later timerForScreenLight create a fresh Timer;
		// flashBacklight(0) turns the light off at once.
		if (mTimer != null) mTimer.cancel();
		mTimer = null;
		mDisplay.flashBacklight(0); // off backlight
	}

	private void startTiming()
	{
		// Off the UI thread, and in this order: ticker text, GPS start, track info, then the
		// TimingStartted message; mTrackName is either the selected file name or an online path.
		Thread th=new Thread()
		{
			public void run()
			{
				mTicker.setString("Waiting GPS to fix...");
				mSocketServer.StartGPS(Settings.instance().getUseLocationAPI());
				mSocketServer.TrackInfo(mTrackName);
				message("TimingStartted");
			}
		};
		th.start();
	}

	public void alert(String msg)
	{
		Alert alert = new Alert("G-Racer", msg, null, AlertType.INFO);
		mDisplay.setCurrent(alert, mDisplay.getCurrent());
	}

	public void logLine(String line)
	{
		System.out.println(line);
		mTextScreen.setString(line);

	}

	private int mTickerUpdateCounter=0;
	public synchronized void message(String command)
	{
		String  timerLineStr="TimerLineCrossed ";
		String  newLapStr="NewLap ";

		// Tests run in sequence and the first match wins, so a message containing both NewLap and
		// Speed is handled only as a lap.
		if ((command.indexOf(timerLineStr) >= 0) || (command.indexOf(newLapStr) >= 0))
		{
			// Defaults to the length of the split prefix, which is 17 characters including the
			// trailing space.
			int l = timerLineStr.length();

			String timeStr;

			if (command.indexOf(newLapStr) >= 0)
			{
				l = newLapStr.length();
				// Reads the eight characters after the prefix. For "NewLap 01:23.45 FastestLap", l
				// is 7, timeStr is "01:23.45", and the ticker shows the fastest lap; at least
				// eight characters must follow the prefix.
				timeStr = command.substring(l, l+8);
				mTimingScreen.setTime(timeStr);
				if (command.indexOf("FastestLap") >= 0)
					mTicker.setString("Fastest lap "+timeStr);
			}
			else
				mTimingScreen.setSplit(command.substring(l, l+8));

			// The backlight flashes for flashTime seconds only when one is configured, while the
			// phone vibrates for 2000 ms on every crossing.
			int flashTime=Settings.instance().getFlashScreenTime();
			if (flashTime!=0)
				mDisplay.flashBacklight(flashTime*1000);
			mDisplay.vibrate(2000);

		}
		else if (command.indexOf("GPSFixed") >= 0)
		{
			mTicker.setString("GPS fixed");
			mTextScreen.setTitle("GPS fixed");
			mTimingScreen.setGPS_Fixed(true);
		}
		else if (command.indexOf("TimingStartted") >= 0)
		{
			mListScreen.deleteAll();
			mDisplay.setCurrent(mTimingScreen); // timing
			timerForScreenLight();
			mSocketServer.LapTimerStarted();

		}
		else if (command.indexOf("HttpReady") >= 0)
		{
			mDisplay.setCurrent(mListScreen);
			mListScreen.setTitle("Select");

		}
		else if (command.indexOf("Wait_time1") >= 0)
		{
			// Index 11 skips "Wait_time1" (10 characters) and one separator.
			mTimingScreen.setWait1(command.substring(11));

		}
		else if (command.indexOf("Wait_time2") >= 0)
		{
			mTimingScreen.setWait2(command.substring(11));
		}
		else if (command.indexOf("Speed") >= 0)
		{
			// update speed
			mTimingScreen.setSpeed(command.substring(6));
			
			// Post-increment compares the old value with 4, so the ticker changes on every fifth
			// Speed message while the timing screen gets every one; index 6 skips "Speed" and a
			// separator.
			if (mTickerUpdateCounter++ == 4)
			{
				mTicker.setString(command.substring(6)+" km/h");
				mTickerUpdateCounter=0;
			}

		}
		else if (command.substring(0, 8).equals("SaveFile"))
		{
			// savefile
			Alert alert = new Alert("File Saved", command.substring(9), null, AlertType.INFO);
			mDisplay.setCurrent(alert, mDisplay.getCurrent());
			mTicker.setString("Last save: "+command.substring(9));

		}
	}

	public void action(int action, CommandListener listenerP)
	{
		switch(action)
		{
			case exit: 
				// A null listener exits at once; any other caller first stops the backlight timer
				// and then takes the splash-screen exit path.
				if (listenerP==null) 
					commandAction(exitCommand,mTimingScreen);
				else
				{
				stopTimerForScreenLight();
				commandAction(pseudoExitCmd,mTimingScreen);
				}
				break;
			case stop:
				// Stop is honoured only when it comes from the timing screen; it adds the save
				// command and then lists the time lines.
				if (listenerP==mTimingScreen)
				{
					mListScreenMode=TIME_LINES;
					mListScreen.addCommand(saveResultsCmd);
				
					mSocketServer.StopLapTimer();// trying to stop timing session
					mDisplay.setCurrent(mListScreen);
					mSocketServer.listTimeLines(mListScreen);
				}
				break;
			case start: mDisplay.setCurrent(mListScreen); break;
		}
	}

}
