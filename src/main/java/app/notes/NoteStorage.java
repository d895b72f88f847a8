package app.notes;

import android.content.Context;
import android.content.SharedPreferences;

import d.c.c.p;
import d.c.c.q;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NoteStorage {
    public SharedPreferences prefs;

    public NoteStorage(Context context) {
        // Notes live in the "notes_data" file under the key "pro_notes_data".
        this.prefs = context.getSharedPreferences("notes_data", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty map when prefs is null or parsing throws. The exception is printed and
     * swallowed.
     */
    public Map<String, Note> loadNotes() {
        Map<String, Note> notes = new HashMap<>();

        try {
            if (prefs != null) {
                String jsonStr = prefs.getString("pro_notes_data", "");
                d.c.c.j gson = new d.c.c.j();
                Type type = new d.c.c.d0.a_2<Map<String, Note>>(){}.b;

                notes = gson.a(jsonStr, type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return notes;
    }

    public void saveNotes(Map<String, Note> notes) {
        if (prefs != null) {
            d.c.c.j gson = new d.c.c.j();
            String jsonStr;
            // A null map is stored as a JSON null rather than removing the key.
            if (notes == null) {
                // Serialize a JSON null
                q jsonNull = q.a;
                StringWriter writer = new StringWriter();
                try {
                    gson.a(jsonNull, gson.a(writer));
                } catch (IOException e) {
                    // Rethrown as p without a throws clause, so p is unchecked.
                    throw new p(e);
                }
                jsonStr = writer.toString();
            } else {
                // The map's runtime class is the declared type passed to serialization.
                Class<?> type = notes.getClass();
                StringWriter writer = new StringWriter();
                try {
                    gson.a(notes, type, gson.a(writer));
                } catch (IOException e) {
                    throw new p(e);
                }
                jsonStr = writer.toString();
            }

            SharedPreferences.Editor editor = prefs.edit();
            // apply() queues an async write. The commit() after it writes again synchronously and
            // blocks the calling thread.
            editor.putString("pro_notes_data", jsonStr).apply();
            editor.commit();
        }
    }
}
