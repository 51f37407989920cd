import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The title screen, shown at start and after Exit. timer() hands an action to the client later.
 */
public class SplashScreen extends Canvas
{
    private Client mClient;

    public SplashScreen(Client client)
    {
	mClient = client;
    }

    /**
     * Calls client.action(action, null) once, ms milliseconds from now.
     */
    public void timer(final int ms, final int action)
    {
	new Thread()
	{
	    public void run()
	    {
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
		mClient.action(action, null);
	    }
	}.start();
    }

    protected void paint(Graphics g)
    {
	g.setColor(0x000000);
	g.fillRect(0, 0, getWidth(), getHeight());
	g.setColor(0xFFFFFF);
	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
	g.drawString("G-Racer", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	g.drawString("www.lapclock.example", getWidth() / 2, getHeight() / 2 + 4, Graphics.TOP | Graphics.HCENTER);
    }
}
