package com.fennoza.viewerbase;

import android.app.AlertDialog;

/**
 * Builds and shows an alert for an account error code reported by the server. Four known codes
 * each get their own title and a message that names the user and the server. The OK button hands
 * control to AccountErrorClickListener, which ends the activity.
 */
class AccountErrorRunnable implements Runnable {
/**
 * Reached by the OK listener through this field, so the listener can finish the activity.
 */
final ViewerActivity activity;
    final String errorCode;
    final String userName;
    final String serverName;
    
    AccountErrorRunnable(ViewerActivity activity, String errorCode, String userName, String serverName) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.userName = userName;
        this.serverName = serverName;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The codes are matched exactly and case-sensitively. Any other code leaves the dialog
        // without a title or message, but it is still shown with OK. A null errorCode throws here.
        if (errorCode.equals("name_in_use")) {
            dialog.setTitle(StringIds.account_in_use_title);
            dialog.setMessage(userName + " is already in use on server "
                    + serverName
                    + ".\nPlease connect with a different user name or "
                    + "log out of other apps using this user name.");
        } else if (errorCode.equals("account_disabled")) {
            dialog.setTitle(StringIds.account_disabled_title);
            dialog.setMessage(userName + " has been disabled on server "
                    + serverName
                    + ".\nPlease contact the system administrator to "
                    + "enable the account.");
        } else if (errorCode.equals("account_inactive")) {
            dialog.setTitle(StringIds.account_inactive_title);
            dialog.setMessage(userName
                    + " has been detected to be inactive on server "
                    + serverName
                    + ".\nPlease contact the system administrator to "
                    + "reactivate the account.");
        } else if (errorCode.equals("account_locked")) {
            dialog.setTitle(StringIds.account_locked_title);
            dialog.setMessage(userName + " has been locked on server "
                    + serverName
                    + " due to too many failed login attempts.\nPlease "
                    + "contact the system administrator to unlock the account.");
        }
        // setButton(CharSequence, OnClickListener) is the older one-argument-pair form that sets
        // the positive button.
        dialog.setButton("OK", new AccountErrorClickListener(this));
        dialog.show();
    }
}
