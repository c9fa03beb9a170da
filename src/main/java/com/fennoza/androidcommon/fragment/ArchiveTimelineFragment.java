/*
 * Shows an archive as three rows of buttons in the encoder's time zone: days, the hours of one day
 * and the minutes of one hour. showTimeStamps turns recorded dates into day buttons. rebuildHours
 * and rebuildMinutes lay out hour and minute buttons that start disabled, and showMarkers and
 * showMinuteMarkers enable the ones that have markers, placed relative to baseTime and
 * selectedTime. Screen work is handed to the UI thread through small runnables, and button clicks
 * go to listener classes that reach private members through the static accessors. The layouts are
 * looked up in onActivityCreated, so view-building calls need that to have run.
 */
package com.fennoza.androidcommon.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennoza.androidcommon.DisplayUtils;
import com.fennoza.androidcommon.LayoutIds;
import com.fennoza.androidcommon.StringIds;
import com.fennoza.androidcommon.TimeZones;
import com.fennoza.androidcommon.ViewIds;
import com.fennoza.protocol.domain.ArchiveBookmark;
import com.fennoza.protocol.xml.data.TimeStamp;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArchiveTimelineFragment extends Fragment
{
    ArchiveTimelineListener callbacks = null;
    TimeStamp selectedStamp = null;
    TimeStamp nextStamp = null;
    /**
     * The caller's list from showTimeStamps; the time of day of its stamps is zeroed in place.
     */
    List<TimeStamp> stamps = null;
    /**
     * One stamp per encoder-local date, rebuilt by buildHourStamps. It is created in
     * onActivityCreated, so showTimeStamps needs that to have run first.
     */
    List<TimeStamp> hourStamps = null;
    private RelativeLayout daysLayout = null;
    private RelativeLayout hoursLayout = null;
    private RelativeLayout minutesLayout = null;
    private Button closeButton = null;
    /**
     * Set by beginLoading and cleared by endLoading.
     */
    boolean loading = false;
    CountDownTimer loadingTimer = null;
    CountDownTimer refreshTimer = null;
    AlertDialog infoDialog = null;
    // zone id of the encoder
    private String timeZoneId = null;
    RelativeLayout progressArea;
    private Button bookmarksButton = null;
    List<ArchiveBookmark> bookmarks = null;
    
    AlertDialog alertDialog = null;
    private AlertDialog deleteDialog = null;
    
    /**
     * Time of the first hour button. showMarkers measures hour positions from it, and
     * collectDayStamps keeps only markers whose day and month in the encoder zone match it.
     */
    long baseTime = 0;
    /**
     * 0 means no hour is selected, and rebuildMinutes then leaves the minute row empty.
     */
    long selectedTime = 0; //time of the selected hour
    long lastTime = 0;
    
    public void refresh()
    {
        this.refreshDays();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.archivetimeline, container, false);
    }

    /**
     * The begin-loading runnable is handed to runOnUiThread before refreshDays hands over its own,
     * so on the UI thread they run in that order.
     */
    public void beginLoading()
    {
        loading = true;
        
        getActivity().runOnUiThread(
            new BeginLoadingRunnable(this)
        );
        
        this.refreshDays();
    }
    
    public void onTimeTick(long s)
    {
    }
    
    public void setCallbacks(ArchiveTimelineListener callbacks)
    {
        this.callbacks = callbacks;
    }
    
    public void setTimeZoneId(String timeZoneId)
    {
        this.timeZoneId = timeZoneId;
    }
    
    /**
     * Show provided timestamps on timeline
     */
    public void showTimeStamps(List stamps)
    {
        int dayIndex = 0;
        
        setProgressVisible(false);
        
        // Null returns here, after the progress area has already been hidden; an empty list also
        // hides it and builds nothing.
        if(stamps == null)
        {
            return;
        }
        
        if(stamps.size() > 0)
        {
            this.stamps = stamps;
            // Clearing the time fields makes each stamp stand for the start of its date before
            // buildHourStamps groups them.
            for(TimeStamp clearStamp : (List<TimeStamp>)this.stamps)
            {
                clearStamp.hour = 0;
                clearStamp.minute = 0;
                clearStamp.second = 0;
                clearStamp.millisecond = 0;
            }
            buildHourStamps();
            TimeStamp prevStamp = null;
            for(TimeStamp stamp : (List<TimeStamp>)this.hourStamps)
            {
                if(prevStamp == null)
                {
                    addDayButton(dayIndex++, stamp.toMillis());
                    prevStamp = stamp;
                }
                else
                {
                    // Expected next day is the previous day plus its hour count, so a 23- or
                    // 25-hour day still lands on the next day's stamp. If the next stamp differs,
                    // days are missing between them, and adjustDayMargin adds a gap after the
                    // previous button, whose id equals dayIndex. Example: a Monday of 24 hours
                    // expects Tuesday; a Thursday stamp instead puts a margin after the Monday
                    // button.
                    long newDate = prevStamp.toMillis()+countHoursInDay(prevStamp)*60*60*1000;
                    long newStampDate = stamp.toMillis();
                    if(newDate != newStampDate)
                    {
                        adjustDayMargin(dayIndex);
                    }
                    addDayButton(dayIndex++, stamp.toMillis());
                    prevStamp = stamp;
                }
            }
        }
    }
    
    public void showMarkers(Map markers)
    {
        setProgressVisible(false);

        // process only markers dated at selected date
        List hourStamps = collectDayStamps(markers);

        long firstTime = baseTime;
        for(TimeStamp stamp : (List<TimeStamp>)hourStamps)
        {
            // Whole hours since baseTime. rebuildHours steps by real hours from the same base, so
            // this index matches its button across a daylight saving change. Example: a marker 3
            // hours after baseTime enables the button with id 4. An index with no button is
            // ignored by setHourEnabled's null check.
            int pos = (int)((stamp.toMillis() - firstTime) / (60L * 60 * 1000));
            setHourEnabled(pos, true);
        }
    }
    
    /**
     * While the progress area shows, the bookmarks button is disabled. This does nothing until
     * onActivityCreated has found progressArea.
     */
    public void setProgressVisible(boolean enable)
    {
        if(progressArea != null)
        {
            if(enable)
            {
                progressArea.setVisibility(View.VISIBLE);
                bookmarksButton.setEnabled(false);
            }
            else
            {
                progressArea.setVisibility(View.GONE);
                bookmarksButton.setEnabled(true);
            }
        }
    }
    
    /**
     * Cancelling leaves the timer fields set, so cancelTimers may cancel the same timers again
     * later, for instance in onPause.
     */
    public void endLoading()
    {
        loading = false;
        
        cancelTimers();
    }

    /**
     * Stores the list here and hands the view update to the UI thread, so it can be called from
     * another thread while the fragment is attached.
     */
    public void setBookmarks(List bookmarks)
    {
        this.bookmarks = bookmarks;
        
        getActivity().runOnUiThread(
            new BookmarksUpdateRunnable(this)
        );
    }

    public void showMinuteMarkers(Map stamps) 
    {
        setProgressVisible(false);

        if(stamps != null)
        {
            // process only markers dated at selected hour
            List minuteStamps = collectMinuteStamps(stamps);

            for(TimeStamp stamp : (List<TimeStamp>)minuteStamps)
            {
                // Enables the button for the minute of the converted time; minute 5 enables the
                // button with id 6.
                setMinuteEnabled(stamp.minute, true);
            }

        }
    }
    
    /**
     * Needs the three layouts looked up in onActivityCreated(); calling it earlier throws NullPointerException.
     */
    public void clearViews()
    {
        daysLayout.removeAllViews();
        hoursLayout.removeAllViews();
        minutesLayout.removeAllViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        daysLayout = (RelativeLayout)getView().findViewById(ViewIds.archive_days);
        hoursLayout = (RelativeLayout)getView().findViewById(ViewIds.archive_hours);
        minutesLayout = (RelativeLayout)getView().findViewById(ViewIds.archive_minutes);
        
        closeButton = (Button)getView().findViewById(ViewIds.archive_close_btn);
        if(closeButton != null)
        {
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
        
        progressArea = (RelativeLayout)getView().findViewById(ViewIds.archiveprogressarea);
        
        bookmarksButton = (Button)getView().findViewById(ViewIds.archive_bookmarks_btn);
        if(bookmarksButton != null)
        {
            bookmarksButton.setOnClickListener(new BookmarksClickListener(this));
        }
        
        // Created here, so buildHourStamps can only run once the activity is created.
        hourStamps = new LinkedList();
    }
        
    
    @Override
    public void onResume() 
    {
        super.onResume();
        
    }
    
    
    @Override
    public void onPause() 
    {
        super.onPause();
        
        cancelTimers();
        
        // Open dialogs are dismissed and their fields cleared, so a paused screen leaves no dialog
        // showing.
        if(alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        
        if(deleteDialog != null)
        {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    
    /**
     * Goes through the whole time stamp list and groups by date
     */
    private void buildHourStamps()
    {
        hourStamps.clear();
        
        // build time stamps by date
        for(TimeStamp stamp : (List<TimeStamp>)stamps)
        {
            // Subtracts the zone offset that TimeZones reports for that instant before grouping. A
            // stamp is kept only if no kept stamp has the same formatDate text, so the first stamp
            // seen for each date wins and list order is kept.
            long localTime = stamp.toMillis() - TimeZones.getZoneOffset(getActivity(), timeZoneId, stamp.toMillis());
            TimeStamp localStamp = new TimeStamp(localTime);
            boolean presents = false;
            for(TimeStamp i : (List<TimeStamp>)hourStamps)
            {
                if(i.formatDate().equals(localStamp.formatDate()))
                {
                    presents = true;
                    break;
                }
            }
            if(!presents)
            {
                hourStamps.add(localStamp);
            }
        }
    }
    
    
    private void cancelTimers()
    {
        if(loadingTimer != null)
        {
            loadingTimer.cancel();
        }
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
        }
    }
    

    /**
     * Lays out 60 buttons when an hour is selected, each disabled until showMinuteMarkers enables
     * it.
     */
    final void rebuildMinutes()
    {
        minutesLayout.removeAllViews();
        
        if(selectedTime != 0)
        {
            for(int minute = 0; minute < 60; minute++)
            {
                addMinuteButton(minute);
            }
        }
    }
    
    
    /**
     * The button count comes from countHoursInDay, and each button's time is one real hour after
     * the last. On a 23-hour day the skipped clock hour has no button, and on a 25-hour day the
     * repeated hour gets two.
     */
    final void rebuildHours()
    {
        hoursLayout.removeAllViews();
        
        int hoursCount = countHoursInDay(new TimeStamp(this.baseTime));
        long hourTime = this.baseTime;
        for(int hour = 0; hour < hoursCount; hour++)
        {
            addHourButton(hour, hourTime);
            hourTime += 60L * 60 * 1000;
        }
    }
    
    
    /**
     * Posts the day rebuild to the UI thread; both refresh and beginLoading go through here.
     */
    final void refreshDays()
    {
        getActivity().runOnUiThread(
            new RefreshDaysRunnable(this)
        );
    }
    
    
    final void refreshHours()
    {
        getActivity().runOnUiThread(
            new AlarmListener(this)
        );
    }
    

    /**
     * Takes the daylight saving change over the 24 hours after day, in units where 60 is one hour,
     * and subtracts it from 24. Examples: 60 gives 23 hours, -60 gives 25, and 0 gives 24. A
     * change that is not a whole hour moves one more hour away from 24: 30 gives 23, -30 gives 25,
     * and 90 gives 22.
     */
    private int countHoursInDay(TimeStamp day)
    {
        long nextDayTime = day.toMillis() + 24L * 60 * 60 * 1000;
        int zoneOffset = TimeZones.getDstChange(getActivity(), timeZoneId, day.toMillis(), nextDayTime);
             
        int res = 24 - zoneOffset / 60;
        if(zoneOffset % 60 != 0)
        {
            if(zoneOffset < 0)
            {
                res++;
            }
            else
            {
                res--;
            }
        }
             
        return res;
    }
    
    
    @SuppressLint("NewApi")
    private void addDayButton(int dayNum, long date)
    {
        final Button b = new Button(getActivity());
        b.setText(formatDayLabel(date));
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dpToPx(getActivity(), 80.0F);
        params.width = DisplayUtils.dpToPx(getActivity(), 80.0F);
        params.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        // Ids start at 1, one above dayNum, so RIGHT_OF dayNum places each button after the one
        // added before it, and the first sits at the left edge. Ids repeat across the three rows,
        // which works because each row is searched only within its own layout.
        if(dayNum > 0)
        {
            params.addRule(RelativeLayout.RIGHT_OF,dayNum);
        }
        
        b.setLayoutParams(params); 
             
        // Each new button starts with the value that the highlight methods use to reset buttons.
        setButtonColor(b, -1442840576);
        b.setOnClickListener(new DayClickListener(this));
        b.setId(dayNum + 1);
        daysLayout.addView(b);
        
    }
    
    
    /**
     * Stored in deleteDialog so onPause() can dismiss it. index is handed to the confirm listener.
     */
    private void showDeleteDialog(int titleId, String message, int index)
    {
        deleteDialog = new AlertDialog.Builder(getActivity()).create();
        deleteDialog.setTitle(titleId);
        deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
        deleteDialog.setMessage(message);
        deleteDialog.setCancelable(true);
        // Delete passes the index to DeleteConfirmListener; the Cancel button and a back-press
        // cancel go to separate listener classes.
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.delete), new DeleteConfirmListener(this, index));
        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.cancel), new DeleteDialogCancelListener(this));
        deleteDialog.setOnCancelListener(new DeleteDialogDismissListener(this));
        deleteDialog.show();
    }
    
    
    private void setButtonColor(Button button, int color)
    {
        if(button != null)
        {
            button.setBackgroundColor(color);
        }
    }
    
    
    // accessors used by the listener classes
    static void callHighlightDay(ArchiveTimelineFragment fragment, int pos)
    {
        fragment.highlightDay(pos);
    }
    
    
    static void callShowDeleteDialog(ArchiveTimelineFragment fragment, int titleId, String message, int index)
    {
        fragment.showDeleteDialog(titleId, message, index);
    }
    
    
    static int callCountHoursInDay(ArchiveTimelineFragment fragment, TimeStamp day)
    {
        return fragment.countHoursInDay(day);
    }
    
    
    private void adjustDayMargin(int nextDayNumber)
    {
        Button nextDay = null;
        int i;
        for(i = 0; i < daysLayout.getChildCount(); i++)
        {
            nextDay = (Button)daysLayout.getChildAt(i);
            
            if(nextDay.getId() == nextDayNumber)
            {
                break;
            }
        }
        // no button with such id
        if(i >= daysLayout.getChildCount())
        {
            // The loop leaves the last child in nextDay when no id matches, so it is cleared here
            // and no button gets the margin.
            nextDay = null;
        }
             
        if(nextDay != null)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)nextDay.getLayoutParams();
            // A 40dp right margin leaves a visible gap before the next day button.
            lp.setMargins(0, 0, DisplayUtils.dpToPx(getActivity(), 40.0F), 0);
            nextDay.setLayoutParams(lp);
        }
    }
    
    
    private void addMinuteButton(int minuteNum)
    {
        String origHourText = TimeZones.getHourInZone(getActivity(), timeZoneId, selectedTime);
     
        final Button b = new Button(getActivity());
        // The label uses a 12-hour clock with no am or pm: hour 14 with minute 5 reads 2:05, hour
        // 0 reads 12:05, and hour 12 stays 12.
        int hourValue = Integer.valueOf(origHourText);
        if(hourValue > 12)
        {
            hourValue -= 12;
        }
        if(hourValue == 0)
        {
            hourValue = 12;
        }
        b.setText(Integer.toString(hourValue) + ":" + String.format("%02d", minuteNum));
     
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dpToPx(getActivity(), 80.0F);
        params.width = DisplayUtils.dpToPx(getActivity(), 80.0F);
        params.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        if(minuteNum > 0)
        {
            params.addRule(RelativeLayout.RIGHT_OF,minuteNum);
        }
     
        b.setLayoutParams(params); 
     
        setButtonColor(b, -1442840576);
        b.setOnClickListener(new MinuteClickListener(this));
        b.setId(minuteNum + 1);
        minutesLayout.addView(b);
        
        setMinuteEnabled(minuteNum, false);
    }
    
    @SuppressLint("NewApi")
    private void setMinuteEnabled(int hourNum, boolean enable)
    {
        Button b = (Button)minutesLayout.findViewById(hourNum + 1);
   
        if(b != null)
        {
            b.setEnabled(enable);
        }
    }
    
    
    /**
     * Resets the color of buttons found by id from 1 upward, stopping at the first missing id. It
     * then gives the button with id pos + 1 the highlight value; a pos with no button leaves every
     * button reset. The day and minute versions below do the same on their rows.
     */
    final void highlightHour(int pos)
    {
        Button item = (Button)hoursLayout.findViewById(1);
       
        int i = 0;
        while(item != null)
        {
            setButtonColor(item, -1442840576);
            i++;
            item = (Button)hoursLayout.findViewById(i);
        }
   
        item = (Button)hoursLayout.findViewById(pos + 1);
        if(item != null)
        {
            setButtonColor(item, -1442800164);
        }
    }
    
    
    private void highlightDay(int pos)
    {   
        Button item = (Button)daysLayout.findViewById(1);
        int i = 0;
        while(item != null)
        {
            setButtonColor(item, -1442840576);
            
            i++;
            item = (Button)daysLayout.findViewById(i);
        }
   
        item = (Button)daysLayout.findViewById(pos + 1);
        if(item != null)
        {
            setButtonColor(item, -1442800164);
        }
    }

    
    final void highlightMinute(int pos)
    {
        Button item = (Button)minutesLayout.findViewById(1);
   
        int i = 0;
        while(item != null)
        {
            setButtonColor(item, -1442840576);
            i++;
            item = (Button)minutesLayout.findViewById(i);
        }
   
        item = (Button)minutesLayout.findViewById(pos + 1);
        if(item != null)
        {
            setButtonColor(item, -1442800164);
        }
    }
    
    
    @SuppressLint("NewApi")
    private void setHourEnabled(int hourNum, boolean enable)
    {
        Button b = (Button)hoursLayout.findViewById(hourNum + 1);
   
        if(b != null)
        {
            b.setEnabled(enable);
        }
    }
    
    
    private String formatHourLabel(int hourNum, long startTime)
    {
        String hourOfDay = TimeZones.getHourInZone(getActivity(), timeZoneId, startTime);

        String res = null;
        int h = Integer.valueOf(hourOfDay);
        // Converts the encoder-zone hour to am/pm: 0 gives 12am, 9 gives 9am, 12 gives 12pm, and
        // 15 gives 3pm.
        if(h < 12)
        {
            if(h == 0)
            {
                res = "12am";
            }
            else
            {
                res = String.valueOf(h) + "am";
            }

        }
        else
        {
            h -= 12;
            if(h == 0)
            {
                res = "12pm";
            }
            else
            {
                res = String.valueOf(h) + "pm";
            }
        }
        
        // is daylight saving time change?
        long fromTime = startTime - 60L * 60 * 1000;
        long toTime = startTime + 60L * 60 * 1000;
        // Checks the two hours around this button's start. Any change there adds the zone name on
        // a second line, so buttons beside a daylight saving switch show which zone name applies.
        int hourChange = TimeZones.getDstChange(getActivity(), timeZoneId, fromTime, toTime);
        if(hourChange != 0)
        {
            res += "\n" + TimeZones.getZoneName(getActivity(), timeZoneId, startTime);
        }

        return res;
    }
    
    
    /**
     * Three lines: the weekday, then day and month, then year, each taken in the encoder zone.
     */
    private String formatDayLabel(long date)
    {
        String weekDay = TimeZones.getWeekdayNameInZone(getActivity(), timeZoneId, date);
        String year = TimeZones.getYearInZone(getActivity(), timeZoneId, date);
        String d = TimeZones.getDayAndMonthInZone(getActivity(), timeZoneId, date);

        return weekDay + "\n" + d + "\n" + year;
    }
    
    
    private void addHourButton(int hourNum, long hourTime)
    {
        final Button b = new Button(getActivity());
        b.setText(formatHourLabel(hourNum, hourTime));
     
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dpToPx(getActivity(), 80.0F);
        params.width = DisplayUtils.dpToPx(getActivity(), 80.0F);
        params.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        if(hourNum > 0)
        {
            params.addRule(RelativeLayout.RIGHT_OF,hourNum);
        }
     
        b.setLayoutParams(params); 
     
        setButtonColor(b, -1442840576);
        b.setOnClickListener(new HourClickListener(this));
        b.setId(hourNum + 1);
        hoursLayout.addView(b);
        
        // Created disabled; showMarkers enables the hours that have markers.
        setHourEnabled(hourNum, false);
    }
    
    
    /**
     * Collects provided time stamps dated at the selected date
     */
    private List collectDayStamps(Map stamps)
    {
        List result = new LinkedList();

        for(Map.Entry<TimeStamp, List> entry : (Set<Map.Entry<TimeStamp, List>>) stamps.entrySet())
        {
            TimeStamp key = entry.getKey();
            for(TimeStamp stamp : (List<TimeStamp>) entry.getValue())
            {
                TimeStamp markerStamp = new TimeStamp();
                markerStamp.year = key.year;
                markerStamp.month = key.month;
                markerStamp.day = key.day;
                // An hour or start minute of -200 is read as 0.
                markerStamp.hour = stamp.hour == -200 ? 0 : stamp.hour;
                markerStamp.minute = stamp.startMinute == -200 ? 0 : stamp.startMinute;
                markerStamp.second = 0;
                markerStamp.millisecond = 0;

                String dayDate = TimeZones.getDayAndMonthInZone(getActivity(), timeZoneId, markerStamp.toMillis());
                String baseDayDate = TimeZones.getDayAndMonthInZone(getActivity(), timeZoneId, baseTime);
                // take an account only stamps dated at selected date
                if(dayDate.equals(baseDayDate))
                {
                    // Markers with the same date-time text are kept only once.
                    if(!containsStamp(result, markerStamp))
                    {
                        result.add(markerStamp);
                    }
                }


            }
        }

        return result;
    }


    /**
     * Collects provided time stamps dated at the selected hour
     */
    private List collectMinuteStamps(Map stamps)
    {
        List result = new LinkedList();

        for(Map.Entry<TimeStamp, List> entry : (Set<Map.Entry<TimeStamp, List>>) stamps.entrySet())
        {
            TimeStamp key = entry.getKey();
            // Values here are lists of minute numbers, each combined with the key's date and hour.
            for(Integer stamp : (List<Integer>) entry.getValue())
            {
                TimeStamp markerStamp = new TimeStamp();
                markerStamp.year = key.year;
                markerStamp.month = key.month;
                markerStamp.day = key.day;
                markerStamp.hour = key.hour;
                markerStamp.minute = stamp;
                markerStamp.second = 0;
                markerStamp.millisecond = 0;

                TimeStamp localDateTime = new TimeStamp();
                localDateTime.setMillis(TimeZones.getLocalTime(getActivity(), timeZoneId, markerStamp.toMillis()));

                // take an account only stamps dated at selected hour
                TimeStamp selectedTs =  new TimeStamp(selectedTime);
                // The match uses the unconverted stamp, but the stamp stored is the one converted
                // by TimeZones.getLocalTime, so showMinuteMarkers reads its minute from the
                // converted time.
                if(markerStamp.formatDateHour().equals(selectedTs.formatDateHour()))
                {
                    if(!containsStamp(result, localDateTime))
                    {
                        result.add(localDateTime);
                    }
                }

            }
        }

        return result;
    }


    // checks if a list of time stamps contains a time stamp presenting local date and time of provided timestamp
    private boolean containsStamp(List stampList, TimeStamp stamp)
    {
        for(TimeStamp listItem : (List<TimeStamp>)stampList)
        {
            TimeStamp listItemLocal = listItem;
            // Linear scan comparing formatDateTime text, so two different objects with equal text
            // count as the same stamp.
            if(listItemLocal.formatDateTime().equals(stamp.formatDateTime()))
            {
                return true;
            }
        }
        return false;
    }


}
