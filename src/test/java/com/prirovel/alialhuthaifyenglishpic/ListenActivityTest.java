/*
 * Drives ListenActivity under Robolectric, starting it through the package's launch intent after
 * giving ShadowMediaPlayer a length for each raw track so that it can prepare them. Each test
 * reads the activity's private mp field by reflection, acts by tapping rows and views, and moves
 * the main looper's fake clock forward so that playback, completion and posted work can run.
 * Assertions check the playing track, the title, the seek bar maximum, the toasts and the drawable
 * resource each button's background was made from. Because the activity swaps in a new player on
 * track changes, tests fetch the player again after each step instead of keeping one.
 */
package com.prirovel.alialhuthaifyenglishpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Each job of the screen, started the way the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ListenActivityTest {

    /** Track lengths in ms, in R.raw order; the last one is over an hour long. */
    private static final int[] LENGTHS = {30000, 40000, 3725000};
    /**
     * The expected titles in R.raw order, so TITLES.get(track()) is the title the screen should
     * show for the playing track.
     */
    private static final List<String> TITLES = Arrays.asList("Track one", "Track two", "Track three");

    private ActivityController<ListenActivity> controller;
    private ListenActivity activity;
    /**
     * Read before setup, so the test can check that setup releases the player the activity held
     * before onCreate ran (END state).
     */
    private MediaPlayer fieldPlayer;
    /**
     * Set by tests that destroy the activity themselves, so that leave does not run the lifecycle
     * a second time.
     */
    private boolean destroyed;

    /** Registers each track with the host's media player, then starts the launcher's activity. */
    @Before
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The loop pairs raw[i] with LENGTHS[i], so it relies on getFields giving the tracks in
        // R.raw order and on there being no more than three raw resources.
        Field[] raw = R.raw.class.getFields();
        for (int i = 0; i < raw.length; i++) {
            // Registers the track's length under its android.resource URI so the shadow player can
            // prepare it; the second MediaInfo argument is a preparation delay of 0 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + raw[i].getInt(null)), new ShadowMediaPlayer.MediaInfo(LENGTHS[i], 0));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is taken from the manifest's launcher entry; if that entry names another
        // activity, controller.get() throws ClassCastException on assignment to activity, and with
        // no launcher at all, launch is null.
        Class<ListenActivity> launcher = (Class<ListenActivity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch);
        // The activity exists but onCreate has not run yet, so player() here returns whatever mp
        // holds before setup.
        activity = controller.get();
        fieldPlayer = player();
        // setup runs create, start, postCreate, resume and visible; idle then drains what those
        // steps posted.
        controller.setup();
        idle();
    }

    @After
    public void leave() {
        if (!destroyed) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startOpensTheScreenFromTheLauncher() {
        assertEquals("Listen", activity.getSupportActionBar().getTitle().toString());
        ListView list = activity.findViewById(R.id.carsListView);
        assertEquals(3, list.getCount());
        // getChildAt works because setup laid the list out; child 2 is the third row, which shows
        // the index "3".
        View row = list.getChildAt(2);
        assertEquals("3", ((TextView) row.findViewById(R.id.indexText)).getText().toString());
        assertEquals("Track three", ((TextView) row.findViewById(R.id.englishText)).getText().toString());
        assertEquals("المقطع الثالث", ((TextView) row.findViewById(R.id.arabicText)).getText().toString());
        for (int id : new int[] {R.id.btnPlay, R.id.btnPv, R.id.btnNxt, R.id.btnFB, R.id.btnFF, R.id.btnRep,
                R.id.btnShuf, R.id.btnAuto, R.id.seekBar, R.id.elapsedTimeLabel, R.id.remainingTimeLabel,
                R.id.titleTextView, R.id.ad_view_container}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Auto play is on from the start, which the white playlist icon shows.
        assertEquals(R.drawable.ic_playlist_play_white_24dp, background(R.id.btnAuto));
        // On start the activity prepares track_01 without playing it.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
        assertEquals(R.raw.track_01, shadowOf(player()).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fieldPlayer).getState());
    }

    @Test
    public void tappedRowPlaysAndNextAndPreviousGoOnFromIt() {
        tapRow(1);
        assertPlaying(1);
        assertEquals(0, player().getCurrentPosition());
        click(R.id.btnNxt);
        assertPlaying(2);
        // From track 2, two presses step back through track 1 to track 0.
        click(R.id.btnPv);
        click(R.id.btnPv);
        assertPlaying(0);
    }

    @Test
    public void playPausesResumesAndStartsTheTrackAtPosition() {
        click(R.id.btnPlay);
        assertPlaying(0);
        advance(5000);
        click(R.id.btnPlay);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.btnPlay));
        // A paused screen animates the elapsed-time label, and resuming clears the animation.
        assertNotNull(activity.findViewById(R.id.elapsedTimeLabel).getAnimation());
        advance(5000);
        click(R.id.btnPlay);
        assertTrue(player().isPlaying());
        // Five seconds ran while playing and five more while paused, so a position near 5000 shows
        // that the pause held it.
        assertEquals(5000, player().getCurrentPosition(), 100);
        assertEquals(R.drawable.ic_pause_black_24dp, background(R.id.btnPlay));
        assertNull(activity.findViewById(R.id.elapsedTimeLabel).getAnimation());
    }

    @Test
    public void nextAndPreviousWrapAroundAndTurnRepeatOff() {
        MediaPlayer old = player();
        // Previous from the first track wraps to the last (index 2) on a new player; the old one
        // is released.
        click(R.id.btnPv);
        assertPlaying(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        click(R.id.btnRep);
        assertTrue(player().isLooping());
        old = player();
        // Next from the last track wraps to 0 on a new player that does not keep looping, and the
        // repeat icon goes back to black.
        click(R.id.btnNxt);
        assertPlaying(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertFalse(player().isLooping());
        assertEquals(R.drawable.ic_baseline_repeat_black, background(R.id.btnRep));
    }

    @Test
    public void withShuffleOnPlayNextAndPreviousStartRandomTracks() {
        click(R.id.btnShuf);
        // With shuffle the track is random, so the check is only for a new playing player whose
        // title matches the track it loaded.
        for (int id : new int[] {R.id.btnPlay, R.id.btnNxt, R.id.btnPv}) {
            MediaPlayer old = player();
            click(id);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
            assertTrue(player().isPlaying());
            assertEquals(TITLES.get(track()), text(R.id.titleTextView));
        }
    }

    @Test
    public void forwardAndBackMoveFiveSeconds() {
        tapRow(0);
        advance(10000);
        // At 10 s, forward gives 15000; two backs then give 5000, at 5 s each.
        click(R.id.btnFF);
        assertEquals(15000, player().getCurrentPosition());
        click(R.id.btnFB);
        click(R.id.btnFB);
        assertEquals(5000, player().getCurrentPosition());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        tapRow(0);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // x is the middle of the track area inside the padding, so a down and up there set the
        // progress to about half the max, LENGTHS[0]: 30000 gives about 15000.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        assertEquals(LENGTHS[0] / 2, seekBar.getProgress(), 100);
        // Exact equality: the player must be seeked to the bar's progress itself.
        assertEquals(seekBar.getProgress(), player().getCurrentPosition());
    }

    @Test
    public void progressFollowsTheTrackAboutOnceASecond() throws Exception {
        tapRow(2);
        advance(1500);
        TextView elapsed = activity.findViewById(R.id.elapsedTimeLabel);
        // Moving the looper clock alone does not update the label, so the test waits in real time,
        // up to five seconds, and drains the looper on each turn.
        long end = System.currentTimeMillis() + 5000;
        while (!"0:01".equals(elapsed.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("0:01", elapsed.getText().toString());
        // The remaining time is 3725000 − 1500 = 3723500 ms, which is 1 h, 2 min and 3.5 s, shown
        // as "1:2:03" with the half second dropped.
        assertEquals("1:2:03", text(R.id.remainingTimeLabel));
        // A wide margin (±400 ms), since the bar holds the position from the last update.
        assertEquals(1500, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress(), 400);
    }

    @Test
    public void repeatLoopsOnlyWhilePlayingAndTurnsShuffleOff() {
        click(R.id.btnRep);
        // With no track playing, repeat only shows a toast and leaves looping off.
        assertEquals("Play a track first", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isLooping());
        tapRow(0);
        // Shuffle is on when repeat is pressed, and repeat turns it off, as the black shuffle icon
        // shows.
        click(R.id.btnShuf);
        click(R.id.btnRep);
        assertTrue(player().isLooping());
        assertEquals("Repeat is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_baseline_repeat_white, background(R.id.btnRep));
        assertEquals(R.drawable.ic_shuffle_black_24dp, background(R.id.btnShuf));
        // Turning shuffle back on turns repeat and looping off.
        click(R.id.btnShuf);
        assertFalse(player().isLooping());
        assertEquals(R.drawable.ic_repeat_black_24dp, background(R.id.btnRep));
        // Shuffle off, then repeat on and off, leaves the plain repeat icon and no looping.
        click(R.id.btnShuf);
        click(R.id.btnRep);
        click(R.id.btnRep);
        assertFalse(player().isLooping());
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_black_24dp, background(R.id.btnRep));
    }

    @Test
    public void shuffleAndAutoSwitchEachOther() {
        // Auto starts on, so the first tap turns it off.
        click(R.id.btnAuto);
        assertEquals("Auto play is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_playlist_play_white, background(R.id.btnAuto));
        // Turning shuffle on also shows auto as off, with the black icon.
        click(R.id.btnShuf);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_yellow_24dp, background(R.id.btnShuf));
        assertEquals(R.drawable.ic_playlist_play_black, background(R.id.btnAuto));
        // Turning auto on turns shuffle off.
        click(R.id.btnAuto);
        assertEquals(R.drawable.ic_shuffle_black_24dp, background(R.id.btnShuf));
        // Shuffle is off here, so two taps turn it on and then off again.
        click(R.id.btnShuf);
        click(R.id.btnShuf);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_black_24dp, background(R.id.btnShuf));
        tapRow(0);
        click(R.id.btnRep);
        // With repeat on, two auto taps (off, then on) turn repeat and looping off.
        click(R.id.btnAuto);
        click(R.id.btnAuto);
        assertEquals("Auto play is on", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isLooping());
        assertEquals(R.drawable.ic_repeat_black_24dp, background(R.id.btnRep));
    }

    @Test
    public void trackEndGoesOnOnlyWithAuto() {
        tapRow(0);
        // The clock runs 100 ms past track one's 30000 ms so completion fires; with auto on, track
        // two starts.
        advance(LENGTHS[0] + 100);
        assertPlaying(1);
        // With auto off, the end of the track stops playback, keeps the title and shows the play
        // icon.
        click(R.id.btnAuto);
        advance(LENGTHS[1] + 100);
        assertFalse(player().isPlaying());
        assertEquals("Track two", text(R.id.titleTextView));
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.btnPlay));
        assertEquals(R.drawable.ic_playlist_play_white, background(R.id.btnAuto));
        MediaPlayer old = player();
        // Play after the end starts the same track on a new player.
        click(R.id.btnPlay);
        assertPlaying(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void losingAudioFocusPausesAndPlayResumes() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Read before any track plays, so the activity has already requested focus during setup.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
        // A transient loss and a permanent loss both pause and keep the position, and play resumes
        // from it (3000 ± 100).
        for (int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS}) {
            tapRow(0);
            advance(3000);
            focus.onAudioFocusChange(loss);
            assertFalse(player().isPlaying());
            assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.btnPlay));
            click(R.id.btnPlay);
            assertTrue(player().isPlaying());
            assertEquals(3000, player().getCurrentPosition(), 100);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void bannerLoadsAtTheContainerWidthAndPausesPlaybackWhenTapped() {
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        TextView banner = (TextView) container.getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(container.getWidth(), banner.getLayoutParams().width);
        tapRow(0);
        // Tapping the banner pauses playback just as the pause button does.
        banner.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.btnPlay));
        assertNotNull(activity.findViewById(R.id.elapsedTimeLabel).getAnimation());
        // Activity pause and resume reach the banner's pause and resume, which disable and
        // re-enable it.
        controller.pause();
        assertFalse(banner.isEnabled());
        controller.resume();
        assertTrue(banner.isEnabled());
        controller.pause().stop().destroy();
        destroyed = true;
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void leavingReleasesThePlayerAndEndsTheWorker() throws Exception {
        tapRow(0);
        MediaPlayer player = player();
        // Collects live threads with a stack frame in a ListenActivity inner class, which are the
        // workers that playback started.
        List<Thread> workers = Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue())
                        .anyMatch(f -> f.getClassName().startsWith(ListenActivity.class.getName() + "$")))
                .map(e -> e.getKey()).collect(Collectors.toList());
        assertFalse(workers.isEmpty());
        controller.pause().stop().destroy();
        destroyed = true;
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Each such thread must end within 3 s of destroy.
        for (Thread worker : workers) {
            worker.join(3000);
            assertFalse(worker.isAlive());
        }
    }

    /**
     * Checks everything a playing track shows: playing, its source, its title, a seek bar max
     * equal to its length and the pause icon.
     */
    private void assertPlaying(int track) {
        assertTrue(player().isPlaying());
        assertEquals(track, track());
        assertEquals(TITLES.get(track), text(R.id.titleTextView));
        assertEquals(LENGTHS[track], ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        assertEquals(R.drawable.ic_pause_black_24dp, background(R.id.btnPlay));
    }

    /** The index of the playing track in R.raw order. */
    private int track() {
        // Returns −1 when the player's source is none of the three tracks.
        return Arrays.asList(R.raw.track_01, R.raw.track_02, R.raw.track_03).indexOf(shadowOf(player()).getSourceResId());
    }

    private MediaPlayer player() {
        try {
            // The field is read again on each call because the activity replaces the player; a
            // missing field fails the test with an AssertionError.
            Field mp = ListenActivity.class.getDeclaredField("mp");
            mp.setAccessible(true);
            return (MediaPlayer) mp.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void tapRow(int row) {
        ListView list = activity.findViewById(R.id.carsListView);
        // The row number serves as both position and id; only rows on screen work, since
        // getChildAt gives null for any other.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Compares the resource id the background was made from, so this works only for
        // backgrounds set from a drawable resource.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void advance(long ms) {
        // Moves the fake clock forward and runs whatever falls due, which also moves a playing
        // shadow player's position on by ms.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private void idle() {
        // Runs only tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
