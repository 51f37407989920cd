/**
 * Pulls one field, the one after mPlace separators, out of a line given either as a String or as a
 * zero-terminated char array, and keeps the last non-empty value. The superclass constructor links
 * each instance into the Variables list. mValue is never cleared, so process stays true once any
 * line has supplied the field.
 */
public class Variable extends Variables {
    String mValue;
    String mName;
    String mHelpStr;
    int mPlace;
    int mId;
    char mSeparator;

    char[] name;
    int length;

    public Variable(char separator, String name, String helpStr, int place, int id)
    {
	mSeparator = separator; mName = name; mHelpStr = helpStr; mPlace = place; mId = id;
	length = mName.length ();
	this.name = new char[length + 1];
	mName.getChars (0, length, this.name, 0);
    }

    public boolean equals (String str)
    {
	// True when str is non-empty and contains the name anywhere, not only when it matches exactly.
	return str.length () != 0 && str.indexOf (mName) != -1;
    }

    public boolean equals (char[] chars)
    {
	// chars[0] is skipped, and the name must match as a prefix from chars[1] on, so chars needs at
	// least length+1 elements.
	for (int i = 0; i < length; i++)
	    if (name[i] != chars[i + 1]) return false;
	return true;
    }

    public String output() {
	String outString = mHelpStr;
	outString += "=";
	outString += mValue;
	return outString;
    }

    public String help() {
	return mHelpStr;
    }

    public boolean process (String line)
    {
	input (line);
	return mValue != null;
    }

    public void input (String str)
    {
	int start = 0;
	for (int l = 0; l < mPlace; l++)
	    if ((start = str.indexOf (mSeparator, start) + 1) == 0) break;
	// A failed search makes indexOf return -1, so start is 0 and the field is missing. mPlace 0
	// also returns here.
	if (start == 0) return;
	// With separator ',' and mPlace 2, the line "a,b,c\r\n" starts at index 4 and stops at the
	// '\r', which gives "c".
	int end = str.indexOf (mSeparator, start);
	if (end < 0) {
	    end = str.indexOf ('\r', start);
	    if (end < 0) {
		end = str.indexOf ('\n', start);
		if (end < 0) end = str.length ();
	    }
	}
	String nums = str.substring (start, end);
	if (nums.length () != 0) mValue = nums;
    }

    public boolean process (char[] line)
    {
	input (line);
	return mValue != null;
    }

    public void input (char[] str)
    {
	int start = 0, i;
	// Unlike the String version, mPlace 0 takes the first field here, and the array must hold a 0
	// after the field.
	for (i = 0; start < mPlace && str[i] != 0; i ++)
	    if (str[i] == mSeparator) start ++;
	if (start < mPlace) return;
	boolean sepFound = false;
	int j;
	for (j = i; str[j] != 0; j++)
	    if (str[j] == mSeparator) {
		sepFound = true;
		break;
	    }
	if (j > i && (sepFound || str[j] == 0))
	    mValue = new String (str, i, j - i);
    }

    public String data ()
    {
	return mValue;
    }

    public int id ()
    {
	return mId;
    }
}
