/*
 * Handles the note alarm broadcast. It checks the action, loads the stored notes through
 * NoteStorage and looks up the note whose key matches the "note_key" extra. If that note's file
 * still exists, it starts NotificationService in the foreground with the note's id, path and
 * title. It then vibrates for three seconds unless the vibration preference is off. The public
 * fields only hold values from the lookup in progress.
 */
package com.braromex.voicenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.notes.Note;
import app.notes.NoteStorage;

import java.io.File;
import java.util.Map;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public Map<String, Note> notes;
    public long noteId;
    public File noteFile;
    public NoteStorage noteStore;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Broadcasts without an action are dropped; checking for null first keeps the equals call
        // below from throwing.
        if (intent.getAction() == null) {
            return;
        }

        if (!intent.getAction().equals("com.braromex.voicenotes.alarm")) {
            return;
        }
        // open file store and find the note file
        noteStore = new NoteStorage(context);
        notes = noteStore.loadNotes();

        // Without extras, noteId keeps its field value, which is 0 on a new instance.
        if (intent.getExtras() != null)
            noteId = intent.getExtras().getLong("note_key");

        if (!notes.isEmpty()) {

            // Notes are keyed by the decimal string of the id, so id 42 is looked up as "42".
            if (!notes.containsKey("" + noteId))
                return;

            Note note = notes.get("" + noteId);
            if (note == null)
                return;

            noteFile = new File(note.path);
            // A note whose recording has been deleted from disk raises no notification.
            if (!noteFile.exists())
                return;

            startNoteNotification(context, noteId, note.path, note.title);

            // Vibration is on when the "notification_vibration" preference has never been written.
            if (preferences.getBoolean("notification_vibration", true)) {
                // Vibrate for 3 seconds
                final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // API 26 and later take a VibrationEffect; older versions use the
                    // duration-only overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(3000, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(3000);
                    }
                }
            }
        }
    }

    /**
     * ContextCompat.startForegroundService calls startForegroundService on API 26 and later and
     * startService before that.
     */
    private void startNoteNotification(Context context, long noteId, String filePath, String noteTitle) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.braromex.voicenotes.start_notification_service");
        intent.putExtra("notification_id", noteId);
        intent.putExtra("file_path", filePath);
        intent.putExtra("file_name", noteTitle);
        ContextCompat.startForegroundService(context, intent);
    }


}
