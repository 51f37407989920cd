/**
 * Receives log lines and user alerts from the components that report through it.
 */
public interface Logfile
{
    public void logLine(String line);
    public void alert(String message);
}
