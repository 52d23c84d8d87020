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
 * <code>JtipImageUpdater</code> is an instance of the {@link ImageUpdater}
 * used to asynchronously update the <code>Icon</code> of a passed in {@link
 * javax.swing.JLabel} with a specified image from the currently selected
 * collection.  See {@link
 * ImageUpdater#imageUpdate(Image,int,int,int,int,int)} for more
 * information on how an <code>ImageUpdater</code> is used.
 *
 * <p>Simply construct it with a <code>{@link JLabel}</code> that you wish to update,
 * as well as a collection specific <code>imageID</code>, and
 * <code>resolution</code> of the image to be updated.
 */
public class JtipImageUpdater extends ImageUpdater
	implements CollectionKey
{
		/** The institution ID of the passed in image. */
	protected String institutionID;

		/** The collection ID of the passed in image. */
	protected String collectionID;

		/** The view categrory ID of the passed in image. */
	protected String vcID;

		/** The image wrapped in a JLabel. */
    protected JLabel imageLabel;

		/** The documetn ID of the image. */
    protected long imageID=0;

		/** Set to the <code>SerialLoader</code> that should be notified when
		 *  the image has finished loading. */
    protected SerialLoader toBeNotified = null;

		/** The width to scale the image to. */
	protected int scaleWidth = 0;

		/** The height to scale the image to. */
	protected int scaleHeight = 0;

		/** The scale mode passed into <code>Image.getScaledInstance()</code>. */
	protected int scaleMode = Image.SCALE_FAST;

		/** Set to true if the image should be scaled once it is loaded. */
	protected boolean scaleAfterLoad = false;

		/** Set to true if the image dimension is not known. */
    protected boolean calcScaleDim = false;

		/** Set to the size of the longer side to scale the image to. */
    protected int scaleSize = 96;

		/** The width of the loaded image. */
	protected int width;

		/** The height of the loaded image. */
	protected int height;

		/** The JtipImage which needs to be turned into an Image */
	protected InsightJtipImage jtipImage = null;

		/** The resolution of the image to be loaded */
	protected int resolution = 0;

		/** The loaded (and possibly scaled) image. */
	protected Image theImage;

		/** Notified when the image has finished or failed loading. */
	protected ImageChangeListener listener = null;

		/** Set to false once this updater is no longer needed. */
	protected boolean stillNeeded = true;


	/**
	 * Creates an instance of this <code>Runnable</code> to load image in a
	 * seperate thread so that when the image loads it can notify the
	 * <code>ImageChangeListener</code> that it has finished loading it's
	 * <code>Icon</code>.
	 *
	 * @param	imageLabel          {@link JLabel} to be updated.
	 * @param	imageID             Document ID of the image to be updated.
	 * @param	collectionKey       {@link CollectionKey} of the collection to retrieve the image from.
	 * @param	resolution          The resolution of the image to be retrieved
	 * @param	toBeNotified		<code>SerialLoader</code> that should be notified when image loading is done.
	 * @param	scaleSize			Dimension to scale the loaded image to before it's put into the <code>JLabel</code>.
	 * @param	scaleSizeNumber		Size of the loaded image to scale if the scale Dimension is null.
	 * @param	scaleMode			The scale mode to pass into <code>Image.getScaledInstance()</code>.
	 */
	public JtipImageUpdater(
		JLabel imageLabel,
		long imageID,
		CollectionKey collectionKey,
		int resolution,
		SerialLoader toBeNotified,
		Dimension scaleSize,
		int scaleSizeNumber,
		int scaleMode)
	{
		// Every constructor funnels into this one; the download thread is started before the
		// constructor returns, so all fields must be assigned before that point.
		super();

        this.imageLabel = imageLabel;
        this.imageID = imageID;
        // The collection key is read once here and is never kept; a null key throws before any
        // thread starts.
        this.institutionID = collectionKey.getInstitutionID();
        this.collectionID = collectionKey.getCollectionID();
        this.vcID = collectionKey.getVCID();
        this.resolution = resolution;
        this.toBeNotified = toBeNotified;
		this.scaleSize = scaleSizeNumber;
		this.scaleMode = scaleMode;

		// An explicit Dimension wins over scaleSizeNumber: the longest-side calculation is only
		// armed when no Dimension is given.
		if (scaleSize != null)
		{
			this.scaleWidth = scaleSize.width;
			this.scaleHeight = scaleSize.height;
			// A 0x0 Dimension means "no scaling"; a single zero side becomes -1, so
			// getScaledInstance keeps the aspect ratio.
			scaleAfterLoad = (scaleWidth != 0 || scaleHeight != 0);
			if (scaleAfterLoad && scaleWidth == 0)
				this.scaleWidth = -1;
			if (scaleAfterLoad && scaleHeight == 0)
				this.scaleHeight = -1;
		}
		else
		{
			// For example scaleSizeNumber 96 with a 400x300 image later scales to 96 wide, height
			// -1 (aspect kept); 0 or negative disables scaling.
			calcScaleDim = (scaleSizeNumber > 0);
		}

		// An imageID of 0 never starts a download, so neither the SerialLoader nor the listener is
		// ever notified for it.
		if (imageID != 0)
		{
        	// Downloading blocks on the server, so it runs off the calling thread, which is
        	// usually the Swing event thread.
        	new Thread()
			{
				public void run()
				{
					downloadJtip();
				}
			}.start();
		}
        else
		{
            debugOut("Invalid imageID: " + imageID);
		}
	}

	/**
	 * Creates an instance of this <code>Runnable</code> to load image in a
	 * seperate thread so that when the image loads it can notify the
	 * <code>ImageChangeListener</code> that it has finished loading it's
	 * <code>Icon</code>.
	 *
	 * @param	imageLabel          {@link JLabel} to be updated.
	 * @param	imageID             Document ID of the image to be updated.
	 * @param	collectionKey       {@link CollectionKey} of the collection to retrieve the image from.
	 * @param	resolution          The resolution of the image to be retrieved
	 * @param	toBeNotified		<code>SerialLoader</code> that should be notified when image loading is done.
	 * @param	scaleSize			Size of the loaded image to scale if the scale Dimension isn't specified.
	 */
	public JtipImageUpdater(
		JLabel imageLabel,
		long imageID,
		CollectionKey collectionKey,
		int resolution,
		SerialLoader toBeNotified,
		int scaleSize)
	{
		this(imageLabel, imageID, collectionKey, resolution, toBeNotified, (Dimension)null, scaleSize, Image.SCALE_FAST);
	}

	/**
	 * Creates an instance of this <code>Runnable</code> to load image in a
	 * seperate thread so that when the image loads it can notify the
	 * <code>ImageChangeListener</code> that it has finished loading it's
	 * <code>Icon</code>.
	 *
	 * @param	imageLabel          {@link JLabel} to be updated.
	 * @param	imageID             Document ID of the image to be updated.
	 * @param	collectionKey       {@link CollectionKey} of the collection to retrieve the image from.
	 * @param	resolution          The resolution of the image to be retrieved
	 * @param	toBeNotified		<code>SerialLoader</code> that should be notified when image loading is done.
	 * @param	scaleSize			Dimension to scale the loaded image to before it's put into the <code>JLabel</code>.
	 */
	public JtipImageUpdater(
		JLabel imageLabel,
		long imageID,
		CollectionKey collectionKey,
		int resolution,
		SerialLoader toBeNotified,
		Dimension scaleSize)
	{
		this(imageLabel, imageID, collectionKey, resolution, toBeNotified, scaleSize, 0, Image.SCALE_FAST);
	}

	/**
	 * Creates an instance of this <code>Runnable</code> to load image in a
	 * seperate thread so that when the image loads it can notify the
	 * <code>ImageChangeListener</code> that it has finished loading it's
	 * <code>Icon</code>.
	 *
	 * @param	imageLabel      {@link JLabel} to be updated.
	 * @param	imageID         Document ID of the image to be updated.
	 * @param	collectionKey   {@link CollectionKey} of the collection to retrieve the image from.
	 * @param	resolution      The resolution of the image to be retrieved
	 * @param	scaleSize		Size of the loaded image to scale if the scale Dimension isn't specified.
	 */
	public JtipImageUpdater(
		JLabel imageLabel,
		long imageID,
		CollectionKey collectionKey,
		int resolution,
		int scaleSize)
	{
		this(imageLabel, imageID, collectionKey, resolution, null, (Dimension)null, scaleSize, Image.SCALE_FAST);
	}

	/**
	 * Creates an instance of this <code>Runnable</code> to load image in a
	 * seperate thread so that when the image loads it can notify the
	 * <code>ImageChangeListener</code> that it has finished loading it's
	 * <code>Icon</code>.
	 *
	 * @param	imageLabel          {@link JLabel} to be updated.
	 * @param	imageID             Document ID of the image to be updated.
	 * @param	collectionKey       {@link CollectionKey} of the collection to retrieve the image from.
	 * @param	resolution          The resolution of the image to be retrieved
	 * @param	scaleSize			Dimension to scale the loaded image to before it's put into the <code>JLabel</code>.
	 */
	public JtipImageUpdater(
		JLabel imageLabel,
		long imageID,
		CollectionKey collectionKey,
		int resolution,
		Dimension scaleSize)
	{
		this(imageLabel, imageID, collectionKey, resolution, null, scaleSize, 0, Image.SCALE_FAST);
	}


	/**
	 * Used by the Java API to indicate when the current <code>Image</code> has
	 * updated and how much of it has actually be allocated.  In addtion to
	 * calling the <code>updateImage()</code> method it sets whether or not this
	 * <code>ImageUpdater</code> is still needed.  This prevents this <code>ImageUpdater</code>
	 * from being called needlessly.
	 *
	 * @see	java.awt.image.ImageObserver#imageUpdate(Image,int,int,int,int,int)	imageUpdate API
	 * @param	img		<code>Image</code> being updated.
	 * @param	infoFlags	Status of image being updated.
	 * @param	x	Bounding x coordinate of the available data on this image.
	 * @param	y	Bounding y coordinate of the available data on this image.
	 * @param	width	Bounding width of the available data on this image.
	 * @param	height	Bounding height of the available data on this image.
	 * @return	True if this <code>Runnable</code> is still needed.
	 */
	public boolean imageUpdate(Image img, int infoFlags, int x, int y, int width, int height)
	{
		// Only the tile image created by this updater is tracked; updates for any other image,
		// including the scaled copy, stop observation.
		if (img != theImage)
		{
			return false;
		}

		if (stillNeeded == false)
		{
			return false;
		}

		// Check the status of the load and start to process the resulting
		// <code>Image</code>.
		boolean complete = ((infoFlags & ImageObserver.ALLBITS) != 0);
		// ABORT is treated like ERROR, so an interrupted load is reported as a failure rather than
		// retried.
		boolean error = (((infoFlags & ImageObserver.ERROR) != 0) || ((infoFlags & ImageObserver.ABORT) != 0));

		// If image pixel data is available or an error occured start to update the <code>JLabel</code>.
		// If it's pixel data then updateImage, else jtipLoadFailed.
		// No need to track the image any more
		if (complete || error)
		{
			if (complete)
			{
				updateImage();
			}
			else
			{
				jtipLoadFailed();
			}

			// Returning false on either outcome tells AWT to stop sending updates, so updateImage
			// or jtipLoadFailed runs at most once from here.
			return false;
		}

		// While loading is partial, observation continues until setStillNeeded(false) is called.
		return stillNeeded;
	}


	/**
	 * Sets whether or not a <code>ImageUpdater</code> is still used.
	 *
	 * @param	setTo	<code>true</code> if this <code>ImageUpdater</code> has not finished it's purpose.
	 */
	public void setStillNeeded(boolean setTo)
	{
		stillNeeded = setTo;
	}


	/**
	 * Sets an <code>ImageChangeListener</code> to this <code>ImageUpdater</code>.
	 * Once the passed in image has finished it's loading the <code>ImageChangeListener</code>
	 * is called.  This is an asychronous process.
	 */
	public void setImageUpdateListener(ImageChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Unused.  Should not be called on an <code>JtipImageUpdator</code>
	 *
	 * @return null
	 */

	public Image getSourceImage()
	{
		// Always null: this updater builds its image from downloaded JPEG data, not from a source
		// image.
		return null;
	}


	/**
	 * Returns the result of the scaling to the passed in image.
	 */
	public Image getResultingImage()
	{
		// Holds the unscaled image until the Swing task replaces it with the scaled one, and stays
		// null if creation failed.
		return theImage;
	}


/****** Protected Internal Routines ***/

	/**
	 * Called when loading is done.  If a <code>SerialLoader</code> is to be
	 * notified, notifies it and sets <code>stillNeeded</code> to false.
	 */
	protected void jtipLoadFinished()
	{
		//If aserialLoader was specified then tell it to load the next image.
		if (toBeNotified != null && stillNeeded)
		{
			// The SerialLoader is told to move on as soon as the label update is queued, before
			// the icon is actually set on the event thread.
			toBeNotified.finishedLoadingImage();
			toBeNotified.loadNextImage();
			// Clearing stillNeeded here makes later calls to updateImage, jtipLoadFailed and
			// imageUpdate no-ops, so the loader is notified once only; with no SerialLoader the
			// flag stays true.
			stillNeeded = false;
		}
	}

	/**
	 * Called if the <code>Image</code> load failed for some reason.  Finishes
	 * the load and notifies the listener of the failure.
	 */
	protected void jtipLoadFailed()
	{
		// Skips work once loading has already finished or the updater was cancelled, so failures
		// after success are not reported.
		if (!stillNeeded)
		{
			return;
		}

		jtipLoadFinished();

		if (listener != null)
		{
			listener.imageChangeFailed(this);
		}

		debugOut("Image '"+imageID+"' encountered load error.");
	}




	/**
	 * Downloads the <code>Image</code> pixel data as a byte array and then loads
	 * it into a local instance of an <code>AWT Image</code>.
	 */
	protected void downloadJtip()
	{
		// Create a smart client object to be used for downloading links.
		InsightSmartClient ismc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);

        // Every failure branch below calls jtipLoadFailed so the SerialLoader can always advance
        // to the next image.
        if (ismc.isConnectionGood(this))
		{
			// Get the JTIP Image object holding the details of the requested Image
 			jtipImage = ismc.getJtipImage(imageID, this, resolution);

        	if (jtipImage != null)
        	{
            	// JTIP Image wasn't able to get downloaded, so download failed.
             	if (jtipImage.getTiles() == null || jtipImage.getTiles().size()<=0)
             	{
                 	debugOut("JTIP image '" + this.imageID + "' at resolution " + resolution + ": tiles not found.");
             		jtipLoadFailed();
				}
             	else
				{
                 	// first tile will be used as the image for the frontend
				 	if (jtipImage.getTiles().size()>1)
					{
                 		debugOut("Multiple tiles returned for image '" + this.imageID + "' at resolution " + resolution + ".");
					}
					Vector tilesVector = new Vector();
					// Only the first tile is fetched; at a thumbnail resolution a single tile is
					// expected to cover the whole image.
					tilesVector.addElement((InsightJtipTile)jtipImage.getTiles().firstElement());

                 	tilesVector = ismc.getJtipImageData(tilesVector, null);

                 	// A tile with no JPEG data counts as a failed download even if the tile list
                 	// came back non-empty.
                 	if (tilesVector == null || tilesVector.size()<=0 || ((InsightJtipTile)tilesVector.firstElement()).getJpegData()==null)
                 	{
                 		debugOut("JTIP image '" + this.imageID + "' at resolution " + resolution + ": data not loaded.");
                 		jtipLoadFailed();
                 	}
                 	else
                 	{
                 		// If tiles were successfully loaded, create a new AWT image based upon the pixel data.
                 		createImage((InsightJtipTile)tilesVector.firstElement());
                 	}
	  	        } // else jtipImage.getTiles()


 		    } // if jtipImage != null
			else
			{
                debugOut("JTIP image '" + this.imageID + "' not available at resolution " + resolution + ".");
                jtipLoadFailed();
            }
	    } // if ismc.isConnectionGood
	    else
		{
        	debugOut("Unable to contact server for image '" + this.imageID + "'.");
    	    jtipLoadFailed();
        }

    	// We're done, so close the connections!
    	ismc.closeConnections();
	}

	protected void createImage(InsightJtipTile tile)
	{
		// Create the AWT image from the pixel data retrieved from the server.
		Toolkit toolkit = Toolkit.getDefaultToolkit();

	    // createImage returns at once; pixel decoding is asynchronous and reported through
	    // imageUpdate on this observer.
	    theImage = toolkit.createImage(tile.getJpegData());

		// see if the image could be created
		if (theImage != null)
		{
			// These return -1 while the dimensions are not yet known, and passing this registers
			// the updater as the observer.
			width = theImage.getWidth(this);
			height = theImage.getHeight(this);

			// Create a image process so that it will actually download it. -- w/ some versions of Mac OS this is the case
			if (InsightConstants.EXECUTING_ON_MACINTOSH)
			{
	    		// Explicitly starts decoding so that imageUpdate callbacks are guaranteed to
	    		// arrive.
	    		toolkit.prepareImage(theImage, -1, -1, this);
			}

			// if image dimensions are valid at this point, call update method
			if (width >= 0 && height >= 0)
			{
				// Known dimensions are taken as enough to display at once; otherwise completion
				// arrives later through imageUpdate.
				updateImage();
			}
		} // if (theImage != null)
		else
		{
			// The SerialLoader is not notified on this path, so the download queue relies on
			// imageUpdate never being needed here.
			debugOut("Image '"+imageID+"' could not be created.");
		}
	}


	/**
	 * Called when the image has been fully loaded.  In this method the
	 * <code>ImageUpdater</code> scales the loaded <code>Image</code> if needed
	 * and then updates the <code>Icon</code> of the <code>JLabel</code> with it.
	 * This process is done asynchronously on the Swing event thread.  Afterwards
	 * <code>jtipLoadFinished()</code> is called.
	 */
	protected void updateImage()
	{

		// Guards against a second display when both createImage and imageUpdate reach this method
		// for the same image.
		if (!stillNeeded)
		{
			return;
		}

        SwingUtilities.invokeLater(new Runnable()
        {
        	public void run()
			{
				// Special case to enforce dimension calculation
				if (calcScaleDim && jtipImage != null && jtipImage.getImageSize() != null)
				{
					// Square images are scaled by width; the -1 on the other side keeps the aspect
					// ratio in getScaledInstance.
					if (jtipImage.getImageSize().width >= jtipImage.getImageSize().height)
					{
						scaleWidth  = scaleSize;
						scaleHeight = -1;
					}
					else
					{
						scaleWidth  = -1;
						scaleHeight = scaleSize;
					}

					scaleAfterLoad = true;
				}

				if (scaleAfterLoad)
				{
					Image tmpImage = theImage;
	    			Image scaledImage = theImage.getScaledInstance(scaleWidth, scaleHeight, scaleMode);

					// We have to wait for the image to be scaled.
					ImageWaiter imgWaiter = new ImageWaiter(scaledImage);

					// Polls every 50 ms on the event thread until the scaled instance is fully
					// produced, which blocks painting meanwhile.
					while (!imgWaiter.isDone())
					{
						try { Thread.sleep(50); } catch (InterruptedException e) {/* no controllable action */ }
					}

	    			theImage = scaledImage;

					// dispose of the instance of Image we've loaded since we have a scaled copy of it
					tmpImage.flush();
				}

	    		// This runs on the event thread, so the label is only touched from Swing.
	    		imageLabel.setIcon(new ImageIcon(theImage));

	    		if (listener != null)
				{
					listener.imageChangeFinished(JtipImageUpdater.this);
				}
        	}
		});

		// Runs immediately after the task is queued, not after it has run.
		jtipLoadFinished();
	}



	// CollectionKey interface methods - used in debugging

	/**
	 * Gets the institutionID for this image.
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}


	/**
	 * Gets the collectionID for this image.
	 */
	public String getCollectionID()
	{
		return collectionID;
	}


	/**
	 * Gets the view category ID for this image.
	 */
	public String getVCID()
	{
		// A missing view category is reported as "NA" and stored, so later key strings stay
		// stable.
		if (vcID == null)
		{
			vcID = "NA";
		}

		return vcID;
	}


	/**
	 * Generates a unique <code>String</code> key from this CollectionKey object.
	 *
	 * @see	com.talrabex.insight.server.CollectionKeyWrapper	CollectionKeyWrapper
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}


/*** DEBUG ****/


	/**
	 * Outputs this object's class name plus a message.
	 * Used for debug.
	 *
	 * @param	message		Message to be displayed
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Outputs this object's class name plus a message and indicates the
	 * debug level.
	 * Used for debug.
	 *
	 * @param	message		Message to be displayed
	 * @param   debugLevel  Debug level
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("JtipImageUpdater: " + message, debugLevel);
	}

}
