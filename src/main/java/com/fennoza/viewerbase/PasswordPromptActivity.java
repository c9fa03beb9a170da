/*
 * Dialog-style prompt for the password of a server and username passed in the launching intent. On
 * submit it can store the password against the matching saved server entry and looks up that
 * entry's encryption flag. It then returns everything to the caller with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordPromptActivity extends Activity
{
	private EditText passwordField;
	private CheckBox rememberCheckBox;
	/**
	 * Copied back unchanged in the result so the caller can tell which request it was.
	 */
	private byte intentSource = 0;
	private String serverAddress = null;
	private String username = null;
	private boolean useEncryption = false;
	private String videoStream = null;
	private SharedPreferences serverPrefs = null;

	final void submitPassword()
	{
		// An empty password shows an alert and leaves the activity open with no result.
		if (passwordField.getText().toString().equals(""))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringIds.password_empty)
					.setNeutralButton("OK", new PasswordPromptCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			// Saving needs both the checkbox and featureEnabled, and onCreate hides the checkbox
			// when the feature is off.
			if (rememberCheckBox.isChecked() && ViewerApplication.featureEnabled)
			{
				SharedPreferences.Editor editor = serverPrefs.edit();
				// Saved servers are stored as numbered keys SERVER-server<i>, SERVER-user<i> and
				// SERVER-pass<i> for i from 0 to 99. The first match wins, and with no match
				// nothing is saved.
				for(int i=0;i<100;i++) // maximum of 100 entries
				{
					if ((serverPrefs.contains("SERVER-server" + i))
							&& (serverPrefs.contains("SERVER-user" + i)))
					{
						String testServer = serverPrefs.getString("SERVER-server" + i, null);
						String testUsername = serverPrefs.getString("SERVER-user" + i, null);
						// Assumes the intent carried server_addr and username, because a null
						// serverAddress throws here.
						if ((serverAddress.equals(testServer))
								&& (username.equals(testUsername)))
						{ // we've found it, so remember the password
							if (serverPrefs.contains("SERVER-pass" + i)) editor.remove("SERVER-pass" + i);
							editor.putString("SERVER-pass" + i, passwordField.getText().toString());
							editor.commit();
							break;
						}
					}
				}

			}
			else
			{ // don't remember the password, let the user know
				Toast.makeText(this, getString(StringIds.password_prompt_each_time)+" "+serverAddress,
						Toast.LENGTH_LONG).show();
			}

			// This scan runs whether or not the password was saved, and also needs an encrypt key.
			// With no match, useEncryption stays false.
			for(int i=0;i<100;i++) // maximum of 100 entries
			{
				if ((serverPrefs.contains("SERVER-server" + i))
						&& (serverPrefs.contains("SERVER-user" + i))
						&& (serverPrefs.contains("SERVER-encrypt" + i))
						&& serverPrefs.getString("SERVER-server" + i, "").equals(serverAddress)
						&& serverPrefs.getString("SERVER-user" + i, "").equals(username))
				{
					useEncryption = serverPrefs.getBoolean("SERVER-encrypt" + i, false);
					break;
				}
			}

			Intent data = new Intent();
			data.putExtra("intent_source", intentSource);
			data.putExtra("server_addr", serverAddress);
			data.putExtra("username", username);
			data.putExtra("use_encryption", useEncryption);
			// The stream extra is passed back only when the caller sent one.
			if (videoStream != null) data.putExtra("video_stream", videoStream);
			data.putExtra("password", passwordField.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before finishing so the caller receives the cancellation.
		setResult(RESULT_CANCELED, null);
		finish();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(ViewerLayoutIds.password_prompt);
		// Dims whatever is behind this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Intent intent = getIntent();
		// Each extra is read only when present, so a missing one stays null and appears as "null"
		// in the info text.
		if (intent.hasExtra("intent_source"))
			intentSource = intent.getByteExtra("intent_source", (byte)0);
		if (intent.hasExtra("server_addr"))
			serverAddress = intent.getStringExtra("server_addr");
		if (intent.hasExtra("username"))
			username = intent.getStringExtra("username");
		if (intent.hasExtra("video_stream"))
			videoStream = intent.getStringExtra("video_stream");

		((TextView)findViewById(ViewerViewIds.info)).setText("Server: " + serverAddress +
				"\nUsername: " + username);
        passwordField = (EditText)findViewById(ViewerViewIds.passwordText);
		rememberCheckBox = (CheckBox)findViewById(ViewerViewIds.rememberPassword);

		if (!ViewerApplication.featureEnabled)
		{
			rememberCheckBox.setVisibility(View.GONE);
		}

		// The same preference file is read by both scans in submitPassword.
		serverPrefs = getSharedPreferences("TVIViewerServerList", MODE_PRIVATE);

		Button button = (Button)findViewById(ViewerViewIds.button);
		button.setOnClickListener(new PasswordPromptClickListener(this));
	}
}
