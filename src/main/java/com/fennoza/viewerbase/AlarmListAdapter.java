/*
 * Renders each alarm event as a list row with an icon, a title and a subtitle, and animates the
 * row's background while the alarm is unacknowledged. getView inflates a new row or recycles one,
 * reaching its views through an AlarmViewHolder kept as the row's tag. It then fills them from the
 * event at that position and starts or stops the animated background. The context passed in must
 * be an Activity.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

// custom adapter class to change colour of list items based on alarm state
class AlarmListAdapter extends ArrayAdapter
{
	/**
	 * The same list given to the superclass, read directly by getView to fetch events by position.
	 */
	List m_data = null;
    Context m_context;
    int m_layout_resource;

    public AlarmListAdapter(Context pContext, int pLayoutResourceId, List pData)
    {
        super( pContext, pLayoutResourceId, pData );
        m_layout_resource = pLayoutResourceId;
        m_context = pContext;
        m_data = pData;
    }
    
    private void startAnimation( View pRow )
    {
        // The row background must be null or an AnimationDrawable, or this cast throws;
        // stopAnimation sets it to null, so a recycled row gets the animated resource loaded again
        // here.
        AnimationDrawable ad = (AnimationDrawable)pRow.getBackground();
        if( ad == null )
        {
            pRow.setBackgroundResource( ViewerDrawableIds.animated_alarm_background );
            ad = (AnimationDrawable)pRow.getBackground();
        }
        // start() has no effect on a running AnimationDrawable, so the stop before the second
        // start makes the animation restart from its first frame even on a row that was already
        // flashing.
        ad.start();
        ad.stop();
        ad.start();
    }
    
    private void stopAnimation( View pRow )
    {
        AnimationDrawable ad = (AnimationDrawable)pRow.getBackground();
        if( ad != null )
        {
            ad.stop();
        }
        pRow.setBackgroundDrawable( null );
    }

    @Override
    public View getView( int pPosition, View pConvertView, ViewGroup pParent )
    {
        View row = pConvertView;
        AlarmViewHolder holder = null;
        
        if(row == null)
        {
            LayoutInflater inflater = ( (Activity)m_context ).getLayoutInflater();
            row = inflater.inflate( m_layout_resource, pParent, false );
            
            holder = new AlarmViewHolder();
            holder.m_icon = (ImageView)row.findViewById( ViewerViewIds.imgicon );
            holder.m_title = (TextView)row.findViewById( ViewerViewIds.txtdescription );
            holder.m_subtitle = (TextView)row.findViewById( ViewerViewIds.txtdescription2 );
            row.setTag( holder );
        }
        else
        {
            holder = (AlarmViewHolder)row.getTag();
        }
        
        // Items are cast to AlarmEvent, so the list must hold only that type.
        AlarmEvent event = (AlarmEvent)m_data.get( pPosition );

        // Set the text
        String[] lines = event.toString().split( "\n" );
        // Example: a toString of "a\nb\nc" gives title "a\nb" and subtitle "c"; any lines after
        // the third are dropped.
        if( lines.length > 2 )
        {
            // Put time and date with source
            holder.m_title.setText( lines[ 0 ] + "\n" + lines[ 1 ] );
            holder.m_subtitle.setText( lines[ 2 ] );
        }
        else
        {
            // No date or time, just put single toString on title
            holder.m_title.setText( event.toString() );
            // Clearing is needed because a recycled row would otherwise keep the previous event's
            // subtitle.
            holder.m_subtitle.setText( "" );
        }
        
        // Set the icon
        if( event.getSensorType() == AlarmType.ALARM_GENERIC )
        {
            holder.m_icon.setImageResource( ViewerDrawableIds.cam_square );
        }
        else if( event.getSensorType() == AlarmType.ALARM_ZIMITI_SENSOR )
        {
            holder.m_icon.setImageResource( ViewerDrawableIds.ugs_halo_2 );
        }
        else
        {
            // Other sensor types clear the icon so a recycled row does not show the previous
            // event's image.
            holder.m_icon.setImageDrawable( null );
        }
        
        holder.m_position = pPosition;
        
        // Start or stop animation
        if( !event.isAcknowledged() )
        {
            startAnimation( row );
        }
        else
        {
            stopAnimation( row );
        }

        return row;
    }
}
