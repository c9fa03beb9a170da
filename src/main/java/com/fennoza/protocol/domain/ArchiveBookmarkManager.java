/*
 * A Settings subclass that only passes the name archive_bookmarks to its parent.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.settings.Settings;

public class ArchiveBookmarkManager extends Settings {
   public ArchiveBookmarkManager() {
      super("archive_bookmarks");
   }
}
