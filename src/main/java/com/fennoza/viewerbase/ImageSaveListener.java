/*
 * Callbacks for saved image paths; JpgSaveTask passes null to jpgSaved when saving fails.
 */
package com.fennoza.viewerbase;

public interface ImageSaveListener  {
	void thumbnailSaved(String pathToThumbnail);
	void jpgSaved(String pathToJPG);
}
