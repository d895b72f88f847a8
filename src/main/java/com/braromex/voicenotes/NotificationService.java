/*
 * Posts a reminder notification for a recorded note with play and cancel buttons, and handles
 * those buttons when they come back to this service as intents. onStartCommand picks a branch from
 * the intent action. The start branch builds a platform notification by hand, choosing builder
 * calls by API level. The play branch swaps the shared media player for one that plays the note's
 * file. The cancel branch removes the notification and drops matching notes from storage. The
 * pending intents carry the path, id and file name that those branches read back.
 */
package com.braromex.voicenotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.braromex.voicenotes.free.R;

import app.notes.CompletionListener;
import app.notes.Note;
import app.notes.NoteStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Service that shows note reminder notifications and handles
 *their play and cancel actions
 * */
public class NotificationService extends Service {

    /**
     * The player for the note now playing. The play branch replaces it, and releasePlayer and
     * onDestroy stop and release it, so all three share this one field.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Reloaded on every start command before any branch runs; only the start branch reads it, for
     * the notification sound setting.
     */
    public SharedPreferences preferences;
    /**
     * Cuts a text to the 5120 characters that a notification keeps, as NotificationCompat.Builder
     * does.
     */
    public static CharSequence limitLength(CharSequence text) {
        // For example, a 6000 character text comes back as its first 5120 characters. Shorter
        // texts and null come back unchanged.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }
    /**
     * Maps each action's extras to its index; null when there are none.
     */
    public static SparseArray<Bundle> actionExtrasMap(List<Bundle> actionExtras) {
        // The map stays null until the first non-null bundle, so an empty list or a list of nulls
        // gives null and callers skip the extras key.
        SparseArray<Bundle> map = null;
        // Indexes follow list positions, so [null, b] gives the map {1: b}, which keeps each
        // bundle lined up with the action added at the same position.
        for (int i = 0; i < actionExtras.size(); i++) {
            if (actionExtras.get(i) != null) {
                if (map == null) map = new SparseArray<>();
                map.put(i, actionExtras.get(i));
            }
        }
        return map;
    }
    /**
     * Static and given the service, so any holder of the service can stop playback. Any exception
     * from stop or release, such as one from a player in the wrong state, is caught and printed
     * rather than passed on.
     */
    public static void releasePlayer(NotificationService notificationService) {
        try{
            //verify if media player is initialised
            if(notificationService.mediaPlayer!=null){
                notificationService.mediaPlayer.stop();
                notificationService.mediaPlayer.release();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
     /**
      * Stops and releases the shared player when the system tears the service down, with the same
      * catch as releasePlayer.
      */
     @Override public void onDestroy() {
         super.onDestroy();
         //release the media player on service tear down
         try{
            //verify if media player is initialised
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
     }
     /**
      * Returning null means clients cannot bind; the service works only through start intents.
      */
     @Override public IBinder onBind(Intent paramIntent) {
        return null;
    }


    @Override public void onCreate() {
        super.onCreate();
    }


    @Override public int onStartCommand(Intent paramIntent, int flags, int startId) {
        // getDefaultSharedPreferences is the store the "notification_sound" key is read from
        // below.
        preferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Intents with no action fall through every branch, and the service just returns
        // START_NOT_STICKY.
        if(paramIntent.getAction()!=null){
          if(paramIntent.getAction().equals("com.braromex.voicenotes.start_notification_service")){
              //starting visible notification
              long notificationId = paramIntent.getLongExtra("notification_id",0L);
              String filePath = paramIntent.getStringExtra("file_path");
              String fileName = paramIntent.getStringExtra("file_name");
              // An id of 0 or a missing path means no notification is posted.
              if(notificationId!=0L && filePath!=null){
                  //valid object has been passed along for the notification
                  Context context = getApplicationContext();

                  // The long id is cut to its low 32 bits, so 4294967297 (2^32 + 1) becomes 1.
                  // This int is the notification id, the request code of both pending intents and
                  // the id the cancel branch gets back.
                  int id = (int)notificationId;

                  if(fileName!=null){
                  // For example, "memo.3gp" becomes "memo", which is appended to the reminder
                  // text.
                  String name = fileName.replace(".3gp","");

                  //build up the notes intent action for play and pass it to the service
                  Intent notificationIntent = new Intent(NotificationService.this, NotificationService.class);
                  // The play pending intent sends only the file path back, for the play branch.
                  notificationIntent.setAction("com.braromex.voicenotes.play_note");
                  notificationIntent.putExtra("file_path",filePath);
                  // With flags 0, if a pending intent with the same request code and an equal
                  // intent already exists, the system returns that one and keeps its old extras.
                  PendingIntent playPendingIntent = PendingIntent.getService(NotificationService.this, id,
                          notificationIntent, 0);

                  //reuse the intent for the cancel action and pass it to the service
                  notificationIntent.setAction("com.braromex.voicenotes.cancel");
                  // Stored as an int, so the cancel branch reads it with getIntExtra; getLongExtra
                  // would not find it and would return the default.
                  notificationIntent.putExtra("notification_id",id);
                  notificationIntent.putExtra("file_name",fileName);
                  // The play and cancel intents differ in action, so the system counts them as
                  // different pending intents even though both use request code id.
                  PendingIntent closePendingIntent = PendingIntent.getService(NotificationService.this, id,
                          notificationIntent, 0);

                  ArrayList<String> people = new ArrayList<>();
                  ArrayList<NotificationCompat.Action> actionList = new ArrayList<>();
                  ArrayList<NotificationCompat.Action> wearableActionList = new ArrayList<>();
                  Notification wearableNotification;

                  // This Notification only holds default values; the builder call chain below
                  // copies its fields into the platform builder.
                  Notification n = new Notification();
                  n.when = System.currentTimeMillis();

                  //setup defaults for the notification
                  n.icon = R.drawable.player_play_btn;
                  n.audioStreamType = Notification.STREAM_DEFAULT;

                  CharSequence title = limitLength(context.getString(R.string.your_note_reminder));
                  CharSequence message = limitLength(context.getString(R.string.we_remind_you)+name);

                  //setup actions for the notification builder
                  n.flags &= ~Notification.FLAG_ONGOING_EVENT;

                  String playTitle = getString(R.string.play);
                  actionList.add(new NotificationCompat.Action(R.drawable.ic_play_grey, playTitle, playPendingIntent));

                  String cancelTitle = getString(R.string.cancel);
                  actionList.add(new NotificationCompat.Action(R.drawable.ic_close_grey, cancelTitle, closePendingIntent));

                  //use the bundled notification sound
                  if (preferences.getBoolean("notification_sound",true)) {
                      // When the "notification_sound" preference is missing it counts as true, so
                      // the raw "notification" sound in the app's package is used.
                      n.sound = Uri.parse("android.resource://" +
                              getPackageName() + "/raw/notification");
                      n.audioStreamType = Notification.STREAM_DEFAULT;
                      // Audio attributes exist only from API 21; older levels use the stream type
                      // set above.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                          n.audioAttributes = new AudioAttributes.Builder()
                                  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                  .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                  .build();
                      }
                  }
                  // Used only for the final notify; the cancel branch uses the platform
                  // NotificationManager with the same int id.
                  NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                  // Extras of each action on API levels below 20, kept in action order so
                  // actionExtrasMap can key them by position.
                  ArrayList<Bundle> allExtraNotif = new ArrayList<>();
                  // Collects extras for API levels whose builder has no setter for them; it is
                  // applied or merged in the build ladder near the end.
                  Bundle tmp = new Bundle();
                  Notification.Builder b;

                  //use the notification channel on Oreo and above
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      // On API 26 and above the channel id is required, and the channel's settings
                      // govern how the notification alerts.
                      b = new Notification.Builder(context, "VoiceNoteNotifier");
                  } else {
                      b = new Notification.Builder(context);
                  }
                  //apply the notification values to the platform builder
                  b.setWhen(n.when)
                          .setSmallIcon(n.icon, n.iconLevel)
                          .setContent(n.contentView)
                          .setTicker(n.tickerText, null)
                          .setVibrate(n.vibrate)
                          .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                          .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                          .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                          .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                          .setDefaults(n.defaults)
                          .setContentTitle(title)
                          .setContentText(message)
                          .setContentInfo(null)
                          .setContentIntent(null)
                          .setDeleteIntent(n.deleteIntent)
                          .setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                          .setLargeIcon((Bitmap) null)
                          .setNumber(0)
                          .setProgress(0, 0, false);
                  // On Lollipop and above the sound is set together with the audio attributes
                  // further down instead.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) b.setSound(n.sound, n.audioStreamType);
                  b.setSubText(null)
                          .setUsesChronometer(false)
                          .setPriority(Notification.PRIORITY_DEFAULT);

                  //extract actions and apply them to the notification
                  for (NotificationCompat.Action action : actionList) {
                      Notification.Action.Builder ab;
                      // From API 20 each action is rebuilt as a platform Notification.Action. M
                      // and above take an Icon object, while older levels take the icon's resource
                      // id.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                          IconCompat ic = action.getIconCompat();
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                              ab = new Notification.Action.Builder(ic != null ? ic.toIcon() : null, action.title, action.actionIntent);
                          } else {
                              ab = new Notification.Action.Builder(ic != null ? ic.getResId() : 0, action.title, action.actionIntent);
                          }
                          androidx.core.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
                          if (remoteInputs != null) {
                              RemoteInput[] inputs = new RemoteInput[remoteInputs.length];
                              if (remoteInputs.length > 0) {
                                  //remote inputs cannot be converted in this build
                                  throw new NullPointerException();
                              }
                              for (RemoteInput input : inputs) ab.addRemoteInput(input);
                          }
                          Bundle actionExtras;
                          if (action.getExtras() != null) actionExtras = new Bundle(action.getExtras());
                          else actionExtras = new Bundle();
                          // These extras keys carry the generated replies, semantic action and
                          // shows-UI values as well, so they travel with the action even on levels
                          // whose builder has no setter for them.
                          actionExtras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                              ab.setAllowGeneratedReplies(action.getAllowGeneratedReplies());
                          }
                          actionExtras.putInt("android.support.action.semanticAction", action.getSemanticAction());
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                              ab.setSemanticAction(action.getSemanticAction());
                          }
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                              ab.setContextual(action.isContextual());
                          }
                          actionExtras.putBoolean("android.support.action.showsUserInterface", action.getShowsUserInterface());
                          ab.addExtras(actionExtras);
                          b.addAction(ab.build());
                      } else {
                          // The old platform action takes a resource id; its extras are collected.
                          b.addAction(action.icon, action.title, action.actionIntent);
                          // Each action adds exactly one bundle, empty when it has none, so index
                          // i in the list matches action i.
                          allExtraNotif.add(action.getExtras() != null ? new Bundle(action.getExtras()) : new Bundle());
                      }
                  }

                  //show the notification time where the platform supports it
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                      // From API 19 the builder is told to show the when time set above.
                      b.setShowWhen(true);
                      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !people.isEmpty()) {
                          tmp.putStringArray("android.people", people
                                  .toArray(new String[people.size()]));
                      }
                  }
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                      b.setLocalOnly(false)
                              .setGroup(null)
                              .setGroupSummary(false)
                              .setSortKey(null);
                  }
                  Bundle wearableBundle;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      // VISIBILITY_PRIVATE shows the notification on a secure lock screen but
                      // hides its content. From Lollipop the sound goes with the audio attributes
                      // built earlier, which are null when the sound preference is off.
                      b.setCategory(null)
                              .setColor(Notification.COLOR_DEFAULT)
                              .setVisibility(Notification.VISIBILITY_PRIVATE)
                              .setPublicVersion(null)
                              .setSound(n.sound, n.audioAttributes);
                      for (String person : people) {
                          b.addPerson(person);
                      }
                      if (wearableActionList.size()>0) {
                          wearableBundle = new Bundle();
                          Bundle extensions = wearableBundle.getBundle("android.car.EXTENSIONS");
                          if (extensions == null) {
                              extensions = new Bundle();
                          }
                          Bundle actionExtrasBundle = new Bundle();
                          for (int i = 0; i < wearableActionList.size(); i++) {
                              NotificationCompat.Action action = wearableActionList.get(i);
                              Bundle actionBundle = new Bundle();
                              actionBundle.putInt("icon", action.icon);
                              actionBundle.putCharSequence("title", action.title);
                              actionBundle.putParcelable("actionIntent", action.actionIntent);
                              actionBundle.putBundle("extras", action.getExtras());
                              actionExtrasBundle.putBundle(Integer.toString(i), actionBundle);
                          }
                          extensions.putBundle("invisible_actions", actionExtrasBundle);
                          wearableBundle.putBundle("android.car.EXTENSIONS", extensions);
                          // The car extensions are written to tmp as well, so the ladder below can
                          // apply them on levels that take extras from tmp.
                          tmp.putBundle("android.car.EXTENSIONS", extensions);
                      } else {
                          wearableBundle = null;
                      }
                  } else {
                      wearableBundle = null;
                  }
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                      // On API 24 and above the extras come from wearableBundle, and tmp is not
                      // applied.
                      b.setExtras(wearableBundle)
                              .setRemoteInputHistory((CharSequence[]) null);
                  }
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      b.setBadgeIconType(Notification.BADGE_ICON_NONE)
                              .setShortcutId(null)
                              .setTimeoutAfter(0)
                              .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
                      // On API 26 and above the channel decides sound, lights and vibration, so
                      // the builder's own values are cleared here.
                      if (!TextUtils.isEmpty("VoiceNoteNotifier")) {
                          b.setSound(null)
                                  .setDefaults(0)
                                  .setLights(0, 0, 0)
                                  .setVibrate(null);
                      }
                  }
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      // Lets the system add its own contextual actions on API 29 and above.
                      b.setAllowSystemGeneratedContextualActions(true);
                      b.setBubbleMetadata(null);
                  }
                  // Each level gets the extras it cannot set directly. N and above already set
                  // them, Lollipop and KitKat Watch set tmp, and KitKat adds the action extras map
                  // to tmp first.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      wearableNotification = b.build();
                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                      wearableNotification = b.build();
                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      b.setExtras(tmp);
                      wearableNotification = b.build();
                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                      b.setExtras(tmp);
                      wearableNotification = b.build();
                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                      SparseArray<Bundle> actionExtrasMap = actionExtrasMap(allExtraNotif);
                      if (actionExtrasMap != null) {
                          tmp.putSparseParcelableArray(
                                  "android.support.actionExtras", actionExtrasMap);
                      }
                      b.setExtras(tmp);
                      wearableNotification = b.build();
                  } else {
                      // Below KitKat the notification is built first, and then tmp is merged into
                      // its extras.
                      wearableNotification = b.build();
                      Bundle extras = NotificationCompat.getExtras(wearableNotification);
                      Bundle mergeBundle = new Bundle(tmp);
                      // Keys the built notification already has are dropped from the merge copy,
                      // so its own values win. If both held "android.people", the built value
                      // would stay.
                      for (String key : tmp.keySet()) {
                          if (extras.containsKey(key)) {
                              mergeBundle.remove(key);
                          }
                      }
                      extras.putAll(mergeBundle);
                      // The per-action extras go under the same key as on KitKat, keyed by action
                      // position.
                      SparseArray<Bundle> actionExtrasMap = actionExtrasMap(allExtraNotif);
                      if (actionExtrasMap != null) {
                          NotificationCompat.getExtras(wearableNotification).putSparseParcelableArray(
                                  "android.support.actionExtras", actionExtrasMap);
                      }
                  }
                  // With the side channel flag, notify hands the notification to the side channel and
                  // cancels any posted copy under the same id. Otherwise tag null with the same id
                  // replaces an earlier reminder and matches cancel(id) in the cancel branch.
                  notificationManager.notify(null, id, wearableNotification);
                  }
              }
          }
          else if(paramIntent.getAction().equals("com.braromex.voicenotes.play_note")){
              //start playing the passed note from the notification directly
              String filePath = paramIntent.getStringExtra("file_path");
              if(filePath!=null){
                  Context context = getApplicationContext();
                  File f = new File(filePath);
                  try{
                      // A note still playing is stopped and released first. create returns null
                      // when the file cannot be prepared. The exception that follows is caught and
                      // printed, so nothing plays.
                      releasePlayer(NotificationService.this);
                      // The file path comes from the play pending intent built in the start
                      // branch.
                      mediaPlayer = MediaPlayer.create(context, Uri.fromFile(f));
                      mediaPlayer.setLooping(false);
                      mediaPlayer.start();
                      // The listener gets this service. It is set after start.
                      mediaPlayer.setOnCompletionListener(new CompletionListener(NotificationService.this));
                  }catch (Exception e){
                      e.printStackTrace();
                  }

              }
          }else if(paramIntent.getAction().equals("com.braromex.voicenotes.cancel")){
              //cancel and remove the notification from the list
              int id = paramIntent.getIntExtra("notification_id",0);
              String noteTitle = paramIntent.getStringExtra("file_name");
              if(id!=0){
                  Context context = getApplicationContext();
                  NotificationManager mNotificationManager;
                  mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                  if(mNotificationManager!=null){
                      // Cancels with a null tag and this id, the same pair the start branch posted
                      // under.
                      mNotificationManager.cancel(id);

                      //keep every note except the cancelled one and save them back to storage
                      Map<String, Note> notes;
                      NoteStorage noteStore = new NoteStorage(context);
                      notes = noteStore.loadNotes();
                      Map<String,Note> refinedNotes = new HashMap<>();
                      if(notes!=null){
                          for(Map.Entry<String,Note> entries:notes.entrySet()){
                              // Every note whose title equals the file name is dropped. The file
                              // name is compared with its ".3gp" suffix as passed, and a null file
                              // name matches no note.
                              if(!entries.getValue().title.equals(noteTitle)){
                                  refinedNotes.put(entries.getKey(),entries.getValue());
                              }
                              else{
                                  Log.e("NotificationService","closeNotification: note has been deleted ");
                              }
                          }
                      }
                      // Saved even when loading returned null, in which case an empty map is
                      // written.
                      noteStore.saveNotes(refinedNotes);
                      // The service stops only after a cancel whose id is non-zero and whose
                      // notification manager was found; the start and play branches leave it
                      // running.
                      stopSelf();
                  }
              }
          }
        }
        // START_NOT_STICKY means a killed service is not restarted unless pending start intents
        // remain, so onStartCommand is not re-run with a null intent.
        return Service.START_NOT_STICKY;
    }
}
