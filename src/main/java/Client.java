/*
 * Callback contract for the UI host: free-text messages, plus numbered exit, stop and start
 * actions that carry the originating listener.
 */
import javax.microedition.lcdui.CommandListener;

public interface Client 
{ 
	static final int exit=1;
	static final int stop=2;
	static final int start=3;
	
	public void message(String command);
	public void action(int action, CommandListener listenerP);
}
