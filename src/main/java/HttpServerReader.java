/*
 * Fetches a URL over HTTP and passes each non-empty line to a chain of parsers. Parsed values
 * either fill a UI list, with hidden values kept at matching indexes, or are written to the socket
 * server's client output, each followed by a comma. Only one instance exists. start clears the old
 * data and runs the fetch on a new thread for the list case, then reports HttpReady when finished.
 * read runs the fetch on the caller's thread with no list. kill sets the stop flag, closes any
 * open connection and interrupts the thread.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.List;

// Singleton
public class HttpServerReader extends Interruptable implements Runnable
{
	private static HttpServerReader mInstance;

	protected Thread t;

	protected String mLastLine;
	protected HttpConnection mSocket;
	protected SocketServer mSocketServer;

	protected Variable mCity = new Variable('"', "<city", "city name", 1, 10);
	protected Variable mTrackFileName = new Variable('"', "<track", "track file name", 17, 11);
	protected Variable mTrackName = new Variable('"', "<track", "track name", 1, 12);

	private List mList;
	private String mUrl;
	private Vector mData = new Vector();

	private HttpServerReader(SocketServer socketServerP)
	{
		mSocketServer = socketServerP;
	}

	public static HttpServerReader getInstance(SocketServer socketServerP)
	{
		if (mInstance != null)
			return mInstance;
		return mInstance = new HttpServerReader(socketServerP);
	}

	public void kill() // called from main thread
	{
		try {
				interrupt();// phone exit - stop anyway
				if (t != null)
				{
					// Before the thread has opened it there is no connection to close.
					if (mSocket != null)
						mSocket.close();
					t.interrupt();
				}
		} catch (IOException ioe) {
			System.out.println("IOException on socket.close(): " + ioe);
			ioe.printStackTrace();
		}
	}

	public void start(List list, String url)
	{
		mData.removeAllElements();
		mUrl = url;
		mList = list;
		list.setTitle("Please wait...");
		list.deleteAll();

		t = new Thread(this);
		t.start();
	}

	public void read(String url)
	{
		// With no list, processLine sends values to the socket server instead, and run skips the
		// HttpReady notice.
		mList = null;
		mData.removeAllElements();
		mUrl = url;
		run();
	}

	public void run()
	{
		try {
			mSocket = (HttpConnection)Connector.open(mUrl);
			mSocket.setRequestMethod(HttpConnection.GET);

			mSocketServer.logLine("Open2");
			try { Thread.sleep(1000*2); } catch(InterruptedException e) { e.printStackTrace(); }
			InputStream in = mSocket.openInputStream();

			while (!isInterrupted())
			{
				StringBuffer sb = new StringBuffer();
				int c;

				// Reads one byte per character, and a line ends at LF or CR, so CRLF yields an
				// extra empty line that the check below skips; at end of stream any unterminated
				// last line is dropped.
				while (((c = in.read()) != '\n') && (c != '\r') && (c != -1))
					sb.append((char)c);
				if (c == -1)
					break;
				String line = sb.toString();
				if (!line.equals(""))
				processLine(line);
			}
			in.close();
			mSocket.close();
			if (mList != null)
			{
				System.out.println("HTTP end");
				mSocketServer.clientOutputLine("HttpReady");
			}
		} catch (IOException ioe)
		{
			// After kill the closed connection is expected to throw, so errors are reported only
			// while no stop was requested.
			if (!isInterrupted())
			{
				System.out.println("IOException on socket listen: "+ioe);
				ioe.printStackTrace();
				mSocketServer.logLine("Err: "+ioe);
			}
		}
	}

	public void processLine(String line)
	{
		// feed each variable parser
		String[] strs = new String[2];
		// Counts the parsed values of this line; strs holds the first and second values in match
		// order.
		int i=0;

		for (Variables myvar=Variables.mRoot; myvar!=null; myvar=myvar.mNext)
		{
			if (myvar.equals(line))
			if (myvar.process(line))
			{
				System.out.println(myvar.data());
				strs[i++] = myvar.data();
			}
		}
		if (i>0)
		{
			if (mList!=null)
				mList.append(strs[0],null);
			else
				mSocketServer.clientOutput(strs[0] + ',');
			// In list mode the second value is stored in mData, so getDataItem(index) lines up
			// with a list row only when every line that adds a row also adds a second value.
			if (i>1)
			if (mList!=null)
				mData.addElement(strs[1]);
			else
				mSocketServer.clientOutput(strs[1] + ',');
		}
	}

	public String getDataItem(int index)
	{
		return (String) mData.elementAt(index);
	}
}
