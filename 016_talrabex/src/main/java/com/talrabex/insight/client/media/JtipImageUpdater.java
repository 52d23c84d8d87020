package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 *	Loads the first tile of a JTIP image at the given
 *   resolution and renders it into the specified JLabel
 *   as an ImageIcon.  A signal will be sent
 *   to the SerialLoader to notify it when this is
 *   finished.  In some cases, this class will
 *   be used without a SerialLoader.  <code>null</code>
 *   will be passed instead of the SerialLoader.
 *   It might also be required to scale the image
 *   before it is put into the JLabel.  This
 *   is done by specifying the desired X and Y
 *   dim for the resulting scaled image.  If
 *   it is not required to scale the image, both
 *   dim should be set to 0.  If no scale dimension
 *	 is given, the desired length of the larger
 *	 image dimension may be passed in instead, and
 *	 the image will be scaled to it, keeping the
 *	 aspect ratio, after it is loaded.
 */
public class JtipImageUpdater extends ImageUpdater implements CollectionKey {

	// Instance Var.
	protected String institutionID;
	protected String collectionID;
	protected String vcID;
	protected JLabel imageLabel;				// where the image goes
	protected long imageID = 0L;				// image ID for jtip load
	protected SerialLoader toBeNotified = null; // object to be nitified when done
	protected int scaleWidth = 0;				// X image dim
	protected int scaleHeight = 0;				// Y image dim
	protected int scaleMode = Image.SCALE_FAST;	// Scaling method
	protected boolean scaleAfterLoad = false;	// When to scale
	protected boolean calcScaleDim = false;		// Whether to derive the scale dims from scaleSize
	protected int scaleSize = 96;				// Desired size for larger image
												//  dim when scaling after load
	protected int width;						// image w, as loaded
	protected int height;						// image h, as loaded
	protected InsightJtipImage jtipImage = null;  // The jtip
	protected int resolution = 0;				// image resolution to download
	protected Image theImage;					// The image
	protected ImageChangeListener listener = null; // Listener for load status msgs
    protected boolean stillNeeded = true;       // Load flag


	/**
	 *	Constructor.
	 *   <p>
	 *   @param imageLabel The image holder
	 *   @param imageID The image to load
	 *   @param collectionKey Where to find the image
	 *   @param resolution The resolution at which to download.
	 *	 @param toBeNotified The SerialLoader to notify when done
	 *	 @param scaleDimension The dimension to scale the image to, or null
     *   @param scaleSize scale whichever is larger to this size
	 *   @param scaleMode = how to scale
	 */
	public JtipImageUpdater (JLabel imageLabel,
							 long imageID,
							 CollectionKey collectionKey,
							 int resolution,
							 SerialLoader toBeNotified,
							 Dimension scaleDimension,
                             int scaleSize,
                             int scaleMode)
	{
		this.imageLabel = imageLabel;
		this.imageID = imageID;
		this.institutionID = collectionKey.getInstitutionID();
		this.collectionID = collectionKey.getCollectionID();
		this.vcID = collectionKey.getVCID();
		this.resolution = resolution;
		this.toBeNotified = toBeNotified;
		this.scaleSize = scaleSize;
		this.scaleMode = scaleMode;

		if (scaleDimension != null)
		{
			this.scaleWidth = scaleDimension.width;
			this.scaleHeight = scaleDimension.height;
			// A dimension of 0x0 counts as no scaling; a non-zero side alone is enough, and
			// getScaledInstance keeps the aspect ratio when the other side is -1.
			this.scaleAfterLoad = (scaleWidth != 0 || scaleHeight != 0);
			if (scaleAfterLoad && scaleWidth == 0)
				this.scaleWidth = -1;
			if (scaleAfterLoad && scaleHeight == 0)
				this.scaleHeight = -1;
		}
        else
        {
            // Only without a scale dimension is scaleSize used; the target is derived later in
            // updateImage from the JTIP image size, e.g. 400x300 with scaleSize 96 gives 96 wide
            // and -1 high.
            this.calcScaleDim = (scaleSize > 0);
        }

		// An image ID of 0 starts no download, so no listener or SerialLoader is ever notified for
		// it.
		if (imageID != 0)
		{
			// The download runs off the calling thread because the server round trip blocks; the
			// object is already returned to the caller while this runs.
			Thread t = new Thread()
			{
				public void run()
				{
					downloadJtip();
				};
			};
			t.start();
		}
		else
			debugOut("Invalid imageID: " + imageID);

    }

	/**
	 *  Calls the constructor with null scaleDimension
	 */
	public JtipImageUpdater(JLabel imageLabel,
							long imageID,
							CollectionKey collectionKey,
							int resolution,
							SerialLoader toBeNotified,
                            int scaleSize)
	{
		this(imageLabel, imageID, collectionKey, resolution, toBeNotified, null, scaleSize, Image.SCALE_FAST);
	}

