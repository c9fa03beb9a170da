/*
 * A bookmark dialog. newInstance packs the archive time and the encoder zone id into the
 * arguments. onActivityCreated reads them back, shows that time in that zone with its UTC offset,
 * makes the dialog ignore back presses and outside touches, and wires the apply and cancel
 * buttons. Those buttons' listener classes lead to submit or cancelBookmark, which report to the
 * AddBookmarkListener given through setListener; with no listener set, both do nothing.
 */
package com.fennoza.androidcommon.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennoza.androidcommon.LayoutIds;
import com.fennoza.androidcommon.StringIds;
import com.fennoza.androidcommon.TimeZones;
import com.fennoza.androidcommon.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dialog asking for a bookmark title. Time and encoder zone id come through the argument bundle
 * read in onActivityCreated().
 */
public class AddArchiveBookmarkFragment extends DialogFragment
{
    private AddBookmarkListener listener = null;
    /**
     * Epoch milliseconds. submit sends this value, so it is still 0 if submit runs before
     * onActivityCreated.
     */
    private long timestamp = 0;
    private String timeZoneId = null;

    
    /**
     * Reads the title field from the inflated view, so it needs onCreateView to have run.
     */
    final void submit()
    {
        TextView el = (TextView)getView().findViewById(ViewIds.archive_bookmark_title);
        // Empty title when the field is missing. The third onAddBookmark argument is always null here.
        String title = "";
        if(el != null)
        {
            title = el.getText().toString();
        }
        
        if(listener != null)
        {
            listener.onAddBookmark(timestamp, title, null);
        }
    }
    
    
    final void cancelBookmark()
    {
        if(listener != null)
        {
            listener.onAddBookmarkCancelled();
        }
    }
    
    
    public static AddArchiveBookmarkFragment newInstance(long timestamp, String timeZoneId)
    {
        AddArchiveBookmarkFragment res = new AddArchiveBookmarkFragment();
            
        Bundle args = new Bundle();
        // Keys must match the ones read back in onActivityCreated().
        args.putLong("add_archive_bookmark_timestamp", timestamp);
        args.putString("add_archive_bookmark_encoder_timezone_id", timeZoneId);
        res.setArguments(args);
        
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return (ScrollView)inflater.inflate(LayoutIds.addarchivebookmark, container, false);
    }
    
    
    public void setListener(AddBookmarkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        timestamp = getArguments().getLong("add_archive_bookmark_timestamp");
        timeZoneId = getArguments().getString("add_archive_bookmark_encoder_timezone_id");
        
        getDialog().setTitle(StringIds.archive_add_bookmark);
        getDialog().setCanceledOnTouchOutside(false);
        // With both of these off, only the two buttons wired below react to the user.
        getDialog().setCancelable(false);
        
        TextView caption = (TextView)getView().findViewById(ViewIds.archive_bookmark_caption);
        // The pattern gives 24-hour time, short weekday, day, short month and year. The zone set
        // next makes the text show encoder local time rather than the device's.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss EEE d MMM yyyy");
        TimeZone timeZone = TimeZones.getTimeZone(getActivity().getApplicationContext(), timeZoneId);
        format.setTimeZone(timeZone);
        String captionStr = "Set archive bookmark at " + format.format(new Date(timestamp));
        
        // Offset at this instant in milliseconds, so daylight saving at the bookmark time is
        // included. Example: 19800000 gives 330 minutes, 5 hours and 30 remaining, shown as
        // UTC+05:30; -18000000 gives UTC-05:00; zero shows as UTC+00:00.
        long zoneOffset = timeZone.getOffset(timestamp);
        int zoneOffsetMinutes = (int)Math.abs(zoneOffset / 60000);
        int zoneOffsetHours = zoneOffsetMinutes / 60;
        int zoneOffsetRemainingMinutes = zoneOffsetMinutes - zoneOffsetHours * 60;
        
        captionStr += " (UTC" + ((zoneOffset >= 0) ? "+" : "-") +
                String.format("%02d", zoneOffsetHours) + ":" + String.format("%02d", zoneOffsetRemainingMinutes) +
                ")";
                
        caption.setText(captionStr);
        
        
        Button submit = (Button)getView().findViewById(ViewIds.buttonApply);
        submit.setOnClickListener(new BookmarkApplyListener(this));
             
        Button cancel = (Button)getView().findViewById(ViewIds.buttonCancel);
        cancel.setOnClickListener(new BookmarkCancelListener(this));
    }
}
