/*
 * Keeps one libGDX Music per loaded file, in an array indexed like paths, and drives the tracks by
 * name. play, stop and setLooping resolve a name the same way. They translate it through
 * SoundAliases, append the extension and swap an alias for the path at the same index. Then they
 * act on the first path that ends with the result. load must run before these, since they index
 * paths and tracks. playTrack, stopTrack and setTrackVolume take an index directly.
 */
package com.teltatia.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicPlayer{
    /**
     * Appended by load and by the name-matching methods to any name not already ending in it.
     */
    public static String extension = ".mp3";

    public static boolean enabled = true;

    /**
     * The array the caller passed to load, with the extension added to its entries in place.
     */
    public static String[] paths;
    /**
     * Compared by exact name with the extension-suffixed file; entry i stands for paths[i], so it
     * cannot hold more entries than paths.
     */
    public static String[] aliases;
    public static Music[] tracks;

    static String lastPlayPath = "";
    static String lastPath = "";
    static String lastLoopPath = "";
    static String lastStopPath = "";


    // load all files by names and looping stat
    public static void load(String[] names, boolean flags[]){
        // An empty list returns at once and keeps the earlier paths and tracks.
        if(names.length == 0){
            return;
        }
        for(int i=0;i<names.length;i++){
            if(names[i].endsWith(extension) == false){
                names[i] = names[i] + extension;
            }
        }
        paths = names;
        // Tracks of an earlier load are given up before they are replaced.
        if (tracks != null)
            for (Music track : tracks) track.dispose();
        tracks = new Music[paths.length];
        for(int i=0;i<tracks.length;i++){
            tracks[i] = Gdx.audio.newMusic(AssetLocator.resolve(paths[i]));
            // flags is read at the same index as names, so it needs at least as many entries.
            tracks[i].setLooping(flags[i]);
        }
    }

    // if ".mp3" is included in file name, can set this
    public static void setExtension(String ext){
        extension = ext;
    }

    public static void stopTrack(int track){
        tracks[track].stop();
    }

    // start to play by specified name
    public static void play(String file){
        lastPlayPath = SoundAliases.lookup(SoundAliases.table, file);
        // lookup returns the literal "" when the name is in neither column, and string literals
        // are interned, so this reference check catches the no-match case.
        if(lastPlayPath == ""){
            System.out.println(" MusicPlayer empty  file:" + file);
            return;
        }
        // A name from either column gives the second one, e.g. "bomb" and "music31" both give
        // "music31".
        file = lastPlayPath;
        if(file.endsWith(extension) == false){
            file += extension;
        }
        // After the swap, the full path is matched by suffix below like any other name.
        if(aliases != null){
            for(int i=0; i<aliases.length; i++){
                if(aliases[i].equals(file)){
                    file = paths[i];
                    break;
                }
            }
        }
        // The first path ending in the name wins, e.g. "bomb" becomes "music31.mp3" and matches
        // "sfx/music31.mp3". Only that first match plays, unlike SoundPlayer.play.
        for(int i=0;i<paths.length;i++){
            if(paths[i].endsWith(file)){
                playTrack(i);
                break;
            }
        }
    }

    /**
     * Resolves the name exactly as play does and stops the first matching track; later tracks with
     * the same suffix are left playing.
     */
    public static void stop(String file)
    {
        lastStopPath = SoundAliases.lookup(SoundAliases.table, file);
        if (lastStopPath == "")
        {
            System.out.println(" MusicPlayer.stop empty file:" + file);
            return;
        }
        file = lastStopPath;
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
        for(int i=0; i<paths.length; i++){
            if(paths[i].endsWith(file)){
                stopTrack(i);
                break;
            }
        }
    }

    /**
     * Changes looping for the first matching track only, with names resolved as in play.
     */
    public static void setLooping(String file, boolean loop){
        lastLoopPath = SoundAliases.lookup(SoundAliases.table, file);
        if(lastLoopPath == ""){
            System.out.println(" MusicPlayer.setLooping empty file:" + file);
            return;
        }
        file = lastLoopPath;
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
        for(int i=0; i<paths.length; i++){
            if(paths[i].endsWith(file)){
                tracks[i].setLooping(loop);
                break;
            }
        }
    }

    /**
     * index is a position in the array load built, in the order of the names it was given.
     */
    public static void playTrack(int index){
        tracks[index].play();
    }

    /**
     * libGDX takes volumes from 0 to 1 here.
     */
    public static void setTrackVolume(int index, float volume){
        tracks[index].setVolume(volume);
    }


}
