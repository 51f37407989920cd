/*
 * Keeps the application's settings in one lazily created shared object and moves them between its
 * fields and a single record in a named record store. The constructor loads that record if it is
 * present, save writes every field back in a fixed binary order, and read decodes the fields in
 * that same order, so the two must change together. The exists flag tells callers whether the
 * fields came from the store or have reached it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Application settings, stored in a record store.
 */
public class Settings {
    public static boolean mRunningInSimulator = false;
    /**
     * Shared instance; it stays null until the first call to instance().
     */
    public static Settings mInstance = null;

    private static final String RECORD_STORE_NAME = "G-Racer";

    /**
     * Returns the one shared object, building it on the first call so that its constructor loads
     * the stored values at that point.
     */
    public static Settings instance() {
        if (mInstance != null) return mInstance;
        // Lazy instantiation.
        mInstance = new Settings();
        return mInstance;
    }


    /**
     * Protected constructor
     */
    protected Settings() {
        try {
            // Opening with create set to false throws a RecordStoreException when the store was
            // never saved, which lands in the catch and leaves all fields at their defaults.
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);

            if (mExists = (rs != null))
                read(rs);

            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            mExists = false;
            // TBD: SHOW ERROR
        }
    }

    /**
     * Encodes every field into one byte array and writes it as record 1. String fields must be
     * non-null here, since writeUTF throws on null; store and stream failures are swallowed and
     * leave mExists as it was.
     */
    public void save() {
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout      = new DataOutputStream(bout);

            // Field order here must match read(RecordStore): four UTF strings, two booleans, then
            // one int.
            dout.writeUTF(mFilePath);
            dout.writeUTF(mBluetoothAddress);
            dout.writeUTF(User);
            dout.writeUTF(Pwd);
            dout.writeBoolean(mUseLocationAPI);
            dout.writeBoolean(mRunAsServer);
            dout.writeInt(mFlashScreenTime);
            dout.close();

            byte[] data = bout.toByteArray();

            // A next ID of 1 means no record was ever added, so addRecord creates record 1;
            // otherwise record 1 is overwritten in place.
            if (rs.getNextRecordID() == 1) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                rs.setRecord(1, data, 0, data.length);
            }

            mExists = true;

            rs.closeRecordStore();
        } catch (RecordStoreException e) { // TBD: SHOW ERROR
        } catch (IOException e) {}
    }

    /**
     * Reloads the fields from the store; if the store does not exist yet, opening fails and
     * mExists becomes false.
     */
    public void read() {
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            read(rs);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            mExists = false;
            System.out.println("ERROR in openRecordStore()");
            // TBD: SHOW ERROR
        }
    }

    /**
     * Decodes record 1 of an already open store; the caller keeps ownership and closes it. A
     * missing record 1 throws a RecordStoreException and sets mExists false.
     */
    public void read(RecordStore rs) {
        try {
            byte[] data = rs.getRecord(1);

            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din      = new DataInputStream(bin);

            mFilePath         = din.readUTF();
            mBluetoothAddress = din.readUTF(); 
            User              = din.readUTF(); 
            Pwd               = din.readUTF(); 
            mUseLocationAPI   = din.readBoolean();
            mRunAsServer      = din.readBoolean();
            mFlashScreenTime  = din.readInt();

            din.close();

            // Only reached after every field was read; if decoding fails partway, fields read
            // before the failure keep their new values, and the settings count as missing.
            mExists = true;
        } catch (RecordStoreException e) {
            mExists = false;
        }
        catch (IOException e) { mExists = false; }
    }

    public String getFilePath() { return mFilePath; }
    public void   setFilePath(String path) { mFilePath = path; }

    public String getBluetoothAddress() { return mBluetoothAddress; }
    public void   setBluetoothAddress(String addr) { mBluetoothAddress = addr; }

    /**
     * True only after a complete read or a successful save.
     */
    public boolean exists() { return mExists; }

    public boolean getUseLocationAPI() { return mUseLocationAPI; }
    public void setUseLocationAPI(boolean useLocationAPI) { mUseLocationAPI = useLocationAPI; }

    public boolean getRunAsServer() { return mRunAsServer; }
    public void setRunAsServer(boolean runAsServer) { mRunAsServer = runAsServer; }

    public String getUser() { return User; }
    public void setUser(String user) { User = user; }

    public String getPwd() { return Pwd; }
    public void setPwd(String pwd) { Pwd = pwd; }

    public int  getFlashScreenTime() { return mFlashScreenTime; }
    public void setFlashScreenTime(int flashScreenTime) { mFlashScreenTime = flashScreenTime; }

    protected boolean mExists = false;
    protected String mFilePath = "";
    protected String mBluetoothAddress = "";
    protected boolean mUseLocationAPI = false;
    protected boolean mRunAsServer = false;
    protected String User = "";
    protected String Pwd = "";
    /**
     * Defaults to 0 until a read or a setter gives it a value.
     */
    protected int mFlashScreenTime;
}
