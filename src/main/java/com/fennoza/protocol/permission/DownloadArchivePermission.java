package com.fennoza.protocol.permission;

/**
 * Who is authorised to download files from an archive
 */
public class DownloadArchivePermission extends Permission {

  /**
   * Separate from the archive view permissions; no class here extends the other.
   */
  public String getKey() {
    return( "DOWNLOAD_ARCHIVE");
  } // end getKey

  public Role getRole() {
    return( Role.USER);
  } // end getRole

  public String getDescription() {
    return( "Download recorded files from an archive");
  } // end getDescription
}
