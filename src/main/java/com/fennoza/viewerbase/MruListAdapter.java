/*
 * Fills the most-recently-used stream list from MruItem entries. getView reuses or inflates a row,
 * shows the stream name and a "Visited" line formatted by formatTimestamp, and starts a
 * BitmapLoadTask for an active item's cached thumbnail. It enables or dims the row depending on
 * availability. A thumbnail cache bust is handed out at most once per pending refresh, through the
 * refreshPending flag that is guarded by the controller's lock.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/** Adapter used for populating mru list. 
 */
class MruListAdapter extends ArrayAdapter {
	private Context context = null;
    final StreamListFragment controller;
    /** Constructor. 
     * 
     * @param controller The owning stream list.
     * @param context The context used to inflate rows.
     */
    public MruListAdapter(StreamListFragment controller, Context context) {
        super(context, ViewerLayoutIds.stream_list_row);
        this.controller = controller;
        this.context = context;
    }
    
    /** Render timestamp string for display. 
     * 
     * @param timestamp Time in milliseconds.
     * @return The display string.
     */
    private String formatTimestamp(long timestamp) {
    	
    	// Zero, negative and future timestamps all give "Unknown"; getView already skips the -1
    	// sentinel.
    	if (timestamp <= 0 || timestamp > System.currentTimeMillis())
    		return "Unknown";
    		
    	Calendar thenDate = Calendar.getInstance();
    	thenDate.setTimeInMillis(timestamp);
    	
    	Calendar todayDate = Calendar.getInstance();
    	int year = todayDate.get (Calendar.YEAR);
    	int month = todayDate.get (Calendar.MONTH);
    	int day = todayDate.get (Calendar.DATE);
    	// Both calendars are cleared to epoch zero and then given only year, month and day, so
    	// their remaining fields match and t1 - t2 is a whole number of days.
    	todayDate.setTimeInMillis(0);
    	
    	todayDate.set (year, month, day);
    	// whole number of days:
    	long t1 = todayDate.getTimeInMillis();
    	
    	Calendar thenRounded = Calendar.getInstance();
    	thenRounded.setTimeInMillis(0);
    	
    	year = thenDate.get(Calendar.YEAR);
    	month = thenDate.get(Calendar.MONTH);
    	day = thenDate.get(Calendar.DATE);
    	thenRounded.set(year, month, day);
    	// whole number of days:
    	long t2 = thenRounded.getTimeInMillis();
    	
    	// For example, a visit yesterday at 9:00 gives t1 - t2 = 86,400,000 ms, so daysDifference
    	// is 1 and the stamp reads "9:00 AM Yesterday" (time in the locale's short format); three
    	// days back gives a medium date instead.
    	int daysDifference = (int)((t1 - t2) / (1000*60*60*24));

    	String stamp = null;
    	if (daysDifference == 0)
        	stamp = DateFormat.getTimeInstance(DateFormat.SHORT).format(thenDate.getTime()) + " Today";
    	else if (daysDifference == 1)
        	stamp = DateFormat.getTimeInstance(DateFormat.SHORT).format(thenDate.getTime()) + " Yesterday";
    	else
        	stamp = DateFormat.getDateInstance(DateFormat.MEDIUM).format(thenDate.getTime());
	
    	return stamp;
		
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A recycled convertView is reused as-is, so every branch below must set each view's text
        // and visibility explicitly.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(ViewerLayoutIds.stream_mru_list_row, null);
        }

        // The adapter is expected to hold only MruItem objects; anything else fails this cast.
        MruItem item = (MruItem)getItem(position);

        TextView lineOne = (TextView)row.findViewById(ViewerViewIds.stream_name);
        lineOne.setText(item.getStreamName());

        TextView lineTwo = (TextView)row.findViewById(ViewerViewIds.last_used);
        // getLastUsed returns -1 for encoder-backed items, which therefore show an empty second
        // line.
        if (item.getLastUsed() != -1) {
            lineTwo.setText("Visited: " + formatTimestamp(item.getLastUsed()));
        } else {
    		lineTwo.setText("");
        }

        ImageView image = (ImageView)row.findViewById(ViewerViewIds.thumb_icon);
        if (item.isActive()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            String streamName = item.getStreamName();
            // For example, server "cam1" and stream "front" give
            // ".../Android/data/<package>/cache/cam1=front.jpg" under external storage.
            path += "/Android/data/" + this.getContext().getPackageName() + "/cache/" + item.getServerName() + "=" + streamName + ".jpg";
            boolean bust = false;
            // The check and the clear happen under the controller's lock, so only the first row
            // (position 0) takes a pending refresh, and only once.
            synchronized (controller.lock) {
                if (position == 0
                        && controller.refreshPending) {
                    bust = true;
                    controller.refreshPending = false;
                }
            }
            BitmapLoadTask task = new BitmapLoadTask(image, path, streamName, bust);
            task.execute();
        } else {
            image.setImageBitmap(null);
        }

        TextView recentLineOne = (TextView)row.findViewById(ViewerViewIds.max_bit_rate);
        TextView dimmedLineOne = (TextView)row.findViewById(ViewerViewIds.not_connected);
        TextView location = (TextView)row.findViewById(ViewerViewIds.stream_location);

        // An available item gets an enabled name and its bit rate; otherwise the "not connected"
        // label replaces the bit rate. The location view stays invisible in both branches.
        if (item.isAvailable()) {
            lineOne.setEnabled(true);

            dimmedLineOne.setVisibility(View.INVISIBLE);
            recentLineOne.setVisibility(View.VISIBLE);
            recentLineOne.setText(item.getBitRateText());
            location.setText(controller.getString(StringIds.loc_unknown));
            location.setVisibility(View.INVISIBLE);
        } else {
            lineOne.setEnabled(false);

            dimmedLineOne.setVisibility(View.VISIBLE);
            dimmedLineOne.setEnabled(false);

            recentLineOne.setVisibility(View.INVISIBLE);
            location.setVisibility(View.INVISIBLE);
        }
        // The row's own enabled state follows the same availability test as its text.
        row.setEnabled(item.isAvailable());

        return row;
    }
}
