/**
 * Bundles one position with the speed and time values recorded for it.
 */
public class Data
{
	public Coords mCoords;
	public double mSpeed, mTime;
	public Data(Coords Coords, double speed, double time)
	{
		mCoords = Coords;
		mSpeed = speed;
		mTime = time;
	}
}
