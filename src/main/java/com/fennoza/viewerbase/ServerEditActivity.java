/*
 * An activity with a form for editing one server entry: address, username, password, a
 * remember-password box and an encryption box. onCreate fills the form from intent extras and
 * keeps the incoming address, username, name and row id in fields. onSaveInstanceState and
 * onRestoreInstanceState carry the edited values, including the password, across recreation. The
 * OK button hands this activity to ServerSaveClickListener, which reads the fields and the form.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class ServerEditActivity extends Activity {
    EditText serverAddrField = null;
    EditText usernameField = null;
    EditText passwordField = null;
    CheckBox rememberPasswordBox = null;
    CheckBox encryptionBox = null;
    /**
     * Stays -1 when no row_id extra or saved state supplies one.
     */
    int rowId = -1;
    String serverName = null;
    String serverAddr = null;
    String username = null;
    
    /** 
     * Called when the activity is first created. 
     */ 
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(ViewerLayoutIds.server_edit);
        setTitle(StringIds.app_name);
        serverAddrField = (EditText) findViewById(ViewerViewIds.server_addr);
        usernameField = (EditText) findViewById(ViewerViewIds.username);
        passwordField = (EditText) findViewById(ViewerViewIds.password);
        rememberPasswordBox =
        	(CheckBox) findViewById(ViewerViewIds.remember_password);
        encryptionBox =
                (CheckBox) findViewById(ViewerViewIds.encryption_check_box);

        // The encryption box is shown only when encryption is enabled app-wide, and the extras are
        // honoured only then.
        if (ViewerApplication.encryptionEnabled)
            encryptionBox.setVisibility(View.VISIBLE);
        else
            encryptionBox.setVisibility(View.GONE);

        // hide password settings when feature disabled
        if (!ViewerApplication.featureEnabled) {
          ((TextView) findViewById(ViewerViewIds.password_label)).setVisibility(View.GONE);
          passwordField.setVisibility(View.GONE);
          rememberPasswordBox.setVisibility(View.GONE);
        }

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
          if (intentExtras.containsKey("server_addr")) {
        	  serverAddrField.setText(intentExtras.getString("server_addr"));
		      // Keeps the address as it was passed in, separate from the field text the user may
		      // change.
		      serverAddr = new String(intentExtras.getString("server_addr"));
          }
          if (intentExtras.containsKey("username")) {
        	  usernameField.setText(intentExtras.getString("username"));
		      username = new String(intentExtras.getString("username"));
          }
          if (intentExtras.containsKey("password")) {
        	  passwordField.setText(intentExtras.getString("password"));
        	  // Don't check password box unless password used and exists.
        	  if (!intentExtras.getString("password").equals(""))
        		  rememberPasswordBox.setChecked(true);
          }

          // Retrieve encryption settings
          if (intentExtras.containsKey("use_encryption") &&
              ViewerApplication.encryptionEnabled) {
            encryptionBox.setChecked(intentExtras.getBoolean("use_encryption"));
          } else {
            encryptionBox.setChecked(false);
          }

          if (intentExtras.containsKey("row_id")) {
		    rowId = intentExtras.getInt("row_id");
          }
          // serverName comes only from extras and is not in saved state; onCreate reads it again
          // on recreation.
          if ( intentExtras.containsKey("server_name")) {
    		  serverName = intentExtras.getString("server_name");
          }
        } 
        
        // Addresses and usernames may be empty, just make sure they are not null.
        if (serverAddr == null) {
    		serverAddr = new String("");
        }
        if (username == null) {
    		username = new String("");
        }
    
        Button ok = (Button) findViewById(ViewerViewIds.ok);
        // The listener gets this activity, so it can read the fields and the stored original
        // values.
        ok.setOnClickListener(new ServerSaveClickListener(this)); 
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * This runs after onCreate, so restored values replace the ones onCreate filled in from the
     * extras.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("server_addr"))
            serverAddrField.setText(
                savedInstanceState.getString("server_addr"));
        if (savedInstanceState.containsKey("username"))
            usernameField.setText(
                savedInstanceState.getString("username"));
        if (savedInstanceState.containsKey("password"))
            passwordField.setText(
                savedInstanceState.getString("password"));
        if (savedInstanceState.containsKey("use_encryption"))
            encryptionBox.setChecked(
                savedInstanceState.getBoolean("use_encryption"));
        if (savedInstanceState.containsKey("row_id"))
            rowId = savedInstanceState.getInt("row_id");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves what is on screen now, so edits the user has not yet confirmed survive recreation; the
     * remember-password box is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("server_addr",
            serverAddrField.getText().toString());
        outState.putString("username",
            usernameField.getText().toString());
        outState.putString("password",
            passwordField.getText().toString());
        outState.putBoolean("use_encryption", encryptionBox.isChecked());
        outState.putInt("row_id", rowId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
