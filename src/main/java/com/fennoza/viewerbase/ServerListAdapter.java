/*
 * Renders ServerEntry2 items as list rows for ServerListFragment. When a stream name is set, a row
 * shows that name over "address (user)"; otherwise it shows the address over "(user)". Its star
 * icon shows whether the row matches the preferred server and user stored in preferences. Each
 * bind gives the icon a new PreferredClickListener, so recycled rows never keep a stale handler.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ServerListAdapter extends ArrayAdapter {

	final ServerListFragment fragment;
	
    public ServerListAdapter(ServerListFragment fragment, Context context) {
        super(context, ViewerLayoutIds.server_list_row);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
          
            // Reuses the recycled row when the list supplies one and inflates the row layout only
            // when convertView is null.
            View view = convertView;
            if (view == null) {
                    LayoutInflater vi = (LayoutInflater)fragment.getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                        view = vi.inflate(ViewerLayoutIds.server_list_row, null);
            }

            ServerEntry2 server = (ServerEntry2) getItem(position);
            TextView tt, bt;
            if (server != null) {
                    tt = (TextView) view.findViewById(ViewerViewIds.server_name);
                    bt = (TextView) view.findViewById(ViewerViewIds.server_address);
                    if (server.stream != null && !server.stream.equals(""))
                    {
                    	tt.setText(server.stream);
                    	bt.setText(server.server + " (" + server.username + ")");
                    }
                    else
                    {
                    	tt.setText(server.server);
                    	bt.setText("(" + server.username + ")");
                    }
                    
                    view.setEnabled(true);
                    
                    ImageView iv = (ImageView) view.findViewById(ViewerViewIds.preferred_server);
                    iv.setOnClickListener(new PreferredClickListener(this));
                    
                    String psrv = fragment.getPreferredServer();
                    String pusr = fragment.getPreferredUser();
                    // Calling equals on the entry's fields means a null stored preference never
                    // matches, so the icon stays unselected.
                    if (server.server.equals(psrv) && server.username.equals(pusr))
                    {
                    	iv.setImageResource(ViewerDrawableIds.preferred_server_selected);
                    }
                    else
                    {
                    	iv.setImageResource(ViewerDrawableIds.preferred_server_unselected);
                    }
            }
            
            return view;
    }
}
