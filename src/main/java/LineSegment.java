/**
 * Represents a straight segment between two Coords, with a name and an ID, and supplies the
 * geometry done on it: segment intersection, a perpendicular cross line at the end point, a
 * crossing time under constant acceleration, and in-place conversion of both end points from
 * meters to latitude and longitude. The nested Vector is a plain 2-D direction that crossline uses
 * to build perpendiculars. Segments hold references to their Coords, so changes to those objects,
 * meters2Positions included, show in every segment sharing them.
 */
public class LineSegment 
{
    //-----------------------------------------------------------------------------------------------------------------
    public class Vector
    {
        public double _i;
        public double _j;
        
        // Constructors
        Vector()
        {
            _i = 0;
            _j = 0;
        }
        
        Vector(double aI, double aJ)
        {
            _i = aI; _j = aJ;
        }
        
        Vector(Coords begin, Coords end)
        {
            _i = end.mX - begin.mX;
            _j = end.mY - begin.mY;
        }
        
        
        /**
         * Writes both perpendiculars of this vector: a is rotated +90 degrees to (-j, i) and b -90
         * degrees to (j, -i), so (1, 0) gives (0, 1) and (0, -1).
         */
        void crossed(Vector a, Vector b)
        {
            // Crossed vector.
            a._i = -_j;
            a._j = _i;
            b._i = _j;
            b._j = -_i;
        }
        
        /**
         * Point at distance length from begin along this direction. A zero vector gives NaN
         * coordinates.
         */
        Coords end(Coords begin, double length)
        {
            Coords end = new Coords(0,0);
            double k = length / Math.sqrt(_i*_i+_j*_j);
            end.mX = begin.mX + _i * k;
            end.mY = begin.mY + _j * k;
            return end;
        }
    };
    
    /**
     * Result codes returned by intersect.
     */
    public static int PARALLEL = 1;
    public static int COINCIDENT = 2;
    public static int NOT_INTERSECTING = 3;
    public static int INTERSECTING = 4;
    
    public int mID;
    
    private String mName;
    public Coords mBegin;
    public Coords mEnd;
    
    /**
     * Slope dy/dx set by init; equal x values make the double division give an infinity, or NaN
     * when both ends coincide, rather than throw.
     */
    double mK;

    // Constructors
    public LineSegment()
    {
    }
    
    public LineSegment(Coords begin, Coords end)
    {
        init(begin, end, 0);
    }

    public LineSegment(Coords begin, Coords end, int ID)
    {
        init(begin, end, ID);
    }
    
    /**
     * The copy shares the same begin and end Coords objects and gets an empty name, since init
     * resets it.
     */
    public LineSegment clone()
    {
        return (new LineSegment(mBegin, mEnd, mID));
    }
    
    // init
    protected void init(Coords begin, Coords end, int ID)
    {
        setName("");
    
        mID = ID;
        
        mBegin = begin;
        mEnd = end;

        double deltaX = mEnd.mX - mBegin.mX;
        mK = (mEnd.mY - mBegin.mY) / deltaX; 
    }
    
    // distance 
    public double distance(Coords dest)
    {
        // Straight-line distance from mBegin only, not from the nearest point of the segment.
        return Math.sqrt((mBegin.mX-dest.mX) * (mBegin.mX-dest.mX) + (mBegin.mY-dest.mY) * (mBegin.mY-dest.mY));
    }
    
    // crossingTime 
    public double crossingTime(Data d1, Data d2, Coords crossed)
    {
        // Assumes constant acceleration between samples d1 and d2 and solves d = v*t + a*t*t/2 for
        // the time after d1, with d the distance from mBegin to the crossing point. Example: speed
        // 10, a = 2, d = 24 give t = (-10 + sqrt(100 + 96)) / 2 = 2, so the result is d1.mTime +
        // 2.
        double d  = distance(crossed);
        double a = (d2.mSpeed - d1.mSpeed) / (d2.mTime - d1.mTime);
        double t;
        
        // With no change in speed the quadratic term vanishes and the time is distance over speed.
        if (a == 0)
            t = d/d1.mSpeed;
        else
            t = (-d1.mSpeed + Math.sqrt(d1.mSpeed*d1.mSpeed + 2 * a * d)) / a;

        return (t + d1.mTime);
    }

