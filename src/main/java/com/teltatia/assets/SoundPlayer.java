/*
 * Loads one libGDX Sound per file and plays the sounds by event name or by index, throttling how
 * often each one plays. play(String) resolves names as MusicPlayer does but plays every path that
 * ends with the result. playSound checks a per-file cooldown, a cap on how many files are still
 * within their interval, and a per-file set of recent play times. The state lives in arrays
 * indexed like paths and sized by load. Nothing plays while GameState.soundOn is false.
 */
package com.teltatia.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.teltatia.game2.GameState;

import java.io.File;

public class SoundPlayer{
    public static String extension = ".ogg";

    public static boolean enabled = true;

    public static String[] paths;
    public static String[] aliases;
    public static Sound[] sounds;
    /**
     * Zero until a file first plays, so a new file passes the interval checks that compare against
     * it.
     */
    private static long lastPlayed[];// the timestamp of last playing time of every file
    public static long intervals[];// time interval between two play touch for same file
    public static long cooldowns[]; // finer grained interval between two play touch(cooldown ms per file)
    /**
     * Each row stays null until allocateSlots sizes it; with a null row the slot check is skipped
     * for that file.
     */
    public static long playTimes[][]; // play timestamps per slot for every file
    /**
     * Compared with the number of files whose last play is within their interval; the default
     * value can never be reached, so it never blocks.
     */
    public static int maxConcurrent = Integer.MAX_VALUE;

    /**
     * Passed to every play call; nothing in this class changes it.
     */
    private static float volume = 0.5f;

    static String lastPath = "";
    static String lastAliasPath = "";
    static String lastLoopPath = "";
    static String lastStopPath = "";
    static String lastPausePath = "";

    public static void setMaxConcurrent(int max){
        maxConcurrent = max;
    }

    /**
     * Keeps the caller's array itself. load replaces it, so call this after load, with one entry
     * per path.
     */
    public static void setIntervals(long in[])
    {
        intervals = in;
    }

    public static void allocateSlots(int index, int count)
    {
        // Call after load, which replaces playTimes. With count slots a file starts at most count
        // times within one interval.
        playTimes[index] = new long[count];
    }

    // load all files by names and use intervals to avoid play too frequently for same file
    public static void load(String[] names){
        if(names.length == 0){
            return;
        }
        for(int i=0;i<names.length;i++){
            if(names[i].endsWith(extension) == false){
                names[i] = names[i] + extension;
            }
        }
        paths = names;
        sounds = new Sound[paths.length];
        // load resets all throttling state, and intervals set earlier through setIntervals are
        // replaced by zeros.
        lastPlayed = new long[paths.length];
        intervals = new long[paths.length];
        cooldowns = new long[paths.length];
        playTimes = new long[paths.length][];

        for(int i=0;i<sounds.length;i++)
        {
            try
            {
                // Any exception is printed and leaves sounds[i] null, which playSound then skips.
                sounds[i] = Gdx.audio.newSound(AssetLocator.resolve(paths[i]));
                Gdx.app.debug("engine", "new sound " + paths[i]);

            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        for(int i=0;i<sounds.length;i++)
        {
            try
            {
                File fh = new File(AssetLocator.resolve(paths[i]).path());
                // Only a sound the first pass could not create is tried again.
                if (sounds[i] == null)
                    sounds[i] = Gdx.audio.newSound(AssetLocator.resolve(paths[i]));

            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    // if ".mp3" is included in file name, can set this
    public static void setExtension(String ext){
        extension = ext;
    }

    // start to play by specified name
    public static void play(String file){
        lastPath = SoundAliases.lookup(SoundAliases.table, file);
        if(lastPath == ""){
            System.out.println(" SoundPlayer.play(str) empty file:" + file);
            return;
        }
        file = lastPath;
        // The sound switch is checked after the lookup, so unknown names are still reported while
        // sound is off.
        if(GameState.soundOn == false){
            return;
        }
        if(file.endsWith(extension) == false){
            file += extension;
        }
        if(aliases != null){
            for(int i=0; i<aliases.length; i++){
                if(aliases[i].equals(file)){
                    file = paths[i];
                    break;
                }
            }
        }
        // No break: every path ending in the name plays, each with the slot limit on.
        for(int i=0;i<paths.length;i++){
            if(paths[i].endsWith(file)){
                play(i, true);
            }
        }
    }

    public static void playSound(int index, boolean useIntervalLimit, boolean useCooldownLimit)
    {
        if (GameState.soundOn == false)
        {
            return;
        }
        // A sound that failed to load is skipped on every path.
        if (sounds[index] == null) return;
        if (useCooldownLimit)
        {
            // Within the cooldown nothing plays, e.g. with cooldown 100, last play at 1000 and a
            // call at 1080, 80 <= 100, so it returns.
            if (System.currentTimeMillis() - lastPlayed[index] <= cooldowns[index]) return;
            if (!useIntervalLimit)
            {
                // Without the slot limit, the cooldown path checks the file's own interval and
                // returns before the global cap is counted.
                if (System.currentTimeMillis() - lastPlayed[index] > intervals[index])
                {
                    sounds[index].play(volume);
                    lastPlayed[index] = System.currentTimeMillis();
                    return;
                }
                else
                {
                    return;
                }
            }
        }
        // count the sounds still within their interval
        long now = System.currentTimeMillis();
        int count = 0;
        // Counts across all files, the one being played included, e.g. intervals 200 and 300 with
        // plays 150 and 350 ms ago give a count of 1.
        for (int i=0; i < lastPlayed.length; i++)
        {
            if (now - lastPlayed[i] < intervals[i])
            {
                count++;
            }
        }
        if (count >= maxConcurrent) return;

        if (useIntervalLimit)
        {
            // A file without slots plays whenever it got past the cap.
            if(playTimes[index] == null){
                sounds[index].play(volume);
                lastPlayed[index] = System.currentTimeMillis();
                return;
            }
            // Picks the slot with the smallest time, the earliest play (ties go to the first), and
            // plays only if that play is more than one interval old. E.g. slots 1000 and 1400,
            // interval 500: at 1450, 1500 is not below it, so nothing plays; at 1550 it plays and
            // slot 0 becomes 1550.
            long oldest = Long.MAX_VALUE;
            int idx = 0;
            for(int i=0; i<playTimes[index].length; i++){
                if(playTimes[index][i] < oldest){
                    oldest = playTimes[index][i];
                    idx = i;
                }
            }
            if(oldest + intervals[index] < System.currentTimeMillis())
            {
                sounds[index].play(volume);
                playTimes[index][idx] = System.currentTimeMillis();
                lastPlayed[index] = System.currentTimeMillis();
            }
        }

    }

    // start to play by specified id
    public static void play(int id, boolean limit){
            // Always passes the cooldown as off, so cooldowns only affect callers of playSound.
            playSound(id, limit, false);
    }
}
