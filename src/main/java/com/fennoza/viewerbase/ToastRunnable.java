/*
 * Shows a message through one lazily created Toast kept on the owner and reused for every message.
 * The toast is centred, then offset up and left by half the owner view's width and height.
 */
package com.fennoza.viewerbase;

import android.view.Gravity;
import android.widget.Toast;

class ToastRunnable implements Runnable
{
	final EnhancedFragment owner;
	final int messageId;
	final int duration;

	ToastRunnable(EnhancedFragment owner, int messageId, int duration){this.owner=owner; this.messageId=messageId;this.duration=duration;}
	@Override
	public void run() 
	{
		if(owner.toast == null)
	   		owner.toast = Toast.makeText(owner.getActivity(),"" , Toast.LENGTH_SHORT);
		
		owner.toast.setGravity(Gravity.CENTER, -(owner.getView().getWidth()/2), -(owner.getView().getHeight()/2));
		owner.toast.setText(messageId);
		owner.toast.setDuration(duration);
		owner.toast.show();
	}
}
