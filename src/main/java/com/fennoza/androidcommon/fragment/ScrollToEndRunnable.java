/*
 * Run on the UI thread by scrollToEnd: selects the last item without animation, so items must
 * already be set.
 */
package com.fennoza.androidcommon.fragment;

class ScrollToEndRunnable implements Runnable
{
    final FilmstripFragment fragment;

    ScrollToEndRunnable(FilmstripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.gallery.setSelection(fragment.items.size() - 1, false);
    }

}
