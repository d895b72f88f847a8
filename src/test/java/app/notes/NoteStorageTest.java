/*
 * Checks that NoteStorage keeps a map of notes in the application's shared preferences. One test
 * saves two notes and reads them back. The other covers loading before any save, saving null, and
 * loading text that does not parse.
 */
package app.notes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NoteStorage storage = new NoteStorage(context);

    @Test
    public void notesSurviveARoundTrip() {
        Map<String, Note> notes = new HashMap<>();
        notes.put("1", new Note("a.3gp", "/a.3gp", 1L, 10L));
        notes.put("2", new Note("b.3gp", "/b.3gp", 2L, 20L));
        storage.saveNotes(notes);

        // A second instance proves the notes come back from the stored preferences, not from state
        // held by the object that saved them.
        Map<String, Note> loaded = new NoteStorage(context).loadNotes();
        assertEquals(2, loaded.size());
        Note b = loaded.get("2");
        assertEquals("b.3gp", b.title);
        assertEquals("/b.3gp", b.path);
        assertEquals(2L, b.created);
        assertEquals(20L, b.duration);
    }

    @Test
    public void emptyNullAndBadData() {
        assertNull(storage.loadNotes());
        storage.saveNotes(null);
        // A null map is stored as the text "null" under pro_notes_data, and it loads back as null,
        // just as an empty store does.
        assertEquals("null", storage.prefs.getString("pro_notes_data", ""));
        assertNull(storage.loadNotes());
        // commit writes at once, so the next load sees the bad text. That text yields an empty map
        // rather than null or an exception, so callers must handle both results.
        storage.prefs.edit().putString("pro_notes_data", "{not json").commit();
        assertTrue(storage.loadNotes().isEmpty());
    }
}
