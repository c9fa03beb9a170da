/*
 * Validates and saves the server edit form when its save button is clicked. It reads the address
 * and username from ServerEditActivity and shows an alert for the first problem it finds.
 * Otherwise it stores the entry through ServerStore. If the address or username changed, it then
 * deletes matching most-recently-used records. Finally it finishes the activity with the typed
 * password as the result.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ServerSaveClickListener implements View.OnClickListener {
	final ServerEditActivity ee;

	ServerSaveClickListener(ServerEditActivity ee) {
		this.ee=ee;
	}

	@Override
	public void onClick(View v) {
		String tmp_server = ee.serverAddrField.getText().toString();
		String tmp_user = ee.usernameField.getText().toString();
		
		// A single occurrence of any listed character rejects the text, because find() only needs
		// one match. For example, "host:8080" fails on ':' and "user@site" fails on '@'.
		Pattern pattern = Pattern.compile("[!\"\ufffd$%^&\\*()+={}\\[\\]:;@'~#<,>\\?/]");
		Matcher matchedServer = pattern.matcher(tmp_server);
		Matcher matchedUser = pattern.matcher(tmp_user);

		// The checks run in order: empty fields, then the server address, then the username, and
		// only the first failure is shown. The password is required only when remember is checked
		// and the field is visible.
		if (tmp_server.length() == 0 || tmp_user.length() ==0 
				|| (ee.rememberPasswordBox.isChecked() &&
						ee.passwordField.getVisibility() == View.VISIBLE &&
						ee.passwordField.getText().length() ==0 )) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ee);
			builder.setMessage(StringIds.complete_fields).setNeutralButton("OK", new CompleteFieldsDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else if(matchedServer.find()){
			AlertDialog.Builder builder = new AlertDialog.Builder(ee);
			builder.setMessage(StringIds.invalid_characters_server).setNeutralButton("OK", new ServerCharsDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}else if(matchedUser.find()){
			AlertDialog.Builder builder = new AlertDialog.Builder(ee);
			builder.setMessage(StringIds.invalid_characters_user).setNeutralButton("OK", new UserCharsDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			// When the password is not remembered, a toast shows the password_prompt_each_time
			// text followed by a space and the address.
			if (!ee.rememberPasswordBox.isChecked()) {
				Toast.makeText(ee, ee.getString(StringIds.password_prompt_each_time)+" "+tmp_server, Toast.LENGTH_LONG).show();
			}

			// displayName and key are saved as null, and rowId identifies which entry is being
			// edited.
			ServerStore ss = new ServerStore(ee);
			ss.saveServer(new ServerEntry2(tmp_server, ee.serverName, tmp_user, 
					ee.passwordField.getText().toString(), ee.rememberPasswordBox.isChecked(),
					ee.encryptionBox.isChecked(), null, null, ee.rowId));

			// The activity's serverAddr and username fields are compared with the typed values, so
			// the cleanup below runs only when one of them changed.
			if (!ee.serverAddr.equals(tmp_server) || !ee.username.equals(tmp_user)) {
				SharedPreferences mru = ee.getSharedPreferences("TVIViewerMRUList", 0);
				SharedPreferences.Editor m = mru.edit();
				// remove any old records with these settings as they aren't valid anymore
				for (int i=0; i<100; i++) {
					if (mru.contains("server"+i)) {
						String sn = mru.getString("server"+i, null);
						String un = mru.getString("user"+i, null);

						if (sn!=null && sn.equals(ee.serverAddr) && un.equals(ee.username)) {
							m.remove("server"+i);
							m.remove("stream"+i);
							m.remove("user"+i);
							m.remove("pass"+i);
							m.remove("last"+i);
						}
					}
				}
				// commit() writes synchronously, so the removals are stored before the activity
				// finishes.
				m.commit();
			}

			Intent data = new Intent();
			// The typed password is returned in the "password" extra whether or not remember is
			// checked.
			data.putExtra("password", ee.passwordField.getText().toString());
			ee.setResult(Activity.RESULT_OK, data);
			ee.finish();

		}

	}
}
