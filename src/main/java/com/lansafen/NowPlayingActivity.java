/*
 * Shows the current track with play, pause, next, previous, shuffle and repeat controls and a seek
 * bar, and drives MusicService through its binder. onCreate reads the start index from the intent
 * extras, looks the track up in the SDK list and builds the service connection and the progress
 * receiver. onStart binds and starts the service, and once connected the service is given that
 * track unless it is already playing. While the activity is resumed, progress broadcasts update
 * the seek bar, the times, the track name and, after a call, the play icon. The track index and
 * repeat flag are static so the service can read and advance them; back, home and onDestroy stop
 * playback and the service.
 */
package com.lansafen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansafen.sdk.PiluSDK;
import com.lansafen.sdk.Track;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Media Player Activity . Does run in a Activity and has Play ,pause repeat ,
 * shuffle etc., .
 **/
public class NowPlayingActivity extends ActionBarActivity implements
        SeekBar.OnSeekBarChangeListener {
    private TextView mTrackName, trackCurrentTime, trackTotalTime;
    private List<Track> mTrackList;
    private String trackURL, trackName;
    /**
     * List size from onCreate that bounds the next button; it stays 0 when there are no extras or
     * no list.
     */
    private int mTrackListCount = 0, trackDuration;
    private final int defaultValue = 0;
    private ImageButton mPlayButton, mRepeatButton, mShuffleButton;
    /**
     * Static flags outlive an activity instance but are reset to off in onCreate whenever extras
     * are present; MusicService reads the repeat flag when a track completes.
     */
    private static boolean isShuffleButtonTapped;
    static boolean isRepeatButtontapped;
    private SeekBar mediaPlayerSeekBar;
    /**
     * Index into the SDK track list, shared with MusicService, which advances it when a track
     * finishes.
     */
    static int mTrackPosition;
    private BroadcastReceiver updateSeekBarBroadCast;
    // MusicService
    private MusicService musicService;
    /**
     * Non-null once onStart has bound and started the service, which keeps a later onStart from
     * binding again.
     */
    private Intent playIntent;
    // connect to the service
    private ServiceConnection musicConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);
        // The extras carry the start index; without them no track is chosen, the list is not read
        // and trackURL stays null.
        Bundle bundle = getIntent().getExtras();
        mTrackName = (TextView) findViewById(R.id.trackname_txtview);

        if (bundle != null) {

            // whenever activity is created initialize buttons OFF
            isShuffleButtonTapped = false;
            isRepeatButtontapped = false;

            PiluSDK mPiluSDK = PiluSDK.getInstance();
            mTrackList = mPiluSDK.getTracks();
            // A missing key yields 0, the first track; the value is passed straight to get, so it
            // must be within the list.
            mTrackPosition = bundle.getInt("track_position");
            if (mTrackList != null) {
                // With a null list trackURL stays null, so setTrack later only resets the player.
                trackURL = mTrackList.get(mTrackPosition).getTrackUrl();
                trackName = mTrackList.get(mTrackPosition).getTrackName();
                mTrackListCount = mTrackList.size();
                mTrackName.setText(trackName);
            } else {
                Toast.makeText(this, "trackListEmpty", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        setActionBar();
        initControls();
        initMusicServiceConnection();
        initBroadCastReceivier();
    }

    private void initBroadCastReceivier() {
        // Starts at 0 so that the first broadcast with a real duration sets the seek bar max and
        // the total time.
        trackDuration = defaultValue;
        updateSeekBarBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Position in milliseconds; it matches the seek bar units because the max is
                    // the duration in milliseconds.
                    int currentPosition = intent.getIntExtra(
                            MusicService.SEEK_RESULT, 0);
                    trackName = intent.getStringExtra(MusicService.TRACK_NAME);
                    mTrackName.setText(trackName);
                    // The seek bar max and total time are set anew whenever the duration changes,
                    // as it does with each new track.
                    int duration = intent.getIntExtra(MusicService.SEEK_DURATION, 0);
                    if (trackDuration != duration) {
                        trackDuration = duration;
                        mediaPlayerSeekBar.setMax(trackDuration);
                        trackTotalTime
                                .setText(convertMiliSecondsIntoMinutes(trackDuration));
                    }
                    mediaPlayerSeekBar.setProgress(currentPosition);
                    trackCurrentTime
                            .setText(convertMiliSecondsIntoMinutes(currentPosition));

                    boolean isPhoneState = intent.getBooleanExtra(
                            MusicService.PHONE_STATE_CHANGED, false);

                    // The icon is synced from MEDIA_STATE only after a call has changed playback;
                    // until then it follows the button's own taps.
                    if (isPhoneState) {
                        boolean mediaState = intent.getBooleanExtra(
                                MusicService.MEDIA_STATE, false);
                        if (mediaState) {// mediaPlayer is playing
                            mPlayButton.setImageResource(R.drawable.media_pause);
                        } else {
                            mPlayButton
                                    .setImageResource(R.drawable.media_play_down);
                        }

                    }
                }
            }
        };
    }

    private void initMusicServiceConnection() {
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                    IBinder serviceBinder) {
                // get binder
                MusicService.MusicBinder binder = (MusicService.MusicBinder) serviceBinder;
                // get service
                musicService = binder.getService();
                // A service that is already playing keeps its track; otherwise it loads the track
                // chosen in onCreate.
                if (!musicService.isMusicPlaying()) {
                    musicService.setTrack(trackURL, trackName);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

        };
    }

    /**
     * Formats milliseconds as mm:ss with a trailing space; for example, 185000 ms gives 3 minutes
     * and 185 - 180 = 5 seconds, so "03:05 ".
     */
    private String convertMiliSecondsIntoMinutes(int miliseconds) {
        return String
                .format(
                        "%02d:%02d ",
                        TimeUnit.MILLISECONDS.toMinutes(miliseconds),
                        TimeUnit.MILLISECONDS.toSeconds(miliseconds)
                                - TimeUnit.MINUTES
                                        .toSeconds(TimeUnit.MILLISECONDS
                                                .toMinutes(miliseconds)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding with BIND_AUTO_CREATE creates the service, and startService also marks it
        // started, so it is not destroyed as soon as the binding goes away.
        if (playIntent == null) {
            playIntent = new Intent(this, MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only while resumed and onPause unregisters it, so progress sent in
        // the background is missed and the last sample is read directly below instead.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateSeekBarBroadCast,
                new IntentFilter(MusicService.SEEK_RESULT));
        // musicService is null until the connection completes, as on the first onResume after
        // onCreate; the screen then waits for the first broadcast.
        if (musicService != null) {
            trackTotalTime.setText(convertMiliSecondsIntoMinutes(musicService
                    .getTrackDuration()));
            int current = musicService.getCurrentPosition();
            trackCurrentTime.setText(convertMiliSecondsIntoMinutes(current));
            mediaPlayerSeekBar.setProgress(current);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                updateSeekBarBroadCast);
    }

    @Override
    protected void onDestroy() {
        // Stop playback and remove the notification before unbinding and stopping the service;
        // the connection bound in onStart is released even if the service never connected.
        if (musicService != null) {
            musicService.stopSong();
            musicService.stopForegroundService();
        }
        if (playIntent != null) {
            unbindService(musicConnection);
            stopService(playIntent);
            musicService = null;
        }

        super.onDestroy();
    }

    private void initControls() {

        mPlayButton = (ImageButton) findViewById(R.id.playButton);
        // Starts out showing pause, since playback begins as soon as the service has prepared the
        // first track.
        mPlayButton.setImageResource(R.drawable.media_pause);
        ImageButton mNextButton = (ImageButton) findViewById(R.id.nextButton);
        ImageButton mPreviousButton = (ImageButton) findViewById(R.id.previousButton);
        mShuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
        mRepeatButton = (ImageButton) findViewById(R.id.repeatButton);
        mediaPlayerSeekBar = (SeekBar) findViewById(R.id.media_seekbar);
        mediaPlayerSeekBar.setOnSeekBarChangeListener(this);
        trackCurrentTime = (TextView) findViewById(R.id.track_current_time);
        trackTotalTime = (TextView) findViewById(R.id.track_total_time);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If the service is not connected yet, musicService is null; the exception is
                // caught and the tap changes nothing.
                try {
                    if (musicService.isMusicPlaying()) {
                        ((ImageButton) view)
                                .setImageResource(R.drawable.media_play_down);
                        musicService.pauseSong();
                    } else {
                        ((ImageButton) view)
                                .setImageResource(R.drawable.media_pause);
                        musicService.playSong();
                    }

                } catch (Exception exc) {
                    exc.getLocalizedMessage();
                }
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is moved first and then clamped. For example, with 5 tracks at index 4
                // it becomes 5, fails the check and goes back to 4. setTrack resets the player and
                // loads the new track.
                mTrackPosition = mTrackPosition + 1;
                if (mTrackPosition < mTrackListCount) {
                    if (musicService != null) {
                        musicService.setTrack(mTrackList
                                .get(mTrackPosition).getTrackUrl(), mTrackList
                                .get(mTrackPosition).getTrackName());
                    }
                } else {
                    mTrackPosition = mTrackListCount - 1;
                    Toast.makeText(NowPlayingActivity.this, "Last Track",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPreviousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Below zero the index is clamped back to 0 and no track is loaded.
                mTrackPosition = mTrackPosition - 1;
                if (mTrackPosition >= 0) {
                    if (musicService != null) {
                        musicService.setTrack(mTrackList
                                .get(mTrackPosition).getTrackUrl(), mTrackList
                                .get(mTrackPosition).getTrackName());
                    }
                } else {
                    mTrackPosition = 0;
                    Toast.makeText(NowPlayingActivity.this, "No previous Track",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });
        mShuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Here the tap changes only the flag, the icon and the toast.
                isShuffleButtonTapped = !isShuffleButtonTapped;
                if (isShuffleButtonTapped) {
                    mShuffleButton
                            .setImageResource(R.drawable.media_shuffle_active);
                    Toast.makeText(NowPlayingActivity.this, "shuffle on",
                            Toast.LENGTH_SHORT).show();
                } else {
                    mShuffleButton
                            .setImageResource(R.drawable.media_shuffle_normal);
                    Toast.makeText(NowPlayingActivity.this, "shuffle off",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRepeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When a track completes, MusicService reads this flag and restarts the same track
                // instead of moving on.
                isRepeatButtontapped = !isRepeatButtontapped;
                if (isRepeatButtontapped) {
                    mRepeatButton
                            .setImageResource(R.drawable.media_repeat_active);
                    Toast.makeText(NowPlayingActivity.this, "repeat on",
                            Toast.LENGTH_SHORT).show();
                } else {
                    mRepeatButton
                            .setImageResource(R.drawable.media_repeat_normal);
                    Toast.makeText(NowPlayingActivity.this, "repeat off",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeAsUpIndicator(R.drawable.backbutton);
        mActionBar.setTitle("Now Playing");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.header_bg));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void goToSettingsActivity() {
        Intent intent = new Intent(getApplicationContext(),
                SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pilu_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_settings:
                goToSettingsActivity();
                result = true;
                break;
            case android.R.id.home:
                // Home tears down the service, connected or not, and then ends the whole process.
                if (musicService != null) {
                    musicService.stopSong();
                    musicService.stopForegroundService();
                }
                stopService(playIntent);
                musicService = null;
                // exit() ends the process here, so this case never goes on to the default branch
                // below.
                System.exit(0);
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the service, connected or not, is then
        // stopped and the process ends.
        super.onBackPressed();
        if (musicService != null) {
            musicService.stopSong();
            musicService.stopForegroundService();
        }
        stopService(playIntent);
        musicService = null;
        System.exit(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only when the user releases the thumb, using the bar's progress in
        // milliseconds; onProgressChanged ignores changes made while dragging.
        if (musicService != null) {
            musicService.seekToPosition(seekBar.getProgress());
        }

    }

}
