/*
 * Toggles the preferred server when a row's star icon is tapped. It walks the visible rows of the
 * enclosing ListView and resets every other row's icon to unselected. For the tapped row, it
 * either clears the stored preferred pair, if that row already holds it, or writes the row's
 * address and user into the TVIViewerServerList preferences.
 * ServerListFragment.getPreferredServer() and getPreferredUser() read the same keys.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

class PreferredClickListener implements View.OnClickListener {

	final ServerListAdapter adapter;
	
	PreferredClickListener(ServerListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
        // Assumes the icon sits directly in the row's RelativeLayout, and that layout is a direct
        // child of the ListView.
        RelativeLayout rl = (RelativeLayout) v.getParent();
        ListView lv = (ListView) rl.getParent();
        ImageView vv;
        View rll;
        for (int i = 0; i < lv.getChildCount(); i++) {
        	
        	rll = lv.getChildAt(i);
        	vv = (ImageView) rll.findViewById(ViewerViewIds.preferred_server); 
        	if (vv.equals(v)) {
        		String psrv = adapter.fragment.getPreferredServer();
        		String pusr = adapter.fragment.getPreferredUser();
        		
        		// child indexes count from the first visible row
        		ServerEntry2 row = (ServerEntry2) lv.getAdapter().getItem(lv.getFirstVisiblePosition() + i);
        		// The row counts as already preferred only when both stored values exist and equal
        		// its address and user; any other case selects it.
        		if (psrv != null && psrv.contentEquals(row.server)
        				       && pusr != null && pusr.contentEquals(row.username))
        		{
        			if (psrv.contentEquals(row.server) && pusr.contentEquals(row.username))
        			{
        				vv.setImageResource(ViewerDrawableIds.preferred_server_unselected);
        				adapter.fragment.clearPreferredIfMatch(row.server, row.username);
        			}
        		}
        		else
        		{
        			vv.setImageResource(ViewerDrawableIds.preferred_server_selected);
        			
        			Context context = adapter.fragment.getActivity().getApplicationContext();
        			SharedPreferences serverPrefs = context.getSharedPreferences("TVIViewerServerList", Context.MODE_PRIVATE);
        			SharedPreferences.Editor editor = serverPrefs.edit();
        			editor.putString("preferred-server", row.server);
        			editor.putString("preferred-user", row.username);
        			editor.commit();
        		}
        	} else {
        		vv.setImageResource(ViewerDrawableIds.preferred_server_unselected);
        	}

        }

	}

}
