package com.fennoza.androidcommon.fragment;

/**
 * Posted by setProgress on the UI thread. progressBar must have been found in onActivityCreated().
 */
class SetProgressRunnable implements Runnable
{
    final FilmstripFragment fragment;
    final int progress;

    SetProgressRunnable(FilmstripFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void run()
    {
        fragment.progressBar.setProgress(progress);
    }

}
