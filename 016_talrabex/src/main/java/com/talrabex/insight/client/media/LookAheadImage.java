/*
 * Abstract base for a background thread that loads an image ahead of time, identified by an image
 * type and a caching id, while also observing that image's loading. Subclasses do the loading in
 * run and follow its progress in imageUpdate. The protected flags start false and back the status
 * getters.
 */
package com.talrabex.insight.client.media;

import java.awt.Image;
import java.awt.image.ImageObserver;

public abstract class LookAheadImage extends Thread implements ImageObserver
{
    protected int imageType = 0;
    protected String cachingId = "";
    protected boolean loadFailed = false;
    protected boolean startedLoading = false;

    public LookAheadImage(int imageType, String cachingId)
    {
        // The thread name carries the type and caching id, so each loader can be told apart.
        super("LookAheadImage type: " + imageType + ", cachingId: " + cachingId );
        this.imageType = imageType;
        this.cachingId = cachingId;
        // Lowest priority, so look-ahead loading competes least with other threads.
        setPriority(Thread.MIN_PRIORITY);
    }

    abstract public void flush();

    abstract public boolean isDoneLoading();

    abstract public Image getFinalImage();

    abstract public void setStillNeeded(boolean stillNeeded);

    abstract public void setImageViewer(ImageViewer iv);

    abstract public boolean isImageViewerOpen();

    abstract public void run();

    /**
     * Under the ImageObserver contract, returning true asks for further updates and false stops
     * them.
     */
    abstract public boolean imageUpdate(Image image, int infoflags, int x, int y, int i, int j);

    public boolean isLoadFailed()
    {
        return loadFailed;
    }

    public String getCachingID()
    {
        return cachingId;
    }

    public boolean isLoadStarted()
    {
        return startedLoading;
    }

}
