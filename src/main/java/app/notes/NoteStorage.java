/*
 * Keeps the whole note map as one JSON string under a single key in a private preferences file.
 * loadNotes parses that string with Gson into a map keyed by string, and saveNotes turns a map, or
 * null, back into JSON and writes it. Both methods do nothing with storage when prefs is null.
 */
package app.notes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NoteStorage {
    public SharedPreferences prefs;

    public NoteStorage(Context context) {
        this.prefs = context.getSharedPreferences("notes_data", Context.MODE_PRIVATE);
    }

    public Map<String, Note> loadNotes() {
        // Returned unchanged when prefs is null or when parsing throws, since the assignment below
        // happens only after fromJson succeeds.
        Map<String, Note> notes = new HashMap<>();

        try {
            if (prefs != null) {
                String jsonStr = prefs.getString("pro_notes_data", "");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so values are built as
                // Note objects and not as plain maps.
                Type type = new TypeToken<Map<String, Note>>(){}.getType();

                notes = gson.fromJson(jsonStr, type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return notes;
    }

    public void saveNotes(Map<String, Note> notes) {
        if (prefs != null) {
            Gson gson = new Gson();
            String jsonStr;
            // A null map is stored as the JSON literal null; loadNotes then gets null back from
            // Gson for that text.
            if (notes == null) {
                // Serialize a JSON null
                JsonNull jsonNull = JsonNull.INSTANCE;
                StringWriter writer = new StringWriter();
                try {
                    gson.toJson(jsonNull, gson.newJsonWriter(writer));
                } catch (IOException e) {
                    // Rethrown as JsonIOException without a throws clause, so it is unchecked.
                    throw new JsonIOException(e);
                }
                jsonStr = writer.toString();
            } else {
                // The map's runtime class, such as HashMap, is used as the type to serialize.
                Class<?> type = notes.getClass();
                StringWriter writer = new StringWriter();
                try {
                    gson.toJson(notes, type, gson.newJsonWriter(writer));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                jsonStr = writer.toString();
            }

            SharedPreferences.Editor editor = prefs.edit();
            // apply() queues the write in the background; commit() then runs on the same editor
            // and blocks the calling thread until it finishes.
            editor.putString("pro_notes_data", jsonStr).apply();
            editor.commit();
        }
    }
}
