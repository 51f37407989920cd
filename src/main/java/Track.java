/*
 * Projects a growing vector of alternating longitude and latitude Doubles onto the screen.
 * importRoute folds only the newly added pairs into mRoute, the bounding box and a running center,
 * and sets one scale for both axes. It then re-projects the whole vector, drops nearly straight
 * short segments and returns the kept points as "x,y," text. toXY uses the center and scale set by
 * the last import.
 */
import java.util.Vector;

public class Track
{
    private final int DEVICE_DISPLAY_WIDTH = 200;

    private final int DEVICE_DISPLAY_CENTER_X = 140;

    private final int DEVICE_DISPLAY_HEIGHT = 260;

    private final int DEVICE_DISPLAY_CENTER_Y = 110;

    protected double mCenterLongitude;

    protected double mCenterLatitude;

    protected Session mSession;

    protected Vector mRoute = new Vector();

    /**
     * Number of vector items, two per point, already folded into the box and center; the next
     * import starts reading at this index.
     */
    private int mParsedTrackItems = 0;

    /**
     * Mins start at or above every longitude and latitude and maxes at or below, so imported points
     * replace them.
     */
    private double mMinLon = 180.0;

    private double mMinLat = 100.0;

    private double mMaxLon = -180.0;

    private double mMaxLat = -100.0;

    private double mCenterLon = 0.0;

    private double mCenterLat = 0.0;

    private double mLonScale = 0.0;

    private double mLatScale = 0.0;

    private double mRouteLength;

    Track(Session session) 
    {
	mSession = session;
    }

    public void add(Coords coords)
    {
    }

    public void centerLongitude(double centerLongitude)
    {
	mCenterLongitude = centerLongitude;
    }

    public void centerLatitude(double centerLatitude)
    {
	mCenterLatitude = centerLatitude;
    }

    public double getCenterLongitude()
    {
	return mCenterLon;
    }

    public double getCenterLatitude()
    {
	return mCenterLat;
    }

    public String importRoute(Vector track)
    {
	// Find extreme coordinates of the newly added points

	double centerLon = 0, centerLat = 0;
	for(int i = mParsedTrackItems; i < track.size(); i+=2) {
	    if (((Double)track.elementAt(i)).doubleValue()<mMinLon)
		mMinLon=((Double)track.elementAt(i)).doubleValue();
	    if (((Double)track.elementAt(i+1)).doubleValue()<mMinLat)
		mMinLat=((Double)track.elementAt(i+1)).doubleValue();
	    if (((Double)track.elementAt(i)).doubleValue()>mMaxLon)
		mMaxLon=((Double)track.elementAt(i)).doubleValue();
	    if (((Double)track.elementAt(i+1)).doubleValue()>mMaxLat)
		mMaxLat=((Double)track.elementAt(i+1)).doubleValue();

		centerLon+=((Double)track.elementAt(i)).doubleValue();
		centerLat+=((Double)track.elementAt(i+1)).doubleValue();
		mRoute.addElement(new Coords(((Double)track.elementAt(i)).
					     doubleValue(),
					    ((Double)track.elementAt(i+1)).
					     doubleValue()));
	}
	// Weighted with the previously parsed points so that several
	// route files can be imported one after another
	mCenterLon=(mCenterLon*(mParsedTrackItems/2.0)+centerLon)
	           /(track.size()/2.0);
	// Same running mean as for longitude, divided by the vector's total point count: with 2
	// earlier points centered at 10.0 and 2 new ones summing to 24.0, the center becomes
	// (10.0*2+24.0)/4 = 11.0.
	mCenterLat=(mCenterLat*(mParsedTrackItems/2.0)+centerLat)
	           /(track.size()/2.0);

	// The 1.5 factor leaves a margin around the route, and giving both axes the larger span keeps
	// the shape from stretching.
	mLonScale = (mMaxLon-mMinLon)*1.5;
	mLatScale = (mMaxLat-mMinLat)*1.5;

	String message="";

	if(mLonScale>mLatScale)
	  mLatScale=mLonScale;
	else
	  mLonScale=mLatScale;

	int x;
	int y;
	double longitude, latitude;
	double[] previouslon=new double[2];
	double[] previouslat=new double[2];
	// Both previous slots start at the first point, so the vector needs at least one pair; the
	// first angle then divides by a zero length and is NaN.
	previouslon[0]=((Double)track.elementAt(0)).doubleValue();
	previouslat[0]=((Double)track.elementAt(1)).doubleValue();
	previouslon[1]=((Double)track.elementAt(0)).doubleValue();
	previouslat[1]=((Double)track.elementAt(1)).doubleValue();
	double pathLength;

	double angle;
	// The tolerance comes from the length summed by the previous import, so on the first call it
	// is 0 and any segment of nonzero length passes.
	double tolerance=mRouteLength*0.05;
	mRouteLength=0;
	for(int i = 0; i < track.size(); i+=2) {
	    longitude=((Double)track.elementAt(i)).doubleValue();
	    latitude=((Double)track.elementAt(i+1)).doubleValue();
	    pathLength=GetDistanceInMeters(latitude,longitude,
					   previouslat[1],previouslon[1]);
	    // This is the cosine of the angle at the middle point, so an absolute value of 0.95 or
	    // more means within about 18 degrees of straight or of a full reversal.
	    angle=calculateAngle(previouslon[0],previouslat[0],
				 previouslon[1],previouslat[1],
				 longitude,latitude);
	    // Skip nearly straight, short segments except at both ends
	    if (!((Math.abs(angle)<0.95)||(pathLength>tolerance)||
		(i<4)||(i>track.size()-4)))
	      continue;
	    // Only kept points advance the reference points and add to mRouteLength, so after a skip
	    // the next test measures from the last kept point. The index test keeps items 0 and 2 and
	    // the final pair.
	    x=GetXFromLongitude(longitude);
	    y=GetYFromLatitude(latitude);
	    message+=x;
	    message+=",";
	    message+=y;
	    message+=",";
	    previouslat[0]=previouslat[1];
	    previouslon[0]=previouslon[1];
	    previouslat[1]=latitude;
	    previouslon[1]=longitude;
	    mRouteLength+=pathLength;
	}
	mParsedTrackItems=track.size();
	return(message);
    }

