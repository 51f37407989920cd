/*
 * Maps command names to handler objects; CallCmds passes the argument string to the handler
 * registered under that name.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class CommandHandler extends Interruptable
{
	protected abstract class CmdHandler
	{
		protected CommandHandler mOwner;
		protected CmdHandler(CommandHandler owner)
		{
			mOwner = owner;
		}
		public abstract void Process(String str);
	}

	protected Hashtable mCmds = new Hashtable();

	protected abstract void outputHelp(String help);

	protected CommandHandler()
	{
	}

	protected void AddCmd(String aCmd, CmdHandler aHandler)
	{
		mCmds.put(aCmd, aHandler);
	}

	protected void CallCmds(String cmd, String str)
	{
		// A handler registered as "help" still runs after the name list, because the lookup below
		// is not skipped.
		if (cmd.equals("help"))
		{
			String help = "";
			for (Enumeration e = mCmds.keys(); e.hasMoreElements();)
				help = help + e.nextElement() + "\r\n";
			outputHelp(help);
		}
		if (mCmds.containsKey(cmd))
			((CmdHandler)mCmds.get(cmd)).Process(str);
	}
}
