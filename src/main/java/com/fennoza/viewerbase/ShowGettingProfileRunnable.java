/*
 * Switches the open progress dialog's text to the profile-loading message on the UI thread; with
 * no dialog showing it does nothing.
 */
package com.fennoza.viewerbase;

class ShowGettingProfileRunnable implements Runnable
{
    final StreamConfigFragment fragment;

    ShowGettingProfileRunnable(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
       if (fragment.progressDialog != null)
       {
           fragment.progressDialog.setMessage(fragment.getResources().getText(R.string.getting_profile));
       }
    }
}
