package com.talrabex.insight.client.media;

import java.awt.Image;

/**
 * A loader will load the jpeg and fully scale it, then send the image reference to its listeners.
 */

public interface JpegLoadListener
{
        /**
         * If the loading is successful, notify the listener and provide the fully scaled image.
         * @param theImage The image loaded.
         */
        public void jpegLoadComplete(Image theImage);

        /** If the load encountered a problem, jpegLoadFailed is sent. */
        public void jpegLoadFailed();
}
