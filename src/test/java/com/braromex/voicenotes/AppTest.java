/*
 * Base for the app's UI tests. It launches MainActivity through the package's launcher intent,
 * with the first-launch flag preset. It runs the paused main looper by hand, and fills in and taps
 * dialogs. It also writes recording files where the app reads them and reads or seeds the stored
 * notes. Subclasses must call start before screen or anything that uses controller or activity.
 */
package com.braromex.voicenotes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.braromex.voicenotes.free.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.notes.Note;
import app.notes.NoteStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does and gives the input that a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by start and stay null until it runs.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start(boolean firstLaunch) {
        // commit writes synchronously before the activity is built, so setup sees the flag. true
        // makes the intro overlay appear, and false keeps it off the screen.
        app.getSharedPreferences("notes_data", 0).edit().putBoolean("first_launch", firstLaunch).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume, so the nav host has its
        // first destination.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Runs only the tasks already posted to the main looper, without moving its clock.
        idle(0);
        return activity;
    }

    protected void grantRecordAudio() {
        // Without this grant, the record button only requests the permission and never opens the
        // title dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The fragment that the nav host shows. */
    protected Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The primary navigation fragment of the host's child manager is the destination currently
        // shown. Casting it to the wrong screen class fails.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything due in that window, such
        // as delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the title into the shown title dialog and taps Done. */
    protected static void enterTitle(String title) {
        // The latest dialog must be the title dialog, whose neutral button is Done.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.note_title)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
    }

    protected static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /** A recording as the recorder leaves it, last modified the given time ago (whole seconds). */
    protected File recording(String name, long ageMillis) throws IOException {
        // This is the same directory the recorder writes to and the list reads from.
        File file = new File(app.getExternalFilesDir("/"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixteen zero bytes let rename tests check by length that the content moved.
            out.write(new byte[16]);
        }
        // The time is cut to whole seconds. For example, now 12_345_678 and age 5000 give
        // 12_340_678, stored as 12_340_000. Note keys built from lastModified then match.
        file.setLastModified((System.currentTimeMillis() - ageMillis) / 1000 * 1000);
        return file;
    }

    protected Map<String, Note> notes() {
        // The result is null when nothing was ever stored.
        return new NoteStorage(app).loadNotes();
    }

    protected void storeNotes(Note... notes) {
        Map<String, Note> map = new HashMap<>();
        for (Note note : notes) {
            // Notes are keyed by their created time in decimal, which is how tests look them up,
            // for example "1000". Two notes with the same created time keep only the last one.
            map.put(String.valueOf(note.created), note);
        }
        new NoteStorage(app).saveNotes(map);
    }
}