    public JtipImageUpdater(JLabel imageLabel,
                            long imageID,
                            CollectionKey collectionKey,
                            int resolution,
                            int scaleSize)
    {
        this(imageLabel, imageID, collectionKey, resolution, null, null, scaleSize, Image.SCALE_FAST);
    }

	/**
	 *  Calls the constructor with a scaleSize of 0
	 */
	public JtipImageUpdater(JLabel imageLabel,
							long imageID,
							CollectionKey collectionKey,
							int resolution,
							SerialLoader toBeNotified,
							Dimension scaleDimension)
	{
		this(imageLabel, imageID, collectionKey, resolution, toBeNotified, scaleDimension, 0, Image.SCALE_FAST);
	}

	/**
	 *  Calls the constructor with null toBeNitified
	 */
	public JtipImageUpdater(JLabel imageLabel,
							long imageID,
							CollectionKey collectionKey,
							int resolution,
							Dimension scaleDimension)
	{
		this(imageLabel, imageID, collectionKey, resolution, null, scaleDimension, 0, Image.SCALE_FAST);
	}


    /**
     *   Overridden ImageOberver method to determine if
     *   an image has completed loading or had an error
     *   while loading.
	 *   <p>
     *   @param anImage The image being loaded
     *   @param infoFlags Where the status flags OR together
     *   @param x The X position of the upper left
     *   @param y The Y position of the upper left
     *   @param w The image width
     *   @param h The image height
     *   @return whether the image is still needed, until
     *   ImageObserver.ALLBITS, ImageObserver.ABORT or
     *   ImageObserver.ERROR is set.  Then false is returned;
     *   on ALLBITS the image is put into the image label,
     *   otherwise the load is reported as failed.
     */
    public boolean imageUpdate (Image anImage, int infoFlags,
                                int x, int y, int w, int h)
    {
        // initialize flags
        if (anImage != theImage || ! stillNeeded)
            return false;

        boolean doneLoading = (infoFlags & ImageObserver.ALLBITS) != 0;
        boolean error = (infoFlags & ImageObserver.ERROR) != 0;
        boolean abort = (infoFlags & ImageObserver.ABORT) != 0;

        // Any terminal flag stops further callbacks by returning false; only ALLBITS counts as
        // success.
        if (doneLoading || error || abort) {
            if (doneLoading)
                updateImage();
            else
                jtipLoadFailed();
			return false;
        }
        // Partial-load callbacks keep observing only while the image is still wanted.
        return stillNeeded;
    }

    /**
     *  Used by a SerialLoader to tell
     *  this that it is no longer needed
     */
    public void setStillNeeded (boolean needed)
    {
        stillNeeded = needed;
    }

	/**
	 *	Will be notified of load status
	 */
	public void setImageUpdateListener (ImageChangeListener listener)
	{
		this.listener = listener;
	}


	/**
     *  No source image is kept; always returns null.
     */
    public Image getSourceImage ()
    {
		return null;
	}

	/**
     *  Returns the image that this object loaded
     *  and scaled.
     */
    public Image getResultingImage ()
    {
        return theImage;
    }

	/**
	 *	Notifies the SerialLoader
	 */
	protected void jtipLoadFinished()
	{
		// Runs at most once per updater: clearing stillNeeded afterwards makes later success or
		// failure calls no-ops.
		if (toBeNotified != null && stillNeeded)
        {
			// The SerialLoader is told this image is done before it is asked for the next one.
			toBeNotified.finishedLoadingImage();
			toBeNotified.loadNextImage();
            stillNeeded = false;
        }
	}

	/**
	 *	Lets anyone listening know about
	 *	a load error
	 */
	protected void jtipLoadFailed()
	{
        // Skipped after the load already finished or was cancelled, so the listener hears of at
        // most one outcome.
        if (stillNeeded)
        {
            // The SerialLoader is advanced even on failure so the queue keeps moving.
            jtipLoadFinished();
            if (listener != null)
                listener.imageChangeFailed(this);

            debugOut("Image '"+ imageID +"' encountered load error.");
        }
	}

    /**
     *  Downloads the jtip; run on a separate thread.
     */
    protected void downloadJtip()
    {
        // This updater is passed as the collection key, so the request goes to the collection
        // given in the constructor.
        InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
        if (isc.isConnectionGood(this))
        {
            jtipImage = isc.getJtipImage(imageID, this, resolution);
            if (jtipImage != null)
            {
                if (jtipImage.getTiles() != null && jtipImage.getTiles().size() > 0)
                {
					// Only the first tile is used; the image is expected to fit in a single tile
					// at this resolution.
					if (jtipImage.getTiles().size() > 1)
                    {
                        debugOut("Multiple tiles returned for image '"+ imageID  +"' at resolution "+ resolution +".");
                    }
					Vector tile = new Vector();
					tile.addElement((InsightJtipTile) jtipImage.getTiles().firstElement());
					Vector completeTile = isc.getJtipImageData(tile, null);

                    // A tile must come back with JPEG bytes before an image is made from it;
                    // anything else counts as failure.
                    if (completeTile != null && completeTile.size() > 0 && (((InsightJtipTile) completeTile.firstElement()).getJpegData() != null))
                    {
                        createImage((InsightJtipTile) completeTile.firstElement()); // calls updateImage()
                    }
                    else
                    {
                        debugOut("JTIP image '"+ imageID +"' at resolution "+ resolution +": data not loaded.");
                        jtipLoadFailed();
                    }
                }
                else
                {
                    debugOut("JTIP image '"+ imageID +"' at resolution "+ resolution +": tiles not found.");
                    jtipLoadFailed();
                }
            }
            else
            {
                debugOut("JTIP image '"+ imageID +"' not available at resolution "+ resolution +".");
                jtipLoadFailed();
            }
        }
        else
        {
            debugOut("Unable to contact server for image '"+ imageID +"'." );
            jtipLoadFailed();
        }

        // Connections are closed on every path, whether the download succeeded or failed.
        isc.closeConnections();
    }

