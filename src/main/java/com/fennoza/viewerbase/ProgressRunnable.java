/*
 * Shows the owner's progress dialog on the UI thread, replacing any dialog already there; a
 * request for the message that is already showing is ignored. The dialog is indeterminate and
 * cancelable, with the owner as its cancel listener.
 */
package com.fennoza.viewerbase;

import android.app.ProgressDialog;

class ProgressRunnable implements Runnable
{
	final EnhancedFragment owner;
	final int messageId;

	ProgressRunnable(EnhancedFragment owner, int messageId){this.owner=owner; this.messageId=messageId;}
    @Override
    public void run()
    {
    	CharSequence msg = owner.getResources().getText(messageId);
      	if(owner.progressDialog != null)
      	{
            if(owner.progressDialog.isShowing() && owner.progressMessage != null && owner.progressMessage.equals(msg))
                return;
            owner.progressDialog.dismiss();
      	}

      	owner.progressMessage = msg;
      	owner.progressDialog = ProgressDialog.show(owner.getActivity(), "", msg,  true, true, owner);
    }
}
