/*
 * Starts MicroEmulator's window on a MIDlet suite jar, with a launcher that starts the MIDlet
 * chosen. MicroEmulator 2.0.4 keeps the URL of an opened jar and, when the launcher starts a
 * MIDlet, opens that jar anew with a fresh launcher and starts that launcher's first MIDlet; once
 * the jar is open this forgets the URL, so the launcher's choice is the one started.
 * Usage: Emulator [MicroEmulator options] <suite jar>
 */
package stubs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Main;

public class Emulator
{
    public static void main(String[] args) throws Exception
    {
        Main.main(Arrays.copyOf(args, args.length - 1));
        Common.openMIDletUrlSafe(new File(args[args.length - 1]).toURI().toURL().toString());

        Field instance = Common.class.getDeclaredField("instance");
        Field url = Common.class.getDeclaredField("midletClassOrUrl");
        instance.setAccessible(true);
        url.setAccessible(true);
        url.set(instance.get(null), null);
    }
}
