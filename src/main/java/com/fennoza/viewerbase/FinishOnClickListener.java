/*
 * OK handler for the "no streams available" dialog, which finishes the activity that showed it.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final StreamsUnavailableRunnable owner;

    FinishOnClickListener(StreamsUnavailableRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        owner.owner.finish();
    }
}
