/*
 * Plays the app's raw audio resources as a playlist beside a list of index, English and Arabic
 * text rows, with play/pause, seek, five-second skips, next/previous, shuffle, repeat and
 * auto-advance controls, plus an adaptive banner ad. onCreate wires everything: the playlist is
 * the field names of R.raw, one MediaPlayer in mp is torn down and recreated on each track change,
 * and newPosition is the shared index of the current track that every button reads. A background
 * thread posts mp's position once a second to the main-thread handler, which moves the seek bar
 * and writes elapsed and remaining time. Track completion goes through onCompletion, which either
 * clicks Next or resets the buttons. onDestroy abandons audio focus, stops the polling thread and
 * releases the player.
 */
package com.prirovel.alialhuthaifyenglishpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class ListenActivity extends AppCompatActivity {

    private Button btnPlay,btnRep,btnShuf,btnPv,btnNxt,btnFF,btnFB,btnAuto;
    /**
     * Its max is set to the track duration in milliseconds whenever a track starts, and its
     * progress is the playback position in milliseconds, so the two share one scale.
     */
    private SeekBar seekBar = null;
    private ListView lv;
    private TextView titleTextView;
    private TextView elapsedTimeLabel;
    private TextView remainingTimeLabel;
    private static final String TAG = "MainActivity";
    /**
     * The player made here has no source; onCreate releases it and replaces it with the first
     * track. Every track change stops, resets, releases and recreates it. releaseMediaPlayer sets
     * it to null, which also ends the polling thread's loop.
     */
    private MediaPlayer mp = new MediaPlayer();

    /**
     * When true, Next, Previous and a fresh Play start pick random tracks instead of stepping
     * through the list. Turning repeat on clears it, and turning it on clears repeat.
     */
    private Boolean shuffle = false;
    /**
     * The public fields of R.raw; its length bounds the random draws, and trackNames is built from
     * it in the same order.
     */
    private Field[] fields;
    private Random rand = new Random();
    /**
     * onCreate reads this while it is still 0 to load the first track; Next and Previous store the
     * index from before their step here.
     */
    private int position;
    /**
     * Index of the current track in both trackNames and the list view. It starts at 0, matching
     * the track loaded in onCreate. The same index is used for the audio name and for
     * lv.getItemAtPosition, so the raw resources must line up with the list rows.
     */
    private int newPosition;
    private ArrayList<String> trackNames;
    /**
     * Resource id looked up by name with getIdentifier each time a track is loaded.
     */
    private int resId;
    /**
     * Set by pausing through the Play button, audio focus loss or an ad click. Play uses it to
     * choose between resuming the current player and building a new one; blink only animates while
     * it is true.
     */
    private Boolean paused = false;
    private Boolean blink = false;
    /**
     * When true, onCompletion clicks Next so playback moves on by itself. It starts true, and
     * turning shuffle on forces it back on.
     */
    private Boolean isAuto = true;
    /**
     * Static, so it is shared by every instance of this activity. blink configures it each time
     * before starting it.
     */
    private static final Animation anim = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Volatile because releaseMediaPlayer writes it on the main thread while the polling thread
     * reads it in its loop.
     */
    private volatile Boolean stopThread = false;
    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * The global layout listener is never removed and fires on every layout pass, so this flag
     * limits the banner to one load, made on the first pass.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Kept so onDestroy can abandon the same request object; it stays null below API 26, where no
     * focus is requested.
     */
    private AudioFocusRequest audioFocusRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen);

        // The ad view is created in code and placed in the container; its size is picked later,
        // once the container has a measured width.
        try {
            adContainerView = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adContainerView.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Since we're loading the banner based on the adContainerView
        // size, we need to wait until this view is laid out before
        // we can get the width.
        try {
            adContainerView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The flag is set before loadBanner runs, so even if loading
                                    // throws, no later layout pass tries again.
                                    if (!initialLayoutComplete) {
                                        try {
                                            initialLayoutComplete = true;
                                            // The width has been determined. Load the ad.
                                            loadBanner();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //pass context and data to the custom adapter
            lv = findViewById(R.id.carsListView);
            // These three arrays supply the rows of the list through CarsAdapter; titleTextView
            // later shows the toString of a row item, not a track name.
            String[] indexText = getResources().getStringArray(R.array.indexText);
            String[] englishText= getResources().getStringArray(R.array.englishText);
            String[] arabicText = getResources().getStringArray(R.array.arabicText);

            seekBar = findViewById(R.id.seekBar);
            btnPlay =  findViewById(R.id.btnPlay);
            btnNxt =  findViewById(R.id.btnNxt);
            btnPv =  findViewById(R.id.btnPv);
            btnFF =  findViewById(R.id.btnFF);
            btnFB =  findViewById(R.id.btnFB);
            btnRep =  findViewById(R.id.btnRep);
            btnShuf = findViewById(R.id.btnShuf);
            btnAuto = findViewById(R.id.btnAuto);
            btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_white_24dp);
            elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
            remainingTimeLabel = findViewById(R.id.remainingTimeLabel);
            titleTextView = findViewById(R.id.titleTextView);

            CarsAdapter myAdapter = new CarsAdapter(this, indexText, englishText, arabicText);
            lv.setAdapter(myAdapter); // setting the list view with adapter

            trackNames = new ArrayList<>();

            // Collect the names of all raw resources as the playlist
            fields = R.raw.class.getFields();
            for (Field field : fields) {
                trackNames.add(field.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Initialize the MediaPlayer
        try {
            // mp is never null here because the field initializer made it. With position still 0,
            // the empty player is released and replaced by one for the first raw resource.
            // MediaPlayer.create returns a prepared player, but nothing starts it here, and the
            // seek bar max is not set until a track is started.
            if (mp != null){
                resId = this.getResources().getIdentifier(trackNames.get(position), "raw", this.getPackageName());
                mp.release();
                mp = MediaPlayer.create(this, resId);
                mp.setVolume(1f,1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping a row plays that row's track from the start and makes it the current track for
        // the other buttons.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The position parameter shadows the field. Only newPosition is updated, so Play, Next
            // and Previous continue from the tapped row.
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                try {
                    // The old player is stopped and released before a new one is created, so only
                    // one player holds audio resources at a time.
                    if(mp != null) {
                        mp.stop();
                        mp.reset();
                        mp.release();
                    }
                    resId = getResources().getIdentifier(trackNames.get(position), "raw", getPackageName());
                    mp = MediaPlayer.create(ListenActivity.this, resId);
                    mp.seekTo(0);
                    // The max must match the new track's duration before the polling thread's next
                    // position arrives, or the bar would be scaled to the previous track.
                    seekBar.setMax(mp.getDuration());
                    mp.start();
                    blink = false;

                    newPosition = position;
                    view.setSelected(true);
                    lv.getCheckedItemPosition();
                    lv.smoothScrollToPosition(newPosition);
                    titleTextView.setText(lv.getItemAtPosition(position).toString());
                    btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                    // A newly created player does not loop, so the repeat icon is reset to match.
                    btnRep.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    elapsedTimeLabel.clearAnimation();
                    // The listener belongs to the MediaPlayer instance, so each new player needs
                    // it; without it auto-advance would stop after this track.
                    mp.setOnCompletionListener(onCompletion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The handler's own setProgress calls arrive with fromUser false, so only a drag
                // seeks the player; otherwise each tick would seek the track to where it already
                // is.
                if (fromUser) {
                    try {
                        mp.seekTo(progress);
                        seekBar.setProgress(progress);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Posts the current playback position to the handler once a second
        final Runnable r = new Runnable() {
            public void run() {
                // The flag is cleared at the start of the run so that a loop started here keeps
                // going until releaseMediaPlayer sets it again.
                stopThread = false;
                // The loop ends when releaseMediaPlayer nulls mp or raises stopThread. If mp turns
                // null between the checks, the sleep is skipped and the outer check ends the loop.
                while (mp != null) {
                    try {
                        if (stopThread) return;
                        Message msg = new Message();
                        if(mp != null) {
                            // Message.what carries the position in milliseconds as an int;
                            // handleMessage reads it back as currentPosition.
                            msg.what = mp.getCurrentPosition();
                            handler.sendMessage(msg);
                            // One update per second is enough because the labels show whole
                            // seconds.
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        try {
            // Started once per onCreate; it outlives track changes because it always reads the
            // current mp field, not a captured player.
            new Thread(r).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pause playback when audio focus is lost, e.g. when another app starts playing.
        try {
            //Manages the Audio resources in system.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is only requested on API 26 and later; on older versions no listener is
            // registered and focus changes do not pause playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Transient loss and permanent loss are handled the same way: pause, mark paused
                // and start the blink. Focus gain is not handled, so playback stays paused until
                // Play takes its resume branch, because paused is true.
                audioManager.requestAudioFocus(audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {
                                try {
                                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                        // Pause playback
                                        if (mp != null && mp.isPlaying()) {
                                            btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                                            mp.pause();
                                            paused = true;
                                            blink();
                                        }
                                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                        // Pause playback
                                        if (mp != null && mp.isPlaying()) {
                                            btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                                            mp.pause();
                                            paused = true;
                                            blink();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The branches are chosen by isPlaying, shuffle and paused. Playing pauses.
                    // Not playing and paused resumes the same player at its position, with or
                    // without shuffle. Not playing and not paused builds a new player, either for
                    // newPosition or for a random track under shuffle. For example, right after
                    // onCreate the first track is prepared but never started and paused is false,
                    // so the first press recreates the player for index 0 and starts it.
                    if (mp != null && mp.isPlaying()) {
                        try {
                            mp.pause();
                            paused = true;
                            blink = true;
                            btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                            // paused is set just above, so blink does start the animation.
                            blink();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mp != null && !mp.isPlaying() && !shuffle && !paused) {
                        try {
                            if (mp != null) {
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                            // Playback starts at newPosition, which Next, Previous, a list tap or
                            // onCompletion left behind; after a completion with auto off, this
                            // replays the same track from its start.
                            resId = getResources().getIdentifier(trackNames.get(newPosition), "raw", getPackageName());
                            mp = MediaPlayer.create(ListenActivity.this, resId);
                            mp.start();
                            seekBar.setMax(mp.getDuration());
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mp != null && !mp.isPlaying() && !shuffle && paused) {//RESUME
                        try {
                            paused = false;
                            mp.start();
                            seekBar.setMax(mp.getDuration());
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mp != null && !mp.isPlaying() && shuffle && paused) {//RESUME
                        try {
                            paused = false;
                            mp.start();
                            seekBar.setMax(mp.getDuration());
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mp != null && !mp.isPlaying() && !paused && shuffle) {
                        try {
                            mp.stop();
                            mp.reset();
                            mp.release();
                            // Picks 0..n-1. fields.length equals trackNames.size() because the
                            // list is built from the same fields.
                            newPosition = rand.nextInt(fields.length);
                            resId = getResources().getIdentifier(trackNames.get(newPosition), "raw", getPackageName());
                            mp = MediaPlayer.create(ListenActivity.this, resId);
                            mp.start();
                            mp.seekTo(0);
                            seekBar.setMax(mp.getDuration());
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Offsets are in milliseconds; the seek bar catches up on the polling thread's next tick,
        // within about a second.
        btnFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mp.seekTo(mp.getCurrentPosition() + 5000);//Forward For 5s
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same as fast-forward but five seconds back; the seek bar again follows on
                    // the next tick.
                    mp.seekTo(mp.getCurrentPosition() - 5000);//Back For 5s
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnNxt.setOnClickListener(new View.OnClickListener() {
            // This Random belongs to the Next listener and is the one its shuffle branch uses, not
            // the activity's rand.
            final Random rand = new Random();
            @Override
            public void onClick(View view) {
                try {
                    // mp is null only after releaseMediaPlayer, in which case Next does nothing.
                    if (mp == null) { return; }
                    // The current player is torn down before either branch, so both shuffle and
                    // in-order steps start from a fresh player.
                    mp.stop();
                    mp.reset();
                    mp.release();
                    if (!shuffle) {
                        try {
                            // position keeps the index from before the step.
                            position = newPosition;
                            // Wraps to the first track after the last: with 10 tracks, index 9
                            // becomes (9 + 1) % 10 = 0, and index 4 becomes 5.
                            newPosition = (newPosition + 1) % (trackNames.size());
                            resId = getResources().getIdentifier(trackNames.get(newPosition), "raw", getPackageName());
                            mp = MediaPlayer.create(ListenActivity.this, resId);
                            mp.seekTo(0);
                            seekBar.setMax(mp.getDuration());
                            lv.getCheckedItemPosition();
                            lv.smoothScrollToPosition(newPosition);
                            // Moving to another track always ends repeat, and the repeat icon is
                            // reset to say so.
                            mp.setLooping(false);
                            btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_black);
                            mp.start();
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            // With auto on, this listener's completion clicks Next again, which is
                            // what chains auto-play through the list.
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // nextInt(fields.length) gives 0..n-1, and the next line moves it up by
                            // one with wrap-around, so shuffled Next can land on any track.
                            newPosition = rand.nextInt(fields.length);
                            newPosition = (newPosition + 1) % (trackNames.size());
                            resId = getResources().getIdentifier(trackNames.get(newPosition), "raw", getPackageName());
                            mp = MediaPlayer.create(ListenActivity.this, resId);
                            mp.seekTo(0);
                            seekBar.setMax(mp.getDuration());
                            lv.getCheckedItemPosition();
                            lv.smoothScrollToPosition(newPosition);
                            mp.setLooping(false);
                            btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_black);
                            mp.start();
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Mirrors Next, stepping back by one; its shuffle branch uses the activity's rand.
        btnPv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mp == null) { return; }
                    mp.stop();
                    mp.reset();
                    mp.release();
                    if (!shuffle) {
                        try {
                            position = newPosition;
                            // Wraps to the last track before the first: with 10 tracks, index 0
                            // gives (10) - 1 = 9, and index 4 gives 4 - 1 = 3.
                            newPosition = (newPosition - 1 < 0 ? trackNames.size() : newPosition) - 1;
                            resId = getResources().getIdentifier(trackNames.get(newPosition), "raw", getPackageName());
                            mp = MediaPlayer.create(ListenActivity.this, resId);
                            mp.seekTo(0);
                            seekBar.setMax(mp.getDuration());
                            lv.getCheckedItemPosition();
                            lv.smoothScrollToPosition(newPosition);
                            mp.setLooping(false);
                            btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_black);
                            mp.start();
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Draws 0..n-1 and then steps back one with wrap-around, so 0 becomes
                            // n-1 and k becomes k-1; any track can come up.
                            newPosition = rand.nextInt(fields.length);
                            newPosition = (newPosition - 1 < 0 ? trackNames.size() : newPosition) - 1;
                            resId = getResources().getIdentifier(trackNames.get(newPosition), "raw", getPackageName());
                            mp = MediaPlayer.create(ListenActivity.this, resId);
                            mp.seekTo(0);
                            seekBar.setMax(mp.getDuration());
                            lv.getCheckedItemPosition();
                            lv.smoothScrollToPosition(newPosition);
                            mp.setLooping(false);
                            btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_black);
                            mp.start();
                            titleTextView.setText(lv.getItemAtPosition(newPosition).toString());
                            btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                            elapsedTimeLabel.clearAnimation();
                            mp.setOnCompletionListener(onCompletion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnShuf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shuffle and repeat are never both on after any handler in this class,
                    // because turning either one on clears the other, so these three branches
                    // cover every reachable state. A press with shuffle on turns it off.
                    if (!mp.isLooping() && !shuffle) {
                        try {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffle_is_on), Toast.LENGTH_SHORT).show();
                            btnShuf.setBackgroundResource(R.drawable.ic_shuffle_yellow_24dp);
                            shuffle = true;
                            // Shuffle only continues past a finished track through auto-advance,
                            // so turning it on also turns auto on.
                            isAuto = true;
                            btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_black);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mp.isLooping() && !shuffle) {
                        try {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffle_is_on), Toast.LENGTH_SHORT).show();
                            btnShuf.setBackgroundResource(R.drawable.ic_shuffle_yellow_24dp);
                            shuffle = true;
                            // Looping is cleared on the current player so that shuffle and repeat
                            // are not on together.
                            mp.setLooping(false);
                            btnRep.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                            isAuto = true;
                            btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_black);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!mp.isLooping() && shuffle) {
                        try {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffle_is_off), Toast.LENGTH_SHORT).show();
                            btnShuf.setBackgroundResource(R.drawable.ic_shuffle_black_24dp);
                            shuffle = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Repeat can only be changed while a track is playing; otherwise a toast is
                    // shown and nothing changes.
                    if (!mp.isPlaying()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.track_title), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!mp.isLooping() && !shuffle) {
                        try {
                            // Looping is set on the current player only. While it is on,
                            // MediaPlayer restarts the track itself and does not report
                            // completion, so auto-advance waits until looping is turned off or the
                            // track is changed.
                            mp.setLooping(true);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_on), Toast.LENGTH_SHORT).show();//TOAST displays nearly 2 seconds
                            btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_white);
                            shuffle = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!mp.isLooping() && shuffle) {
                        try {
                            mp.setLooping(true);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_on), Toast.LENGTH_SHORT).show();//TOAST displays nearly 2 seconds
                            btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_white);
                            // Turning repeat on also turns shuffle off and resets its icon, so the
                            // two modes stay exclusive.
                            shuffle = false;
                            btnShuf.setBackgroundResource(R.drawable.ic_shuffle_black_24dp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mp.isLooping() && !shuffle) {
                        try {
                            mp.setLooping(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_off), Toast.LENGTH_SHORT).show();//TOAST displays nearly 2 seconds
                            btnRep.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                            shuffle = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Turning auto off also turns shuffle off, since a random pick only happens on
                    // completion through Next. Turning auto on clears looping so that completion
                    // can fire and advance.
                    if (isAuto) {
                        try {
                            isAuto = false;
                            btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_white);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.auto_off), Toast.LENGTH_SHORT).show();
                            shuffle = false;
                            btnShuf.setBackgroundResource(R.drawable.ic_shuffle_black_24dp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            isAuto = true;
                            btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_black);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.auto_on), Toast.LENGTH_SHORT).show();
                            mp.setLooping(false);
                            btnRep.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Only onAdClicked does any work: it pauses playback the way the Play button's pause
            // branch does, and the user resumes with Play. The other callbacks only call super.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    super.onAdClicked();
                    try {
                        if (mp != null && mp.isPlaying()) {
                            mp.pause();
                            paused = true;
                            blink = true;
                            btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                            blink();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once from the global layout listener, after the container has a width. The ad size
     * must be set on the view before loadAd.
     */
    private void loadBanner() {
        try {
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            // Create an ad request.
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the container's width in pixels to density-independent pixels for an anchored
     * adaptive banner. For example, 1080 px at density 2.75 gives 1080 / 2.75 = 392.7, cast down
     * to 392 dp. On API 30 and later, a zero container width falls back to the window width.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        int adWidth = 0;

        WindowMetrics windowMetrics = null;
        // getCurrentWindowMetrics exists only from API 30, so windowMetrics and bounds stay null
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            try {
                windowMetrics =  getWindowManager().getCurrentWindowMetrics();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Rect bounds = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R  && windowMetrics != null ) {
            try {
                bounds = windowMetrics.getBounds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            float widthPixels = adContainerView.getWidth();
            // Below API 30 bounds stays null, so a zero container width is passed on as 0 dp.
            if (widthPixels == 0 && bounds != null) { //If the ad hasn't been laid out, default to the full screen width.
                widthPixels = bounds.width();
            }
            float devicePixelDensity = getResources().getDisplayMetrics().density;
            adWidth = (int) (widthPixels / devicePixelDensity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adaptive size depends on the current orientation, and it is computed only once, when
        // the banner first loads.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The animation fades elapsedTimeLabel from alpha 0 to 1 over 400 ms, after a 20 ms offset,
     * then reverses without end, giving a pulsing label while paused. It only starts when paused
     * is true, so callers set paused first. Each start and resume path stops it with
     * clearAnimation.
     */
    public void blink() {
        try {
            anim.setDuration(400); // duration - 400 milliseconds
            anim.setStartOffset(20); // start animation after 20 milliseconds
            anim.setRepeatMode(Animation.REVERSE); // Animation....REVERSE
            anim.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            if (paused) {
                try{
                    elapsedTimeLabel.startAnimation(anim);
                    blink = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling mp and raising stopThread ends the polling loop. Removing the handler's messages
     * drops positions already queued, so none is handled after the player is gone. A second call
     * does nothing because mp is then null.
     */
    public void releaseMediaPlayer() {
        if (mp != null) {
            mp.stop();
            stopThread = true;
            mp.reset();
            mp.release();
            mp = null;
            handler.removeCallbacksAndMessages(null);}
    }

    /**
     * Only the ad view is paused; audio playback keeps running when the activity leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus is abandoned with the same request object that was used to request it. The player and
     * polling thread are released next, and the ad view is destroyed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (audioFocusRequest != null) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(audioFocusRequest);
            }
            releaseMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Handler to update UI timer, progress bar etc,.
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so the views can be updated from positions the background
        // thread posts. For example, with a 180000 ms track at 75000 ms, the labels show "1:15"
        // elapsed and, from 105000 ms, "1:45" remaining.
        @Override
        public void handleMessage(Message msg) {
            try {
                int currentPosition = msg.what;

                // Update Seekbar
                seekBar.setProgress(currentPosition);

                // Update Elapsed Time
                elapsedTimeLabel.setText(createTimeLabel(currentPosition));

                //Update Remaining Time
                int remainingDuration = mp.getDuration() - currentPosition;
                // Remaining time is read from the current mp when the message is handled, not when
                // it was posted.
                remainingTimeLabel.setText(createTimeLabel(remainingDuration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Formats milliseconds as m:ss, or as h:m:ss from one hour on. For example, 75000 ms gives
        // totalMinutes = 1 and "1:15". 3725000 ms gives totalMinutes = 62, hour 1, and "1:2:05",
        // because only seconds are zero-padded. Hours are taken modulo 60.
        private String createTimeLabel(int time) {
            String timeLabel = "";
            String min="";

            try {
                int totalMinutes = time / 1000 / 60;
                min = totalMinutes/60%60 + "";

                int seconds = time / 1000 % 60;

                // Checks the hour count, not the minute count, to choose between the long form
                // with hours and the short m:ss form.
                if (totalMinutes/60%60 > 0) {
                    timeLabel =  min + ":" + totalMinutes % 60 + ":";

                    if (seconds < 10)
                        timeLabel += "0";
                    timeLabel += seconds;
                } else {
                    // Under an hour totalMinutes is already below 60, so the modulo does not
                    // change it here.
                    min = totalMinutes%60 + "";
                    timeLabel = min  + ":";

                    if (seconds < 10)
                        timeLabel += "0";
                    timeLabel += seconds;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return timeLabel;
        }
    };


    /*When the sound ends, play the next track in auto mode; otherwise reset the play and auto buttons*/
    private final MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        // The parameter shadows the field but refers to the player that just finished. With auto
        // on, performClick runs the Next handler synchronously, which releases this player and
        // starts the next track, or a random one under shuffle. With auto off, only the icons
        // change; paused stays false, so the next Play press recreates the player for newPosition
        // and replays the same track from the start.
        public void onCompletion(MediaPlayer mp) {
            if (isAuto) {
                //AUTO
                try {
                    btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_black);
                    btnNxt.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    btnAuto.setBackgroundResource(R.drawable.ic_playlist_play_white);
                    btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
