/*
 * Starts MicroEmulator's window on a MIDlet suite jar, with a launcher that starts the MIDlet
 * chosen. MicroEmulator 2.0.4 keeps the URL of an opened jar and, when the launcher starts a
 * MIDlet, opens that jar anew with a fresh launcher and starts that launcher's first MIDlet; once
 * the jar is open this forgets the URL, so the launcher's choice is the one started, and each of
 * the launcher's entries loads its MIDlet from the jar afresh at every start, as a phone starts a
 * suite anew: no static outlives its MIDlet. The record store and file roots stay shared.
 * Usage: Emulator [MicroEmulator options] <suite jar>
 */
package stubs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import org.microemu.MIDletEntry;
import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.launcher.Launcher;

public class Emulator
{
    public static void main(String[] args) throws Exception
    {
        Main.main(Arrays.copyOf(args, args.length - 1));
        final URL jar = new File(args[args.length - 1]).toURI().toURL();
        Common.openMIDletUrlSafe(jar.toString());

        Field instance = Common.class.getDeclaredField("instance");
        Field url = Common.class.getDeclaredField("midletClassOrUrl");
        Field entries = Launcher.class.getDeclaredField("midletEntries");
        final Method classLoader = Common.class.getDeclaredMethod("createMIDletClassLoader", boolean.class);
        instance.setAccessible(true);
        url.setAccessible(true);
        entries.setAccessible(true);
        classLoader.setAccessible(true);
        final Common common = (Common) instance.get(null);
        url.set(common, null);

        Vector midlets = (Vector) entries.get(null);
        for (int i = 0; i < midlets.size(); i++)
        {
            final MIDletEntry entry = (MIDletEntry) midlets.elementAt(i);
            midlets.setElementAt(new MIDletEntry(entry.getName(), null)
            {
                public Class getMIDletClass()
                {
                    try
                    {
                        MIDletClassLoader loader = (MIDletClassLoader) classLoader.invoke(common, Boolean.TRUE);
                        loader.addURL(jar);
                        return loader.loadClass(entry.getMIDletClass().getName());
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }, i);
        }
    }
}
