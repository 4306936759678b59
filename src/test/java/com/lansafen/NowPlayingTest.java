/*
 * Exercises the now-playing screen together with the music service it binds to. Setup starts the
 * server process, makes every media file report a one-minute duration, creates the service by hand
 * and routes bindService to its binder. It then opens the track list of category 2, sub-category 1
 * and taps its first track. Tests drive buttons, the looper clock and the telephony call state,
 * then check the player state, the notification title, button icons and toasts. Time passes only
 * through idle, so completion, broadcasts and delayed icon updates happen exactly when a test
 * advances the clock.
 */
package com.lansafen;

import static com.lansafen.TestSupport.next;
import static com.lansafen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansafen.sdk.PiluSDK;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The now-playing screen and the music service, opened from the track list of
 * category 2, Bageshree, whose two tracks the server replacement holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    private Application app;
    private MusicService service;
    private NowPlayingActivity screen;

    @Before
    public void playFirstTrack() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        PiluSDK.getInstance().initializeSDK(app);
        // The host's part: a player misused in the wrong state fails as on a device, every track
        // lasts a minute, and bindService reaches the service.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        // MediaInfo(60000, 0) gives a duration of 60000 ms and no preparation delay, so a track
        // completes once the looper clock passes 60 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Created directly so the test holds the very instance the screen will bind to, and can
        // query isMusicPlaying on it.
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));

        // The intent is built by hand with category 2 and sub-category 1 instead of going through
        // the category and raga screens.
        TrackListActivity tracks = Robolectric.buildActivity(TrackListActivity.class,
                new Intent().putExtra("category_id", 2).putExtra("subcategory_id", 1)).setup().get();
        ListView list = (ListView) tracks.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // Position 0 is the first track, Bageshree - Alaap.
        shadowOf(list).performItemClick(0);
        screen = next(NowPlayingActivity.class);
        // Duration.ZERO runs only the main-looper tasks that are already due, such as binding and
        // preparing the first track, without moving the clock.
        idle(Duration.ZERO);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestSupport.stopServer();
    }

    private static void idle(Duration time) {
        // idleFor moves the looper's clock forward and runs every task posted up to then; this is
        // how track completions and broadcasts are made to happen.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void click(int button) {
        screen.findViewById(button).performClick();
    }

    private int icon(int button) {
        // Reports which drawable resource the icon was inflated from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void assertPlaying(String track) {
        assertTrue(service.isMusicPlaying());
        // The first posted notification's title is "Track : " followed by the track name.
        assertEquals("Track : " + track,
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void theChosenTrackPlays() {
        assertPlaying("Bageshree - Alaap");
        assertEquals("Bageshree - Alaap", ((TextView) screen.findViewById(R.id.trackname_txtview)).getText());
    }

    @Test
    public void pauseAndPlaySwitchThePlayerAndTheIcon() {
        click(R.id.playButton);
        assertFalse(service.isMusicPlaying());
        // While paused, the button shows the play icon; once playing, it shows the pause icon.
        assertEquals(R.drawable.media_play_down, icon(R.id.playButton));
        click(R.id.playButton);
        assertTrue(service.isMusicPlaying());
        assertEquals(R.drawable.media_pause, icon(R.id.playButton));
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        // At position 0 the previous button only toasts, and the first track keeps playing.
        click(R.id.previousButton);
        assertEquals("No previous Track", ShadowToast.getTextOfLatestToast());
        click(R.id.nextButton);
        // The switched track is prepared and started by queued looper work, which must run before
        // the notification is checked.
        idle(Duration.ZERO);
        assertPlaying("Bageshree - Gat");
        // Position 1 is the last of the two tracks, so the next button only toasts.
        click(R.id.nextButton);
        assertEquals("Last Track", ShadowToast.getTextOfLatestToast());
        click(R.id.previousButton);
        idle(Duration.ZERO);
        assertPlaying("Bageshree - Alaap");
    }

    @Test
    public void completionPlaysTheNextTrackAndAfterTheLastRemovesTheNotification() {
        // 61 seconds passes the 60-second duration, so completion starts the second track. A
        // second completion, on the last track, stops playback and removes the notification.
        idle(Duration.ofSeconds(61));
        assertPlaying("Bageshree - Gat");
        idle(Duration.ofSeconds(61));
        assertFalse(service.isMusicPlaying());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void repeatReplaysTheSameTrack() {
        // With repeat on, completion replays the same track, and the static position stays 0.
        click(R.id.repeatButton);
        idle(Duration.ofSeconds(61));
        assertPlaying("Bageshree - Alaap");
        assertEquals(0, NowPlayingActivity.mTrackPosition);
    }

    @Test
    public void shuffleSwitchesOnlyItsIcon() {
        // Shuffle only toggles its icon and shows a toast; the first track keeps playing and is
        // not advanced.
        click(R.id.shuffleButton);
        assertEquals("shuffle on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.media_shuffle_active, icon(R.id.shuffleButton));
        assertPlaying("Bageshree - Alaap");
    }

    @Test
    public void aCallPausesAndIdleResumesAndTheIconFollows() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        idle(Duration.ofSeconds(2));
        // Ringing pauses the player at once, as the assertion right after shows, but the icon only
        // changes after the clock moves.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isMusicPlaying());
        idle(Duration.ofSeconds(1));
        assertEquals(R.drawable.media_play_down, icon(R.id.playButton));
        // Returning to idle resumes playback, and again the icon follows only after looper time
        // passes.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isMusicPlaying());
        idle(Duration.ofSeconds(1));
        assertEquals(R.drawable.media_pause, icon(R.id.playButton));

        // A track that the user paused stays paused when a later call ends.
        click(R.id.playButton);
        // The track was paused by the user just before, so this ring and hang-up must not resume
        // it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.isMusicPlaying());
    }

    @Test
    public void onceTheScreenUnbindsNeitherTheTimerNorACallTouchesTheReleasedPlayer() {
        // The test has no assertion: it passes as long as the timer and the call-state changes run
        // without an exception after the unbind.
        service.onUnbind(null); // the host's part when the screen unbinds
        idle(Duration.ofSeconds(2));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void theBroadcastMovesTheBarAndTimesAndReleasingTheBarSeeks() {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.media_seekbar);
        // After 5 seconds the broadcast has set the bar's maximum to the 60000 ms duration and the
        // times as "mm:ss " with a trailing space: "01:00 " total and "00:05 " elapsed.
        idle(Duration.ofSeconds(5));
        assertEquals(60000, bar.getMax());
        assertEquals("01:00 ", ((TextView) screen.findViewById(R.id.track_total_time)).getText());
        assertEquals("00:05 ", ((TextView) screen.findViewById(R.id.track_current_time)).getText());

        // Moves the bar, then calls the release callback directly, as a finger lifting off the bar
        // would.
        bar.setProgress(30000);
        screen.onStopTrackingTouch(bar);
        idle(Duration.ofSeconds(1));
        // Without the seek, the broadcast would have moved the bar back to the sixth second.
        assertTrue(bar.getProgress() >= 30000);
        // After seeking to 30000 ms and one more second, the elapsed time reads somewhere from
        // 00:30 to 00:39.
        assertTrue(((TextView) screen.findViewById(R.id.track_current_time)).getText().toString().startsWith("00:3"));

        // A longer next track sets the bar's end and the total time anew.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        click(R.id.nextButton);
        // The next track is prepared and then reported by the broadcast, which this idle lets run
        // before the bar is checked.
        idle(Duration.ofSeconds(2));
        assertEquals(90000, bar.getMax());
        assertEquals("01:30 ", ((TextView) screen.findViewById(R.id.track_total_time)).getText());
    }
}
