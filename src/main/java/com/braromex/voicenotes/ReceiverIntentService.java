/*
 * Reloads all stored notes and schedules an alarm for each one. It runs on the IntentService
 * worker thread and does nothing for a null intent.
 */
package com.braromex.voicenotes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.notes.AlarmScheduler;
import app.notes.Note;
import app.notes.NoteStorage;

import java.util.Map;

/**Reschedules the reminders of all stored notes
 * */
public class ReceiverIntentService extends IntentService {
    public NoteStorage noteStore;
    public AlarmScheduler reminderScheduler;
    @Override public void onHandleIntent(Intent paramIntent) {
        if (paramIntent != null) {
            Context context = getApplicationContext();
            noteStore = new NoteStorage(context);
            reminderScheduler = new AlarmScheduler(context);
            Map<String, Note>notes = noteStore.loadNotes();
            if(notes!=null){
                for(Map.Entry<String, Note> entry:notes.entrySet()){
                    // Each map key must be a decimal long. A key such as "abc" makes
                    // Long.parseLong throw, which ends the loop and skips the remaining notes.
                    reminderScheduler.scheduleAlarm(Long.parseLong(entry.getKey()), entry.getValue().duration);
                }
            }
        }
    }
    public ReceiverIntentService() {
        // The name is used for the worker thread.
        super("ReceiverIntentService");
    }
}
