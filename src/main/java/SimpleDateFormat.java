/*
 * Converts between strings and times for a handful of pattern strings, matched exactly with
 * equals; with any other pattern, parse returns the calendar's time without setting anything and
 * format returns an empty string. parse writes time-of-day fields into the supplied calendar and
 * returns its time as a long, so that calendar is state shared by every parse and format(long)
 * call. format(Date) uses its own default Calendar and builds an underscore-separated stamp.
 */
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Minimal reading and writing of dates for a few fixed patterns
 */
public class SimpleDateFormat {

    private String mFmt;
    private MyCalendar mMyCalendar;

    public SimpleDateFormat(String fmt, MyCalendar myCalendar) {
        mFmt          = fmt;
        mMyCalendar = myCalendar;
    }

    /**
     * Expects fixed-width digits at fixed offsets; a shorter string throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public long parse(String str) {
        if (mFmt.equals("HHmmss.SS")) {
            int field = Integer.parseInt(str.substring(0, 2));
            mMyCalendar.set(Calendar.HOUR_OF_DAY, field);

            field = Integer.parseInt(str.substring(2, 4));
            mMyCalendar.set(Calendar.MINUTE, field);

            field = Integer.parseInt(str.substring(4, 6));
            mMyCalendar.set(Calendar.SECOND, field);

            // Index 6 is the separator after the seconds and is skipped; the two hundredths digits
            // become milliseconds, so "123456.78" gives 12:34:56 and 780 ms.
            field = Integer.parseInt(str.substring(7, 9));
            mMyCalendar.set(Calendar.MILLISECOND, field * 10);
        }
        else if (mFmt.equals("mm:ss:SS")) {
            mMyCalendar.set(Calendar.HOUR_OF_DAY, 1L);
            int field = Integer.parseInt(str.substring(0, 2));
            mMyCalendar.set(Calendar.MINUTE, field);

            // Offsets 2 and 5 are the colons; "02:15:40" gives 2 min, 15 s and 400 ms.
            field = Integer.parseInt(str.substring(3, 5));
            mMyCalendar.set(Calendar.SECOND, field);

            field = Integer.parseInt(str.substring(6, 8));
            mMyCalendar.set(Calendar.MILLISECOND, field * 10);
        }

        return mMyCalendar.getTime();
    }

    public String format(long date) {
        long field = 0;
        String str = "";

        mMyCalendar.setTime(date);
        if (mFmt.equals("mm:ss:SS")) {
            field = mMyCalendar.get(Calendar.MINUTE);
            if (field < 10)
                str += '0';
            str += field;
            str += ':';

            field = mMyCalendar.get(Calendar.SECOND);
            if (field < 10)
                str += '0';
            str += field;
            str += ':';

            field = mMyCalendar.get(Calendar.MILLISECOND);

            // Pads milliseconds to three digits first, so 45 ms becomes "045" and then the
            // hundredths "04", while 450 ms gives "45".
            if (field < 100)
                str += '0';
            if (field < 10)
                str += '0';
            str += field;

            // Drop the last millisecond digit
            str = str.substring(0, str.length() - 1);
        }
        else if (mFmt.equals("HH:mm:ss")) {
            field = mMyCalendar.get(Calendar.HOUR_OF_DAY);
            if (field < 10)
                str += '0';
            str += field;
            str += ':';

            field = mMyCalendar.get(Calendar.MINUTE);
            if (field < 10)
                str += '0';
            str += field;
            str += ':';

            field = mMyCalendar.get(Calendar.SECOND);
            if (field < 10)
                str += '0';
            str += field;
        }

        return str;
    }

    public String format(Date date) {
        int field = 0;
        String str = "";

        // Uses the default Calendar and time zone rather than mMyCalendar, so this overload never
        // touches the shared calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (mFmt.equals("yyyy_MM_dd_HHmm")) {
            // Year
            field = calendar.get(Calendar.YEAR);
            str += field;
            str += '_';

            // Month
            field = calendar.get(Calendar.MONTH) + 1; // January is 0
            if (field < 10)
                str += '0';
            str += field;
            str += '_';

            // DAY_OF_MONTH
            field =  calendar.get(Calendar.DAY_OF_MONTH);
            if (field < 10)
                str += '0';
            str += field;
            str += '_';

            // HOUR_OF_DAY
            field = calendar.get(Calendar.HOUR_OF_DAY);
            // Hour and minute have no separator between them, so 9:05 appends "0905".
            if (field < 10)
                str += '0';
            str += field;

            // MINUTE
            field = calendar.get(Calendar.MINUTE);
            if (field < 10)
                str += '0';
            str += field;
        }
        return str;
    }
}
