/*
 * Static parallel arrays for packed sounds, empty until assigned.
 */
package com.teltatia.assets;

public class PackedSoundIndex
{
    public static String[] names = new String[0];
    public static int[] sizes = new int[0];
    public static int[] ids = new int[0];
}
