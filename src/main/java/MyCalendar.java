/*
 * Holds a time of day as separate hour, minute, second and millisecond values, set and read either
 * by the java.util.Calendar field constants or as one millisecond count.
 */
import java.util.Calendar;

public class MyCalendar
{
    private long hour = 0;
    private long minute = 0;
    private long second = 0;
    private long millisecond = 0;

    /**
     * Field constants other than these four are ignored here and read back as 0 from get.
     */
    public void set(int field, long value)
    {
        switch (field)
        {
        case Calendar.HOUR_OF_DAY: hour = value; break;
        case Calendar.MINUTE: minute = value; break;
        case Calendar.SECOND: second = value; break;
        case Calendar.MILLISECOND: millisecond = value; break;
        }//switch
    }
    public long get(int field)
    {
        long value = 0;
        switch (field)
        {
        case Calendar.HOUR_OF_DAY: value = hour; break;
        case Calendar.MINUTE: value= minute; break;
        case Calendar.SECOND: value = second; break;
        case Calendar.MILLISECOND: value = millisecond; break;
        }//switch
        return value;
    }
    /**
     * Splits a millisecond count into fields and drops whole days: 90061001 ms is 25 h 1 min 1 s 1
     * ms, stored as hour 1, so getTime then returns 3661001.
     */
    public void setTime(long ms)
    {
        hour = ms / (60*60*1000);
        ms -= (hour * 60*60*1000);
        hour %= 24;
        minute = ms / (60*1000);
        ms   -= (minute * 60*1000);
        second = ms / 1000;
        ms   -= second * 1000;
        millisecond = ms;
    }
    public long getTime()
    {
        return (millisecond + second * 1000) + (minute*1000*60) + (hour*1000*60*60);
    }
}
