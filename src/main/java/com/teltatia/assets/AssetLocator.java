/*
 * Maps a relative asset path to a libGDX file handle in one of three locations, or to null when no
 * file exists there. The two-argument resolve takes the location per call; resolve(path) and
 * exists read the shared static mode, so changing mode redirects every caller that omits it.
 */
package com.teltatia.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class AssetLocator
{
    /**
     * Location for resolve(path) and exists: 0 internal, 1 external under externalRoot, 2 absolute
     * under absoluteRoot, any other value internal.
     */
    public static int mode;

    /**
     * Joined to the path by plain concatenation, so it keeps its trailing slash: "a.ogg" becomes
     * "/sdcard/a.ogg".
     */
    public static String externalRoot = "/sdcard/";
    public static String absoluteRoot = "/sdcard/";

    /**
     * 根据Asset Locator既定路径，首先查找对应路径。然后检查文件是否存在
     * @param path
     * @param mode 载入位置  0:INTERNAL,FILES\1:EXTERNAL\2:ABSOLUTE
     * @return 文件容器，若文件不存在，则返回null
     */
    public static FileHandle resolve(String path, int mode)
    {
        FileHandle res = null;
        switch(mode)
        {
            case 0: res = Gdx.files.internal(path); break;
            case 1: res = Gdx.files.external(externalRoot + path); break;
            case 2: res = Gdx.files.absolute(absoluteRoot + path); break;
            default: res = Gdx.files.internal(path); break;
        }
        if(!res.exists())
        {
            return null;
        }
        return res;
    }

    public static boolean exists(String path)
    {
        return resolve(path) != null;
    }

    public static FileHandle resolve(String path)
    {
        FileHandle res = null;
        switch(mode)
        {
            case 0: res = Gdx.files.internal(path); break;
            case 1: res = Gdx.files.external(externalRoot + path); break;
            case 2: res = Gdx.files.absolute(absoluteRoot + path); break;
            default: res = Gdx.files.internal(path); break;
        }
        if(!res.exists())
        {
            return null;
        }
        return res;
    }
}
