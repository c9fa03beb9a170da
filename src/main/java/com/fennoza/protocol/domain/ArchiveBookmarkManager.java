package com.fennoza.protocol.domain;

import com.fennoza.protocol.settings.SettingsManager;

/**
 * Settings manager created with the name archive_bookmarks; it has no behaviour of its own.
 */
public class ArchiveBookmarkManager extends SettingsManager {
   public ArchiveBookmarkManager() {
      super("archive_bookmarks");
   }
}