    //-------------------------------------------------------------------------
    // Intersections
    //-------------------------------------------------------------------------
    public int intersect(LineSegment b, Coords i)
    {
        // Denominator for ua and ub are the same, so store this calculation
        double denom  = ((b.mEnd.mY - b.mBegin.mY) * (mEnd.mX - mBegin.mX))
                       -((b.mEnd.mX - b.mBegin.mX) * (mEnd.mY - mBegin.mY));

       // Numerators for ua and ub
       double nume_a = ((b.mEnd.mX - b.mBegin.mX) * (mBegin.mY - b.mBegin.mY))
                      -((b.mEnd.mY - b.mBegin.mY) * (mBegin.mX - b.mBegin.mX));

       double nume_b = ((mEnd.mX - mBegin.mX) * (mBegin.mY - b.mBegin.mY))
                      -((mEnd.mY - mBegin.mY) * (mBegin.mX - b.mBegin.mX));

       // Detect coincident lines
       if (denom == 0.0F)
       {
          // A zero denominator means the directions are parallel; zero numerators as well mean
          // both lie on one line, which is reported whether or not the segments overlap.
          if(nume_a == 0 && nume_b == 0)
             return COINCIDENT;

          return PARALLEL;
       }

       // Calculate the intermediate fractional point that the lines potentially intersect.

       double ua = nume_a / denom;
       // ua is the fraction along this segment and ub along b. Example: this (0,0)-(2,2) and b
       // (0,2)-(2,0) give denom -8 and both numerators -4, so ua = ub = 0.5 and the point is
       // (1,1).
       double ub = nume_b / denom;
       
       // The fractional point will be between 0 and 1 inclusive if the lines intersect.
       // If the fractional calculation is off the range 0-1, the lines do not intersect.
       if (ua >= 0.0F && ua <= 1.0F && ub >= 0.0F && ub <= 1.0F)
       {
          // Calculate the intersection point.
          i.mX = mBegin.mX + ua * (mEnd.mX - mBegin.mX);
          i.mY = mBegin.mY + ua * (mEnd.mY - mBegin.mY);
          // i is written only in this case; for every other result the caller's Coords is left as
          // it was.
          return INTERSECTING;
       }
       return NOT_INTERSECTING;
    }    

    // cross
    LineSegment crossline(double length)
    {
        // Builds a segment perpendicular to this one, centred on mEnd and length long: each half
        // runs length/2 from mEnd, begin along (-j, i) and end along (j, -i). The result has a
        // null name, ID 0 and mK 0, because the empty constructor skips init.
        LineSegment ls = new LineSegment();

        Vector me = new Vector(mBegin, mEnd);
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        me.crossed(v1, v2);
        ls.mBegin = v1.end(mEnd, length/2); 
        ls.mEnd = v2.end(mEnd, length/2);

        return ls;
    }
    
    // meters2Positions
    void meters2Positions(double centerLongitude, double centerLatitude)
    {
        // Latitude is converted first because the longitude conversion takes the already converted
        // latitude of the same point.
        mBegin.mY = Coords.ConvertMeters2Latitude(mBegin.mY, centerLatitude);
        mBegin.mX = Coords.ConvertMeters2Longitude(mBegin.mX, mBegin.mY, centerLongitude);
        mBegin.mIsInMeters = false;

        mEnd.mY = Coords.ConvertMeters2Latitude(mEnd.mY, centerLatitude);
        mEnd.mX = Coords.ConvertMeters2Longitude(mEnd.mX, mEnd.mY, centerLongitude);
        mEnd.mIsInMeters = false;
    }

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
