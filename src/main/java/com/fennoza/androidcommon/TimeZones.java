package com.fennoza.androidcommon;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Resolves zone names (military names or names from tz_map.xml) to zone ids, offsets and display
 * fields. zoneTable order is load-bearing: row index minus 12 gives the offset in hours, so Yankee
 * (0) is -12 h, Zulu (12) is 0 and Mike (24) is +12 h. Etc/GMT+N means N hours behind UTC.
 */
public class TimeZones 
{
    // Military zone names and their zone Ids
    private static String[][] zoneTable = {
        { "Military Time Zone Yankee", "Etc/GMT+12" },
        { "Military Time Zone X-ray", "Etc/GMT+11" },
        { "Military Time Zone Whiskey", "Etc/GMT+10" },
        { "Military Time Zone Victor", "Etc/GMT+9" },
        { "Military Time Zone Uniform", "Etc/GMT+8" },
        { "Military Time Zone Tango", "Etc/GMT+7" },
        { "Military Time Zone Sierra", "Etc/GMT+6" },
        { "Military Time Zone Romeo", "Etc/GMT+5" },
        { "Military Time Zone Quebec", "Etc/GMT+4" },
        { "Military Time Zone Papa", "Etc/GMT+3" },
        { "Military Time Zone Oscar", "Etc/GMT+2" },
        { "Military Time Zone November", "Etc/GMT+1" },
        { "Military Time Zone Zulu", "Etc/GMT" },
        { "Military Time Zone Alpha", "Etc/GMT-1" },
        { "Military Time Zone Bravo", "Etc/GMT-2" },
        { "Military Time Zone Charlie", "Etc/GMT-3" },
        { "Military Time Zone Delta", "Etc/GMT-4" },
        { "Military Time Zone Echo", "Etc/GMT-5" },
        { "Military Time Zone Foxtrot", "Etc/GMT-6" },
        { "Military Time Zone Golf", "Etc/GMT-7" },
        { "Military Time Zone Hotel", "Etc/GMT-8" },
        { "Military Time Zone India", "Etc/GMT-9" },
        { "Military Time Zone Kilo", "Etc/GMT-10" },
        { "Military Time Zone Lima", "Etc/GMT-11" },
        { "Military Time Zone Mike", "Etc/GMT-12" }
    };

    /**
     * Military names must match a zoneTable entry exactly; this prefix only marks them.
     */
    private static final String MILITARY_PREFIX = "Military Time Zone ";

    // Cached zone Id to zone name map, loaded on first use
    private static Properties  zoneMap = null;

    /**
     * Get the zone offset for a particular zone
     */
    static public int getZoneOffset(Context context, String zoneName, long time) {
        // Result is in milliseconds. Military zones never include DST, while other zones include
        // DST in effect at 'time'.
        return isMilitaryZone(zoneName) ? 
            getMilitaryOffset(zoneName)
            : getOffsetAt(getZoneId(context, zoneName), time);
    }
    
    /**
     * Get the number of minutes change of a zone between to times (typically, at the
     * time of registration and at the current time)
     */
    static public int getDstChange(Context context, String zoneName, long time1, long time2) {
        // Military zones never observe DST, so their change is always 0.
        return isMilitaryZone(zoneName) ?
            0
            : getDstChangeMinutes(getZoneId(context, zoneName), time1, time2);
    }
    
    /**
     * Get the (non-DST) offset in milliseconds for a Military time zone
     */
    static public int getMilitaryOffset(String zoneName) {
        int offset = 0;
        int index =  indexOfMilitaryZone(zoneName);
        if (index >= 0) {
            // Tango is index 5, giving (5 - 12) * 3,600,000 = -25,200,000 ms (-7 h), which agrees
            // with Etc/GMT+7. An unknown name gives 0.
            offset = 60 * 60 * 1000 * (index - 12);
        }
        return offset;
    }

    /**
     * Get the timezone offset for a particular time.
     * @param zoneId Zone Id of the zone
     * @param time Time to find the zone offset
     * @return Zone offset at the specified time in milliseconds
     */
    static public int getOffsetAt(String zoneId, long time) {
        // Unknown ids resolve to GMT, so a bad id yields offset 0 rather than an error.
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        return zone.getOffset(time);
    }
    
