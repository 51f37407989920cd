/*
 * Runs MicroEmulator's headless device inside the test JVM. The file system root folder is unique
 * per JVM, and the record store is in memory. boot sets up the emulator once. start re-initialises
 * it with a MIDlet class name and launches that MIDlet. Because MIDlets load through the system
 * class loader, tests can cast to their classes and reach their static state. The remaining
 * helpers work screens by polling the current Displayable and calling its CommandListener
 * directly. They also hand NMEA text to a Reader by filling its buffer, as one read from the GPS
 * would.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's headless device in the test's JVM, with one file-system root, "root1/", in a
 * fresh folder: starts the suite's MIDlets and works their screens as a user would.
 */
public class Phone
{
    /**
     * The nanoTime suffix gives each JVM a fresh folder, so files saved by earlier runs are never
     * seen.
     */
    static final File FS = new File("target/fs-" + System.nanoTime());
    static final File ROOT = new File(FS, "root1");
    private static Common emulator;

    static
    {
        ROOT.mkdirs();
    }

    /** Sets the device up, with no MIDlet yet; the record store lives as long as the JVM. */
    static void boot() throws Exception
    {
        // Later calls keep the same emulator, so settings stored before a start remain in the
        // in-memory record store.
        if (emulator != null)
            return;
        emulator = new Common(new EmulatorContext()
        {
            private DisplayComponent displayComponent = new NoUiDisplayComponent();
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        });
        Map config = new HashMap();
        config.put("fsRoot", FS.getAbsolutePath());
        // Maps file connections onto FS, so "root1/" in a file URL is the ROOT folder.
        emulator.registerImplementation("org.microemu.cldc.file.FileSystem", config, false);
        init(null);
    }

    private static void init(String midletClass)
    {
        ArrayList params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        // Called with null from boot, only the device is set up; start passes a class name to
        // launch.
        if (midletClass != null)
            params.add(midletClass);
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                stubs.Device.class);
    }

    /** Stores settings as G-Settings does, for a G-Racer started next. */
    static void settings(boolean useLocationAPI, boolean runAsServer) throws Exception
    {
        boot();
        Settings settings = Settings.instance();
        // G-Racer then builds its session folder URL from "root1/", which resolves to ROOT.
        settings.setFilePath("root1/");
        settings.setUseLocationAPI(useLocationAPI);
        settings.setRunAsServer(runAsServer);
        settings.save();
    }

    static Object start(String midletClass) throws Exception
    {
        boot();
        init(midletClass);
        emulator.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until the current screen has this title. */
    static Displayable waitFor(String title) throws Exception
    {
        // Polls every 50 ms, 300 times, so it fails after about 15 seconds.
        for (int i = 0; i < 300; i++)
        {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle()))
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen \"" + title + "\", but " + current() + " \"" + current().getTitle() + "\"");
    }

    /** Waits until the current screen is a list holding this entry. */
    static List waitForItem(String item) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            if (current() instanceof List && items((List) current()).contains(item))
                return (List) current();
            Thread.sleep(50);
        }
        throw new AssertionError("no list entry \"" + item + "\" in " + current());
    }

    static Vector items(List list)
    {
        Vector items = new Vector();
        for (int i = 0; i < list.size(); i++)
            items.addElement(list.getString(i));
        return items;
    }

    /** Chooses an entry of the current list. */
    static void select(String item) throws Exception
    {
        List list = waitForItem(item);
        // Marks the entry as selected and then sends SELECT_COMMAND, as an implicit List does when
        // an entry is chosen.
        list.setSelectedIndex(items(list).indexOf(item), true);
        listener(list).commandAction(List.SELECT_COMMAND, list);
    }

    /** Presses the command with this label on the current screen. */
    static void press(String label) throws Exception
    {
        Displayable d = current();
        // getCommands and getCommandListener are reached through reflection on the emulator's
        // Displayable because they are not public.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(d))
            if (((Command) c).getLabel().equals(label))
            {
                listener(d).commandAction((Command) c, d);
                return;
            }
        throw new AssertionError("no command " + label + " on " + d);
    }

    private static CommandListener listener(Displayable d) throws Exception
    {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(d);
    }

    /** Puts the sample track, Ring.kml, in the working directory. */
    static void putSampleTrack() throws IOException
    {
        // Files.copy without a replace option throws if Ring.kml already exists in ROOT.
        java.nio.file.Files.copy(new File("stubs/tracks/Helsinki/Ring.kml").toPath(), new File(ROOT, "Ring.kml").toPath());
    }

    static java.util.List<String> lines(String fileName) throws IOException
    {
        java.util.List<String> lines = new ArrayList<String>();
        // Read in the platform's default charset; line endings are dropped.
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        for (String line; (line = in.readLine()) != null;)
            lines.add(line);
        in.close();
        return lines;
    }

    /** Hands text to a Reader as one read from the GPS. */
    static void read(Reader reader, String text) throws Exception
    {
        byte[] bytes = text.getBytes("US-ASCII");
        // The text must fit in reader.buf, or arraycopy throws; c is set to the byte count, as
        // after one read.
        System.arraycopy(bytes, 0, reader.buf, 0, bytes.length);
        reader.c = bytes.length;
        reader.process();
    }

    /** Hands NMEA lines to a Reader, one read and one step of the session each. */
    static void gps(Reader reader, java.util.List<String> lines) throws Exception
    {
        for (String line : lines)
        {
            read(reader, line + "\r\n");
            // Each line is a separate read with a 25 ms pause, so 139 lines take at least about
            // 3.5 seconds.
            Thread.sleep(25);
        }
    }

    static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception
    {
        // Same budget as waitFor: 300 polls at 50 ms.
        for (int i = 0; i < 300; i++)
        {
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("not seen: " + what);
    }

    /** A Client and Logfile that keeps what the session sends. */
    static class Recorder implements Client, Logfile
    {
        /**
         * A Vector, because session threads add messages while the test polls them.
         */
        final Vector messages = new Vector();
        public void message(String command) { messages.addElement(command); }
        /**
         * Actions are ignored, so a timer or menu action sent to a Recorder has no effect.
         */
        public void action(int action, CommandListener listener) { }
        public void logLine(String line) { }
        public void alert(String message) { messages.addElement("alert " + message); }

        void waitFor(final String message) throws Exception
        {
            waitUntil(message + " in " + messages, new java.util.concurrent.Callable<Boolean>()
            {
                public Boolean call() { return messages.contains(message); }
            });
        }
    }
}
