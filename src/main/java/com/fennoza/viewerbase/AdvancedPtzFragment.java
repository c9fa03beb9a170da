/*
 * Builds a horizontal row of camera-control buttons inside the fragment's options layout.
 * updateButtons picks the buttons from a driver's capability bits and command table. Each small
 * add helper supplies a label, a command and a stop command. addButton creates the button, places
 * it right of the previous one and wires its touch, click and long-click listeners, each given
 * this fragment. onViewCreated must run before updateButtons, because addButton adds views to the
 * layout found there.
 */
package com.fennoza.viewerbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennoza.androidcommon.DisplayUtils;

public class AdvancedPtzFragment extends Fragment	{
    /**
     * Command receiver handed in through setListener; it stays null until then.
     */
    OnCommandListener listener = null;
    private RelativeLayout optionsLayout = null;
    /**
     * Next view id to hand out; ids start at 1, and each button is laid out relative to the id
     * just below its own.
     */
    private int nextButtonId = 1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout fragmentView = (LinearLayout)
			inflater.inflate(ViewerLayoutIds.advanced_ptz_overlay, container, false);
		return fragmentView;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// The options layout exists only once the inflated view is in place, so it is looked up
		// here rather than in onCreateView.
		optionsLayout = 
		        	(RelativeLayout) getView().
		        		findViewById(ViewerViewIds.advanced_ptz_options);
    }

	public void setListener(OnCommandListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The zoom buttons always come first. Calling this again appends a second full set, since no
	 * views are removed and ids keep counting up. driver must not be null.
	 */
	public void updateButtons(String driver, int driverVersion) {
		addZoomInButton();
		addZoomOutButton();
    	if(driver.equalsIgnoreCase("vptz"))
    		addResetButton();
		// The value is read as capability bits: 0x10 backlight, 0x04 focus near/far, 0x20 auto
		// focus, 0x08 iris open/close, 0x40 auto iris. For example, 0x14 adds the backlight and
		// both focus buttons.
		int messageLength = 
			CommandTables.getMessageLength(driver, driverVersion);
		if((messageLength & 0x10) == 16)
			addToggleBacklightButton();
		if((messageLength & 0x04) == 4) {
			addFocusNearButton();
			addFocusFarButton();
		}
		if((messageLength & 0x20) == 32)
			addToggleAutoFocusButton();
		if((messageLength & 0x08) == 8) {
			addOpenIrisButton();
			addCloseIrisButton();
		}
		if((messageLength & 0x40) == 64)
			addToggleAutoIrisButton();
		CommandDefinition commandTable[] = 
			CommandTables.getCommandTable(driver, driverVersion);
		for(int i = 0; i < commandTable.length; ++i) {
			CommandDefinition ce = commandTable[i];
			// Entries of type 0 become custom-command buttons and every other type an aux-command
			// button; both pass the entry's argument on.
			if(ce.getType() == 0)
				addCustomCommandButton(ce.getName(), ce.getArgument());
			else
				addAuxCommandButton(ce.getName(), ce.getArgument());
		}
	}
	private void addZoomOutButton() {
		String label = "Zoom -";
		PtzCommand command = PtzCommand.ZoomOut;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, 0);
	}
	private void addZoomInButton() {
		String label = "Zoom +";
		PtzCommand command = PtzCommand.ZoomIn;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, 0);
	}
	private void addCustomCommandButton(String label, int argument) {
		PtzCommand command = PtzCommand.CustomCommand;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, argument);
	}
	private void addResetButton() {
		String label = "Reset";
		PtzCommand command = PtzCommand.ZoomIn;
		PtzCommand stopCommand = PtzCommand.Reset;
		addButton(label, command, stopCommand, 0);
	}
	private void addAuxCommandButton(String label, int argument) {
		PtzCommand command = PtzCommand.AuxCommand;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, argument);
	}
	private void addToggleBacklightButton() {
		String label = "Toggle Backlight";
		PtzCommand command = PtzCommand.ToggleBacklight;
		// The toggle buttons pass a null stop command, while the press-and-hold buttons pass Stop.
		PtzCommand stopCommand = null;
		addButton(label, command, stopCommand, 0);
	}
	private void addCloseIrisButton() {
		String label = "Close Iris";
		PtzCommand command = PtzCommand.CloseIris;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, 0);
	}
	private void addToggleAutoIrisButton() {
		String label = "Toggle Auto Iris";
		PtzCommand command = PtzCommand.ToggleAutoIris;
		PtzCommand stopCommand = null;
		addButton(label, command, stopCommand, 0);
	}
	private void addToggleAutoFocusButton() {
		String label = "Toggle Auto Focus";
		PtzCommand command = PtzCommand.ToggleAutoFocus;
		PtzCommand stopCommand = null;
		addButton(label, command, stopCommand, 0);
	}
	private void addFocusNearButton() {
		String label = "Focus Near";
		PtzCommand command = PtzCommand.FocusNear;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, 0);
	}
	private void addFocusFarButton() {
		String label = "Focus Far";
		PtzCommand   command = PtzCommand.FocusFar;
		PtzCommand   stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, 0);
	}
	private void addOpenIrisButton() {
		String label = "Open Iris";
		PtzCommand command = PtzCommand.OpenIris;
		PtzCommand stopCommand = PtzCommand.Stop;
		addButton(label, command, stopCommand, 0);
	}
	
	private void addButton(String label, PtzCommand command, 
			PtzCommand stopCommand, int argument) {
		Button button = new Button(getActivity());
		button.setText(label);
		RelativeLayout.LayoutParams params = 
        	new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT, 
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Every button is a fixed 110 dp square; these sizes overwrite the WRAP_CONTENT values
		// above.
		params.height = DisplayUtils.dpToPx(getActivity(), 110.0F);
		params.width = DisplayUtils.dpToPx(getActivity(), 110.0F);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // Every button but the first (id 1) sits right of the button with the previous id, which
        // forms a single row.
        if(nextButtonId > 1)
        	params.addRule(RelativeLayout.RIGHT_OF, 
        			nextButtonId-1);
        button.setLayoutParams(params);

        button.setOnTouchListener(
        	    new ButtonTouchListener(
        	    		this, 
        	    		stopCommand, 
        	    		argument));
        button.setOnClickListener(
        		new ServerRowListener(
        				this, 
        				command, 
        				argument, 
        				stopCommand));
        button.setOnLongClickListener(
        	    new ItemLongClickListener(
        	    		this, 
        	    		command, 
        	    		argument));
        // The id is set before the increment, so the next call's nextButtonId - 1 points at this
        // button.
        button.setId(nextButtonId++);
        optionsLayout.addView(button);
	}
}
