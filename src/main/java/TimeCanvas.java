import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the timing display: the label of the last time, the time in the big digits, the speed,
 * both wait times and whether the GPS has a fix. Subclasses set the strings and repaint.
 */
public class TimeCanvas extends Canvas
{
    protected String mTimeStr = "00:00:00";
    protected String mTimeTypeStr = "Lap time";
    protected String mSpeedStr = "0";
    protected String mWait1 = "";
    protected String mWait2 = "";
    protected boolean mGPS_Fixed = false;

    public void setGPS_Fixed(boolean fixed)
    {
	mGPS_Fixed = fixed;
	repaint();
    }

    protected void paint(Graphics g)
    {
	int w = getWidth();
	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	int line = font.getHeight() + 2;

	g.setColor(0xFFFFFF);
	g.fillRect(0, 0, w, getHeight());
	g.setColor(0x000000);
	g.setFont(font);

	int y = 2;
	g.drawString(mTimeTypeStr, w / 2, y, Graphics.TOP | Graphics.HCENTER);
	y += line;
	y += FontUtil.drawString(g, mTimeStr, w / 2, y) + 4;
	g.setFont(font);
	g.drawString(mSpeedStr + " km/h", w / 2, y, Graphics.TOP | Graphics.HCENTER);
	y += line;
	g.drawString(mWait1, w / 2, y, Graphics.TOP | Graphics.HCENTER);
	y += line;
	g.drawString(mWait2, w / 2, y, Graphics.TOP | Graphics.HCENTER);
	y += line;
	g.drawString(mGPS_Fixed ? "GPS fixed" : "Waiting GPS to fix...", w / 2, y, Graphics.TOP | Graphics.HCENTER);
    }
}
