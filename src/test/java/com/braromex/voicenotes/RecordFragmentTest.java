/*
 * Drives the record screen. It covers the permission gate, the title dialog that names the file,
 * and the recorder's start and stop, including failures forced by replacement shadows. It checks
 * the saved note with its wake-up alarm, and the confirmation shown when back, the list button or
 * leaving would cut a recording short. It also covers the three-step intro on first launch.
 * startRecording grants the permission, launches, taps record and confirms a title, so tests begin
 * while already recording.
 */
package com.braromex.voicenotes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;

import com.braromex.voicenotes.free.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import app.notes.Note;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordFragmentTest extends AppTest {

    private RecordFragment startRecording(String title) {
        grantRecordAudio();
        start(false);
        RecordFragment fragment = (RecordFragment) screen();
        fragment.recordButton.performClick();
        // Tapping Done in the title dialog starts the recorder.
        enterTitle(title);
        return fragment;
    }

    private int drawableOf(android.widget.ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutPermissionTheRecordButtonOnlyAsks() {
        start(false);
        RecordFragment fragment = (RecordFragment) screen();
        fragment.recordButton.performClick();
        // Without the permission, the button only requests it under code 1001, with no dialog and
        // no recording.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(fragment.recording);
    }

    @Test
    public void recordingWritesTheTitledFileAndLocksTheScreen() {
        RecordFragment fragment = startRecording("memo");
        assertTrue(fragment.recording);
        // The output path is storageDir, a slash, the title and ".3gp".
        assertEquals(fragment.storageDir + "/memo.3gp", shadowOf(fragment.mediaRecorder).getOutputPath());
        assertEquals("memo", fragment.filenameView.getText().toString());
        // The screen is locked to portrait while recording and returns to SENSOR on stop.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.drawable.record_btn_recording, drawableOf(fragment.recordButton));
    }

    @Test
    public void titlesBecomeFileNames() {
        RecordFragment fragment = startRecording("");
        // An empty title gives "Note_", then date and time fields joined by dashes with an
        // underscore between them.
        assertTrue(fragment.fileName.matches("Note_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.3gp"));
        // The 36-character title keeps only its first 29 characters, while the 30-character one
        // stays whole.
        fragment.onTitleDismissed("abcdefghijklmnopqrstuvwxyz0123456789");
        assertEquals("abcdefghijklmnopqrstuvwxyz012.3gp", fragment.fileName);
        fragment.onTitleDismissed("exactly thirty characters long");
        assertEquals("exactly thirty characters long.3gp", fragment.fileName);
    }

    /** A recorder that can't open its output, as a device's throws then. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder {
        @Implementation
        protected void prepare() throws IOException {
            throw new IOException("cannot open output");
        }

        @Implementation
        protected void start() {
            throw new IllegalStateException("start before prepare");
        }
    }

    /** A recorder stopped before any audio came in, as a device's throws then. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = UnpreparedRecorder.class)
    public void aRecorderThatCannotPrepareRecordsNothing() {
        RecordFragment fragment = startRecording("memo");
        // A failed prepare leaves no recording, drops the recorder to null, releases the wake lock
        // and shows the error text.
        assertFalse(fragment.recording);
        assertNull(fragment.mediaRecorder);
        assertFalse(fragment.wakeLock.isHeld());
        assertEquals(app.getString(R.string.error_saving_note), fragment.filenameView.getText().toString());
    }

    @Test
    @Config(shadows = EmptyRecorder.class)
    public void stoppingRightAfterStartingDropsTheEmptyFile() throws Exception {
        RecordFragment fragment = startRecording("memo");
        // Puts a file at the output name, so the test can see that the failed stop deletes it.
        File file = recording("memo.3gp", 0);
        fragment.recordButton.performClick();
        assertFalse(fragment.recording);
        assertNull(fragment.mediaRecorder);
        assertFalse(file.exists());
        // A failed stop saves no note at all.
        assertNull(notes());
        assertEquals(app.getString(R.string.error_saving_note), fragment.filenameView.getText().toString());
    }

    @Test
    public void stoppingSavesTheNoteAndSetsItsAlarm() throws Exception {
        RecordFragment fragment = startRecording("memo");
        // An ad that loads while recording saves nothing.
        fragment.interstitialListener.onAdLoaded();
        assertNull(notes());
        // The file's lastModified, cut to seconds, becomes the saved note's key.
        File file = recording("memo.3gp", 5000);
        long before = System.currentTimeMillis();
        fragment.recordButton.performClick();

        assertFalse(fragment.recording);
        assertEquals(R.drawable.record_btn_stopped, drawableOf(fragment.recordButton));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        Note note = notes().get(String.valueOf(file.lastModified()));
        assertEquals("memo.3gp", note.title);
        assertEquals(file.getPath(), note.path);
        // The duration field holds the stop time plus 600000, the default note_play_after. A stop
        // at 1_000 ms gives 601_000.
        assertTrue(note.duration >= before + 600000 && note.duration <= System.currentTimeMillis() + 600000);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The wake-up alarm fires at that same time.
        assertEquals(note.duration, alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.braromex.voicenotes.alarm", intent.getAction());
        // The broadcast carries the note's storage key, so the receiver can find the note.
        assertEquals(file.lastModified(), intent.getLongExtra("note_key", 0));
    }

    @Test
    public void backWhileRecordingAsksAndOkStops() {
        RecordFragment fragment = startRecording("memo");
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.wantto_stop_recording), shadowOf(dialog).getMessage().toString());
        // Confirming stops and releases the recorder and restores orientation, and the activity
        // stays open.
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(fragment.recording);
        assertNull(fragment.mediaRecorder);
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(R.drawable.record_btn_stopped, drawableOf(fragment.recordButton));
    }

    @Test
    public void listButtonWhileRecordingAsksAndOkStopsBeforeLeaving() {
        RecordFragment fragment = startRecording("memo");
        fragment.recordListButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof AudioListFragment);
        assertFalse(fragment.recording);
        assertNull(fragment.mediaRecorder);
        assertFalse(fragment.wakeLock.isHeld());
        // The same dialog is still the latest, so stopping and navigating showed no second prompt.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingTheScreenAsksAndARecordingKeptOnEndsWithTheScreen() {
        RecordFragment fragment = startRecording("memo");
        // Leaving the screen asks first. Choosing negative keeps recording until destroy ends it
        // and releases everything.
        controller.pause().stop();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(fragment.recording);
        controller.destroy();
        assertFalse(fragment.recording);
        assertNull(fragment.mediaRecorder);
        assertFalse(fragment.wakeLock.isHeld());
    }

    @Test
    public void firstLaunchIntroShowsThreeStepsOnce() {
        start(true);
        RecordFragment fragment = (RecordFragment) screen();
        View[] targets = {fragment.recordButton, fragment.recordListButton, fragment.sidebarButton};
        for (View target : targets) {
            // Each step appears 200 ms after the previous one is dismissed, in the order record,
            // list, then sidebar button.
            idle(200);
            c.a.a.h.MaterialIntroView step = overlay();
            assertSame(target, step.target.view);
            step.performClick();
        }
        idle(200);
        assertNull(overlay());
        // After the last step, the first-launch flag is written false so the intro does not show
        // again.
        assertFalse(app.getSharedPreferences("notes_data", 0).getBoolean("first_launch", true));
    }

    private c.a.a.h.MaterialIntroView overlay() {
        // Returns the first child of the decor view of that overlay class, or null when none is
        // attached.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof c.a.a.h.MaterialIntroView) {
                return (c.a.a.h.MaterialIntroView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