    private double calculateAngle(double v1x, double v1y,
				  double v2x, double v2y,
				  double v3x, double v3y)
    {
	double  dx1, dx2, dy1, dy2;
	dx1=v1x-v2x;
	dy1=v1y-v2y;
	dx2=v3x-v2x;
	dy2=v3y-v2y;

	double vector1length=Math.sqrt(dx1*dx1+dy1*dy1);
	dx1/=vector1length;
	dy1/=vector1length;

	vector1length=Math.sqrt(dx2*dx2+dy2*dy2);
	dx2/=vector1length;
	dy2/=vector1length;

	vector1length=dx1*dx2+dy1*dy2;
	return(vector1length);
    }

    /**
     * Flat-earth estimate at 111320 m per degree, with longitude shrunk by the cosine of the mean
     * latitude; 0.001 degree of latitude gives about 111.3 m.
     */
    public double GetDistanceInMeters(double lat1, double lon1, double lat2, double lon2)
    {
	double dx = (lon2 - lon1) * 111320.0
		  * Math.cos ((lat1+lat2) / 2 *Math.PI/180);
	double dy = (lat2 - lat1) * 111320.0;
	return Math.sqrt (dx*dx + dy*dy);
    }


    /**
     * The center maps to x 140, and a point half a span east lands 200/3 pixels further, at about
     * x 206.
     */
    public int GetXFromLongitude(double longitude)
    {
	return (int)(DEVICE_DISPLAY_CENTER_X
		     +DEVICE_DISPLAY_WIDTH*(longitude-mCenterLon)/mLonScale);
    }

    public int GetYFromLatitude(double latitude)
    {
	// Subtracting from the height puts larger latitudes higher on screen, and the center maps to
	// 260-110 = 150.
	return DEVICE_DISPLAY_HEIGHT-(int)(DEVICE_DISPLAY_CENTER_Y
		     +DEVICE_DISPLAY_HEIGHT*(latitude-mCenterLat)
					    /mLatScale);
    }


    public String toXY(LineSegment line)
    {
	String retVal="";

	    // mX is read as longitude and mY as latitude.
	    retVal+=GetXFromLongitude(line.mBegin.mX);
	    retVal+=',';
	    retVal+=GetYFromLatitude(line.mBegin.mY);
	    retVal+=',';
	    retVal+=GetXFromLongitude(line.mEnd.mX);
	    retVal+=',';
	    retVal+=GetYFromLatitude(line.mEnd.mY);
	    retVal+=',';

	return(retVal);
    }
}
