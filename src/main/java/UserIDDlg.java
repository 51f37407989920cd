/*
 * Form that asks for a user name and a masked password, each up to 50 characters; the getters
 * return the text currently in each field.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class UserIDDlg extends Form
{
    private TextField mUser = new TextField("User:", "", 50, TextField.ANY);

    private TextField mPwd = new TextField("Password:", "", 50, TextField.PASSWORD);

    public UserIDDlg()
    {
	super("User ID Settings");
	append(mUser);
	append(mPwd);
    }

    public String getUser() { return mUser.getString(); }

    public String getPassword() { return mPwd.getString(); }
}
