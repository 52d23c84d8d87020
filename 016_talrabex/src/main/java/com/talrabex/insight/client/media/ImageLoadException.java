package com.talrabex.insight.client.media;

public class ImageLoadException extends Exception {

    /**
    * Constructs a new ImageLoadException without a nested exception.
    */
    public ImageLoadException() {

        // Thrown when no image can be downloaded or loaded from the cache.
        super("Unable to load image.");
    }

    /**
    * Constructs a new ImageLoadException with a nested exception.
    */
    public ImageLoadException(Throwable cause) {

        super(cause);
    }
}
