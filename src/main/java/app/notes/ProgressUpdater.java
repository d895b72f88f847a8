/*
 * Moves the fragment's seek bar to the player's current position and posts itself again every 500
 * ms while it stays queued.
 */
package app.notes;

import com.braromex.voicenotes.AudioListFragment;

public class ProgressUpdater implements Runnable {
    public final AudioListFragment fragment;

    public ProgressUpdater(AudioListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.seekBar.setProgress(fragment.mediaPlayer.getCurrentPosition());
        fragment.handler.postDelayed(this, 500);
    }
}
