/*
 * Positive-button handler for the delete dialog: removes the server's slot, clears the preferred
 * mark if it matched, and refreshes the list.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final ServerListFragment fragment;
	final int rowId;
	final ServerEntry2 server;
	
	DeleteConfirmListener(ServerListFragment fragment, int rowId, ServerEntry2 server) {
		this.fragment = fragment;
		this.rowId = rowId;
		this.server = server;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// rowId is the store's slot index, not a list position.
		fragment.serverStore.removeServer(rowId);
		fragment.clearPreferredIfMatch(server.server, server.username);
		fragment.refreshList();
		dialog.dismiss();		
	}

}
