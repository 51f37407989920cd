/*
 * A form titled Screen Flashing holding one numeric text field for a number of seconds, prefilled
 * with 5 and limited to two characters.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SecondsDlg extends Form
{
    //-----------------------------------------------------------------------------------------------------------------
    // Members
    //-----------------------------------------------------------------------------------------------------------------
    private TextField secs = new TextField("Seconds:", "5", 2, TextField.NUMERIC);

    //-----------------------------------------------------------------------------------------------------------------
    // Construction
    //-----------------------------------------------------------------------------------------------------------------
    public SecondsDlg()
    {
        super("Screen Flashing");
        append(secs);
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // getSecs
    //-----------------------------------------------------------------------------------------------------------------
    public int getSecs()
    {
        // Parses the field text; an empty field makes parseInt throw NumberFormatException.
        return Integer.parseInt(secs.getString());
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // setSecs
    //-----------------------------------------------------------------------------------------------------------------
    public void setSecs(int secs)
    {
        // Values that need more than two characters, such as 100, exceed the field's size, and
        // setString throws IllegalArgumentException.
        this.secs.setString(String.valueOf(secs));
    }
}
