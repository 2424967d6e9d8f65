package engine;

import app.util.Util;
import engine.runtime.CacheRegistry;

/**
 * Centralized MIDI/SFX playback controller.
 */
public final class SoundPlayer
{
    /** Player for background MIDI music. */
    private static javax.microedition.media.Player midiPlayer;
    /** Resource path currently assigned to the midi player. */
    private static String midiPath;
    /** Loop count requested for current midi playback. */
    private static int midiLoop;
    /** Player for sound effects. */
    private static javax.microedition.media.Player sfxPlayer;
    /** Resource path currently assigned to sound playback. */
    private static String sfxPath;
    /** Loop count requested for current sound playback. */
    private static int sfxLoop;
    /** Set when the midi player is newly created or stopped, so startMidi may start it. */
    private static boolean midiStartPending;
    /** Cache of loaded sound resources. */
    private static CacheRegistry sourceCache = new CacheRegistry();
    /**
     * Percentages. The applied volume is base * master / 100, so midi 80 with master 50 gives 40.
     */
    private static int midiVolume = 100;
    private static int sfxVolume = 100;
    private static int masterVolume = 100;

    public SoundPlayer() {
    }

    public static int getMasterVolume() {
        return masterVolume;
    }

    /** Sets the master volume; zero stops all playback, raising it from zero restarts the music. */
    public static void setMasterVolume(int vol) {
        // Existing players are scaled by their channel volume, as applyVolume does for new ones.
        if (SoundPlayer.midiPlayer != null) {
            applyVolume(SoundPlayer.midiPlayer, vol);
        }

        if (SoundPlayer.sfxPlayer != null) {
            applyVolume(SoundPlayer.sfxPlayer, vol);
        }

        // stopMidi keeps midiPath and midiLoop, so raising the volume from 0 can restart the
        // music.
        if (vol <= 0) {
            stopMidi();
            stopSfx();
        }

        int previous = masterVolume;
        masterVolume = vol;

        // Restarts only on a change from exactly 0.
        if (previous == 0 && vol > 0) {
            String path = midiPath;

            if (path != null) {
                playMidi(path, midiLoop);
            }
        }
    }

    /** Plays a WAV resource on the sound-effect player. */
    public static void playSound(String path)
    {
        // Without MixSE, a sound effect is skipped while a midi player exists and is not in state
        // 5.
        if(!GlobalVars.getBoolean("MixSE") && midiPlayer != null && midiPlayer.getState() != 5)
            return;

        // Same non-looping sound: restart the existing player. If that throws, fall through and
        // reload.
        if(path.equals(sfxPath) && sfxPlayer != null && sfxLoop == 0)
        try{
            startSfx();
            return;
        }catch(Exception ignored){}

        // Recorded before the mute check, so the path is remembered even when nothing plays.
        sfxPath = path;
        sfxLoop = 0;

        if(masterVolume == 0) return;

        if(sfxPlayer != null)
        {
            sfxPlayer.close();
        }

        try
        {
            // Each path is copied to a file once and then reused from sourceCache.
            FileResource res = (FileResource)sourceCache.find(path);
            if(res == null)
            {
                res = new FileResource(path);
                sourceCache.add(res);
            }
            sfxPlayer = javax.microedition.media.Manager.createPlayer(res.getFile(), "audio/x-wav");
            applyVolume(sfxPlayer, masterVolume);
            sfxPlayer.setLoopCount(0);
            startSfx();
        }
        catch(Exception ex)
        {
            // Cleared so the same-path shortcut cannot reuse a failed load.
            sfxPath = null;
        }
    }

    /** Plays a MIDI resource on the shared audio player. */
    public static void playMidi(String path, int loop)
    {
        // The same path and loop on a player in state 4 is left running.
        if(path.equals(midiPath) && loop == midiLoop && midiPlayer != null && midiPlayer.getState() == 4)
            return;
        // Stored before the mute check so setMasterVolume can start this music later.
        midiPath = path;
        midiLoop = loop;

        if(masterVolume == 0) return;

        if(midiPlayer != null)
        {
            midiPlayer.close();
        }
        try
        {
            // Midi is copied to a file on every call; only sound effects are cached.
            midiPlayer = javax.microedition.media.Manager.createPlayer(Util.copyResourceToFile(path), "audio/midi");
            applyVolume(midiPlayer, masterVolume);
            midiPlayer.setLoopCount(loop);
            // Flags the new player so startMidi starts it.
            midiStartPending = true;
            startMidi();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Cleared so a later volume raise does not retry a failed path.
            midiPath = null;
        }
    }

    private static void applyVolume(javax.microedition.media.Player player, int masterVolume)
    {
        // Chooses the channel by comparing with the midiPlayer field, so that field must already
        // hold the new player.
        int baseVolume = player == midiPlayer ? midiVolume : sfxVolume;
        // Integer division truncates: 33 * 50 / 100 gives 16.
        int finalVolume = baseVolume * masterVolume / 100;

        player.getControl().setLevel(finalVolume);
    }

    /** Starts the midi player when it is flagged to start and not in state 4. */
    public static void startMidi()
    {
        if(midiPlayer == null || midiPlayer.getState() == 4 || !midiStartPending)
            return;
        try{
            midiPlayer.start();
            midiStartPending = false;
        }catch(javax.microedition.media.MediaException ignored){}
    }

    public static void setMidiVolume(int vol) {
        midiVolume = vol;
    }

    /** Stops the midi player when in state 4 and flags it to be started again. */
    public static void pauseMidi()
    {
        if(midiPlayer == null || midiPlayer.getState() != 4)
            return;
        try{
            midiPlayer.stop();
            midiStartPending = true;
        }catch(javax.microedition.media.MediaException ignored){}
    }

    public static void setSfxVolume(int vol) {
        sfxVolume = vol;
    }

    /** Stops MIDI playback and clears the player. */
    public static void stopMidi()
    {
        if(midiPlayer != null)
        {
            midiPlayer.close();
            midiPlayer = null;
        }
        System.gc();
    }

    /** Stops the sound-effect player when it is in state 4. */
    public static void pauseSfx()
    {
        if(sfxPlayer == null || sfxPlayer.getState() != 4)
            return;
        try{
            sfxPlayer.stop();
        }catch(javax.microedition.media.MediaException ignored){}
    }

    /** Closes the sound-effect player and clears it. */
    public static void stopSfx()
    {
        if(sfxPlayer != null)
        {
            sfxPlayer.close();
            sfxPlayer = null;
        }
        System.gc();
    }

    /** Starts the sound-effect player unless it is already in state 4. */
    private static void startSfx()
    {
        if(sfxPlayer == null || sfxPlayer.getState() == 4)
            return;
        try{
            sfxPlayer.start();
        }
        catch(javax.microedition.media.MediaException ignored) { }
    }

}
