import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's headless device in the test's JVM: starts a MIDlet of the suite on file-system
 * roots in a folder, and works its screens as a user would.
 */
public class Phone
{
    private static Common emulator;

    static MIDlet start(String midletClass, File fsRoot) throws Exception
    {
        if (emulator == null)
        {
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
            config.put("fsRoot", fsRoot.getAbsolutePath());
            emulator.registerImplementation("org.microemu.cldc.file.FileSystem", config, false);
        }
        ArrayList params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        params.add(midletClass);
        emulator.initParams(params, new DeviceEntry("Default device", null, org.microemu.device.impl.DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }
}
