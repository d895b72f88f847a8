/*
 * Releases the notification service's player when playback finishes, by passing the stored service
 * to the static NotificationService.releasePlayer.
 */
package app.notes;

import android.media.MediaPlayer;

import com.braromex.voicenotes.NotificationService;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final NotificationService service;

    public CompletionListener(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        NotificationService.releasePlayer(service);
    }
}
