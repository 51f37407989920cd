/*
 * Drives setup as a small state machine: mListScreenMode records which step the shared list is
 * showing, and doSelectCmd branches on it to store the chosen value in the Settings singleton,
 * save it and move to the next step. Every step method sets the mode first, so a selection is
 * handled as the step that is on screen. The seconds dialog is the last step; its Ok command
 * stores the value and switches the list to a read-only summary.
 */
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Steps through setup on one shared list: storage root, GPS type, Bluetooth device where used, UI type,
 * then the flash screen seconds, saving after each step and ending with a summary.
 */
public class SettingsMIDlet extends MIDlet implements CommandListener {


    private Command  exitCommand     = new Command("Exit",    Command.EXIT,    1);
    /**
     * One list is reused for every step; its title and rows are replaced at each step, and it ends
     * as the summary.
     */
    private List     mListScreen     = new List("Directory Selection", List.IMPLICIT);
    private SecondsDlg mUserDlg      = new SecondsDlg();
    private Command selectCommand    = new Command("Select", Command.ITEM, 1);
    private Command  mOkCommand      = new Command("Ok",      Command.OK,     1);

    private Display mDisplay;


    private static final int NONE  = 0;
    private static final int DIR   = 1;
    private static final int BT    = 2;
    private static final int END   = 3;

    private static final int LOCATION_API_TYPE      = 9;
    private static final int RUNNING_MODE           = 10;
    private static final int USER_ID                = 11;

    /**
     * Starts as NONE; startApp moves it to DIR before any selection can arrive.
     */
    private int              mListScreenMode        = NONE;

    /**
     * Holds the discovery object only while the Bluetooth step is active; it is cleared once its
     * address is saved.
     */
    private BluetoothDiscovery mBTDiscovery;


    public SettingsMIDlet() {
        mListScreen.addCommand(exitCommand);
        mListScreen.setCommandListener(this);

        mUserDlg.addCommand(exitCommand);
        mUserDlg.addCommand(mOkCommand);
        mUserDlg.setCommandListener(this);
    }

    /**
     * 
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    protected void startApp() {
        mDisplay = Display.getDisplay(this);
        mDisplay.setCurrent(mListScreen);

        // Setup begins with the storage roots, which fill the list that is already on screen.
        getRoots();
    }

    /**
     * 
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected void pauseApp() {

    }

    /**
     * 
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    protected void destroyApp(boolean unconditional) {
    }


    /**
     * An IMPLICIT list reports a row choice as List.SELECT_COMMAND, so that path reaches
     * doSelectCmd; Ok comes only from the seconds dialog.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
        else if (command == selectCommand || command == List.SELECT_COMMAND) {
            doSelectCmd();
        }
        else if (command == mOkCommand) {
            doUserDlg();
        }
    }

    private void doUserDlg() {
        // Last step of setup: stores the dialog's seconds, saves, then shows the summary.
        Settings.instance().setFlashScreenTime(mUserDlg.getSecs());

        Settings.instance().save();

        listSettings();
    }

    private void doSelectCmd() {
        String str;
        int    index;

        // getSelectedIndex returns -1 on an empty list (no GPS API at all): there is nothing to select.
        index = mListScreen.getSelectedIndex();
        if (index < 0)
            return;
        str   = mListScreen.getString(index);

        switch (mListScreenMode) {
            case DIR:
                // The chosen root name is stored verbatim as the working path.
                Settings.instance().setFilePath(str);

                // The list is rebuilt for the GPS step before saving; the path is already set, so
                // save still writes it.
                locationType();
                Settings.instance().save();
                break;

            case BT:
                // The address comes from the discovery object, not from the row text.
                Settings.instance().setBluetoothAddress(mBTDiscovery.getAddress());
                mBTDiscovery = null;

                Settings.instance().save();

                runningMode();
                break;

            case LOCATION_API_TYPE:
                // The row is told by its text, since a device without one of the APIs lists only the other.
                Settings.instance().setUseLocationAPI(str.equals("Internal GPS"));

                Settings.instance().save();

                // With the internal GPS no Bluetooth device is needed, so the flow goes straight
                // to the UI type; otherwise it starts a device search.
                if (Settings.instance().getUseLocationAPI()) {
                    // No bluetooth.
                    runningMode();
                }
                else
                    bluetooth();
                break;

            case RUNNING_MODE:
                // Row 0 is Java UI and row 1 is Flash UI, so index 1 sets run-as-server to true.
                Settings.instance().setRunAsServer(index != 0);
                Settings.instance().save();

                // Flash time.
                mUserDlg.setSecs(Settings.instance().getFlashScreenTime());
                mDisplay.setCurrent(mUserDlg);
                break;

            case USER_ID:
                break;
        }
    }

    /**
     * Shows the saved choices in mode END, which doSelectCmd has no case for, so selecting a row
     * here does nothing.
     */
    private void listSettings() {
        mDisplay.setCurrent(mListScreen);
        mListScreenMode = END;
        mListScreen.deleteAll();

        mListScreen.setTitle("Current settings");
        mListScreen.append("Working dir:", null);
        mListScreen.append(" " + Settings.instance().getFilePath(), null);
        mListScreen.append("GPS Type:", null);
        if (Settings.instance().getUseLocationAPI())
            mListScreen.append(" Location API", null);
        else
            mListScreen.append(" Bluetooth", null);
        mListScreen.append("UI Type:", null);
        if (Settings.instance().getRunAsServer())
            mListScreen.append(" Flash", null);
        else
            mListScreen.append(" Java", null);
    }

    /**
     * Adds a row only for each API the device has; with neither API the list stays empty.
     */
    private void locationType() {
        mListScreenMode = LOCATION_API_TYPE;
        mListScreen.deleteAll();
        mListScreen.setTitle("Select GPS type");
        // The LOCATION_API_TYPE case reads the selected entry's text.
        if (hasBluetoothAPI())
            mListScreen.append("Bluetooth GPS", null);
        if (hasLocationAPI())
            mListScreen.append("Internal GPS", null);
    }

    private void runningMode() {
        // The RUNNING_MODE case depends on this order; it then shows the seconds dialog.
        mListScreenMode = RUNNING_MODE;
        mListScreen.deleteAll();
        mListScreen.setTitle("Select UI type");
        mListScreen.append("Java UI", null);
        mListScreen.append("Flash UI", null);
    }

    private void getRoots() {
        mListScreenMode = DIR;
        mListScreen.deleteAll();

        // Listing file systems
        Enumeration drives = FileSystemRegistry.listRoots();
        while (drives.hasMoreElements()) {
            String tmp = (String) drives.nextElement();
            mListScreen.append(tmp, null);
        } // while
    }

    private void bluetooth() {
        mListScreenMode = BT;
        mListScreen.setTitle("Please wait ...");
        // The mode is set before the shared list is handed over, so a later selection is handled
        // as the Bluetooth step.
        mBTDiscovery = new BluetoothDiscovery(mListScreen);
    }


    /**
     * Probes for the optional Bluetooth API by loading one of its classes; a missing class throws,
     * which yields false.
     */
    private boolean hasBluetoothAPI() {
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same probe, for the optional Location API.
     */
    private boolean hasLocationAPI() {
        try { 
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
