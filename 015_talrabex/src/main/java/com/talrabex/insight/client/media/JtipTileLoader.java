/*
 * Loads a set of JTIP image tiles on its own thread and hands them, decoded, to a
 * JtipTileLoadListener. run first looks up each tile's JPEG bytes in the MediaLoadManager cache,
 * fetches the missing ones from the server in one request and caches them. It then decodes the
 * loaded tiles one at a time: createImage and currentImageFinished call each other, partly through
 * imageUpdate when decoding completes asynchronously. Progress reaches the ImageViewer as
 * downloaded bytes plus decoded tile heights. Clearing stillNeeded stops the work at the next
 * check and suppresses the final callback.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightJtipListener;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class JtipTileLoader extends Thread
    implements ImageObserver, InsightJtipListener
{
    protected JtipTileLoadListener jtipTileListener;

    protected ImageViewer imageViewer;

    /**
     * Sum of the coverage heights of every tile to load; added to totalByteCount to form the
     * progress total.
     */
    protected int combinedHeight = 0;
    /**
     * Index into loadedTiles of the tile now being decoded.
     */
    protected int currentImageIndex;
    /**
     * Progress already accounted for: set to the full byte count when decoding starts, then raised
     * by each decoded tile's height.
     */
    protected int baseProgress = 0;
    protected int totalByteCount = 0;
    protected int totalTileCount = 0;

    protected boolean downloadComplete = false;

    protected Vector tilesToLoad = new Vector();
    protected Vector loadedTiles;
    /**
     * Decoded tiles paired with their images, handed to the listener at the end; tiles that failed
     * to decode are left out.
     */
    protected Vector jtipFilledTiles = new Vector();

    protected Image currentImage;

    protected int width = -1;
    protected int height = -1;

    protected boolean stillNeeded = true;


    public JtipTileLoader(JtipTileLoadListener jtipTileListener,
                          ImageViewer imageViewer,
                          Vector tilesToLoad)
    {
        currentImageIndex = 0;

        this.jtipTileListener = jtipTileListener;
        this.imageViewer = imageViewer;
        this.tilesToLoad = tilesToLoad;
    }


    /**
     * Drops every reference the loader holds; the methods reached while stillNeeded is true read
     * these fields, so flush belongs after loading has ended or been cancelled.
     */
    public void flush()
    {
        jtipTileListener = null;
        imageViewer = null;
        tilesToLoad = null;
        loadedTiles = null;
        jtipFilledTiles = null;
        currentImage = null;
    }


    public void run()
    {
        if((tilesToLoad != null) && stillNeeded)
        {
            loadedTiles = new Vector();
            Vector jtipTilesToDownload = new Vector();

            MediaLoadManager imageCache = new MediaLoadManager();

            for(int i = 0;(i < tilesToLoad.size()) && stillNeeded;i++)
            {
                InsightJtipTile curTile = (InsightJtipTile)tilesToLoad.elementAt(i);

                // Cache hits reuse the stored bytes; misses are gathered so they can all be
                // fetched in a single server call.
                byte[] imageBytes = imageCache.getImageByteArray(getCachingId(curTile));

                if(imageBytes == null)
                {
                    jtipTilesToDownload.addElement(curTile);
                }
                else
                {
                    curTile.jpegData = imageBytes;

                    loadedTiles.addElement(curTile);
                }

                // Heights are summed for every tile, cached or not, so the progress total covers
                // both kinds.
                combinedHeight += curTile.getCoverage().height;
            }

            if(jtipTilesToDownload.isEmpty() == false && stillNeeded)
            {
                InsightSmartClient ic =
                    new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

                if(ic.areConnectionsGood() == true)
                {
                    // Passing this registers the loader as the InsightJtipListener for this
                    // download.
                    Vector jtipTileResults = ic.getJtipImageData(jtipTilesToDownload, this);

                    if(jtipTileResults != null)
                    {
                        for(int i = 0;i < jtipTileResults.size();i++)
                        {
                            InsightJtipTile curTile =
                                (InsightJtipTile)jtipTileResults.elementAt(i);

                            // Downloaded bytes are cached under the same id used for the lookup
                            // above, so a later run finds them there.
                            imageCache.cacheImageByteArray(getCachingId(curTile),
                                                           curTile.getJpegData());

                            loadedTiles.addElement(curTile);
                        }
                    }
                }
                else // connections are not good
                {
                    debugOut("Unable to contact server.");
                }

                // Connections are closed whether or not the connection check passed.
                ic.closeConnections();
            }

            // Runs even when the download failed, so cached tiles are still decoded and the
            // listener is still told.
            createTiles();
        }
        else // there are no tiles to load
        {
            // With a null tile list the listener gets the empty result; if the loader was
            // cancelled, tileLoadingFinished does nothing.
            tileLoadingFinished();
        }
    }


    public boolean imageUpdate(Image image,
                               int infoFlags,
                               int x, int y,
                               int width, int height)
    {
        // Callbacks for any image other than the one being decoded, or arriving after
        // cancellation, return false so AWT stops calling.
        if((image == currentImage) && (stillNeeded == true))
        {
            boolean doneFlag         = ((infoFlags & ImageObserver.ALLBITS) != 0);
            boolean errorFlag        = ((infoFlags & ImageObserver.ERROR)   != 0);
            boolean abortFlag        = ((infoFlags & ImageObserver.ABORT)   != 0);

            if(!doneFlag && !errorFlag && !abortFlag)
            {
                // The y value serves as partial progress for this tile and is added to
                // baseProgress.
                reportToImageViewer(y);

                return stillNeeded;
            }

            if(doneFlag)
            {
                currentImageFinished();
            }
            else
            {
                // On error or abort the tile is skipped and decoding moves on to the next one.
                currentImageFinished(null);
            }

            return false;
        }

        return false;
    }


    public void setImageViewer(ImageViewer imageViewer)
    {
        this.imageViewer = imageViewer;
    }


    public void setStillNeeded(boolean stillNeeded)
    {
        this.stillNeeded = stillNeeded;
    }


    public void setJtipByteCount(int jtipByteCount)
    {
        this.totalByteCount = jtipByteCount;
    }


    public void setJtipTileCount(int jtipTileCount)
    {
        this.totalTileCount = jtipTileCount;
    }


    public void setJtipProgress(int heightDownloaded)
    {
        reportToImageViewer(heightDownloaded);
    }


    public void jtipDownloadComplete()
    {
        downloadComplete = true;
    }


    protected String getCachingId(InsightJtipTile curTile)
    {
        // Example: collection 3, image 17, row 0, column 2, level 1 give C3-Image17-R0-C2-L1.
        return ("C" + imageViewer.getCollectionID() + "-")
            +  ("Image" + curTile.getImageId() + "-")
            +  ("R" + curTile.getRow() + "-")
            +  ("C" + curTile.getCol() + "-")
            +  ("L" + curTile.getLevel());
    }


    protected void reportToImageViewer(int heightDownloaded)
    {
        if((imageViewer != null) && (stillNeeded == true))
        {
            // Example: 5000 bytes and tiles 200 and 300 high give a total of 5500; once the first
            // tile decodes, baseProgress is 5200.
            imageViewer.setProgress(heightDownloaded + baseProgress,
                                    totalByteCount + combinedHeight);
        }
    }


    protected void createTiles()
    {
        if(stillNeeded)
        {
            // The download is over here, so all bytes count as done and decoding progress is added
            // on top.
            baseProgress = totalByteCount;

            if((loadedTiles != null) && (loadedTiles.size() > 0))
            {
                createImage((InsightJtipTile)loadedTiles.elementAt(currentImageIndex));
            }
            else // the loadedTiles vector is null or empty
            {
                debugOut("Tile image data not downloaded.");
                tileLoadingFinished();
            }
        }
    }


    protected void createImage(InsightJtipTile tile)
    {
        if(stillNeeded)
        {
            Toolkit tk = Toolkit.getDefaultToolkit();
            currentImage = tk.createImage(tile.getJpegData());

            if(currentImage != null && stillNeeded)
            {
                // Negative sizes mean decoding is still pending; this object is then registered as
                // observer and the chain resumes in imageUpdate.
                width  = currentImage.getWidth(this);
                height = currentImage.getHeight(this);

                // On Macintosh decoding is also started explicitly through prepareImage.
                if(InsightConstants.EXECUTING_ON_MACINTOSH)
                {
                    tk.prepareImage(currentImage, -1, -1, this);
                }

                // When both sizes are known at once, the tile is finished synchronously, which in
                // turn calls createImage for the next tile.
                if(width >= 0 && height >= 0)
                {
                    currentImageFinished(tile);
                }
            }
            else // the image was not created successfully
            {
                debugOut("Tile for image '" + tile.getImageId() + "' could not be " +
                         "created.");

                currentImageFinished(null);
            }
        }
    }


    /**
     * Used from imageUpdate, where the finished image belongs to the tile at currentImageIndex.
     */
    protected void currentImageFinished()
    {
        currentImageFinished((InsightJtipTile)loadedTiles.elementAt(currentImageIndex));
    }


    protected void currentImageFinished(InsightJtipTile tile)
    {
        if(stillNeeded)
        {
            if(tile != null)
            {
                baseProgress += tile.getCoverage().height;

                jtipFilledTiles.addElement(new JtipFilledTile(tile, currentImage));
            }
            else // the image could not be created successfully
            {
                debugOut("Failed to create image tile.");
            }

            // Advances even on failure, so one bad tile does not stop the rest.
            currentImageIndex++;

            if(currentImageIndex < loadedTiles.size())
            {
                createImage((InsightJtipTile)loadedTiles.elementAt(currentImageIndex));
            }
            else // all images have been loaded
            {
                tileLoadingFinished();
            }
        }
    }


    protected void tileLoadingFinished()
    {
        if((jtipTileListener != null) && stillNeeded)
        {
            // Cleared before the callback, so the listener is notified at most once.
            stillNeeded = false;

            debugOut("Tile image creation finished.");

            jtipTileListener.tileLoadComplete(jtipFilledTiles);
        }
    }


    public static void debugOut(String debugString)
    {
        debugOut(debugString, 2);
    }


    public static void debugOut(String debugString, int debugLevel)
    {
        Debug.debugOut("JtipTileLoader: " + debugString, debugLevel);
    }
}
