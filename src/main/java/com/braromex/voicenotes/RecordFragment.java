/*
 * Records voice notes into the app's external files directory as 3GP/AMR-NB files, then saves each
 * one as a Note and sets a reminder alarm for it. The record button opens a title dialog, and its
 * dismiss callback, onTitleDismissed, starts the MediaRecorder. stopRecording ends it and either
 * shows a loaded interstitial, whose onAdClosed later calls scheduleNoteAlarm, or calls
 * scheduleNoteAlarm at once. The recording flag, mediaRecorder, fileName and wakeLock are shared
 * across these steps and the lifecycle callbacks. On first launch a three-step intro is chained
 * through onUserClicked.
 */
package com.braromex.voicenotes;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import c.a.a.d.MaterialIntroListener;
import c.a.a.f.Circle;
import c.a.a.f.Focus;
import c.a.a.f.FocusGravity;
import c.a.a.f.Rectangle;
import c.a.a.f.ShapeType;
import c.a.a.g.ViewTarget;
import c.a.a.h.MaterialIntroView;

import com.braromex.voicenotes.free.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.internal.ads.AdsLog;
import com.google.android.gms.internal.ads.InterstitialAdLoader;

import app.notes.Note;
import app.notes.NoteStorage;
import app.notes.TitleDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RecordFragment extends Fragment implements View.OnClickListener, TitleDialog.TitleListener, TitleDialog.FileCallback,  MaterialIntroListener {

    public ImageButton recordListButton;
    public ImageButton recordButton;
    public Chronometer timerView;
    public TextView filenameView;
    public ImageButton sidebarButton;

    public AdView adView;
    public String recordPermission = Manifest.permission.RECORD_AUDIO;
    /**
     * Created in onTitleDismissed and set back to null after every release, so a null value tells
     * stopRecording there is nothing to stop.
     */
    public MediaRecorder mediaRecorder;

    /**
     * Set true at the end of onTitleDismissed and set false by the record button, the stop dialogs
     * and onDestroy.
     */
    public boolean recording = false;

    public TitleDialog titleDialog;
    public String storageDir;
    /**
     * Written in onTitleDismissed and read by stopRecording and scheduleNoteAlarm; it keeps its
     * last value between recordings.
     */
    public String fileName;

    public NoteStorage prefsHelper;

    public InterstitialAd interstitialAd;

    public InterstitialListener interstitialListener;

    public PowerManager.WakeLock wakeLock;

    public NavController navController;

    /**
     * Mirrors the "first_launch" preference and is read again on each click.
     */
    public boolean firstLaunch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getExternalFilesDir("/") is the app-specific external directory; every recording path is
        // built as storageDir + "/" + fileName.
        storageDir = requireActivity()
                .getExternalFilesDir("/").getAbsolutePath();

        prefsHelper = new NoteStorage(requireActivity());
        // Defaults to true, so a missing preference counts as a first launch.
        firstLaunch = prefsHelper.prefs.getBoolean("first_launch", true);

        // The intro runs only while "first_launch" is still true; onUserClicked writes false after
        // the third step.
        if (firstLaunch) {
            // recordButton is already bound here because onViewCreated runs before
            // onActivityCreated.
            showIntroTooltip(
                    recordButton,
                    "intro_focus_1",
                    getString(R.string.intro_focus_1),
                    Focus.ALL);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Used only by the record list button to reach the audio list screen.
        navController = Navigation.findNavController(view);

        recordListButton = view.findViewById(R.id.record_list_btn);
        recordButton = view.findViewById(R.id.record_btn);
        timerView = view.findViewById(R.id.record_timer);
        filenameView = view.findViewById(R.id.record_filename);
        sidebarButton = view.findViewById(R.id.sidebar_btn);

        interstitialListener = new InterstitialListener();
        final String INTERSTITIAL_AD_ID = getString(R.string.save_video_id);

        adView = view.findViewById(R.id.adView);
        AdRequest adRequest;

        // Above LOLLIPOP this shows the permission request early if needed; its result is ignored,
        // and the record button checks again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkRecordPermission();
        }

        recordListButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        sidebarButton.setOnClickListener(this);

        // The fragment is both the title listener and the file callback; only onTitleDismissed
        // does work.
        titleDialog = new TitleDialog(getActivity(), this, this);

        // Any exception during ad setup is printed and the fragment carries on without ads.
        try {

            MobileAds.initialize(requireActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            interstitialAd = new InterstitialAd(requireActivity());
            interstitialAd.setAdUnitId(INTERSTITIAL_AD_ID);
            adRequest = new AdRequest.Builder().build();
            // This is the only initial load; InterstitialListener.onAdClosed() requests the next ad.
            interstitialAd.loadAd(adRequest);
            // With this listener, each interstitial close reloads an ad and saves the note.
            interstitialAd.setAdListener(interstitialListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // asks whether a running recording should be stopped
    @Override
    public void onStop() {
        super.onStop();
        if (recording) {
            // The cancel listener is null, so Cancel only closes the dialog and the recorder keeps
            // running.
            showStopConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is cleared first so that onDestroy does not stop the same recording
                    // again.
                    recording = false;
                    stopRecording();

                }
            }, null);
        }
    }

    // a recording that was kept going past the dialog ends with the screen
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recording) {
            recording = false;
            stopRecording();
        }
    }

    @Override
    public void onClick(View v) {

        // Picks up the value that onUserClicked may have written since the fragment started.
        firstLaunch = prefsHelper.prefs.getBoolean("first_launch", true);

        switch (v.getId()) {

            case R.id.record_btn:
                // Stop path: onTitleDismissed locked the orientation, so it is released to follow
                // the sensor again.
                if (recording) {
                    stopRecording();
                    getActivity()
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    recordButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.record_btn_stopped));
                    recording = false;
                } else {
                    // Start path: without permission, only the request is shown and the user must
                    // tap again; the recording itself begins in onTitleDismissed.
                    if (checkRecordPermission()) {
                        titleDialog.showTitleDialog();
                    }
                }
                break;
            case R.id.record_list_btn:

                if(recording) {
                    // Leaving for the list while recording asks first; only OK stops the recording
                    // and navigates.
                    showStopConfirmDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recording = false;
                            stopRecording();
                            navController.navigate(R.id.action_recordFragment_to_audioListFragment);
                        }
                    }, null);
                } else {
                    navController.navigate(R.id.action_recordFragment_to_audioListFragment);
                }
                break;
            case R.id.sidebar_btn:
                ((DrawerLayout) requireActivity().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                break;
        }
    }

    /**
     * Stops audio recording.
     */
    public void stopRecording() {
        // Undoes the keep-screen-on flag that onTitleDismissed added.
        requireActivity()
                .getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (wakeLock != null) {
            // release acquired wake lock
            wakeLock.release();
        }

        if (mediaRecorder != null) {
            // Resetting the base to now before stopping leaves the chronometer showing zero.
            timerView.setBase(SystemClock.elapsedRealtime());
            timerView.stop();
            filenameView.setText(R.string.record_finish);

            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio came in: the file holds no recording, so it is deleted
                // and no note is saved.
                filenameView.setText(R.string.error_saving_note);
                mediaRecorder.release();
                mediaRecorder = null;
                new File(storageDir + "/" + fileName).delete();
                return;
            }
            mediaRecorder.release();
            mediaRecorder = null;

            // the interstitial is shown only once it has finished loading
            InterstitialAdLoader adLoader = interstitialAd.loader;
            boolean loaded = false;
            try {
                // A null adLoader.adManager counts as not loaded.
                if (adLoader.adManager != null) {
                    loaded = adLoader.adManager.isReady();
                }
            } catch (RemoteException e) {
                // A RemoteException is logged and loaded stays false, so the note is saved
                // directly below.
                AdsLog.error("#008 Must be called on the main UI thread.", e);
            }

            // Both branches end in scheduleNoteAlarm: a shown ad reaches it through
            // InterstitialListener.onAdClosed, and otherwise it is called here.
            if (loaded) {
                interstitialAd.show();
            } else {
                scheduleNoteAlarm();
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

        }
    }

    @Override
    public void onTitleEntered(String noteTitle) {
    }

    @Override
    public void onTitleDismissed(String noteTitle) {
        PowerManager powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running while the screen is off; it is acquired
        // without a timeout and released in stopRecording or when prepare fails.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoiceNotes::WakelockTag");
        wakeLock.acquire();

        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The base is set to now so the chronometer counts from zero when started below.
        timerView.setBase(SystemClock.elapsedRealtime());

        final File externalFilesDir = getActivity().getExternalFilesDir("/");
        if (externalFilesDir == null) {
            Log.e("RecordFragment", "stopRecording: error accessing external drive ");
        } else {

            // The date pattern comes from a string resource, and Locale.ENGLISH keeps names and
            // digits independent of the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    getString(R.string.date_format), Locale.ENGLISH);

            Date date = new Date();

            // An empty title gives "Note_<date>.3gp". A title of 30 characters or fewer is used
            // whole. A 35-character title keeps its first 29 characters plus ".3gp". A null title
            // leaves fileName as it was.
            if (noteTitle != null) {
                if (noteTitle.isEmpty()) {
                    fileName = "Note_" + dateFormat.format(date) + ".3gp";
                } else if (noteTitle.length() > 30) {
                    fileName = noteTitle.substring(0, 29) + ".3gp";
                } else {
                    fileName = noteTitle + ".3gp";
                }
            }
            // The view shows the name without its extension.
            filenameView.setText(fileName.replace(".3gp", ""));
            // MediaRecorder requires this order: audio source before output format, and encoder
            // and output file after the format, all before prepare and start.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(storageDir + "/" + fileName);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // If prepare fails, nothing has started, so the recording flag stays false and the
            // button image is still changed below.
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing can be recorded: the recorder, wake lock and screen flag are let go.
                filenameView.setText(R.string.error_saving_note);
                mediaRecorder.release();
                mediaRecorder = null;
                wakeLock.release();
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            // The timer and recorder start together so that the elapsed time matches the audio.
            timerView.start();
            mediaRecorder.start();
        }
        // The current orientation is locked so rotation does not change the screen while
        // recording; the record button restores SCREEN_ORIENTATION_SENSOR on stop.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        recordButton.setImageDrawable(getResources()
                .getDrawable(R.drawable.record_btn_recording));
        recording = true;
    }


    // intro: shows the next step once the previous one is dismissed
    @Override
    public void onUserClicked(String focusId) {
        // Each step id leads to the next: step 1 highlights the record list button, step 2 the
        // sidebar button, and step 3 ends the intro.
        if (focusId == "intro_focus_1") {
            showIntroTooltip(
                    recordListButton,
                    "intro_focus_2",
                    getString(R.string.intro_focus_2),
                    Focus.MINIMUM);
        } else if (focusId == "intro_focus_2") {
            showIntroTooltip(
                    sidebarButton,
                    "intro_focus_3",
                    getString(R.string.intro_focus_3),
                    Focus.MINIMUM);
        } else if (focusId == "intro_focus_3") {
            // finish
            SharedPreferences.Editor editor  = prefsHelper.prefs.edit();
            editor.putBoolean("first_launch", false);
            editor.apply();
        }
    }

    // intro
    public void showIntroTooltip(View view, String focusId, String focusTitle, Focus focus) {
        FragmentActivity activity = getActivity();
        MaterialIntroView introView = new MaterialIntroView(activity);
        introView.z = false;
        // The focus type comes from the caller: ALL for the first step and MINIMUM for the others.
        MaterialIntroView.setFocusGravity(introView, FocusGravity.CENTER);
        MaterialIntroView.setFocusType(introView, focus);
        MaterialIntroView.setDelayMillis(introView, 200);
        introView.dismissOnTouch = true;
        // With this fragment as listener, dismissing a step calls onUserClicked with the usage id
        // set below.
        MaterialIntroView.setListener(introView, this);
        MaterialIntroView.a(introView, false);
        introView.x = true;
        MaterialIntroView.setInfoText(introView, focusTitle);
        MaterialIntroView.setTarget(introView, new ViewTarget(view));
        MaterialIntroView.setUsageId(introView, focusId);
        // When no shape was set, a Circle is built for a CIRCLE shape type and a Rectangle
        // otherwise, both from the target, focus type, gravity and padding.
        if (!introView.shapeSet) {
            MaterialIntroView.setShape(introView,
                    introView.shapeType == ShapeType.CIRCLE
                            ? new Circle(introView.target, introView.focusType, introView.focusGravity, introView.padding)
                            : new Rectangle(introView.target, introView.focusType, introView.focusGravity, introView.padding));
        }
        MaterialIntroView.show(introView, activity);
    }

    /**
     * Saves the recorded note and schedules its reminder alarm.
     */
    public final void scheduleNoteAlarm() {
        // Runs once per recording, after the interstitial closes or directly when no ad was ready.
        final NoteStorage storage = new NoteStorage(getActivity());

        if (storageDir.isEmpty() || fileName.isEmpty()) {
            Toast.makeText(getContext(), R.string.error_saving_note, Toast.LENGTH_SHORT).show();
            return;
        }

        String path = storageDir + "/" + fileName;
        File file = new File(path);
        // The preference is a string of milliseconds. The default "600000" gives alarmTime = now +
        // 600000, which is ten minutes after the save.
        int playIn = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                "note_play_after", "600000"));
        long now = System.currentTimeMillis();
        long alarmTime = now + playIn;
        // File.lastModified returns 0 if the file does not exist.
        Note note = new Note(fileName, path, file.lastModified(), alarmTime);
        // When no stored map comes back, an empty one is used, so the first note starts a new map.
        Map<String, Note> notesMap = storage.loadNotes();

        if(notesMap == null) {
            notesMap = new HashMap<>();
        }
        // Notes are keyed by String.valueOf(note.created), so an equal key overwrites the earlier
        // entry.
        notesMap.put(String.valueOf(note.created), note);
        // The whole map is written back, including earlier notes.
        storage.saveNotes(notesMap);

        Context context = getContext();
        long key = note.created;
        // The alarm is scheduled for note.duration, and the receiver finds the note through
        // note_key, which holds note.created.
        long time = note.duration;
        String REMINDER_ACTION = "com.braromex.voicenotes.alarm";
        String NOTE_KEY = "note_key";
        PendingIntent mAlarmIntent;

        Intent notificationIntent = new Intent(context, AlarmBroadcastReceiver.class);
        notificationIntent.setAction(REMINDER_ACTION);

        notificationIntent.putExtra(NOTE_KEY, key);
        // The cast keeps only the low 32 bits of created as the request code. With
        // FLAG_UPDATE_CURRENT, a matching earlier PendingIntent gets its extras replaced instead
        // of a second one being made.
        int uniqueID = (int) key;
        mAlarmIntent = PendingIntent.getBroadcast(context, uniqueID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        if (am != null) {
            // On M and later, setExactAndAllowWhileIdle lets the alarm fire during Doze; on KitKat
            // to L, setExact keeps it exact; on older versions set is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        time,
                        mAlarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                am.setExact(AlarmManager.RTC_WAKEUP, time, mAlarmIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, time,
                        mAlarmIntent);
            }
        }

    }
    /**
     * Returns true only when the permission is already granted. Otherwise it asks the activity to
     * request it with code 1001 and returns false.
     */
    public final boolean checkRecordPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), recordPermission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{recordPermission},
                    1001);
            return false;
        }
    }

    /**
     * Either listener may be null; a button with a null listener just closes the dialog.
     */
    public void showStopConfirmDialog(final DialogInterface.OnClickListener ok,
                                      final DialogInterface.OnClickListener cancel) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.audio_recording)
                .setMessage(R.string.wantto_stop_recording)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, ok)
                .setNegativeButton(R.string.cancel, cancel);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onFileSelected(File f) {
    }

    /**
     * Called from InterstitialListener.onAdClosed to save the note of the recording that preceded
     * the ad.
     */
    public static void notifyAdClosed(RecordFragment fragment) {
        fragment.scheduleNoteAlarm();
    }

    /**
     * onAdClosed, the close of the ad shown after a recording, ends in scheduleNoteAlarm, so the
     * note is saved once the ad flow finishes. onAdLoaded only hears that an ad has loaded.
     */
    public class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void d() {
        }

        @Override
        public void e() {

        }

        @Override
        public void k() {

        }

        // reloads the interstitial and saves the note
        @Override
        public void onAdClosed() {
            // The next ad is requested before saving, so one can be ready for the next recording.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            notifyAdClosed(RecordFragment.this);

        }
    }
}
