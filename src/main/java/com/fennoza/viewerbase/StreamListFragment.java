/*
 * Lists encoder streams for the current server and user: the recent entries given to rebuildList
 * first, then the pending connected and other encoders. setStreams may run off the UI thread; it
 * copies the lists into pending fields and posts a StreamNameUpdater, and rebuildList later merges
 * those pending lists with the recent entries into the adapter and clears them. Taps and the
 * context menu pass the chosen stream name to the StreamEventListener, and alarm callbacks post
 * SpinnerShowTask or SpinnerHideTask through the activity.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.StreamData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StreamListFragment extends ListFragment implements AlarmListener
{
    /**
     * Guards refreshPending; the synchronized methods lock the fragment itself, not this object.
     */
    Object lock = new Object();
    
    boolean refreshPending = false;
    
    private StreamEventListener selectionListener = null;
    
    MruListAdapter adapter = null;
    
    /**
     * Copies made by setStreams, read and then set to null by rebuildList.
     */
    List pendingConnectedStreams = null;
    List pendingOtherStreams = null;
    
    private ViewerHost host = null;
    
    /**
     * Recent entries matching the server and user of the last setStreams call.
     */
    List matchingStreams = null;
    
    /**
     * Set when the context menu is built and read when one of its items is chosen.
     */
    private String selectedStreamName = null;
    
    View mapSwitch = null;
    TextView titleView = null;
    ImageView alarmIcon = null;
    
    boolean updatePending = false;
    /**
     * Set once onCreateView has inflated the layout.
     */
    boolean viewInflated = false;
    
    /**
     * Posts to the UI thread, and does nothing while getActivity() is null.
     */
    private synchronized void reloadStreams()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new SpinnerShowTask(this));
        }
    }
    
    private synchronized void reloadTitle()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new SpinnerHideTask(this));
        }
    }
    
    /**
     * Formats the larger of the low and high bandwidth of the stream entry named like the encoder,
     * truncated to whole units: 2500000 gives 2 Mbits, exactly 1000000 gives 1000 kbits, 800 gives
     * 800 bits. Disconnected encoders, and encoders without such an entry with a positive high
     * value, give an empty string.
     */
    static String describeBitrate(EncoderData stream)
    {
        if (stream.connected)
        {
            for (Iterator i = stream.streams.iterator(); i.hasNext();)
            {
                StreamData Current = (StreamData) i.next();
                if (Current.name.equals(stream.name) && Current.bandwidthHigh > 0)
                {
                    int compare = Math.max(Current.bandwidthLow, Current.bandwidthHigh);
                    return compare > 1000000 ? compare / 1000000 + " Mbits" : (compare > 1000 ? compare / 1000 + " kbits" : compare + " bits");
                }
            }
        }
        return "";
    }
    
    /**
     * Keeps the entries from ServerMruList.getRecent(5) whose server and user both equal the given
     * ones, in the order returned.
     */
    private List filterStreams(Activity activity, String server, String user)
    {
        List rawStreams = new ServerMruList(activity).getRecent(5);
        List filteredStreams = new ArrayList();
        for (Iterator i = rawStreams.iterator(); i.hasNext();)
        {
            ServerEntry Current = (ServerEntry) i.next();
            if (Current.server.compareTo(server) == 0 && Current.user.compareTo(user) == 0)
            {
                filteredStreams.add(Current);
            }
        }
        return filteredStreams;
    }
    
    /**
     * Must follow setStreams, since it reads both pending lists and then sets them to null;
     * mruList is not checked for null. The adapter gets the surviving recent entries, then the
     * pending connected encoders, then the pending other encoders.
     */
    void rebuildList(List connected, List notConnected, List mruList)
    {
        if (connected == null || notConnected == null)
        {
            Log.e("StreamListFragment", "connected or not connected list was null while updating the stream list");
            return;
        }
        
        adapter.clear();
        
        List recent = new ArrayList();
        for (Iterator i = mruList.iterator(); i.hasNext();)
        {
            ServerEntry Current = (ServerEntry) i.next();
            MruItem adapterCurrent = new MruItem(this, Current);
            // Recent entries start active; the matching below marks them available or drops them.
            adapterCurrent.active = true;
            recent.add(adapterCurrent);
        }
        // Connected streams that are also recent update the recent entry instead of being listed twice
        for (Iterator i = connected.iterator(); i.hasNext();)
        {
            EncoderData Current = (EncoderData) i.next();
            if (Current.location != null && !Current.location.contentEquals(""))
            {
            }
            for (Iterator j = recent.iterator(); j.hasNext();)
            {
                MruItem adapterCurrent = (MruItem) j.next();
                if (Current.name.compareTo(adapterCurrent.getStreamName()) == 0)
                {
                    adapterCurrent.cacheKey = Current.location;
                    adapterCurrent.available = true;
                    adapterCurrent.bitRateText = describeBitrate(Current);
                    // The item's name field takes the encoder's version, which onCreateContextMenu
                    // later passes to isProtocolV3.
                    adapterCurrent.name = Current.version;
                    // Removes the encoder from the connected list passed in, and break stops at
                    // the first matching recent entry.
                    i.remove();
                    break;
                }
            }
        }
        // Recent entries that are known but not connected are dropped
        for (Iterator i = notConnected.iterator(); i.hasNext();)
        {
            EncoderData Current = (EncoderData) i.next();
            if (Current.location != null && !Current.location.contentEquals(""))
            {
            }
            for (Iterator j = recent.iterator(); j.hasNext();)
            {
                MruItem adapterCurrent = (MruItem) j.next();
                if (Current.name.compareTo(adapterCurrent.getStreamName()) == 0)
                {
                    // Every recent entry with this name is removed, not only the first.
                    j.remove();
                }
            }
        }
        for (Iterator i = recent.iterator(); i.hasNext();)
        {
            MruItem adapterCurrent = (MruItem) i.next(); 
            adapter.add(adapterCurrent);
        }
        
        for (Iterator i = pendingConnectedStreams.iterator(); i.hasNext();)
        {
            adapter.add(new MruItem(this, (EncoderData) i.next()));
        }
        for (Iterator i = pendingOtherStreams.iterator(); i.hasNext();)
        {
            adapter.add(new MruItem(this, (EncoderData) i.next()));
        }
        pendingConnectedStreams = null;
        pendingOtherStreams = null;
    }
    
    /**
     * True when the part before the first dot parses as 3 or more: 3.1 and 10 pass, 2.9 fails, and
     * null or a non-numeric major part gives false.
     */
    private boolean isProtocolV3(String version)
    {
        if (version != null)
        {
            String[] major = version.split("\\.");
            if (major.length >= 1)
            {
                try
                {
                    if (Integer.parseInt(major[0]) >= 3)
                    {
                        return true;
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.stream_list, container, false);
        
        viewInflated = true;
        
        return (LinearLayout) result;
    }
    
    /**
     * Ignored when isRemoving() is true, when a list is null or when getActivity() is null. The lists are copied, so
     * later changes by the caller do not reach rebuildList. The update is posted through the given
     * activity.
     */
    public synchronized void setStreams(Activity activity, String server, String user, String encoder, List connected, List notConnected)
    {
        if (isRemoving() || connected == null || notConnected == null || getActivity() == null)
        {
            return;
        }
        
        pendingConnectedStreams = new LinkedList(connected);
        Collections.copy(pendingConnectedStreams, connected);
        pendingOtherStreams = new LinkedList(notConnected);
        Collections.copy(pendingOtherStreams, notConnected);
        
        // The filtered recent list is stored in matchingStreams before the update is posted.
        matchingStreams = filterStreams(activity, server, user);
        activity.runOnUiThread(new StreamNameUpdater(this, encoder));
    }

    /**
     * A tap passes the row's displayed name to connectToEncoder, the same call as the first context
     * menu item.
     */
    @Override
    public synchronized void onListItemClick(ListView list, View view, int pos, long id)
    {
        super.onListItemClick(list, view, pos, id);
        // The name comes from the row's stream_name view, not from the adapter item.
        String name = ((TextView) view.findViewById(R.id.stream_name)).getText().toString();
        if (selectionListener != null)
        {
            selectionListener.connectToEncoder(name);
        }
    }

    public void setSelectionListener(StreamEventListener listener)
    {
        this.selectionListener = listener;
    }

    @Override
    public void onAlarmAdded(AlarmEvent event)
    {
        // Needs host, which onActivityCreated sets; skipped while the host activity is finishing.
        if (!host.isFinishing())
        {
            reloadStreams();
        }
    }
    
    /**
     * Only sets refreshPending under lock; it does not start a refresh itself.
     */
    public void requestRefresh()
    {
        synchronized (lock)
        {
            refreshPending = true;
        }
    }

    @Override
    public void onAlarmRemoved(AlarmEvent event)
    {
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Menus from other screens share this callback, so items outside the STREAM_FRAG group are
        // declined.
        if (item.getGroupId() != ScreenType.STREAM_FRAG.ordinal())
        {
            return false;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
        // Item ids 0, 1 and 2 match those added in onCreateContextMenu, and all act on the name
        // stored when that menu was built.
        switch (item.getItemId())
        {
            case 0:
                if (selectionListener != null)
                {
                    selectionListener.connectToEncoder(selectedStreamName);
                }
                return true;
            case 1:
                if (selectionListener != null)
                {
                    selectionListener.configureStream(selectedStreamName);
                }
                return true;
            case 2:
                if (selectionListener != null)
                {
                    selectionListener.configureDeepSleep(selectedStreamName);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    void refreshAlarmState()
    {
        // The title reload is posted only while an update is pending; the alarms are then shown at
        // full weight and the icon hidden.
        if (updatePending)
        {
            reloadTitle();
        }
        host.showAlarms(AlarmFragment.fullWeight);
        alarmIcon.setVisibility(View.INVISIBLE);
    }
            
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Long presses on the list rows reach onCreateContextMenu.
        registerForContextMenu(getListView());
        titleView = (TextView)getView().findViewById(R.id.stream_list_title);
        adapter = new MruListAdapter(this, getActivity());
        
        setListAdapter(adapter);
        // The activity must implement ViewerHost, or this cast fails.
        host = (ViewerHost) getActivity();
        
        alarmIcon = (ImageView)getView().findViewById(R.id.streamlist_alarm_icon);
        alarmIcon.setOnClickListener(new ControlsClickListener(this));
        
        mapSwitch = getView().findViewById(R.id.stream_map_switch);
        // The map switch starts hidden, and onResume hides it again on each resume.
        mapSwitch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Adapter items may be EncoderData or MruItem, and each supplies its name and version
        // differently.
        Object current = adapter.getItem(info.position);
        boolean oldEncoder = false;
        
        if (current instanceof EncoderData)
        {
            EncoderData def = (EncoderData) current;
            menu.setHeaderTitle(def.name);
            selectedStreamName = def.name;
            oldEncoder = !isProtocolV3(def.version);
        }
        else
        {
            MruItem adapterCurrent = (MruItem) current;
            menu.setHeaderTitle(adapterCurrent.getStreamName());
            selectedStreamName = adapterCurrent.getStreamName();
            // For an MruItem the version is read from its name field, which rebuildList fills with
            // the encoder version when a connected encoder matched.
            oldEncoder = !isProtocolV3(adapterCurrent.name);
        }
        // Connect is offered for every row.
        menu.add(ScreenType.STREAM_FRAG.ordinal(), 0, 0, R.string.connect);
        // Configuration needs protocol version 3 or later
        if (!oldEncoder)
        {
            menu.add(ScreenType.STREAM_FRAG.ordinal(), 1, 0, R.string.configure);
            menu.add(ScreenType.STREAM_FRAG.ordinal(), 2, 0, R.string.configure_deep_sleep);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        mapSwitch.setVisibility(View.INVISIBLE);
    }
}
