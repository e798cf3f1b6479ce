package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.ImageStyle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An image resource: the bytes read from its URI, decoded into an image on first use.
 */
public class GraphicNativeResource implements INativeResource {

    private final byte[] data;

    /**
     * Stays null while the bytes cannot be decoded, so every getData call tries to decode them
     * again.
     */
    private BufferedImage image = null;

    public GraphicNativeResource(byte[] data) {
        this.data = data;
    }

    /**
     * @return the decoded image, or null if the bytes are no image format the platform reads
     */
    @Override
    public Object getData() {
        // With no bytes there is nothing to decode, and getData returns null.
        if (image == null && data != null) {
            try {
                // ImageIO.read returns null, not an exception, when no reader knows the format.
                image = ImageIO.read(new ByteArrayInputStream(data));
            } catch (IOException e) {
                image = null;
            }
        }
        return image;
    }

    /**
     * @return false: the bytes are read before this resource is made, so it never waits on them
     */
    public boolean isBlocked() {
        return false;
    }

    /**
     * @return false: the image is there at once, so no style waits for it to load
     */
    public boolean handlesCallback() {
        return false;
    }

    /**
     * Not supported, as handlesCallback says.
     */
    public void addImageStyle(ImageStyle style) {
        throw new UnsupportedOperationException();
    }

    /**
     * An image within text is drawn as any other here, so there is nothing to note.
     */
    public void setImageInText() {
    }

    public double getWidth() {
        // getData decodes on demand, so image is set whenever it returns non-null; an unreadable
        // image measures 0 by 0.
        return getData() == null ? 0 : image.getWidth();
    }

    public double getHeight() {
        return getData() == null ? 0 : image.getHeight();
    }
}
