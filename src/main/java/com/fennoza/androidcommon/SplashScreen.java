package com.fennoza.androidcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a non-cancelable splash dialog. Before expiry it dismisses itself after a delay; past
 * expiryTime it shows an alert whose only button finishes the activity.
 */
public class SplashScreen {

    private Dialog        dialog = null;
    /**
     * Package-private so that ExitClickListener can finish the activity.
     */
    Activity              activity = null;
    private DismissListener listener = null;
    private String        message = null;
    private long          expiryTime = 0;

    /**
     * Create a splash screen
     * @param activity Parent (owner) activity
     */
    public SplashScreen(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dismiss the splash screen
     */
    public void dismiss() {
        // Clearing dialog makes repeated calls harmless, but the listener is still notified on
        // every call.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Show splash screen for nMillis milliseconds.
     *
     * @param nMillis Time to show the screen before continuing (in mS)
     */     
    public void show(int nMillis) {
   
        dialog = new Dialog(activity, StyleIds.SplashScreen);
        dialog.setContentView(LayoutIds.splashscreen);
        
        // Display normalises the dpi in the variable output parameter
        final Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics out = new DisplayMetrics();
        display.getMetrics(out);
       
        TextView tv = new TextView(activity);
        // SP sizes are multiplied by density again, so at font scale 1 this gives about 30 px;
        // density 2.0 gives 15 sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30/out.density);
        tv.setTextColor(Color.WHITE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            out.heightPixels,out.widthPixels/2);
        dialog.addContentView(tv, params);
        if (message != null) {
            if (tv != null) {
                tv.setText(message);
            }
        } else if (tv != null) {
            tv.setText("");
        }

        // The back key cannot skip the splash; only the timer or the expiry alert ends it.
        dialog.setCancelable(false);
        dialog.show();
   
        // An expiryTime of 0 turns the check off. On the expired path no DismissTask is posted, so
        // dismiss and the listener never run.
        if (expiryTime > 0 && System.currentTimeMillis() >= expiryTime) {
            // Uses the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String sDate = sdf.format(new Date(expiryTime));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringIds.splash_expired_title);
            builder.setMessage(activity.getString(StringIds.splash_expired_message)
                               +" " + sDate
                               + activity.getString(StringIds.splash_expired_message_2));
            builder.setCancelable(false);
            builder.setPositiveButton(StringIds.splash_ok, new ExitClickListener(this));
            AlertDialog alert = builder.create();
            alert.show(); 
        }
        else {
            // Dismiss the splash screen after a while
            final Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so show must run on a thread
            // that has one, such as the UI thread.
            handler.postDelayed(new DismissTask(this), nMillis);
        }
    }

    /**
     * Call a receiver when the splash screen has been dismissed
     * @param listener Listener to be called
     */
    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }
}