    /**
     * Get the difference in daylight savings time between two time in a particular zone.
     */
    static public int getDstChangeMinutes(String zoneId, long time1, long time2) {
        int ret = 0;
        TimeZone tz = getTimeZone(zoneId);
        if (tz.useDaylightTime()) {
            boolean dst1 = tz.inDaylightTime(new Date(time1));
            boolean dst2 = tz.inDaylightTime(new Date(time2));
            // Positive when only time2 is in DST and negative when only time1 is, e.g. a savings
            // of 3,600,000 ms gives +60 or -60. Both in DST or neither gives 0.
            if (!dst1 ||!dst2) {
                if (!dst1 && !dst2) {
                    ret = 0;
                }
                else {
                    ret = dst1 ? -(tz.getDSTSavings() / 60000) : tz.getDSTSavings() / 60000;
                }
            }
        }
        return ret;
    }
    
    /**
     * Get the zone Id (e.g. Etc/GMT+7, Europe/Madrid) from the zone name (e.g. Military Time Zone Tango,
     * China Standard Time).
     */
    static public String getZoneId(Context context, String zoneName) {
        String result = zoneName;
        if (isMilitaryZone(zoneName)) {
            int idx = indexOfMilitaryZone(zoneName);
            // idx is -1 when a name contains the prefix but matches no row, so callers must pass
            // exact table names.
            result = zoneTable[idx][1];
        }
        else { // Normal timezone
            // Loaded lazily. If opening the asset fails, zoneMap stays null and the load is
            // retried on the next call.
            if (zoneMap == null) {
                loadZoneMap(context);
            }
            // Keys are zone ids and values are names. A name with no entry (an Olson ID) is returned
            // as it is.
            if (zoneMap != null && zoneMap.containsValue(zoneName)) {
                 // Get key by value (Java does not provide an easier way!)
                 for (Map.Entry<Object, Object> entry : zoneMap.entrySet()) {
                     // Linear scan; if a name appears twice, the match depends on the iteration
                     // order of the Properties hash table.
                     if (((String)entry.getValue()).equals(zoneName)) {
                         return (String)entry.getKey();
                     }
                 }
            }
        }
        return result;
    }
    
