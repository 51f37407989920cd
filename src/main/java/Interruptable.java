/**
 * Holds a one-way stop flag that subclasses set and poll; this class never clears it.
 */
public class Interruptable
{
	private boolean interrupted = false;

	protected void interrupt()
	{
		interrupted = true;
	}

	protected boolean isInterrupted()
	{
		return interrupted;
	}
}
