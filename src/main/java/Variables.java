/**
 * Base for the line-field parsers. Each constructor pushes the new instance onto the front of the
 * static list at mRoot, so walking mNext from mRoot visits instances from newest to oldest.
 */
public abstract class Variables {
    public Variables mNext;
    public static Variables mRoot;

    public abstract boolean equals (String str);

    public abstract boolean equals (char[] str);

    public Variables () {
	mNext = mRoot;
	mRoot = this;
    }

    public abstract boolean process (String line);

    public abstract boolean process (char[] line);

    public abstract String output ();

    public abstract String help ();

    public abstract void input (String str);

    public abstract void input (char[] str);

    public abstract String data ();

    public abstract int id ();
}