    /**
     * Load the timezone map file.
     * It is possible that some time zones will not be found.
     */
    static private void loadZoneMap(Context context) {
        try {
            InputStream is;
            is = context.getAssets().open("tz_map.xml");
            
            // zoneMap is assigned before parsing, so a parse failure leaves it non-null and no
            // retry happens.
            zoneMap = new Properties();
            zoneMap.loadFromXML(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Get the local time for a particular time
     * @param zoneName Name of the zone to find the local tiem for
     * @param time Time to find in the specified zone
     * @return Local time of 'time' in the zone specified by 'zoneName'
     */
    static public long getLocalTime(Context context, String zoneName, long time) {
        // Shifts the epoch value by the zone offset. The result is not a real instant; formatting
        // it as UTC shows local wall-clock time, e.g. time 0 in Alpha gives 3,600,000.
        return time + getZoneOffset(context, zoneName, time);
    }
    
    /**
     * Get the hour of the day at a particular time.
     * @param zoneId zone Id as returned by getZoneId()
     * @param time Time to find the hour
     * @return time hour string
     */
    static public String getHour(String zoneId, long time) {
        TimeZone z = getTimeZone(zoneId);
        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(z);
        gc.setTimeInMillis(time);
        // 0 to 23 with no zero padding, e.g. "7" rather than "07".
        return Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Return time zone for a zone name
     * @param context A Context
     * @param zoneName The name of the zone (zone name, Olson ID, or Military Name) for which the zone is requested.
     * @return TimeZone object
     */
    static public TimeZone getTimeZone(Context context,String zoneName) {
        TimeZone zone = TimeZone.getTimeZone(getZoneId(context,zoneName));
        return zone;
    }

    /**
     * Return time zone for a zone Id
     * @param id The zone Id for which the zone is requested.
     * @return TimeZone object
     */
    static public TimeZone getTimeZone(String id) {
        TimeZone zone = TimeZone.getTimeZone(id);
        return zone;
    }    

    /**
     * Get the short zone name from the zone name and time.
     * @param zoneName The name of the zone (zone name, Olson ID, or Military Name) for which the zone is requested.
     * @param time the time to resolve Daylight Saving Time, for example, time of registration.
     * @return Name of the zone
     */
    static public String getZoneName(Context context, String zoneName, long time) {
        String tzName = null;
        
        if (isMilitaryZone(zoneName)) {
            tzName = stripMilitaryPrefix(zoneName);
        }
        else {
            Date date = new Date(time); 
            TimeZone tz = getTimeZone(context, zoneName);
            // Chooses the daylight or standard short name by whether 'time' falls in DST, in the
            // default locale. Military zones instead return the bare letter name, e.g. "Tango".
            tzName = tz.getDisplayName(tz.inDaylightTime(date),TimeZone.SHORT);
        }
        return tzName;
    }

    /**
     * Get the short weekday name at a particular time.
     * The Locale is resolved to the default Locale.
     * @param zoneId zone Id as returned by getZoneId()
     * @param time Time to find the weekday name
     * @return Weekday name
     */
    static public String getWeekdayName(String zoneId, long time) {
        TimeZone z = getTimeZone(zoneId);
        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(z);
        gc.setTimeInMillis(time);
        return gc.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }

    /**
     * Check whether 'zoneName' is a military time zone name.
     */
    static private boolean isMilitaryZone(String zoneName) {
        // Matches the prefix anywhere in the name, and null is never military.
        return zoneName != null && zoneName.contains(MILITARY_PREFIX);
    }
    
    /**
     * Get the display hour in a particular time zone.
     * @param context Android Context
     * @param zoneName Zone name to resolve
     * @param time Reference time within the zone
     * @return Hour of the day in the specified zone
     */
    static public String getHourInZone(Context context, String zoneName, long time) {
        return getHour(getZoneId(context, zoneName),time);
    }

    /**
     * Get day of month and short month name in a particular time zone
     * 
     * @param zoneId Zone Id as returned by getZoneId().
     *            Time zone IDs are either Olson IDs (e.g. Europe/Madrid) or Etc/GMTxxx. Etc/GMT zones are non DST.
     * @param time The time of reference, for example, time of registration.
     * @return Day and month in the specified zone.
     */
    static public String getDayAndMonth(String zoneId, long time) {
        TimeZone tz = getTimeZone(zoneId);
        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(tz);
        gc.setTimeInMillis(time);

        StringBuilder str = new StringBuilder();

        str.append(Integer.toString(gc.get(Calendar.DAY_OF_MONTH)));

        str.append(" ");
        str.append(gc.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));

        return str.toString();
    }

    /**
     * Get the short weekday name in a particular time zone
     * 
     * @param context A Context
     * @param zoneName The name of the zone (zone name, Olson ID, or Military Name) for which the zone is requested.
     * @param time The time of reference, for example, time of registration.
     * @return Weekday name in the specified zone.
     */
    static public String getWeekdayNameInZone(Context context, String zoneName, long time) {
        return getWeekdayName(getZoneId(context, zoneName), time);
    }

    /**
     * Get the time zone name by removing the MILITARY_PREFIX prefix.
     * 
     * @param zoneName The military zone name.
     * @return Zone name without the prefix.
     */
    static private String stripMilitaryPrefix(String zoneName) {
        // Assumes the prefix starts the name, which holds for every zoneTable entry.
        return zoneName.substring(MILITARY_PREFIX.length());
    }

    /**
     * Get the year in a particular time zone
     * 
     * @param zoneId Zone Id as returned by getZoneId().
     *            Time zone IDs are either Olson IDs (e.g. Europe/Madrid) or Etc/GMTxxx. Etc/GMT zones are non DST.
     * @param time The time of reference, for example, time of registration.
     * @return Year in the specified zone.
     */
    static public String getYear(String zoneId, long time) {
        TimeZone tz = getTimeZone(zoneId);
        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(tz);
        gc.setTimeInMillis(time);
    
        return Integer.toString(gc.get(Calendar.YEAR));
    }
    
    /**
     * Get the index into zoneTable of a military time zone name, or -1 if not found.
     */
    static private int indexOfMilitaryZone(String zoneName) {
        for (int i = 0; i < zoneTable.length; i++){
            if (zoneTable[i][0].equals(zoneName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the date of the month of a zone and time
     * @param context A Context
     * @param zoneName The name of the zone (zone name, Olson ID, or Military Name) for which the zone is requested.
     *            Time zone IDs are either Olson IDs (e.g. Europe/Madrid) or Etc/GMTxxx. Etc/GMT zones are non DST.
     * @param time Time of reference, for example, time of registration.
     * @return Day and short month name in the specified zone. 
     */
    static public String getDayAndMonthInZone(Context context,String zoneName, long time) {
        return getDayAndMonth(getZoneId(context, zoneName),time);
    }

    /**
     * Get the year in a particular time zone
     * 
     * @param context A Context
     * @param zoneName The name of the zone (zone name, Olson ID, or Military Name) for which the zone is requested.
     *            Time zone IDs are either Olson IDs (e.g. Europe/Madrid) or Etc/GMTxxx. Etc/GMT zones are non DST.
     * @param time The time of reference, for example, time of registration.
     * @return Year in the specified zone.
     */
    static public String getYearInZone(Context context, String zoneName, long time) {
        return getYear(getZoneId(context, zoneName), time);
    }

}
