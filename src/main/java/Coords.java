/**
 * Holds a point in degrees that can be turned once into metres relative to an origin, using 111320
 * metres per degree and scaling longitude by the cosine of latitude; at latitude 60 the cosine is
 * 0.5, so one degree of longitude becomes 55660 m. convertToMeters converts X first because that
 * step still needs the raw latitude in mY, and the mIsInMeters flag makes repeated calls do
 * nothing. The reverse helpers turn metres back into degrees and then into ddmm.mm, for example
 * 12.5 becomes 12*100 + 0.5*60 = 1230, and ddmm_mm2dd_dd turns 1230 back into 12.5.
 */
public class Coords
{
	public double mX,mY;
	protected boolean mIsInMeters = false;

	public Coords(double x, double y)
	{
		mX = x;
		mY = y;
	}

	public Coords clone()
	{
		return new Coords(mX, mY);
	}

	public void convertToMeters(double OriginLongitude, double OriginLatitude)
	{
		if (mIsInMeters)
			return;
		mX = ConvertLongitude2meters(mX, mY, OriginLongitude);
		mY = ConvertLatitude2meters(mY, OriginLatitude);
		mIsInMeters = true;
	}

	public double Xddmm_mm(double OriginLongitude, double OriginLatitude)
	{
		return dd_dd2ddmm_mm(Coords.ConvertMeters2Longitude(mX, OriginLatitude, OriginLongitude));
	}

	public double Yddmm_mm(double OriginLatitude)
	{
		return dd_dd2ddmm_mm(Coords.ConvertMeters2Latitude(mY, OriginLatitude));
	}

	public static double ConvertMeters2Longitude(double meters, double latitude, double centralOriginLongitude)
	{
		return centralOriginLongitude + meters / Math.cos(latitude * Math.PI / 180.) / 111320.0;
	}

	public static double ConvertMeters2Latitude(double meters, double centralLatitude)
	{
		return centralLatitude + meters / 111320.0;
	}

	public static double ConvertLongitude2meters(double longitude, double latitude, double centralOriginLongitude)
	{
		return (longitude - centralOriginLongitude) * Math.cos(latitude * Math.PI / 180.) * 111320.0;
	}

	public static double ConvertLatitude2meters(double latitude, double centralLatitude)
	{
		return (latitude - centralLatitude) * 111320.0;
	}

	public static double dd_dd2ddmm_mm(double dd_dddd)
	{
		// converts dd.dddd into ddmm.mm
		double dd = (int)dd_dddd;
		double _dddd = dd_dddd - dd;
		double mm_mmmm = _dddd * 60.0;
		double ddmm_mmmm = dd*100 + mm_mmmm;
		return ddmm_mmmm;
	}

	public static double ddmm_mm2dd_dd(double ddmm_mm)
	{
		// converts ddmm.mm into dd.dddd
		double dd = (int)(ddmm_mm / 100.);
		double mm_mm = ddmm_mm - dd * 100.;
		double _dd = mm_mm / 60.0;
		double dd_dd = dd + _dd;
		return dd_dd;
	}

}
