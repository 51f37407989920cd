/*
 * Stand-in for JSR-179 (the phone's internal GPS), which no registry serves: only the members
 * that the suite calls. The provider accepts any criteria.
 */
package javax.microedition.location;

public class Criteria
{
    private boolean speedAndCourseRequired;
    private int preferredResponseTime;

    public void setSpeedAndCourseRequired(boolean required)
    {
        speedAndCourseRequired = required;
    }

    public void setPreferredResponseTime(int time)
    {
        preferredResponseTime = time;
    }
}
