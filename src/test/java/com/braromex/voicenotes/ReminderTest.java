/*
 * Drives the reminder path under Robolectric. A stored note and its recording get an alarm set
 * through AlarmScheduler, the shadow AlarmManager fires it, and NotificationService is started
 * from the resulting intent and posts the reminder notification. fireReminder is the shared setup,
 * and run builds and starts the service from any intent. posted reads what reached the shadow
 * NotificationManager, and actionIntent recovers the intent behind a notification button so that
 * Play and Cancel can be sent back into the service. Most tests follow the order fire, run, then
 * act on posted().get(0), and they rely on the app, note store and clock helpers of AppTest.
 */
package com.braromex.voicenotes;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.notes.AlarmScheduler;
import app.notes.Note;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {
    /**
     * The note key, which the reminder also carries as its notification id; other notes use KEY +
     * 1 or KEY + 2, and fireReminder sets the alarm 600000 ms (ten minutes) after KEY.
     */
    private static final long KEY = 1_700_000_000_000L;

    /**
     * Taken once per test instance; fireReminder fires alarms from it and the boot test reads back
     * what was scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** A stored note with its recording, and its alarm fired as AlarmManager would. */
    private Intent fireReminder(String title) throws Exception {
        File file = recording(title, 0);
        storeNotes(new Note(title, file.getPath(), KEY, KEY + 600000));
        new AlarmScheduler(app).scheduleAlarm(KEY, KEY + 600000);
        // peekNextScheduledAlarm gives the alarm that was just set, and fireAlarm sends its
        // PendingIntent as the system would at trigger time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(0);
        // getNextStartedService removes the start it returns, and gives null when nothing was
        // started, so each test sees a given start only once.
        return shadowOf(app).getNextStartedService();
    }

    private static ServiceController<NotificationService> run(Intent intent) {
        // Only onCreate and one onStartCommand (flags 0, start id 1) run; the controller's get()
        // exposes the service so that tests can start it again or inspect it.
        return Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent actionIntent(Notification notification, int index) {
        // The saved intent is the very object the PendingIntent was made from, so edits to it show
        // up in later reads; index 0 is Play and 1 is Cancel.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    @Test
    public void alarmPostsTheReminderWithPlayAndCancelAndVibrates() throws Exception {
        Intent start = fireReminder("memo.3gp");
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        assertEquals(KEY, start.getLongExtra("notification_id", 0));
        // Vibration happens when the alarm fires, before the service has run, and lasts 3000 ms
        // when the preference allows it.
        assertEquals(3000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        run(start);
        Notification notification = posted().get(0);
        assertEquals("VoiceNoteNotifier", notification.getChannelId());
        assertEquals("Your note reminder", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text drops the extension from the title: memo.3gp is shown as memo.
        assertEquals("We remind you of your note: memo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Play", notification.actions[0].title.toString());
        assertEquals("Cancel", notification.actions[1].title.toString());
    }

    @Test
    public void reminderIgnoresOtherActionsUnknownKeysAndMissingFiles() throws Exception {
        File file = recording("memo.3gp", 0);
        storeNotes(new Note("memo.3gp", file.getPath(), KEY, 0), new Note("gone.3gp", "/missing.3gp", KEY + 1, 0));
        AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
        // Each call covers one rejection: an action that is not the alarm action, a key with no
        // stored note (KEY + 2), and a stored note whose path has no file (KEY + 1). None may
        // start a service or vibrate.
        receiver.onReceive(app, new Intent("other").putExtra("note_key", KEY));
        receiver.onReceive(app, new Intent("com.braromex.voicenotes.alarm").putExtra("note_key", KEY + 2));
        receiver.onReceive(app, new Intent("com.braromex.voicenotes.alarm").putExtra("note_key", KEY + 1));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void noVibrationWhenItIsOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_vibration", false).commit();
        // Turning vibration off drops only the vibration; the service is still started.
        assertTrue(fireReminder("memo.3gp") != null);
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void playActionPlaysTheNoteAndReleasesThePlayerAtTheEnd() throws Exception {
        // Every source reports a 2000 ms duration and no preparation delay, so one playback is
        // over within the idle(2500) below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        run(fireReminder("memo.3gp"));
        // Android copies an intent into its PendingIntent; Robolectric keeps the object, which the
        // service goes on to turn into the Cancel intent. The Play intent is as Android keeps it.
        Intent play = new Intent(actionIntent(posted().get(0), 0)).setAction("com.braromex.voicenotes.play_note");
        NotificationService service = run(play).get();
        MediaPlayer first = service.mediaPlayer;
        // A second Play with start id 2 must release the first player (state END) and play through
        // a new one.
        service.onStartCommand(play, 0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(service.mediaPlayer.isPlaying());
        // 2500 ms passes the 2000 ms duration, so completion releases the second player too.
        idle(2500);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void cancelActionDropsTheReminderAndEveryNoteOfItsTitle() throws Exception {
        run(fireReminder("memo.3gp"));
        Note same = new Note("memo.3gp", "/copy", KEY + 1, 0), other = new Note("other.3gp", "/o", KEY + 2, 0);
        // The reminder's own note is read back by its key and stored beside a second memo.3gp note
        // with another key and path, plus one unrelated note.
        storeNotes(notes().get(String.valueOf(KEY)), same, other);
        ServiceController<NotificationService> cancel = run(actionIntent(posted().get(0), 1));
        assertTrue(posted().isEmpty());
        // Both memo.3gp notes go, although only KEY was the reminder; only other.3gp is left.
        assertEquals(1, notes().size());
        assertEquals("other.3gp", notes().get(String.valueOf(KEY + 2)).title);
        assertTrue(shadowOf(cancel.get()).isStoppedBySelf());
    }

    @Test
    public void cancelWithoutAnIdDoesNothing() throws Exception {
        run(fireReminder("memo.3gp"));
        // An id of 0 counts as no id: the notification and the note stay, and the service keeps
        // running.
        Intent cancel = actionIntent(posted().get(0), 1).putExtra("notification_id", 0);
        ServiceController<NotificationService> service = run(cancel);
        assertEquals(1, posted().size());
        assertEquals(1, notes().size());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootReschedulesEveryStoredNote() throws Exception {
        start(false);
        storeNotes(new Note("a.3gp", "/a", KEY, KEY + 1000), new Note("b.3gp", "/b", KEY + 1, KEY + 2000));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverIntentService.class.getName(), start.getComponent().getClassName());
        // onHandleIntent is called directly so that the rescheduling runs on the test thread;
        // create() alone runs only onCreate.
        Robolectric.buildService(ReceiverIntentService.class, start).create().get().onHandleIntent(start);

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            // Each alarm's PendingIntent carries its note key, which is matched to that note's
            // time: KEY gives KEY + 1000, and any other key must give KEY + 2000.
            long key = shadowOf(alarm.operation).getSavedIntent().getLongExtra("note_key", 0);
            assertEquals(key == KEY ? KEY + 1000 : KEY + 2000, alarm.triggerAtTime);
        }
    }
}
