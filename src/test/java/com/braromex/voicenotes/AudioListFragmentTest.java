/*
 * Drives the recordings list reached from the record screen's list button. It covers the age
 * labels on rows and playback in the bottom sheet, including pause, finish and previous/next. It
 * checks that hiding the sheet or leaving stops the player, and that rename and delete from each
 * row's menu update both the files and the stored notes. The media players are Robolectric shadows
 * that report a chosen duration and fail on calls made in the wrong state.
 */
package com.braromex.voicenotes;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braromex.voicenotes.free.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.notes.FileListAdapter;
import app.notes.Note;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioListFragmentTest extends AppTest {
    /**
     * Milliseconds, so DAY is 86_400_000.
     */
    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private AudioListFragment openList() {
        // false keeps the first-launch intro from covering the buttons.
        start(false);
        ((RecordFragment) screen()).recordListButton.performClick();
        // 100 ms lets navigation finish, so screen() returns the list fragment.
        idle(100);
        return (AudioListFragment) screen();
    }

    /** The list's row for a file name. */
    private View row(AudioListFragment list, String name) {
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View row = list.listView.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.list_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static String age(View row) {
        return ((TextView) row.findViewById(R.id.list_date)).getText().toString();
    }

    /** A recording that plays for the given time, in players that fail in a wrong state as a device's do. */
    private File playable(String name, int durationMillis) throws Exception {
        // The provider applies to every player created afterwards and to any source. Each call
        // replaces the last, so files set up in a row all play for the final duration given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        // EMULATE makes calls in the wrong state fail, so a wrong order of player calls in the
        // fragment surfaces here.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return recording(name, 0);
    }

    /** Chooses Rename or Delete in the row's menu. */
    private static void menu(AudioListFragment list, View row, int item) {
        row.findViewById(R.id.list_menu_btn).performClick();
        // itemPopup is the menu that the row's button just opened, and the action fires its item
        // as a tap would.
        list.itemPopup.getMenu().performIdentifierAction(item, 0);
        idle(0);
    }

    @Test
    public void listShowsEachRecordingWithItsAge() throws Exception {
        recording("new.3gp", 0);
        recording("old.3gp", 3 * HOUR);
        AudioListFragment list = openList();
        assertEquals(2, list.listView.getAdapter().getItemCount());
        // Age 0 reads "Just now", and an age of three hours reads "3 hours ago". Cutting to whole
        // seconds only adds under a second to either age.
        assertEquals("Just now", age(row(list, "new.3gp")));
        assertEquals("3 hours ago", age(row(list, "old.3gp")));
    }

    @Test
    public void agesAtTheirEdges() {
        // Each pair sits on a unit's boundary. Under 60 s is "Just now", and 60 s to 119 s is "A
        // minute ago" because whole minutes count: 119_000 is still one minute. The same holds at
        // the hour and the day. A time a minute in the future also reads "Just now".
        long[] ages = {59_000, MINUTE, 119_000, 2 * MINUTE, HOUR - 1000, HOUR, 2 * HOUR - 1000, 2 * HOUR,
                DAY - 1000, DAY, 2 * DAY - 1000, 2 * DAY, -MINUTE};
        String[] texts = {"Just now", "A minute ago", "A minute ago", "2 minutes ago", "59 minutes ago",
                "An hour ago", "An hour ago", "2 hours ago", "23 hours ago", "A day ago", "A day ago",
                "2 days ago", "Just now"};
        File[] files = new File[ages.length];
        long now = System.currentTimeMillis();
        for (int i = 0; i < ages.length; i++) {
            long modified = now - ages[i];
            // Overriding lastModified gives exact ages with no file on disk, so no second is lost
            // to truncation.
            files[i] = new File("age" + i) {
                @Override
                public long lastModified() {
                    return modified;
                }
            };
        }
        // The adapter is bound directly without a RecyclerView, with null as its second argument.
        FileListAdapter adapter = new FileListAdapter(files, null);
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < ages.length; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            // The message carries the age, so a failure names the case.
            assertEquals("age " + ages[i], texts[i], age(holder.itemView));
        }
    }

    @Test
    public void tappingARowPlaysItInTheExpandedSheet() throws Exception {
        playable("a.3gp", 10_000);
        AudioListFragment list = openList();
        row(list, "a.3gp").performClick();
        // The seek bar's maximum is the player's reported duration.
        assertEquals(10_000, list.seekBar.getMax());
        assertEquals("a.3gp", list.fileNameView.getText().toString());
        assertEquals(app.getString(R.string.playing), list.headerTitle.getText().toString());
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, list.sheetBehavior.getState());
        // One second after the tap, the sheet has finished expanding and progress has advanced by
        // at least 500 ms, so it updates while playing.
        assertTrue(list.seekBar.getProgress() >= 500);

        list.playButton.performClick();
        assertFalse(list.mediaPlayer.isPlaying());
        // Pausing swaps the button to the play drawable, and a second tap resumes.
        assertEquals(R.drawable.player_play_btn, shadowOf(list.playButton.getDrawable()).getCreatedFromResId());
        list.playButton.performClick();
        assertTrue(list.mediaPlayer.isPlaying());

        idle(0);
        // Seeking to 9_000 of 10_000 and then advancing 1500 ms runs past the end. Completion
        // shows the finished header and clears isPlaying.
        list.seekBar.setProgress(9_000);
        idle(1500);
        assertEquals(app.getString(R.string.finished), list.headerTitle.getText().toString());
        assertFalse(list.isPlaying);

        // After completion, the play button starts the same file again.
        list.playButton.performClick();
        assertTrue(list.mediaPlayer.isPlaying());
        assertEquals(app.getString(R.string.playing), list.headerTitle.getText().toString());
    }

    @Test
    public void aFileThatCannotBePlayedLeavesThePlayerStopped() throws Exception {
        playable("broken.3gp", 10_000);
        AudioListFragment list = openList();
        // audioFiles[0] is the only file. Setting the data source for its path now throws
        // IOException, and the fragment must stay stopped with its wake lock released.
        ShadowMediaPlayer.addException(DataSource.toDataSource(list.audioFiles[0].getAbsolutePath()), new IOException("not audio"));
        row(list, "broken.3gp").performClick();
        assertFalse(list.isPlaying);
        assertFalse(list.wakeLock.isHeld());
        assertEquals(app.getString(R.string.stopped), list.headerTitle.getText().toString());
        list.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Hiding the sheet after the failure must not start anything.
        idle(1000);
        assertFalse(list.isPlaying);
    }

    @Test
    public void prevAndNextFollowTheListAndStopAtItsEnds() throws Exception {
        for (String name : new String[] {"a.3gp", "b.3gp", "c.3gp"}) {
            playable(name, 10_000);
        }
        AudioListFragment list = openList();
        // Rows are picked by index in audioFiles, because the list decides the order.
        row(list, list.audioFiles[0].getName()).performClick();
        MediaPlayer first = list.mediaPlayer;
        assertFalse(list.prevButton.isActivated());
        assertTrue(list.nextButton.isActivated());
        // At index 0, previous is inactive and pressing it keeps the selection at 0.
        list.prevButton.performClick();
        assertEquals(0, list.selectedIndex);

        list.nextButton.performClick();
        assertEquals(1, list.selectedIndex);
        // Moving on releases the old player to END and plays the next file in a new player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(list.prevButton.isActivated() && list.nextButton.isActivated());
        assertEquals(list.audioFiles[1].getName(), list.fileNameView.getText().toString());

        list.nextButton.performClick();
        // The second press at the last index does nothing. Next is then deactivated and shows the
        // disabled drawable.
        list.nextButton.performClick();
        assertEquals(2, list.selectedIndex);
        assertFalse(list.nextButton.isActivated());
        assertEquals(R.drawable.player_forward_disabled_btn, shadowOf(list.nextButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hidingTheSheetOrLeavingStopsPlayback() throws Exception {
        playable("a.3gp", 10_000);
        AudioListFragment list = openList();
        // Hiding the sheet before anything plays must be harmless.
        list.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        idle(1000);
        row(list, "a.3gp").performClick();
        list.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        idle(1000);
        assertFalse(list.isPlaying);
        assertEquals(app.getString(R.string.stopped), list.headerTitle.getText().toString());

        row(list, "a.3gp").performClick();
        // Pause and stop halt playback. Destroy then releases the player.
        controller.pause().stop();
        assertFalse(list.isPlaying);
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(list.mediaPlayer).getState());
    }

    @Test
    public void renameMovesTheFileAndItsNote() throws Exception {
        File file = recording("memo.3gp", HOUR);
        storeNotes(new Note("memo.3gp", file.getPath(), 1000L, 5000L), new Note("other.3gp", "/x", 2000L, 6000L));
        AudioListFragment list = openList();
        // Cut to whole seconds like file times. Rename resets the note's created time to now while
        // keeping its key "1000" and its duration.
        long before = System.currentTimeMillis() / 1000 * 1000;
        menu(list, row(list, "memo.3gp"), R.id.menu_item_rename);
        // The typed title gets ".3gp" added to become the new file name.
        enterTitle("renamed");

        File renamed = new File(file.getParent(), "renamed.3gp");
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        Note note = notes().get("1000");
        assertEquals("renamed.3gp", note.title);
        assertEquals(renamed.getAbsolutePath(), note.path);
        assertTrue(note.created >= before);
        assertEquals(5000L, note.duration);
        assertEquals("other.3gp", notes().get("2000").title);
        row(list, "renamed.3gp");
    }

    @Test
    public void renameWithoutStoredNotesMovesTheFileButNeverOverwritesAnother() throws Exception {
        File file = recording("memo.3gp", HOUR);
        File other = recording("other.3gp", HOUR);
        AudioListFragment list = openList();
        menu(list, row(list, "memo.3gp"), R.id.menu_item_rename);
        enterTitle("renamed");
        assertFalse(file.exists());
        // Length 16 shows the old content moved, even with no notes stored.
        assertEquals(16, new File(file.getParent(), "renamed.3gp").length());

        menu(list, row(list, "renamed.3gp"), R.id.menu_item_rename);
        // Renaming onto the existing "other.3gp" is refused, so both files keep their names and
        // content.
        enterTitle("other");
        assertTrue(new File(file.getParent(), "renamed.3gp").exists());
        assertEquals(2, list.audioFiles.length);
        assertTrue(other.exists());
    }

    @Test
    public void blankRenameTitleChangesNothing() throws Exception {
        File file = recording("memo.3gp", HOUR);
        storeNotes(new Note("memo.3gp", file.getPath(), 1000L, 5000L));
        AudioListFragment list = openList();
        menu(list, row(list, "memo.3gp"), R.id.menu_item_rename);
        // A title of only spaces counts as blank, so file, note and list stay as they were.
        enterTitle("   ");
        assertTrue(file.exists());
        assertEquals("memo.3gp", notes().get("1000").title);
        assertEquals(1, list.audioFiles.length);
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsNotes() throws Exception {
        File file = recording("memo.3gp", HOUR);
        recording("keep.3gp", HOUR);
        // Two notes point at the same file under different keys, and the delete must remove both
        // while keeping the third.
        storeNotes(new Note("memo.3gp", file.getPath(), 1000L, 5000L), new Note("memo.3gp", file.getPath(), 1001L, 5000L),
                new Note("keep.3gp", "/k", 2000L, 6000L));
        AudioListFragment list = openList();

        menu(list, row(list, "memo.3gp"), R.id.menu_item_delete);
        // The negative button cancels, leaving the file and all three notes.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertEquals(3, notes().size());

        menu(list, row(list, "memo.3gp"), R.id.menu_item_delete);
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        Map<String, Note> notes = notes();
        assertEquals(1, notes.size());
        assertEquals("keep.3gp", notes.get("2000").title);
        // The list is refreshed to the one remaining file.
        assertEquals(1, list.listView.getAdapter().getItemCount());
    }
}
