/*
 * Caches textures by file name with a reference count, so each file is loaded once and disposed
 * when its last reference is released. load first looks in the cache under both the given path and
 * a per-language path. Otherwise it loads from disk, the localized name before the plain one, and
 * records the result under the name that loaded. unloadTexture needs that same name, once for each
 * load. Index i in names, textures and refCounts always describes one texture, since entries are
 * added and removed in all three lists together.
 */
package com.teltatia.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.teltatia.game2.GameConfig;

import java.util.ArrayList;

public class TextureManager
{
    private static ArrayList<String> names = new ArrayList<String>();// store all name of loaded textures
    private static ArrayList<Texture> textures = new ArrayList<Texture>();// store all loaded textures
    private static ArrayList<Integer> refCounts = new ArrayList<Integer>();// store reference number of loaded textures
    private static ArrayList<String> extraNames = new ArrayList<String>();

    public static boolean usePacked = false;
    /**
     * Picks RGBA4444 instead of RGBA8888 for newly loaded textures, 16 bits per pixel instead of
     * 32.
     */
    public static boolean useLowMemory = false;
    public static boolean useLocalizedNames = false;

    public static PackedImageIndex packedIndex = new PackedImageIndex();

    /**
     * Mode 0 makes AssetLocator look the file up as an internal asset.
     */
    public static Texture load(String path)
    {
        return load(path, 0);
    }

    public static Texture load(String path, int mode)
    {
        String localizedPath = path;
        if (useLocalizedNames && GameConfig.langIndex != 0)
        {
            // Every ".png" in the path is replaced, and a path without one is unchanged. E.g. if
            // the entry were "_de.png", "ui/title.png" would become "ui/title_de.png".
            localizedPath = path.replace(".png", GameConfig.langImages[GameConfig.langIndex]);
            Gdx.app.debug("engine", "name2=" + localizedPath);
        }
        // A hit under either name adds one reference, so every successful load needs its own
        // unloadTexture call.
        for (int i = 0; i < names.size(); i++)
        {
            String name = names.get(i);
            if (path.equals(name))
            {
                refCounts.set(i, refCounts.get(i) + 1);
                return textures.get(i);
            }
            if (localizedPath.equals(name))
            {
                refCounts.set(i, refCounts.get(i) + 1);
                return textures.get(i);
            }
        }
        // not found!!
        Texture texture = loadTexture(localizedPath, !useLowMemory ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGBA4444, mode);
        if (texture == null)
        {
            Gdx.app.debug("engine", "loadTexture(" + path + ")");
            texture = loadTexture(path, useLowMemory ? Pixmap.Format.RGBA4444 : Pixmap.Format.RGBA8888, mode);
            // A file missing under both names is not cached, so no entry holds a null texture.
            if (texture != null)
            {
                textures.add(texture);
                // Cached under the plain path, which is then the name unloadTexture must be given.
                names.add(path);
                refCounts.add(1);
            }
            return texture;
        }
        if (texture != null)
        {
            Gdx.app.debug("engine", "loadTexture(" + localizedPath + ")");
            textures.add(texture);
            // Cached under the localized name; later loads of the plain path find it through the
            // localizedPath comparison while the language index stays the same.
            names.add(localizedPath);
            refCounts.add(1);
            return texture;
        }
        return texture;
    }

    public static Texture loadTexture(String path, Pixmap.Format format, int mode)
    {
        Texture texture;
        if(usePacked && packedIndex.names != null)
        {
            // The part after the last slash is what packedIndex.names is compared with, e.g.
            // "ui/btn.png" gives "btn.png"; a path with no slash is used whole.
            String imageName = path.substring(path.lastIndexOf("/")+1,path.length());
            for(int i=0;i<packedIndex.names.length;i++)
            {
                if(packedIndex.names[i].equals(imageName))
                {
                    String p = packedIndex.paths[i];
                    int w = packedIndex.widths[i];
                    int o = packedIndex.origins[i];
                    int h = packedIndex.heights[i];
                }
            }
            Gdx.app.error("engine", "No Pcaked Image as \"" + imageName + "\"! load image from original file: " + path);
            FileHandle  handle = AssetLocator.resolve(path, mode);
            if (handle != null)
            {
                texture = new Texture(handle, format, false);
            }
            else
                texture = null;
            return texture;
        }
        else
        {
            // Null when AssetLocator finds no file in this mode; the texture is created without
            // mipmaps.
            FileHandle  handle = AssetLocator.resolve(path, mode);

            if (handle != null)
            {
                texture = new Texture(handle, format, false);
            }
            else
            {
                texture = null;
            }

            return texture;
        }
    }

    /**
     * Logs the three list sizes, which match while the lists stay parallel, then each name with
     * its reference count.
     */
    public static void printMemoryUse()
    {
        Gdx.app.debug("engine", "===============MEMORY USE(TextureManager)=================");
        Gdx.app.debug("engine", "Auth datas with:" + names.size() + " " + textures.size() + " " + refCounts.size());
        for (int i = 0; i < names.size(); i++)
        {
            Gdx.app.debug("engine", "name: [" + names.get(i) + "], instance = " + refCounts.get(i));
        }
        Gdx.app.debug("engine", "=======================END OF PRINT==========================");
    }

    public static void unloadTexture(String name)
    {
        int existed = 0;
        Gdx.app.debug("engine", "TextureManager.unloadTexture(" + name + ")");
        if (name != null)
        {
            for (int i = 0; i < names.size(); i++)
            {
                if (name.equals(names.get(i)))
                {
                    int count = refCounts.get(i);
                    // The last reference takes the entry out of all three lists before the texture
                    // is disposed, so the cache never returns a disposed texture.
                    if (count == 1)
                    {
                        Texture texture = textures.get(i);
                        textures.remove(i);
                        names.remove(i);
                        refCounts.remove(i);
                        texture.dispose();
                    }
                    else if (count > 1)
                    {
                        refCounts.set(i, refCounts.get(i) - 1);
                    }
                    existed = 1;
                }
            }
        }
        // An unknown or null name is only logged as an error; the cache is left unchanged.
        if (existed == 0)
        {
            Gdx.app.error("engine", "Unload Texture Error: No such texture[" + name + "]!");
        }
    }

    static String[] extensions =
        {
                ".jpg", ".jpeg", ".png", ".gif",
                ".wav", ".mp2", ".mp3", ".ogg", ".aac",
                ".mpg", ".mpeg", ".mid", ".midi", ".smf",
                ".jet", ".rtttl", ".imy", ".xmf",
                ".mp4", ".m4a", ".m4v", ".3gp", ".3gpp",
                ".3g2", ".3gpp2", ".amr", ".awb",
                ".wma", ".wmv"
        };
}
