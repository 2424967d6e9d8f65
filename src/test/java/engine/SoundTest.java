package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.media.MediaPlayer;
import android.os.Looper;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/**
 * Sound natives → SoundPlayer → javax.microedition.media over MediaPlayer. /t/snd_main.cs plays
 * music (volume 80, looping) and an effect (volume 50), then runs the function named by the
 * global Cmd. Robolectric's player gives every file 1 s of media.
 */
public class SoundTest extends GameHarness {
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void media() throws Exception {
        // SoundPlayer's statics outlive a test: start with nothing playing and master 100
        SoundPlayer.stopMidi();
        SoundPlayer.stopSfx();
        SoundPlayer.setMasterVolume(100);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startGame();
        runScene("/t/snd_main.cs");
        waitFrames(4);
    }

    private ShadowMediaPlayer shadow(int i) {
        return Shadows.shadowOf(players.get(i));
    }

    private State state(int i) {
        return shadow(i).getState();
    }

    @Test
    public void sceneStartsMusicAndEffect() {
        assertEquals(2, players.size());
        assertEquals(STARTED, state(0));
        assertTrue(players.get(0).isLooping());
        assertEquals(0.8f, shadow(0).getLeftVolume(), 0.001f);
        assertEquals(STARTED, state(1));
        assertEquals(0.5f, shadow(1).getLeftVolume(), 0.001f);
    }

    /** Master scales the players; same music and loop keep running; master 0 stops all, a raise restarts the music; a missing file clears the path. */
    @Test
    public void musicRules() throws Exception {
        run("loud");                          // master 50 scales each player by its channel volume
        assertEquals(0.4f, shadow(0).getLeftVolume(), 0.001f);
        assertEquals(0.25f, shadow(1).getLeftVolume(), 0.001f);
        run("once");                          // loop 0: a new player that plays once
        assertEquals(END, state(0));
        assertFalse(players.get(2).isLooping());
        run("once");
        assertEquals(3, players.size());
        assertEquals(STARTED, state(2));

        run("mute");
        assertEquals(END, state(2));
        assertEquals(END, state(1));
        assertEquals(0, GlobalVars.getInt("M"));
        run("loud");                          // master 50 restarts the music, not the effect
        assertEquals(50, GlobalVars.getInt("M"));
        assertEquals(4, players.size());
        assertEquals(STARTED, state(3));
        assertFalse(players.get(3).isLooping());
        assertEquals(0.4f, shadow(3).getLeftVolume(), 0.001f);

        run("miss");
        assertEquals(END, state(3));
        int created = players.size();
        run("mute");
        run("loud");
        assertEquals(created, players.size());

        // loop count 3: plays 1 s of media three times in a row, then completes
        run("thrice");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(STARTED, state(created));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PLAYBACK_COMPLETED, state(created));
    }

    /** A finished effect restarts on the same player; without MixSE it waits for the music; lifecycle; stop natives. */
    @Test
    public void effectRulesAndLifecycle() throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PLAYBACK_COMPLETED, state(1));
        assertEquals(STARTED, state(0));
        run("sfx");
        assertEquals(2, players.size());
        assertEquals(STARTED, state(1));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GlobalVars.setBoolean("MixSE", false);
        run("sfx");
        assertEquals(PLAYBACK_COMPLETED, state(1));
        GlobalVars.setBoolean("MixSE", true);
        run("sfx");

        controller.pause();
        assertEquals(PAUSED, state(0));
        assertEquals(PAUSED, state(1));
        controller.resume();
        assertEquals(STARTED, state(0));
        assertEquals(PAUSED, state(1));

        run("stop");
        assertEquals(END, state(0));
        assertEquals(END, state(1));
    }
}
