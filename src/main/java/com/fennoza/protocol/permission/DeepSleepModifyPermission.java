package com.fennoza.protocol.permission;

/**
 * Permission that controls who is authorised to read and set an
 * encoder's deep sleep settings
 */
public class DeepSleepModifyPermission extends Permission {

  /**
   * Key matches the registry name; the role is USER, like most permissions.
   */
  public String getKey() {
    return( "DEEP_SLEEP_MODIFY");
  } // end getKey

  public Role getRole() {
    return( Role.USER);
  } // end getRole

  public String getDescription() {
    return( "Get / Set an Encoder's Sleep Settings");
  } // end getDescription
}
