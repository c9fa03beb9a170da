package com.fennoza.androidcommon.fragment;

/**
 * Implemented by the filmstrip's host; getThumbnail is called every time the adapter binds a row.
 */
public interface FilmstripListener {
    /**
     * Called when the user selects a new item.
     *
     * @param time Timestamp of selected item.
     */
    void onItemSelected(Long time);

    /**
     * Retrieve the thumbnail for the indicated timestamp.
     *
     * @param time Timestamp of requested thumbnail.
     * @return byte[] containing image thumbnail for timestamp,
     * or null on failure.
     */
    byte[] getThumbnail(Long time);
}
