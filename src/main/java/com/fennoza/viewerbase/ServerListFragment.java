/*
 * Shows the saved servers and drives connecting to, adding, editing and deleting them.
 * onActivityCreated() builds the ServerStore, and refreshList() copies its sorted entries into a
 * ServerListAdapter; results from child screens and deletes go back through that same path. A
 * connect either starts ViewerActivity with a known password or first opens
 * PasswordPromptActivity, whose answer returns under request code 4. The preferred server is a
 * server-and-user pair kept in TVIViewerServerList, the same preferences file ServerStore uses for
 * its slots.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

public class ServerListFragment extends android.support.v4.app.ListFragment implements View.OnClickListener
{
	/**
	 * Created in onActivityCreated(); DeleteConfirmListener also uses it to remove slots.
	 */
	ServerStore serverStore = null;
	private ServerListAdapter adapter = null;
	/**
	 * Set from the password prompt's result and cleared again as soon as ViewerActivity has been
	 * started with it.
	 */
	private String password = null;
	/**
	 * Set once the add screen has been opened, so onResume() opens it automatically at most once per
	 * fragment instance.
	 */
	private boolean addLaunched = false;

	
	/**
	 * Rebuilds the adapter from the store's sorted list; clearing first keeps repeated calls from
	 * duplicating rows.
	 */
	final void refreshList()
	{
		List<ServerEntry2> serverArray = serverStore.getServers();
		adapter.clear();
		
		for (ServerEntry2 entry : serverArray)
		{
			adapter.add(entry);
		}
	}

	// connects to the only server in the list, or to the preferred server
	private void connectPreferred()
	{
		ServerEntry2 server;
		String prefServer = getPreferredServer();
		String prefUser = getPreferredUser();
		int size = adapter.getCount();
		// Auto-connects only when a preferred pair is stored or the list holds at most one server.
		// With exactly one server it connects to that server whatever the preference is, and with
		// none the loop does not run.
		if ((prefServer != null && prefUser != null) || size <= 1)
		{
			if (size == 1)
			{
				server = (ServerEntry2) adapter.getItem(0);
				connectTo(server,0);
			}
			else
			{
				for (int i = 0; i < size; i++)
				{
					server = (ServerEntry2) adapter.getItem(i);
					// The first row whose address and user both equal the stored pair is
					// connected.
					if (server != null && prefServer.contentEquals(server.server)
							&& prefUser.contentEquals(server.username))
					{
						connectTo(server,i);
						break;
					}
				}
			}
		}
	}

	private void openAddServer()
	{
		Intent i = new Intent(getActivity(), ServerEditActivity.class);
		// Request code 0 reaches the reload branch of onActivityResult(), so a newly saved server
		// appears when the add screen returns.
		startActivityForResult(i, 0);
		addLaunched = true;
	}

	private void confirmDelete(ServerEntry2 server)
	{
		// ServerStore.removeServer() expects the slot index, not the list position.
		final int rowId = server.index;

		new AlertDialog.Builder(getActivity())
		.setTitle(StringIds.app_name)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(StringIds.confirm_delete)
		.setPositiveButton("Yes", new DeleteConfirmListener(this, rowId, server))
		.setNegativeButton("No", new DismissListener(this)).show();
	}

	private void connectTo(ServerEntry2 server, int position)
	{
		// A non-empty stored password is used only when ViewerApplication.featureEnabled is set.
		// Otherwise a password kept from the prompt is used, and failing that the user is asked
		// for one.
		if (!server.password.equals("") && ViewerApplication.featureEnabled)
		{
			Intent intent = new Intent(getActivity(),ViewerActivity.class);
			intent.putExtra("server_addr", server.server);
			intent.putExtra("username", server.username);
			intent.putExtra("password", server.password);
			intent.putExtra("use_encryption", server.autoConnect);
			startActivityForResult(intent, 0);
		}
		else
		{
			if (password != null)
			{
				Intent intent = new Intent(getActivity(),ViewerActivity.class);
				intent.putExtra("server_addr", server.server);
				intent.putExtra("username", server.username);
				intent.putExtra("password", password);
				intent.putExtra("use_encryption", server.autoConnect);
				startActivityForResult(intent, 0);
			}
			else
			{
				Intent intent = new Intent(getActivity(),PasswordPromptActivity.class);
				intent.putExtra("intent_source", (byte) 0);
				intent.putExtra("server_addr", server.server);
				intent.putExtra("username", server.username);
				intent.putExtra("use_encryption", server.autoConnect);
				// Request code 4 routes the prompt's result to the password branch of onActivityResult(int, int,
				// Intent).
				startActivityForResult(intent, 4);
			}
		}
	}

	private void editServer(ServerEntry2 server)
	{
		Intent intent = new Intent(getActivity(), ServerEditActivity.class);
		intent.putExtra("server_addr", server.server);
		intent.putExtra("username", server.username);
		intent.putExtra("password", server.password);
		intent.putExtra("use_encryption", server.autoConnect);
		intent.putExtra("row_id", server.index);
		// Request code 1 lands in the reload branch of onActivityResult(), so edits show once the
		// edit screen returns.
		startActivityForResult(intent, 1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // Inflate the layout for this fragment
		if (container != null) {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(ViewerLayoutIds.server_list, container, false);
			return rl;
		
		} else {
			
			// Without a container to attach to, the fragment gets no view.
			return null;
		}
	}
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ServerListAdapter(this, getActivity());
		setListAdapter(adapter);
		serverStore = new ServerStore(getActivity());
		refreshList();

		// setRetainInstance(true) follows, so a retained fragment whose activity is re-created
		// skips the automatic connect; only the first pass runs it.
		if (!getRetainInstance())
		    connectPreferred();

		setRetainInstance(true);
	}

	 @Override
	 public void onViewCreated(View v, Bundle savedInstanceState) {
				// Enables the long-press menu built in onCreateContextMenu() and routes the add
				// button to onClick().
				registerForContextMenu(getListView());
				
				v.findViewById(ViewerViewIds.add_server_button).setOnClickListener(this);
	 }
	 

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// When any child returns TVIViewerActivity.requestCodeFirst as its result, it is passed up
		// to the hosting activity, which is then finished.
		if (resultCode == TVIViewerActivity.requestCodeFirst)
		{
			getActivity().setResult(TVIViewerActivity.requestCodeFirst);
			getActivity().finish();
		}
		else if (requestCode == 4)
		{
			// password prompt answered
			if (resultCode != Activity.RESULT_CANCELED)
			{
				Bundle extras = null;
				String server = null;
				String username = null;
				boolean encrypt = false;
				// If the extras carry no password, the address and user go to ViewerActivity as
				// null and encryption as false.
				if (data != null)
				{
					extras = data.getExtras();
					if (extras != null && extras.containsKey("password"))
					{
						server = extras.getString("server_addr");
						username = extras.getString("username");
						password = extras.getString("password");
						encrypt = extras.getBoolean("use_encryption");
					}
				}
				else
				{
					password = null;
				}
				
				Intent intent = new Intent(getActivity(), ViewerActivity.class);
				intent.putExtra("server_addr", server);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("use_encryption", encrypt);
				startActivityForResult(intent, 0);
				// The password is kept only for this launch, so the next connect without a stored
				// password prompts again.
				password = null;
			}
		}
		else
		{
			// Any other result reloads the store from preferences before rebuilding the list, so
			// changes written while the child screen was open appear.
			serverStore.load();
			refreshList();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		ServerEntry2 server = (ServerEntry2) adapter.getItem(position);
		connectTo(server,position);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ServerEntry2 server = (ServerEntry2) adapter.getItem(info.position);

		menu.setHeaderTitle(server.server);
		// Item ids 3, 1 and 2 must match the cases in onContextItemSelected().
		menu.add(0, 3, 0, StringIds.connect);
		menu.add(0, 1, 0, StringIds.server_edit);
		menu.add(0, 2, 0, StringIds.server_del);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean retval;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId())
		{
			case 1:
				editServer((ServerEntry2) adapter.getItem(info.position));
				// The list refreshes at once, but edits appear only after the edit screen returns
				// and onActivityResult() reloads the store.
				refreshList();
				retval = true;
				break;
			case 2:
				confirmDelete((ServerEntry2) adapter.getItem(info.position));
				retval = true;
				break;
			case 3:
				connectTo((ServerEntry2) adapter.getItem(info.position), info.position);
				retval = true;
				break;
			default:
				retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	//
	// Add the new server
	//

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ViewerViewIds.add_server_button)
		{
			openAddServer();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	// opens the add screen when there is no server yet
	@Override
	public void onResume()
	{
		super.onResume();

		// onActivityCreated() fills the adapter before onResume() runs, so an empty adapter here
		// means no stored server.
		if (adapter.isEmpty() && !addLaunched)
		{
			openAddServer();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Removes both preferred keys only when the given pair exactly equals the stored pair; null
	 * arguments or an unset preference leave them untouched.
	 */
	protected void clearPreferredIfMatch(String server, String username)
	{
		if (server != null && getPreferredServer() != null
				&& username != null && getPreferredUser() != null
				&& server.contentEquals(getPreferredServer())
				&& username.contentEquals(getPreferredUser()))
		{
			Context context = getActivity().getApplicationContext();
			SharedPreferences serverPrefs = context.getSharedPreferences("TVIViewerServerList", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = serverPrefs.edit();
			editor.remove("preferred-server");
			editor.remove("preferred-user");
			editor.commit();
		}
	}

	/**
	 * Returns null when no preferred server is stored. It reads preferences on every call, so the
	 * fragment must be attached to an activity.
	 */
	protected String getPreferredServer()
	{
		String result = null;
		Context context = getActivity().getApplicationContext();
		SharedPreferences serverPrefs = context.getSharedPreferences("TVIViewerServerList", Context.MODE_PRIVATE);
		if (serverPrefs.contains("preferred-server"))
		{
			result = serverPrefs.getString("preferred-server", null);
		}

		return result;
	}

	/**
	 * Same as getPreferredServer(), for the user half of the pair.
	 */
	protected String getPreferredUser()
	{
		String result = null;
		Context context = getActivity().getApplicationContext();
		SharedPreferences serverPrefs = context.getSharedPreferences("TVIViewerServerList", Context.MODE_PRIVATE);
		if (serverPrefs.contains("preferred-user"))
		{
			result = serverPrefs.getString("preferred-user", null);
		}

		return result;
	}
}
