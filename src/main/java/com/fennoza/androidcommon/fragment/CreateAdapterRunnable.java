/*
 * Run on the UI thread by setItems: builds a FilmstripAdapter over the fragment's current items
 * and gives it to the gallery, replacing any earlier one.
 */
package com.fennoza.androidcommon.fragment;

class CreateAdapterRunnable implements Runnable
{
    final FilmstripFragment fragment;

    CreateAdapterRunnable(FilmstripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.adapter = new FilmstripAdapter(fragment, fragment.getActivity(), 0, 0,
                fragment.items);
        fragment.gallery.setAdapter(fragment.adapter);
    }

}