    /**
     *  Accepts the InsightJtipTile just downloaded
     *  into a byte[].  When called, it will attempt
     *  to create an Image, and, if successfull, call
     *  updateImage().
     */
    protected void createImage(InsightJtipTile jtipTile)
    {
        // load the image
        Toolkit systemToolkit = Toolkit.getDefaultToolkit();
        byte[] imageData = jtipTile.getJpegData();
        theImage = systemToolkit.createImage(imageData);
        if (theImage != null)
        {
            // These may be -1 while the toolkit is still decoding; this object is then registered
            // as observer and imageUpdate finishes the job.
            width	= theImage.getWidth(this);
            height	= theImage.getHeight(this);

            // On Macintosh decoding is started explicitly so imageUpdate will be called.
            if (InsightConstants.EXECUTING_ON_MACINTOSH)
                systemToolkit.prepareImage(theImage, -1, -1, this);

            // but this may not work because either the
            // image may still be loading or it might
            // not be possible to get the width and height
            if (width >= 0 && height >= 0)
                updateImage();
        }
        else
        {
            // No failure is reported here, so a listener or SerialLoader is not notified in this
            // case.
            debugOut("Image '"+ imageID +"' could not be created.");
        }
    }


	/**
	 *	Called when the image is ready to be loaded and scaled into
	 *   the image label.  If scaling was specified in the Constructor,
	 *   the image will be scaled into a new Image and stored in the
     *   field 'theImage'.  Whether the image was scaled of not, it
	 *   will be put into the image label.
     */
    protected void updateImage()
    {
        // The scaling and label work go to the event thread, but the SerialLoader is advanced
        // right away without waiting for it.
        if (stillNeeded)
        {
            Runnable update = new Runnable()
            {
                public void run()
                {
                    // Scale targets are derived here, not in the constructor, because the image
                    // size is only known after the download.
                    if (calcScaleDim && jtipImage != null && jtipImage.getImageSize() != null)
                    {
                        if (jtipImage.getImageSize().width >= jtipImage.getImageSize().height)
                        {
                            // X is larger
                            scaleWidth = scaleSize;
                            // The longer side is fit to scaleSize and -1 keeps the aspect ratio; a
                            // square image is scaled by width.
                            scaleHeight = -1;     // maintain aspect ratio
                        }
                        else
                        {
                            // Y is larger
                            scaleWidth = -1;      // maintain aspect ratio
                            scaleHeight = scaleSize;
                        }
                        scaleAfterLoad = true;
                    }

                    // scale the image if they ask
                    if (scaleAfterLoad)
                    {
                        Image oldImage = theImage;
                        // getScaledInstance returns at once; the loop below waits until the scaled
                        // pixels are ready.
                        Image scaledImage = theImage.getScaledInstance(scaleWidth, scaleHeight, scaleMode);
                        ImageWaiter iw = new ImageWaiter(scaledImage);

                        while (! iw.isDone())
                        {
                            try
                            {
                                // This polling runs on the event thread, so the UI stalls until
                                // scaling is done.
                                Thread.sleep(50);
                            }
                            catch (InterruptedException iexc) {}
                        }

                        theImage = scaledImage;
                        // The unscaled image is flushed only after the scaled copy replaces it.
                        oldImage.flush();
                    }

                    // put it into the image holder
                    imageLabel.setIcon(new ImageIcon(theImage));
                    if (listener != null)
                        listener.imageChangeFinished(JtipImageUpdater.this);
                }
            };

            SwingUtilities.invokeLater(update);
            jtipLoadFinished();
        }
    }

    // CollectionKey methods

    public String getInstitutionID()
    {
        return this.institutionID;
    }

    public String getCollectionID()
    {
        return this.collectionID;
    }

    public String getVCID()
    {
		// A missing VC ID is stored as "NA" on first read, so later reads never return null.
		if (vcID == null)
			vcID = "NA";
        return this.vcID;
    }

    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

    public static void debugOut(String s)
    {
        debugOut(s, 2);
    }

    /**
     *   Prints debugging information if the debugging
     *   flag is on.
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("JtipImageUpdater: " + s, level);
    }

} // End of class JtipImageUpdater
