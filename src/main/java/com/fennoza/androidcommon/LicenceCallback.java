/*
 * Reports three kinds of licence failure, each with a message.
 */
package com.fennoza.androidcommon;

public interface LicenceCallback {

	void onLicenceNotAvailable(String message);

	void onLicenceDisabled(String message);

	void onLicenceGraceExpired(String message);

}
