/*
 * Shows a dialog fragment that cannot be cancelled by the user, collects a new password twice,
 * checks it against length and character rules, and reports the outcome through a
 * PasswordUpdateListener. newInstance stores the reason code and rules in the arguments bundle.
 * onActivityCreated reads them back, turns the reason code into display text, builds the
 * requirements sentence and wires the apply and cancel buttons. Apply runs submitPassword, which
 * either shows the first failed rule or hands the password to the callback. Cancel runs
 * cancelUpdate. Neither outcome reaches anyone unless setCallback was given a non-null listener.
 */
package com.fennoza.viewerbase;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennoza.utils.crypto.PasswordCipher;

public class PasswordUpdateDialog extends DialogFragment {
	private PasswordUpdateListener callback = null;
	private String reasonText = null;
	private int minLength = 0;
	private boolean requiresNonAlpha = false;
        private boolean requiresNumber = false;
        private boolean requiresUppercase = false;

	/**
	 * Must run after the view exists, because getView is dereferenced directly. Checks run in a
	 * fixed order and only the first failure is shown. For example, two different entries report
	 * the mismatch even if both are also too short. The callback receives the password only when
	 * every enabled rule passes.
	 */
	final void submitPassword() {
		TextView msg = (TextView) getView()
				.findViewById(ViewerViewIds.validationfail);
		EditText n = (EditText) getView().findViewById(
				ViewerViewIds.new_password);
		String nText = n.getText().toString();
		EditText c = (EditText) getView().findViewById(
				ViewerViewIds.confirm_new_password);

		if (!nText.equals(c.getText().toString()))
			msg.setText(StringIds.update_password_passwords_dont_match);
		else if (!PasswordCipher.hasMinLength(nText, minLength))
			msg.setText(getString(StringIds.update_password_password_not_long_enough));
		else if (requiresNonAlpha
				&& !PasswordCipher.hasSpecialChar(nText))
			msg.setText(getString(StringIds.update_password_password_requries_nonalpha));
		else if (requiresNumber && !PasswordCipher.hasDigit(nText))
			msg.setText(getString(StringIds.update_password_password_requries_number));
		else if (requiresUppercase && !PasswordCipher.hasUpperCase(nText))
			msg.setText(getString(StringIds.update_password_password_requries_uppercase));		
		else
			if (callback != null)
				callback.onPasswordSubmitted(nText);
	}

	/**
	 * Only reports the cancellation and does not dismiss anything. onActivityCreated disables back
	 * and outside-touch cancelling, so the dialog stays up until other code dismisses it.
	 */
	final void cancelUpdate() {
		if (callback != null)
			callback.onPasswordCancelled();
	}

	/**
	 * The argument keys must match those read back in onActivityCreated.
	 */
	public static PasswordUpdateDialog newInstance(String reason,
			int minLength, boolean requiresNonAlpha, boolean requiresDigit, boolean requiresUpper) {
		// The rules travel in the arguments bundle, so a recreated fragment reads them again in
		// onActivityCreated.
		PasswordUpdateDialog temp = new PasswordUpdateDialog();

		Bundle args = new Bundle();
		args.putString("password_update_reason", reason);
		args.putInt("password_min_len", minLength);
		args.putBoolean("password_requires_nonalpha", requiresNonAlpha);
        args.putBoolean("password_requires_number", requiresDigit);
        args.putBoolean("password_requires_uppercase", requiresUpper);
		temp.setArguments(args);

		return temp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the layout's root to be a ScrollView.
		return (ScrollView) inflater.inflate(
				ViewerLayoutIds.update_password, container, false);
	}

	/**
	 * A null argument is ignored, so this method cannot clear a callback once one is set.
	 */
	public void setCallback(PasswordUpdateListener callback) {
		if (callback != null)
			this.callback = callback;
	}

	/**
	 * An unrecognised or null code leaves reasonText as it was, initially null, and the reason
	 * view then shows nothing. getString needs the fragment attached, which holds when this is
	 * called from onActivityCreated.
	 */
	public void setReason(String reason) {
		if (reason != null) {
			if (reason.equals("password_expired"))
				reasonText = getString(StringIds.update_password_reason_expired);
			else if (reason.equals("password_reset_required"))
				reasonText = getString(StringIds.update_password_reason_required);
			else if (reason.equals("password_too_short"))
				reasonText = getString(StringIds.update_password_error_too_short);
			else if (reason.equals("password_requires_non_alpha"))
				reasonText = getString(StringIds.update_password_error_requires_nonalpha);
			else if (reason.equals("password_requires_numeric"))
				reasonText = getString(StringIds.update_password_error_requires_number);
			else if (reason.equals("password_requires_upper_case"))
				reasonText = getString(StringIds.update_password_error_requires_upper_case);
			else if (reason.equals("password_reuse"))
				reasonText = getString(StringIds.update_password_error_reuse);
		}
	}

	public void setMinLength(int len) {
		minLength = len;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Parse the arguments
		setReason(getArguments().getString("password_update_reason"));
		// Bundle getters return 0 or false for absent keys, so a rule that was never supplied is
		// off and the minimum length is 0.
		setMinLength(getArguments().getInt("password_min_len"));
		setRequiresNonAlpha(getArguments().getBoolean(
				"password_requires_nonalpha"));
		setRequiresNumber( getArguments().getBoolean( "password_requires_number"));
		setRequiresUppercase( getArguments().getBoolean( "password_requires_uppercase"));
                // Setup the window
                getDialog().setTitle(StringIds.update_password);
		// Outside touches and the back key are both blocked, so the dialog can end only through
		// the apply or cancel callbacks.
		getDialog()
				.setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		
		// Populate the reason
		((TextView) getView()
				.findViewById(ViewerViewIds.password_update_reason))
				.setText(reasonText);
		
		TextView req = (TextView) getView().findViewById( ViewerViewIds.password_requirements);
		// The sentence is built clause by clause. With length 8 and all three rules it reads "at
		// least 8 characters, contain a non-alphanumeric character, contain a number and contain
		// an upper case character." With only the number rule it reads "at least 8 characters and
		// contain a number."
		String e = "Password must be at least " + minLength + " characters";
		
		if( requiresNonAlpha && (requiresNumber || requiresUppercase))
                    e += ", contain a non-alphanumeric character";
                else if( requiresNonAlpha)
                    e += " and contain a non-alphanumeric character.";

                if( requiresNumber && requiresUppercase)
                    e += ", contain a number";
                else if( requiresNumber)
                    e += " and contain a number.";
                
                if( requiresUppercase)
                    e += " and contain an upper case character.";
		
		req.setText( e);
		
                TextView v = (TextView) getView().findViewById(
                    ViewerViewIds.validationfail);
		// Starts the validation line empty, so a message appears only after a failed submit.
		v.setText("");
		v.setTextColor(-65536);
                
		((Button) getView().findViewById(ViewerViewIds.buttonApply))
                    .setOnClickListener(new PasswordUpdateApplyListener(this));

		((Button) getView().findViewById(ViewerViewIds.buttonCancel))
				.setOnClickListener(new PasswordUpdateCancelListener(this));
	}

	/**
	 * These setters change only the fields. Once onActivityCreated has run, the requirements text
	 * shown does not change.
	 */
	public void setRequiresNonAlpha(boolean val) {
		requiresNonAlpha = val;
	}

        public void setRequiresNumber( boolean val) {
            requiresNumber = val;
        }

        public void setRequiresUppercase( boolean val) {
                requiresUppercase = val;
        }
}
