/*
 * Toggles a one-off shutdown alarm from a menu item. The presence of a broadcast PendingIntent to
 * AlarmReceiver with request code 1 serves as the timer state. updateShutdownTimer either cancels
 * that intent or opens a time picker that schedules it, then updates the menu icon and,
 * optionally, shows a toast.
 */
package idu.com.tv.tvturk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.receiver.AlarmReceiver;

import java.util.Calendar;

public class ShutdownTimer {

    public static void refreshShutdownTimerImage(final Context context, final MenuItem mi) {
        if (mi != null) {
            boolean isShutdownTimerSet = getShutdownTimerIntent(context) != null;
            refreshShutdownTimerImage(mi, isShutdownTimerSet);
        }
    }

    private static void refreshShutdownTimerImage(final MenuItem mi, boolean isShutdownTimerSet) {
        mi.setIcon(isShutdownTimerSet ? R.drawable.ic_timer_red : R.drawable.ic_timer_off_grey);
    }

    /**
     * FLAG_NO_CREATE makes this a pure lookup. It returns null unless a matching PendingIntent
     * already exists and never creates one.
     */
    public static PendingIntent getShutdownTimerIntent(final Context context) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE);

    }

    /**
     * Each call flips the state. With no pending alarm it opens the picker; an existing alarm is
     * cancelled at once without a prompt.
     */
    public static void updateShutdownTimer(final Context context, final MenuItem mi, boolean showToast) {

        PendingIntent pi = getShutdownTimerIntent(context);
        if (null == pi) {
            setShutdownTimer(context, mi, showToast);
        } else {
            cancelAlarm(context, pi);
            refreshShutdownTimerImage(mi, false);
            if (showToast) {
                Toast.makeText(context, R.string.action_shutdown_timer_deactivated, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Nothing is scheduled until the user confirms a time. Dismissing the dialog leaves the timer
     * off and the icon unchanged.
     */
    private static void setShutdownTimer(final Context context, final MenuItem mi, final boolean showToast) {

        TimePickerDialog.OnTimeSetListener timePickerListener =
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        // For example, picking 07:30 at 22:00 gives 07:30 tomorrow, while picking
                        // 23:00 at 22:00 gives 23:00 today.
                        Calendar ringTime = Calendar.getInstance();
                        ringTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        ringTime.set(Calendar.MINUTE, selectedMinute);
                        // A time already passed today means the same time tomorrow
                        if (ringTime.before(Calendar.getInstance())) {
                            ringTime.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        Intent intent = new Intent(context, AlarmReceiver.class);
                        // Uses the same Intent target and request code as the lookup, so later
                        // calls to getShutdownTimerIntent find this PendingIntent.
                        PendingIntent pi = PendingIntent.getBroadcast(context,
                                1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        setExactAlarm(context, pi, ringTime.getTimeInMillis());
                        refreshShutdownTimerImage(mi, true);
                        if (showToast) {
                            Toast.makeText(context, R.string.action_shutdown_timer_activated, Toast.LENGTH_LONG).show();
                        }
                    }
                };

        Calendar currentTime = Calendar.getInstance();
        int hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);

        // The dialog opens at the current time in 24-hour mode.
        TimePickerDialog timePicker = new TimePickerDialog(context, timePickerListener, hourOfDay, minute, true);
        timePicker.show();
    }

    private static void setExactAlarm(Context context, PendingIntent sender, long timeInMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be deferred and batched by the system, so setExact keeps the
        // wake-up at the chosen minute. RTC_WAKEUP wakes the device for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        }
    }

    private static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well removes it, so getShutdownTimerIntent returns null
        // afterwards and the timer reads as off.
        pendingIntent.cancel();
    }
}
