/*
 * Lists the recordings in the app's external files directory and plays them in a bottom-sheet
 * player with play/pause, previous/next and a seek bar. Tapping an item or a navigation button
 * leads to playFile, which builds a new MediaPlayer each time. pausePlayback and startPlayback
 * pause and resume that player, while stopPlayback resets it and sets playerReset so the next
 * start replays the file through playFile. The flags isPlaying, playerReset, selectedIndex and
 * currentFile tie these methods together, and a ProgressUpdater posted on handler runs only while
 * playing. The item popup menu renames or deletes a file through TitleDialog, rewriting the note
 * map kept by NoteStorage and reloading the list.
 */
package com.braromex.voicenotes;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braromex.voicenotes.free.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.notes.FileListAdapter;
import app.notes.Note;
import app.notes.NoteStorage;
import app.notes.ProgressUpdater;
import app.notes.TitleDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AudioListFragment extends Fragment implements FileListAdapter.ItemClickListener, View.OnClickListener, TitleDialog.TitleListener, TitleDialog.FileCallback {

    public TextView headerTitle, fileNameView;
    public ImageButton playButton, prevButton, nextButton;
    public SeekBar seekBar;

    /**
     * Null until the first playFile call; each later playFile releases it and stores a new
     * instance.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * True from a successful start until the next pause or stop; the play button and onItemClick
     * use it to choose between pausing, stopping and starting.
     */
    public boolean isPlaying = false;
    /**
     * Set by stopPlayback: the player has been reset and must be given its file again.
     */
    public boolean playerReset = false;

    public RecyclerView listView;
    public TitleDialog titleDialog;
    public Handler handler;

    public FileListAdapter audioAdapter;
    public File[] audioFiles;
    /**
     * Index into audioFiles of the file being played; previous and next move it by one, keeping it
     * between 0 and length - 1.
     */
    public int selectedIndex;
    public FrameLayout playerSheet;
    public BottomSheetBehavior sheetBehavior;
    /**
     * currentFile is the file in the player; menuFile is the file whose popup menu was opened
     * last, and the rename and delete callbacks act on it.
     */
    public File currentFile, menuFile;
    public String recordingsPath;
    public PopupMenu itemPopup;
    public PowerManager.WakeLock wakeLock;
    /**
     * The ProgressUpdater currently posted on handler; pause and stop remove exactly this
     * instance.
     */
    public Runnable progressUpdater;

    /**
     * Read by MainActivity.onBackPressed, which collapses an expanded sheet before any other back
     * action.
     */
    public boolean sheetExpanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_audio_list, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        headerTitle = view.findViewById(R.id.player_header_title);
        fileNameView = view.findViewById(R.id.player_filename);

        playButton = view.findViewById(R.id.player_play_btn);
        prevButton = view.findViewById(R.id.player_prev_btn);
        nextButton = view.findViewById(R.id.player_next_btn);

        seekBar = view.findViewById(R.id.player_seekbar);

        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        playerSheet = view.findViewById(R.id.player_sheet);
        sheetBehavior = BottomSheetBehavior.from(playerSheet);
        titleDialog = new TitleDialog(getContext(), this, this);

        listView = view.findViewById(R.id.audio_list_view);

        // Recordings are the entries directly under the root of the app-specific external files
        // directory.
        recordingsPath = getActivity().getExternalFilesDir("/").getAbsolutePath();
        audioFiles = new File(recordingsPath).listFiles();

        audioAdapter = new FileListAdapter(audioFiles, this);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(audioAdapter);

        // Keeps sheetExpanded in step with the sheet state; swiping the sheet away stops playback
        // as well.
        BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View view, int i) {

                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetExpanded = true;
                }

                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetExpanded = false;
                }

                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    // Before the first file there is no player to stop.
                    if (mediaPlayer != null) {
                        stopPlayback();
                    }
                    sheetExpanded = false;
                }

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }

        };
        // Register the callback only once
        sheetBehavior.addBottomSheetCallback(sheetCallback);

        // Dragging the seek bar pauses playback on touch, seeks as the progress changes and
        // resumes on release; all three do nothing until a file has been chosen.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                if (currentFile != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                if (currentFile != null) {
                    pausePlayback();
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (currentFile != null) {
                    startPlayback();
                }

            }

        });

    }

    /**
     * Remembers the tapped position and file, updates the navigation buttons and plays the file. A
     * file that is already playing is stopped first, so its wake lock and progress updates end
     * before playFile starts the new one.
     */
    @Override
    public void onItemClick(int position, File file) {

        selectedIndex = position;
        currentFile = file;

        updateNavButtons(position);

        if (isPlaying) {

            stopPlayback();

            if (file != currentFile) {
                currentFile = file;
            }

        }

        playFile(currentFile);

    }

    /**
     * Disables next at the last index and previous at index 0, through both the activated state
     * and the drawable; any other index enables both. With 3 files, position 2 disables next, 0
     * disables previous and 1 enables both. With a single file, the last-index branch is tested
     * first and wins.
     */
    public final void updateNavButtons(int position) {

        if (position == audioFiles.length - 1) {

            nextButton.setActivated(false);
            prevButton.setActivated(true);

            // From API 21, getDrawable takes a theme, passed here as null; older versions use the
            // one-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nextButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_forward_disabled_btn, null));
                prevButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_back_btn, null));
            } else {
                nextButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_forward_disabled_btn));
                prevButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_back_btn));
            }

        } else if (position == 0) {

            nextButton.setActivated(true);
            prevButton.setActivated(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nextButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_forward_btn, null));
                prevButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_back_disabled_btn, null));
            } else {
                nextButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_forward_btn));
                prevButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_back_disabled_btn));
            }

        } else {

            nextButton.setActivated(true);
            prevButton.setActivated(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nextButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_forward_btn, null));
                prevButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_back_btn, null));
            } else {
                nextButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_forward_btn));
                prevButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.player_back_btn));
            }

        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.player_play_btn:

                // The play button toggles on isPlaying: a pause keeps the position, and a start
                // resumes from it.
                if (isPlaying) {
                    pausePlayback();
                } else {
                    startPlayback();
                }

                break;
            case R.id.player_prev_btn:

                // Previous acts only once a file has been chosen and an earlier one exists; the
                // player is stopped and the file at the new index plays from the start.
                if (currentFile != null && selectedIndex > 0) {

                    selectedIndex--;

                    stopPlayback();
                    playFile(audioFiles[selectedIndex]);
                    updateNavButtons(selectedIndex);

                }

                break;
            case R.id.player_next_btn:

                // An index of at most length - 2 means a later file exists: with 5 files, index 3
                // moves to 4, while index 4 does nothing.
                if (currentFile != null && selectedIndex <= audioFiles.length - 2) {

                    selectedIndex++;

                    stopPlayback();
                    playFile(audioFiles[selectedIndex]);
                    updateNavButtons(selectedIndex);

                }

                break;

        }

    }

    /**
     * Each call creates a new partial wake lock, which keeps the CPU running during playback, and
     * stores it in wakeLock, where pausePlayback and stopPlayback release it if held.
     * FLAG_KEEP_SCREEN_ON keeps the display on as well.
     */
    public final void acquireWakeLock() {

        PowerManager powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoiceNotes::WakelockTag");
        // Acquired without a timeout, so the lock stays held until released.
        wakeLock.acquire();
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Drops the screen flag and wake lock, stops and resets the player, cancels progress updates
     * and shows the stopped state. It needs mediaPlayer and handler, both created by an earlier
     * playFile call.
     */
    public final void stopPlayback() {

        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();

        }

        mediaPlayer.stop();
        // After reset the player is idle and would need a new data source, so startPlayback
        // resumes through playFile.
        mediaPlayer.reset();
        playerReset = true;
        isPlaying = false;
        // Removing the posted ProgressUpdater stops the seek bar from moving while nothing plays.
        handler.removeCallbacks(progressUpdater);
        headerTitle.setText(R.string.stopped);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_play_btn, null));
        } else {
            playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_play_btn));
        }

    }

    /**
     * Pauses without resetting, so the position is kept and startPlayback can resume with
     * mediaPlayer.start(); it acts only once a file has been chosen.
     */
    public final void pausePlayback() {

        if (currentFile != null) {

            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (wakeLock != null && wakeLock.isHeld()) {

                wakeLock.release();

            }

            mediaPlayer.pause();
            isPlaying = false;
            handler.removeCallbacks(progressUpdater);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_play_btn, null));
            } else {
                playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_play_btn));
            }

        }

    }

    /**
     * Resumes the existing player from where pause left it; after a stop it plays the file again
     * from the start. Without a selected file, it only shows a toast.
     */
    public final void startPlayback() {

        // After a stop the player has been reset, so the file is played again from the start.
        if (playerReset) {

            playFile(currentFile);
            return;

        }

        if (currentFile != null) {

            // Pausing released the wake lock, so resuming takes a new one.
            acquireWakeLock();
            mediaPlayer.start();
            isPlaying = true;
            // A new ProgressUpdater posted with no delay starts moving the seek bar at once.
            progressUpdater = new ProgressUpdater(AudioListFragment.this);
            handler.postDelayed(progressUpdater, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_pause_btn, null));
            } else {
                playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_pause_btn));
            }
        } else {

            Toast.makeText(getContext(), R.string.not_file_selected, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Leaving the screen stops playback rather than pausing it, so the wake lock and screen flag
     * are dropped, and a later play starts the file over.
     */
    @Override
    public void onStop() {

        super.onStop();

        if (isPlaying) {

            stopPlayback();

        }

    }

    /**
     * Frees the player's native resources; the field is null if nothing was ever played.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mediaPlayer != null) {

            mediaPlayer.release();

        }

    }

    /**
     * Rescans the recordings directory and attaches a new adapter over the new array, so renames
     * and deletions show in the list.
     */
    public final void updateRecyclerView() {

        File[] files = new File(recordingsPath).listFiles();
        Log.e("AudioListFragment", "updateRecyclerView: update list ");
        audioFiles = files;
        audioAdapter = new FileListAdapter(audioFiles, this);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(audioAdapter);
        audioAdapter.notifyDataSetChanged();

    }

    /**
     * Does nothing; the rename runs in onTitleDismissed.
     */
    @Override
    public void onTitleEntered(String title) {

    }

    /**
     * Renames menuFile to the entered title plus ".3gp" in the recordings directory and updates
     * the stored note for the old name. A blank title or a file that no longer exists ends the
     * call early. For example, title "Meeting" on note1.3gp targets recordingsPath +
     * "/Meeting.3gp".
     */
    @Override
    public void onTitleDismissed(String title) {

        if (title.trim().isEmpty() || !menuFile.exists())
            return;

        File afile = new File(recordingsPath + "/" + title + ".3gp");

        //change modify date
        RandomAccessFile randomAccessFile = null;
        // Growing the file by one byte and cutting it back leaves the content unchanged but
        // refreshes its last-modified time, which becomes the renamed note's date. An IOException
        // is only printed, and the rename goes ahead.
        try {
            randomAccessFile = new RandomAccessFile(menuFile, "rw");
            long length = randomAccessFile.length();
            randomAccessFile.setLength(length + 1);
            randomAccessFile.setLength(length);
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Stored notes are matched by a title equal to the old file name, extension included.
        String selectedTitle = menuFile.getName();
        // newMap receives every entry, so saving it replaces the whole stored map.
        Map<String, Note> newMap = new HashMap<>();

        NoteStorage notesStore = new NoteStorage(requireContext());
        Map<String, Note> map = notesStore.loadNotes();

        // With no stored notes, the file is renamed all the same.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Note> entry : map.entrySet()) {
                if (selectedTitle.equals(entry.getValue().title)) {

                    // The matching note keeps its key and duration; its title and path come from
                    // the new file, its date from the touched file.
                    Note note = new Note(afile.getName(), afile.getAbsolutePath(), menuFile.lastModified(), entry.getValue().duration);
                    newMap.put(entry.getKey(), note);
                } else {
                    newMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The note map is saved and the list reloaded only if the rename succeeds. A recording
        // already under the new name is never overwritten.
        boolean success = !afile.exists() && menuFile.renameTo(afile);

        // The error and success toasts come from separate string resources; only the success path
        // writes notes and refreshes the list.
        if (!success) {
            Toast.makeText(getContext(), R.string.error_sucess_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.note_rename_success, Toast.LENGTH_SHORT).show();
            notesStore.saveNotes(newMap);
            updateRecyclerView();
        }
    }

    /**
     * Deletes the chosen file and drops from the stored notes every entry whose title equals its
     * name. The map is saved and the list reloaded only if the deletion succeeded; a file that no
     * longer exists is ignored.
     */
    @Override
    public void onFileSelected(File file) {
        if (file.exists()) {
            String fileName = file.getName();

            Map<String, Note> newMap = new HashMap<>();

            NoteStorage noteStorage = new NoteStorage(requireContext());
            Map<String, Note> map = noteStorage.loadNotes();
            // The file is deleted before the new map is built; a failed delete leaves the stored
            // notes untouched.
            boolean success = file.delete();

            if (map != null && map.size() > 0) {

                for (Map.Entry<String, Note> entry : map.entrySet()) {
                    if (!entry.getValue().title.equals(fileName)) {
                        newMap.put(entry.getKey(), entry.getValue());
                    }
                }

            }
            if (!success) {
                Toast.makeText(getContext(), R.string.error_file_delete, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.success_note_delete, Toast.LENGTH_SHORT).show();
                noteStorage.saveNotes(newMap);
                updateRecyclerView();
            }

        }

    }

    /**
     * Dismisses an open item menu so it does not outlive the paused screen, and drops the
     * reference.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (itemPopup != null) {
            itemPopup.dismiss();
            itemPopup = null;
        }

    }

    /**
     * Stores the file in menuFile for the dialog callbacks, then builds a popup menu anchored to
     * the tapped view, aligned to the end, with delete and rename actions.
     */
    @Override
    public void onMenuClick(View view, int position, File file) {
        menuFile = file;
        itemPopup = new PopupMenu(getContext(), view);
        itemPopup.getMenuInflater().inflate(R.menu.list_item_menu_option, itemPopup.getMenu());

        int gravity = Gravity.END;
        itemPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.menu_item_delete:
                        // Both actions open a TitleDialog with this fragment as the listener,
                        // acting on menuFile.
                        titleDialog.showDeleteFileDialog(menuFile, AudioListFragment.this);
                        return true;
                    case R.id.menu_item_rename:
                        titleDialog.showTitleEditDialog(null, menuFile, AudioListFragment.this);
                        return true;
                    default:
                        return false;
                }

            }
        });
        itemPopup.setGravity(gravity);

        // Force the popup menu to show its icons
        try {
            // Looks up a declared field named mPopup by reflection and calls
            // setForceShowIcon(true) on its value. Any exception is swallowed, and the menu then
            // shows as it would have anyway.
            for (Field f : itemPopup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(f.getName())) {
                    f.setAccessible(true);
                    Object menuPopupHelper = f.get(itemPopup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
        }

        // Show the popup anchored to the item view; without an anchor it throws
        // IllegalStateException.
        itemPopup.show();

    }


    /**
     * Every call releases the previous MediaPlayer, creates a new one, expands the sheet and
     * starts playing from the beginning. A file that can't be played leaves the player stopped.
     */
    public final void playFile(File file) {
        acquireWakeLock();
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The old player is released before the field is replaced, so its native resources are
        // freed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // A new player has not been reset, so startPlayback can resume it directly.
        playerReset = false;
        // A new Handler on the calling thread's Looper on every call; pause and stop remove
        // callbacks from this one.
        handler = new Handler();

        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            // The seek bar range is the duration in milliseconds, so each progress value is a
            // position passed to seekTo.
            seekBar.setMax(mediaPlayer.getDuration());

            seekBar.setProgress(0);
            progressUpdater = new ProgressUpdater(AudioListFragment.this);
            handler.postDelayed(progressUpdater, 0);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayback();
            Toast.makeText(getContext(), R.string.error_file_play, Toast.LENGTH_SHORT).show();
            return;
        }

        isPlaying = true;

        fileNameView.setText(file.getName());
        headerTitle.setText(R.string.playing);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_pause_btn, null));
        } else {
            playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.player_pause_btn));
        }

        // When the file ends, playback stops, which resets the player, and the header then shows
        // the finished text instead of stopPlayback's stopped text.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                stopPlayback();
                headerTitle.setText(R.string.finished);

            }
        });

    }

}
