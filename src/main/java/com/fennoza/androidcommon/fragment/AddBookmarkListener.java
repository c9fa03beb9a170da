package com.fennoza.androidcommon.fragment;

/**
 * Receives the outcome of adding an archive bookmark, either cancelled or added.
 */
public interface AddBookmarkListener {

	/**
	 * Called when the user cancels.
	 */
	public void onAddBookmarkCancelled();

	/**
	 * Called when the user creates a bookmark.
	 * @param id Bookmark ID.
	 * @param name User assigned name.
	 * @param description User assigned description.
	 */
	public void onAddBookmark(long id, String name, String description);

}
