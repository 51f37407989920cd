import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Big digits for the time. The font resource is an image: one row of equal-width glyphs in the
 * order of GLYPHS. Without it, the large lcdui font is used.
 */
public class FontUtil
{
    private static final String GLYPHS = "0123456789:.";

    private static Image mFont = null;

    public static void initialize(String resource) throws IOException
    {
	mFont = Image.createImage(resource);
    }

    /**
     * Draws str centred on x with its top at y, and returns the height it took.
     */
    public static int drawString(Graphics g, String str, int x, int y)
    {
	if (mFont == null)
	{
	    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	    g.setFont(font);
	    g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);
	    return font.getHeight();
	}
	int w = mFont.getWidth() / GLYPHS.length();
	int h = mFont.getHeight();
	x -= str.length() * w / 2;
	for (int i = 0; i < str.length(); i++, x += w)
	{
	    int glyph = GLYPHS.indexOf(str.charAt(i));
	    if (glyph >= 0)
		g.drawRegion(mFont, glyph * w, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
	return h;
    }
}
