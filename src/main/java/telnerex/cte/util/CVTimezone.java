/*
 * Builds SimpleTimeZone objects from Application.XTimeZoneItem records and adds a numeric id and a
 * standard name to them. getTimeZone turns the record's seconds, 1-based months and week numbers
 * into the milliseconds and Calendar-based values SimpleTimeZone takes, choosing a fixed zone when
 * ds_flags is 0 and a daylight-saving zone otherwise.
 */
package telnerex.cte.util;

import java.util.SimpleTimeZone;

public class CVTimezone extends SimpleTimeZone {
    
    private int id;
    
    
    public static SimpleTimeZone getTimeZone(Application.XTimeZoneItem item) {
        // Sign flipped from a 24-hour base: tz_offset 82800 gives -(82800-86400)*1000 = 3600000
        // ms, one hour ahead of GMT.
        int rawOffset = -(item.tz_offset - 24*3600) * 1000;
        String tz_name = item.tz_name;
        int ds_month = item.ds_month-1;
        // Week n becomes day 1+(n-1)*7 (week 2 gives day 8) and week 5 or above becomes -1, the
        // last such weekday; with a positive day, the negated day of week means the first such
        // weekday on or after it.
        int ds_week = (item.ds_weekNo - 1)*7+1;
        if (item.ds_weekNo >= 5) ds_week = -1;
        int ds_dayOfWeek = item.ds_dayOfWeek + 1;
        if (ds_week > 0) ds_dayOfWeek = - ds_dayOfWeek;
        int ds_minutes = item.ds_minutes*1000*60;
        int std_month = item.std_month-1;
        int std_week = (item.std_weekNo-1)*7+1;
        if (item.std_weekNo >= 5) std_week = -1;
        int std_dayOfWeek = item.std_dayOfWeek + 1;
        if (std_week > 0) std_dayOfWeek = - std_dayOfWeek;
        int std_minutes = item.std_minutes*1000*60;
        // Daylight-saving amount in ms from the same 24-hour base: ds_bias 82800 gives 3600000.
        int ds_bias = Math.abs((item.ds_bias - 24*3600) * 1000);

        SimpleTimeZone timezone = null;

        if (item.ds_flags == 0) {
            timezone = new CVTimezone(item.id, rawOffset, tz_name) {
                // Returns just the ID instead of SimpleTimeZone's full field listing.
                @Override
                public String toString() {
                    return getID();
                }
            };
        } else {
        timezone = 
            
            new CVTimezone(item.id, rawOffset, tz_name, ds_month, ds_week, ds_dayOfWeek, ds_minutes, std_month, std_week, std_dayOfWeek, std_minutes,ds_bias)
            {
                @Override
                public String toString() {
                    return getID();
                }
            };
        }
        if(timezone instanceof CVTimezone)
            ((CVTimezone)timezone).setTimeZoneStdName(item.tz_stdName);
        return timezone;
    }
    
    
    private String timeZoneStdName;

    public CVTimezone(int id, int rawOffset, String tZName, int ds_month, int ds_week, int ds_dayOfWeek, int ds_minutes, int std_month, int std_week, int std_dayOfWeek, int std_minutes, int ds_bias) {
        super(rawOffset, tZName, ds_month, ds_week, ds_dayOfWeek, ds_minutes, std_month, std_week, std_dayOfWeek, std_minutes, ds_bias);
        this.id = id;
    }

    public CVTimezone(int id, int rawOffset, String tZName) {
        super(rawOffset, tZName);
        this.id = id;
    }

    /**
     * @return the id
     */
    public int getTZId() {
        return id;
    }


    /**
     * @return the timeZoneStdName
     */
    public String getTimeZoneStdName()
    {
        return timeZoneStdName;
    }


    /**
     * @param timeZoneStdName the timeZoneStdName to set
     */
    public void setTimeZoneStdName(String timeZoneStdName)
    {
        this.timeZoneStdName = timeZoneStdName;
    }
    


}
