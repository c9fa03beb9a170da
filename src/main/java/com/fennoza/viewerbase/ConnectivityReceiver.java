/*
 * Broadcast receiver that only logs: it writes each action it receives, and for connectivity
 * changes it logs a disconnect and every extra in the intent.
 */
package com.fennoza.viewerbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver
{
   final ViewerActivity activity;

   ConnectivityReceiver(ViewerActivity activity)
   {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      Log.w("DEC", "BroadcastReceiver ACTION + " + action);
      if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
      {
         // Assumes the intent carries a NetworkInfo under "networkInfo"; if that extra is missing,
         // the cast result is null and isConnected throws.
         if (!((NetworkInfo)intent.getParcelableExtra("networkInfo")).isConnected())
            Log.w("DEC", "Network State Changed DISCONNECTED");
         // Logged whether the network is connected or not, to show the full contents of the
         // broadcast.
         for (String key : intent.getExtras().keySet())
         {
            Log.w("DEC", "\t" + key + " = " + String.valueOf(intent.getExtras().get(key)));
         }
      }
   }
}
