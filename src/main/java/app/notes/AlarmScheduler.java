package app.notes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braromex.voicenotes.AlarmBroadcastReceiver;

public class AlarmScheduler {
    public Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * The request code is the low 32 bits of noteKey. Keys 1 and 4294967297 share one
     * PendingIntent. With FLAG_UPDATE_CURRENT, scheduling a key again replaces the earlier alarm's
     * extras.
     */
    public void scheduleAlarm(long noteKey, long timeInMillis) {
        // Create an Intent for the alarm
        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        // PendingIntent matching compares the action. Changing this string makes new alarms
        // distinct from ones already set.
        alarmIntent.setAction("com.braromex.voicenotes.alarm");

        // Add the note's key as extra
        alarmIntent.putExtra("note_key", noteKey);

        // Create a PendingIntent that will trigger when broadcasted
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context,
                (int) noteKey,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Fetch the AlarmManager service
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // If the service is unavailable, nothing is scheduled and no error is raised.
        if (alarmManager != null) {
            // Check the API level and use appropriate method for setting alarm
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // timeInMillis is wall-clock time. This variant still fires while the device
                // idles.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, alarmPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, alarmPendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmPendingIntent);
            }
        }
    }
}
