/*
 * Feeds positions from the platform location API into the current session. start obtains a
 * provider on a background thread, waits for a first fix, and then registers this object for
 * updates about once a second. locationUpdated turns each update into a Data sample of longitude,
 * latitude, speed and time in seconds and passes it to the current session's gpsStep. The client
 * is told GPSFixed once, on the first non-null location; reset makes a pending getLocation end
 * with InterruptedException, which the start thread absorbs.
 */
import java.io.PrintStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public class MyLocationListener implements LocationListener
{
	//-----------------------------------------------------------------------------------------------------------------
	// Some Constants
	//-----------------------------------------------------------------------------------------------------------------
	private static int port = 9151;
	
	//-----------------------------------------------------------------------------------------------------------------
	// Members
	//-----------------------------------------------------------------------------------------------------------------
	private SocketConnection  server;

	private PrintStream       mOut = null; 
	private Logfile           mLog;
	/**
	 * Keeps a reference to this listener for the anonymous thread below, where this would mean the
	 * Thread.
	 */
	private LocationListener  instance = this;
    private LocationProvider  lp = null;
	/**
	 * Set after the first GPSFixed message so the client receives it only once.
	 */
	private boolean 		  mGpsFixedTold = false;
	private Client            mClient = null;
	
	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------
	MyLocationListener(Logfile log, Client client)
	{	
		mClient = client; 
		mLog = log;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// start
	//-----------------------------------------------------------------------------------------------------------------
	void start()
	{
		Thread th = new Thread()
	    {
		    public void run()
		    {
		        try 
		        {
					Criteria criteria = new Criteria();
					criteria.setSpeedAndCourseRequired(true);
					criteria.setPreferredResponseTime(1000);
					lp = LocationProvider.getInstance(criteria);
					if (lp == null)
					{
						mLog.logLine("LocationProvider == null");
						return;
					}
					
					// getLocation blocks this thread for up to 3600 seconds waiting for a fix; if
					// none comes it throws LocationException, and the listener below is then never
					// registered.
					Location l = lp.getLocation(60*60);
					if (l != null)
						mLog.logLine("GETLOCATION!");
					// Interval 1 second; the two -1 values ask for the provider's default timeout
					// and maximum age.
					lp.setLocationListener(instance, 1, -1, -1);

					mLog.logLine("LocationProvider ok");
					
		        } catch (LocationException e) {
		        	System.out.println("LocationException" + e);
		        	e.printStackTrace();
		        }
		        catch (NullPointerException e)
		        {
		        	e.printStackTrace();
		        }
		        catch (InterruptedException e)
		        {
		        }
		     };
		 };
		 th.start();
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// locationUpdated
	//-----------------------------------------------------------------------------------------------------------------
	public void locationUpdated(LocationProvider locationProvider, Location location) 
	{
		if (location == null)
			return;

		// The message goes out for any non-null location, before its coordinates or validity are
		// checked.
		if (!mGpsFixedTold)
		{
			mClient.message("GPSFixed");
			mGpsFixedTold = true;
		}

		QualifiedCoordinates qc = location.getQualifiedCoordinates();
		if (qc == null)
			return;
		
        double lati = qc.getLatitude();
        double longi = qc.getLongitude();
		float speed = location.getSpeed();
		long timestamp = location.getTimestamp();

		// A missing speed is sent as 0; invalid locations are still passed on, but carry speed
		// 9999.99 instead of their own.
		if (Float.isNaN(speed))
			speed = 0;

		if (!location.isValid())
			speed = 9999.99f;

		if (mClient != null || mOut != null)
		{
			Coords coords = new Coords(longi, lati);
			// The timestamp is in milliseconds and integer division cuts it to whole seconds, so
			// 1500 becomes 1.
			Data data = new Data(coords, speed, (timestamp / 1000));
			// The sample goes to whichever session the SocketServer singleton holds at this
			// moment, on the thread that delivers the update.
			SocketServer.getInstance().getCurrentSession().gpsStep(data);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// providerStateChanged
	//-----------------------------------------------------------------------------------------------------------------
	public void providerStateChanged(LocationProvider locationProvider, int i) 
	{
        // Only logs; these three states are the only values handled, and no other code here reacts
        // to a change.
        switch (i)
        {
        case LocationProvider.AVAILABLE:
            mLog.logLine("LP is available");
            break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
            mLog.logLine("LP is temporarily unavailable");
            break;
        case LocationProvider.OUT_OF_SERVICE:        
            mLog.logLine("LP is out of service");
            break;
        }
	}

	//-----------------------------------------------------------------------------------------------------------------
	// reset
	//-----------------------------------------------------------------------------------------------------------------
	public void reset()
	{
		if (lp != null)
			lp.reset();
	}
}
