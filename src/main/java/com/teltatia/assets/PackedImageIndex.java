/*
 * Parallel arrays describing packed images, one entry per image name.
 */
package com.teltatia.assets;

public class PackedImageIndex
{
    public String[] names;
    public String[] paths;
    public int[] widths;
    public int[] heights;
    public int[] origins;
}
