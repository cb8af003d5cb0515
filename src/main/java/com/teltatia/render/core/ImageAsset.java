/*
 * Loads an image through AssetLocator into a Texture, failing with IOException when the path
 * resolves to nothing.
 */
package com.teltatia.render.core;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.teltatia.assets.AssetLocator;

import java.io.IOException;

/**
 * An image file as a texture, like J2ME Image.createImage.
 */
public class ImageAsset {
    public Texture texture;

    public static ImageAsset load(String path) throws IOException {
        FileHandle file = AssetLocator.resolve(path);
        // A null handle is reported as a checked IOException naming the path.
        if (file == null) throw new IOException("image not found: " + path);
        ImageAsset image = new ImageAsset();
        image.texture = new Texture(file);
        return image;
    }

    public void dispose() {
        // Frees the GPU texture; the object can no longer be drawn afterwards.
        texture.dispose();
    }
}
