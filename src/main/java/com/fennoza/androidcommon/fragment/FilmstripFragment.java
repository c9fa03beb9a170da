/*
 * Shows a strip of items in a Gallery inside a sliding drawer, labelled by their offset from a
 * base time. setItems stores the items and base time and posts adapter creation to the UI thread;
 * onPause drops the adapter and onResume rebuilds it from the same items. A click moves the
 * selected background to the clicked view, reads its time from the view tag and passes it to the
 * listener. The drawer handle can be shrunk to zero size and restored, and its image follows the
 * drawer's open state.
 */
package com.fennoza.androidcommon.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;

import com.fennoza.androidcommon.DrawableIds;
import com.fennoza.androidcommon.FilmstripValues;
import com.fennoza.androidcommon.LayoutIds;
import com.fennoza.androidcommon.ViewIds;

import java.util.List;

public class FilmstripFragment extends Fragment 
        implements AdapterView.OnItemClickListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener
{
    /**
     * Handle size saved by hideHandle and put back by restoreHandle.
     */
    private int savedWidth;
    private int savedHeight;
    /**
     * Guards both methods, so hiding twice cannot overwrite the saved size with the zero it set.
     */
    private boolean handleHidden;
    Gallery gallery;
    ProgressBar progressBar;
    SlidingDrawer drawer;
    private long baseTime;
    /**
     * -1 until setItems sets it to the base time; clicks then replace it with the clicked item's
     * tag.
     */
    long selectedTime = -1;
    FilmstripListener listener;
    List items;
    FilmstripAdapter adapter;
    int savedPosition = 0;
    int savedCount = 0;
    boolean expanded;
    /**
     * The view that last got the selected background; it is reset on the next click.
     */
    View selectedView;

    
    /**
     * Converts provided time point to string representing offset from base time.
     */
    private String formatOffset(long timeValue)
    {
        String sign = "";
        
        // The sign is minus for times before baseTime, plus for times after, and empty when equal.
        // The value is in seconds: with baseTime 10000, 12500 gives +2.50, 7000 gives -3, and
        // 10000 gives 0.
        if(this.baseTime - timeValue > 0)
        {
            sign = "-";
        }
        else
        {
            if(this.baseTime - timeValue < 0)
            {
                sign = "+";
            }
        }
        
        float value = (float)Math.abs(this.baseTime - timeValue) / (float)1000;
        
        // Whole seconds print without decimals; anything else gets two.
        if(value == (int)value)
        {
            return String.format(sign + "%d", (int)value);
        }
        else
        {
            return String.format(sign + "%.2f", value);
        }
    }


    // accessor used by the adapter class
    static String callFormatOffset(FilmstripFragment fragment, long timeValue)
    {
        return fragment.formatOffset(timeValue);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View res = inflater.inflate(LayoutIds.filmstrip, container, false);
        return res;
    }

    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
    }
    
    
    public void setListener(FilmstripListener listener)
    {
        this.listener = listener;
    }
    

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        
    }


    public void setItems(List items, long baseTime)
    {
        // selectedTime resets with each new item list. The adapter is created on the UI thread, so
        // this can be called from another thread while attached.
        this.baseTime = baseTime;
        this.selectedTime = baseTime;

        this.items = items;
        
        getActivity().runOnUiThread(
                new CreateAdapterRunnable(this)
        );
    }
    
    
    public void setExpanded(boolean expand)
    {
        expanded = expand;
    }
    
    
    public void scrollToEnd()
    {
        getActivity().runOnUiThread(
            new ScrollToEndRunnable(this)
        );
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        gallery = (Gallery)getView().findViewById(ViewIds.filmstrip_container);
        gallery.setOnItemClickListener(this);
        
        drawer = (SlidingDrawer)getView().findViewById(ViewIds.filmstrip_drawer);
        drawer.setOnDrawerCloseListener(this);
        drawer.setOnDrawerOpenListener(this);
        // The strip starts with the drawer open.
        drawer.open();
        
        progressBar = (ProgressBar)getView().findViewById(ViewIds.filmstrip_progress_bar);
    }
    
    
    public void restoreHandle()
    {
        ImageView handle = (ImageView)getView().findViewById(ViewIds.filmstrip_handle);

        if(handle != null)
        {
            // Acts only after hideHandle, so it never writes back sizes that were never saved.
            if(handleHidden)
            {
                ViewGroup.LayoutParams lp = handle.getLayoutParams();
                lp.height = savedHeight;
                lp.width = savedWidth;
                handleHidden = false;
                handle.requestLayout();
            }
        }                        
    }
    
    
    public void hideHandle()
    {
        // Hiding sets width and height to zero instead of changing visibility, keeping the old
        // sizes for restoreHandle.
        ImageView handle = (ImageView)getView().findViewById(ViewIds.filmstrip_handle);
        
        if(handle != null)
        {
            if(!handleHidden)
            {
                ViewGroup.LayoutParams lp = handle.getLayoutParams();
                
                savedHeight = lp.height;
                lp.height = 0;
                
                savedWidth = lp.width;
                lp.width = 0;
                
                // Opens the drawer as the handle goes, so the strip stays shown while the handle
                // is hidden.
                drawer.open();
                
                handleHidden = true;
                handle.requestLayout();
            }
        }
    }


    
    @Override
    public void onResume() 
    {
        // Rebuilds the adapter over current items; onPause() drops it again.
        if(gallery != null)
        {
            if(items != null)
            {
                adapter = new FilmstripAdapter(this, getActivity(),0,0, items);
                gallery.setAdapter(adapter);
            }
        }
        
        super.onResume();
    }
    
    
    @Override
    public void onPause() 
    {
        if(gallery != null)
        {
            if(adapter != null)
            {
                // Notifies observers that the data is no longer valid before the gallery lets go
                // of the adapter.
                adapter.notifyDataSetInvalidated();
                adapter = null;
                gallery.setAdapter(null);
            }
        }
        
        super.onPause();
    }

    
    @Override
    public void onDrawerClosed() 
    {
        ImageView handle = (ImageView)getView().findViewById(ViewIds.filmstrip_handle);
        
        if(handle != null)
        {
            // The handle image swaps to the open icon when the drawer closes and to the close icon
            // when it opens.
            handle.setImageResource(DrawableIds.filmstrip_open);
            handle.requestLayout();
        }
    }

    
    @Override
    public void onDrawerOpened() 
    {
        ImageView handle = (ImageView)getView().findViewById(ViewIds.filmstrip_handle);
        
        if(handle != null)
        {
            handle.setImageResource(DrawableIds.filmstrip_close);
            handle.requestLayout();
        }    
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
    {
        if(selectedView != null)
        {
            selectedView.setBackgroundResource(FilmstripValues.filmstrip_not_selected);
        }
        
        view.setBackgroundResource(FilmstripValues.filmstrip_selected);
        selectedView = view;
        
        // The tag is read as a Long time. A view without a tag still gets the selected background
        // but leaves selectedTime and the listener untouched.
        Long selId = (Long)view.getTag();
        if(selId != null)
        {
            selectedTime = selId;
        }
        
        if(listener != null)
        {
            if(selId != null)
            {
                listener.onItemSelected(selectedTime);
            }
        }
        
        // Requires an adapter, which exists only after setItems or onResume() with items.
        adapter.notifyDataSetChanged();
    }

    
    public void setProgress(int progress)
    {
        // Hands the value to SetProgressRunnable on the UI thread.
        getActivity().runOnUiThread(
            new SetProgressRunnable(this, progress)
        );
    }
    

}
