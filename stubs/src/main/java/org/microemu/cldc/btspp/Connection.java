/*
 * Stand-in bridge: MicroEmulator's Connector looks for a scheme's handler as
 * org.microemu.cldc.<scheme>.Connection and has none for btspp. This one hands "btspp://" names
 * to BlueCove's connector, which opens them on the stack that bluecove.stack selects.
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation
{
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
    {
        return MicroeditionConnector.open(name, mode, timeouts);
    }
}
