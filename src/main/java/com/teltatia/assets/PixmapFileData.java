package com.teltatia.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Texture data decoded from a byte range of a file, so one file can hold several images back to
 * back.
 */
public class PixmapFileData implements TextureData
{
    int width = 0;
    int height = 0;
    boolean useMipMaps;
    Pixmap.Format format;
    Pixmap pixmap;
    boolean prepared = false;
    int byteLength = 0;
    int offset = 0;
    final FileHandle file;


    public PixmapFileData(final FileHandle file, int offset, int byteLength,  boolean useMipMaps, Pixmap.Format format )
    {
        this.file = file;
        this.offset = offset;
        this.byteLength = byteLength;
        this.useMipMaps = useMipMaps;
        this.format =  format;
    }

    @Override
    public boolean isPrepared()
    {
        return prepared;
    }

    @Override
    public void prepare()
    {
        // Calling prepare() twice without consumePixmap() in between throws.
        if (prepared) throw new GdxRuntimeException("Already prepared");
        if (pixmap == null)
        {
            // e.g. offset 100 and byteLength 2048 decode bytes 100 to 2147. A file that ends early
            // leaves trailing zeros in the buffer.
            byte[] bytes = new byte[byteLength];
            readStream(file.read(), bytes, offset, byteLength);
            pixmap = new Pixmap(bytes, 0, byteLength);
            height = pixmap.getWidth();
            width = pixmap.getHeight();
            // A null format from the constructor is filled in on the first decode and kept
            // afterwards.
            if(format == null)
            {
                format = pixmap.getFormat();
            }
        }
        prepared = true;
    }
    /**
     * Read bytes with offset: skips offset bytes of the stream, reads up to length bytes
     * into the buffer and closes the stream.
     */
    public final void readStream(InputStream inputStream, byte[] bufferedBytes, int offset, int length) {
        try {
            // Skip over the amount of byte requested in offset
            long skip = offset;
            while (skip > 0) {
                long skipped = inputStream.skip(skip);
                // Some streams return 0 from skip without being at the end. Reading one byte
                // guarantees progress, and end of stream stops the skipping.
                if (skipped <= 0) {
                    // skip(...) made no progress, fall back to reading single bytes
                    if (inputStream.read() < 0) break;
                    skipped = 1;
                }
                skip -= skipped;
            }
            int pos = 0;
            while (pos < length) {
                int idx = inputStream.read(bufferedBytes, pos, length - pos);
                if (idx < 0) break;
                pos += idx;
            }
            inputStream.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public int getWidth()
    {
        return height;
    }

    @Override
    public int getHeight()
    {
        return width;
    }

    @Override
    public boolean disposePixmap()
    {
        return true;
    }

    @Override
    public TextureData.TextureDataType getType()
    {
        return TextureData.TextureDataType.Pixmap;
    }

    @Override
    public Pixmap consumePixmap()
    {
        if (!prepared) throw new GdxRuntimeException("Call prepare() before calling getPixmap()");
        // Hands the pixmap to the caller and clears both fields, so the next prepare() reads and decodes
        // the file again.
        prepared = false;
        Pixmap pixmap = this.pixmap;
        this.pixmap = null;
        return pixmap;
    }

    @Override
    public boolean isManaged()
    {
        return true;
    }

    @Override
    public Pixmap.Format getFormat()
    {
        return format;
    }

    @Override
    public boolean useMipMaps()
    {
        return useMipMaps;
    }

    @Override
    public void consumeCustomData(int target)
    {
    }
}
