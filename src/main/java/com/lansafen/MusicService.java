/*
 * Plays one streamed track at a time in a bound, started service and reports playback back to the
 * player screen. The activity binds, gets this instance through MusicBinder and calls setTrack,
 * which resets the player, starts asynchronous preparation and posts the foreground notification.
 * onPrepared then starts playback and begins a once-a-second loop that samples the position and
 * sends it as a local broadcast. A phone-state listener pauses playback when a call rings or goes
 * off hook and resumes it when the call ends. On completion the service either restarts the track
 * or advances through the SDK track list, using the current index and repeat flag that are static
 * fields of NowPlayingActivity.
 */
package com.lansafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lansafen.sdk.PiluSDK;
import com.lansafen.sdk.Track;

import java.io.IOException;
import java.util.List;

/**
 * Media Player Service . Does run a background service and sends status
 * messages to appropriate receivers.
 **/
public class MusicService extends Service implements OnErrorListener,
        OnPreparedListener, OnCompletionListener {

    /**
     * Keys of the progress intent built in updateSeekbarBroadcast; SEEK_RESULT is both the intent
     * action and the extra holding the position in milliseconds, and the others are extras read by
     * NowPlayingActivity.
     */
    public static final String TRACK_NAME = "com.lansafen.MusicService.TRACK_NAME";
    public static final String SEEK_RESULT = "com.lansafen.MusicService.REQUEST_PROCESSED";
    public static final String SEEK_DURATION = "com.lansafen.MusicService.TRACK_DURATION";
    public static final String PHONE_STATE_CHANGED = "com.lansafen.MusicService.PHONE_STATE_CHANGED";
    public static final String MEDIA_STATE = "com.lansafen.MusicService.MEDIA_STATE";

     @Override
     public void onCreate() {
        super.onCreate();
        // Starts with no saved resume point, so playSong does not seek, and with a zero position,
        // so updateSeekbarBroadcast sends nothing until a real position is sampled.
        seekSongtoPosition = 0;
        currentPosition = 0;
        trackDuration = 0;
        mediaPlayer = new MediaPlayer();
        // The player must exist before this call, because initMusicPlayer does nothing on a null
        // player, and that includes fetching the broadcast manager used later.
        initMusicPlayer();
        initialisePhoneStateListener();

    }

    private void initialisePhoneStateListener() {
        phonestateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // call state changing to ringing
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Only a playing track is paused and marked, so a track the user had already
                    // paused is not flagged and stays paused when the call ends.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                        Toast.makeText(MusicService.this, "Paused",
                                Toast.LENGTH_SHORT).show();
                        // Nothing shown here sets this back to false, so from now on every
                        // progress broadcast tells the activity to sync its play button from
                        // MEDIA_STATE.
                        isPhoneStateChange = true;
                        isPausedByCall = true;
                        pauseSong();
                    }
                }
                // call state is changing to idle; only a track that a call paused resumes, not one
                // that the user paused, nor the idle state that listen() reports at once
                else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (mediaPlayer != null && isPausedByCall) {
                        isPausedByCall = false;
                        Toast.makeText(MusicService.this, "Buffering...",
                                Toast.LENGTH_SHORT).show();
                        isPhoneStateChange = true;
                        // playSong seeks back to the point that pauseSong saved, so playback
                        // continues where the call interrupted it.
                        playSong();
                    }
                }
                // call state is changing to off hook
                else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isPhoneStateChange = true;
                        isPausedByCall = true;
                        pauseSong();
                    }
                }
            }
        };

        phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager != null) {
            // Without a TelephonyManager no listener is registered and playback simply continues
            // through calls.
            phoneManager.listen(phonestateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * initializes media player and broadcast Instance
     */
    private void initMusicPlayer() {

        if (mediaPlayer != null) {
            // The partial wake lock is held while playing, which keeps the CPU running for
            // streaming when the screen turns off.
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The service is its own listener, so these three callbacks drive the flow of
            // preparation, playback, completion and error handling.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            localBroadcastManager = LocalBroadcastManager
                    .getInstance(getApplicationContext());
        }
    }

    /**
     * shows an ongoing notification that opens the player screen on tap
     */
    private void startServiceInForeground() {
        // Create new intent.
        Intent notifyIntent = new Intent(getApplicationContext(),
                NowPlayingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing NowPlayingActivity forward instead
        // of stacking a new copy when the notification is tapped.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Create pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = getApplication().getResources();
        Notification.Builder builder = new Notification.Builder(
                getApplicationContext());
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(
                        BitmapFactory.decodeResource(res,
                                R.drawable.notification_large_icon))
                .setTicker("Playing...").setWhen(System.currentTimeMillis())
                .setAutoCancel(false).setContentTitle("Track : " + trackName)
                .setContentText("Raga therapy");
        Notification n = builder.getNotification();
        // Assigning FLAG_ONGOING_EVENT replaces any flags the builder set and keeps the
        // notification from being swiped away.
        n.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, n);
        // Playback in the background keeps the service in the foreground, so the system does not
        // kill it; stopForegroundService ends that.
        startForeground(NOTIFICATION_ID, n);
    }

    /**
     * reset() returns the player to the idle state, which setDataSource requires, and clearing the
     * seek point makes the new track start at zero. With a null URL the player stays reset and
     * idle, with no preparation and no notification. Playback itself starts later, in onPrepared.
     */
    public void setTrack(String trackUrl, String trackName) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            seekSongtoPosition = 0;
            this.trackName = trackName;
            try {
                if (trackUrl != null) { //path valid
                    Toast.makeText(getApplicationContext(),
                            "Buffering...", Toast.LENGTH_SHORT).show();
                    mediaPlayer.setDataSource(getApplicationContext(),
                            Uri.parse(trackUrl));
                    // prepareAsync returns at once and onPrepared fires once enough has buffered,
                    // so the calling thread is not blocked on network I/O.
                    mediaPlayer.prepareAsync();
                    startServiceInForeground();
                }
            } catch (IOException io) {
                // After a failed setDataSource the player is left idle and unprepared, and only
                // the toast tells the user.
                io.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Unable to play the track", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void playSong() {
        if (mediaPlayer != null) {
            // A positive position saved by pauseSong is restored before starting; it is zero after
            // setTrack.
            if (seekSongtoPosition > 0) {
                mediaPlayer.seekTo(seekSongtoPosition);
            }
            mediaPlayer.start();
        }
    }

    public void pauseSong() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Records where playback stopped so that playSong can seek back to it; for example,
            // pausing at 73500 ms saves 73500.
            seekSongtoPosition = mediaPlayer.getCurrentPosition();
        }
    }

    public void stopSong() {
        // After stop() the player must be prepared again before it can start; in this document it
        // is called only while tearing the player screen down.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public boolean isMusicPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        else
            return false;
    }

    public void seekToPosition(int position) {
        // Position is in milliseconds, the same unit as the activity's seek bar, whose max is set
        // to the track duration.
        if (mediaPlayer != null)
            mediaPlayer.seekTo(position);

    }

    public void stopForegroundService() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Passing true also removes the notification that was given to startForeground.
        stopForeground(true);
    }

    // Player callback methods implementation

    // ---------------------------------
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playRepeatOrNextTrack();
    }

    private void playRepeatOrNextTrack() {
        // Repeat restarts the finished track from its start; a player in the completed state can
        // be started again without being prepared.
        if (NowPlayingActivity.isRepeatButtontapped) {
            mediaPlayer.start();
        } else {

            PiluSDK mPiluSDK = PiluSDK.getInstance();
            List<Track> trackList = mPiluSDK.getTracks();
            if (trackList != null) {
                int trackListSize = trackList.size();
                // The shared index advances by one. For example, finishing index 2 of 5 tracks
                // loads index 3 and stores it. After the last index the service leaves the
                // foreground and plays nothing more, and a null list does nothing at all.
                int nextTrackPosition = NowPlayingActivity.mTrackPosition + 1;
                if (nextTrackPosition < trackListSize) {
                    NowPlayingActivity.mTrackPosition = nextTrackPosition;
                    setTrack(trackList.get(nextTrackPosition)
                            .getTrackUrl(), trackList.get(nextTrackPosition)
                            .getTrackName());

                } else {
                    stopForegroundService();
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, so an error moves on to the
        // repeated or next track.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // Starts the position loop right after start(); trackDuration is set only after this first
        // sample, and later samples carry it.
        broadcastCurrentPosition();
        trackDuration = mp.getDuration();
        Toast.makeText(getApplicationContext(), "Playing..", Toast.LENGTH_SHORT)
                .show();
    }

    // activity will bind to service
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets this same local binder, whose getService returns the instance
        // directly, so its methods are called in-process.
        return binder;
    }

    // binder
    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    // release resources when unbind
    @Override
    public boolean onUnbind(Intent intent) {
        // Neither the position loop nor a call may reach the player once it is released.
        handler.removeCallbacks(run);
        if (phoneManager != null) {
            phoneManager.listen(phonestateListener, PhoneStateListener.LISTEN_NONE);
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        // Returning false means onRebind is not called if a client binds again.
        return false;
    }

    private NotificationManager notificationManager;
    private final int NOTIFICATION_ID = 10001;
    /**
     * Resume point in milliseconds, saved by pauseSong and cleared by setTrack.
     */
    private int seekSongtoPosition;
    // media player
    private MediaPlayer mediaPlayer;
    // current track name
    private String trackName;
    // current position
    private int currentPosition;

    /**
     * Duration in milliseconds of the prepared track, set in onPrepared.
     */
    private int trackDuration;
    // binder
    private final IBinder binder = new MusicBinder();
    /**
     * Set by the call listener and sent with every progress broadcast.
     */
    private boolean isPhoneStateChange = false;
    // set when a call pauses a playing track, which the call's end then resumes
    private boolean isPausedByCall;
    private TelephonyManager phoneManager;
    private PhoneStateListener phonestateListener;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created while the service is constructed on the main thread, so the loop and its broadcasts
     * run on that thread.
     */
    private final Handler handler = new Handler();

    private final Runnable run = new Runnable() {

        @Override
        public void run() {
            broadcastCurrentPosition();
        }
    };

    /**
     * Reposts itself through run every 1000 ms, so once started it keeps sampling the position and
     * broadcasting until onUnbind releases the player.
     */
    void broadcastCurrentPosition() {
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
            // The next sample is posted before broadcasting, so the loop continues even when
            // updateSeekbarBroadcast sends nothing.
            handler.postDelayed(run, 1000);// trigger every second
            updateSeekbarBroadcast();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getTrackDuration() {
        return trackDuration;
    }

    void updateSeekbarBroadcast() {
        Intent seekBarUpdateIntent = new Intent(SEEK_RESULT);
        // No broadcast goes out while the position is zero, as with a sample taken right after
        // start().
        if (currentPosition != 0) {
            seekBarUpdateIntent.putExtra(SEEK_RESULT, currentPosition);
            seekBarUpdateIntent.putExtra(SEEK_DURATION, trackDuration);
            seekBarUpdateIntent.putExtra(TRACK_NAME, trackName);
            seekBarUpdateIntent.putExtra(PHONE_STATE_CHANGED,
                    isPhoneStateChange);
            // When PHONE_STATE_CHANGED is set, the activity uses this to choose between the play
            // and pause icons.
            seekBarUpdateIntent.putExtra(MEDIA_STATE, mediaPlayer.isPlaying());
            localBroadcastManager.sendBroadcast(seekBarUpdateIntent);
        }
    }
}
