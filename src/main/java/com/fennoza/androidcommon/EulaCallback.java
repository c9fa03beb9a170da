/*
 * EulaManager notifies this after the user accepts or declines the EULA dialog.
 */
package com.fennoza.androidcommon;

public interface EulaCallback {
	
	public void onEulaAccepted();

	public void onEulaDeclined();

}
