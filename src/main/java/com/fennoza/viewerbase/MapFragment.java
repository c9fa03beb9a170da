/*
 * Fragment whose view is the single map view held in ConfigHolder. Each view creation detaches
 * that map from any earlier parent and returns it, so the same map instance moves between fragment
 * layouts.
 */
package com.fennoza.viewerbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapController;

public class MapFragment extends Fragment{
	
private MapController mapController = null;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		
		// Detach the shared map view from its previous parent before reusing it
		ViewGroup parent = (ViewGroup) ConfigHolder.mapView.getParent();
		if(parent != null){
			parent.removeView(ConfigHolder.mapView);
		}
	   
	    mapController = ConfigHolder.mapView.getController();
	    
	    return ConfigHolder.mapView; 
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }
}
