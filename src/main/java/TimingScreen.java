/*
 * Drives the timing display. The constructor loads the font from the "/font.bin" resource and
 * attaches the Stop and Exit commands. commandAction passes each command to the owning Client as
 * Client.exit or Client.stop. The setters write the time, speed and wait strings held by
 * TimeCanvas and then request a repaint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class TimingScreen extends TimeCanvas
				 implements CommandListener
{

    private Command mExitCmd = new Command("Exit", Command.EXIT, 1);

    private Command mStopCmd = new Command("Stop timing", Command.ITEM, 1);

    private Client mParent;

    private boolean mRun = true;

    public TimingScreen(Client parent)
    {
	try {
	    FontUtil.initialize("/font.bin");
	} catch (IOException e) {
	    e.printStackTrace();
	}

	mParent = parent;

	addCommand(mStopCmd);
	addCommand(mExitCmd);
	setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable displayable) 
    {
	if(cmd == mExitCmd) {
	    mParent.action(Client.exit, this);
	} else if(cmd == mStopCmd) {
	    mParent.action(Client.stop, this);
	}
    }

    public void setTime(String resultStr)
    {
	mTimeStr = resultStr;
	mTimeTypeStr = "Lap time";
	repaint();
    }

    public void setSplit(String resultStr)
    {
	mTimeStr = resultStr;
	mTimeTypeStr = "Split time";
	repaint();
    }

    public void setSpeed(String str)
    {
	// The check compares references, so only passing the same String object skips the repaint; an
	// equal but distinct string still repaints.
	if (mSpeedStr == str)
	    return;
	mSpeedStr = str;
	repaint();
    }

    public void setWait1(String str)
    {
	if (mWait1 == str)
	    return;
	mWait1 = str;
	repaint();
    }

    public void setWait2(String str)
    {
	if (mWait2 == str)
	    return;
	mWait2 = str;
	repaint();
    }
}
