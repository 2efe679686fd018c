/*
 * Handles a broadcast by posting a stop-playing event on the default EventBus, then cancelling the
 * matching pending broadcast if one still exists.
 */
package idu.com.tv.tvturk.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class AlarmReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "onReceive Start");

        EventBus.getDefault().post(new AlarmReceiverStopPlayingEvent());

        intent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one, and only a
        // PendingIntent with request code 1 and an equal intent is matched.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            Log.d("AlarmReceiver", "PendingIntent canceled");
            pi.cancel();
        }
    }

    /**
     * Marker event with no fields; subscribers react to its type alone.
     */
    public static class AlarmReceiverStopPlayingEvent {}
}
