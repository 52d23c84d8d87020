package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.lps.CcLpsData;
import com.talrabex.insight.admin.collserver.sps.CcSpsData;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Internal frame that creates the derivative media of a media batch and
 * displays the progress of the creation.
 */
public class CcMediaCreator extends JInternalFrame
{
	
	public static final String SAMPLE_URL = "http://<insert url here>/";

	/**
	 * Supplies the padding zeros for the batch and sequence codes. A width above its length of 30
	 * would make the append read past the end of the array.
	 */
	public static final String A_BUNCH_OF_ZEROS = "000000000000000000000000000000";

    public static final String BATCH_PREFIX = "Batch";

    /** Numeric length of the generated batch code number part */
    public static int BATCH_NUM_LENGTH = 4;

    /** Numberic length of the image sequence code number part */
    public static int SEQ_NUM_LENGTH = 3;

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("CcMediaCreator: " + msg, debugLevel);
    }


    /**
     * Reference to the collection server
     */
    protected CollectionServer server;


    /**
     * Reference to the CcMediaBatch that is being created
     */
    protected CcMediaBatch batch;

    /**
     * List containing the CcMediaSourceRecords for the batch
     */
    protected List batchElements;

    /**
     * Contains a list of the resolutions for the batch
     */
    protected List resolutions;

    // Counter stuff
    //

    /**
     * An index representing the progress of the entire batch
     */
    protected int progressIndex = 0;

    /**
     * How many images we've successfully generated so far
     */
    protected int completedImages = 0;



    // Boolean states
    //

    /**
     * Pause indicator
     */
    protected boolean paused = false;

    /**
     * Stop indicator
     */
    protected boolean stopped = false;

    /**
     * Whether the images are resampled while they are resized
     */
    protected boolean resampleDuringResize = true;

    /**
     * Whether a processed copy of the source image is produced as well
     */
    protected boolean processSourceImage = false;


    // GUI components
    //

    /**
     * Scroll pane holding the progress display
     */
    protected JScrollPane displayPane = null;


    /**
     * Panel containing the buttons
     */
    protected JPanel buttonPanel = null;

    /**
     * Pause button
     */
    protected JButton pauseButton = null;

    /**
     * Cancel button
     */
    protected JButton cancelButton = null;

    /**
     * The image creation thread
     */
    protected Thread imageCreationThread;

    /**
     * Reference to the media creation progress display
     */
    protected CcMediaCreationProgressDisplay mediaProgress = null;

    ///////////////////////////////////////////////////////////////////////
    //
    /**
     * Task item reference
     */
    protected CcTaskItem imageCreationTaskItem = null;

    //
    //
    ///////////////////////////////////////////////////////////////////////


    //=====================================================================

    public CcMediaCreator(CollectionServer server, CcMediaBatch mediaBatch)
    {
        super("Media Creation", true, true, true, true);

        this.server = server;

        // Store reference to the media batch
        batch = mediaBatch;

        // List holding all of the resolutions for the image
        resolutions = batch.getResolutions();

        // Instantiate event listener
        addInternalFrameListener(new InternalFrameAdapter()
            {
                public void internalFrameClosing(InternalFrameEvent e)
                {
                    // Closing the frame counts as cancelling, so the worker stops and the task
                    // item is told.
                    cancel();
                }
            });

        ImageIcon icon =
            IconMaker.createImage(
                "images/collection-creation-image-creation-icon.gif");

        if (icon != null)
        {
            setFrameIcon(icon);
        }


        // Set up the GUI components

        // Set the main container for the main dialog window to use BorderLayout
        getContentPane().setLayout(new BorderLayout());

        // Instantiate the progress panel
        displayPane = new JScrollPane();

        // Instantiate the button panel
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        // Set the button size for the dialog buttons
        Dimension dialogButtonSize = new Dimension(100, 29);

        // Pause button
        pauseButton = new JButton("Pause");
        pauseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    pause();
                }
            });
        pauseButton.setPreferredSize(dialogButtonSize);

        // Cancel button
        cancelButton = new JButton("Close");
        cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancel();
                }
            });
        cancelButton.setPreferredSize(dialogButtonSize);


        // Add the buttons to the buttons panel
        buttonPanel.add(pauseButton);
        buttonPanel.add(cancelButton);

        // Add the panels to the dialog
        getContentPane().add(displayPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Instantiate a new transforamtion progress display to display
        // image information
        mediaProgress = new CcMediaCreationProgressDisplay(this);

        // Place the progress display in the display pane
        displayPane.setViewportView(mediaProgress);

        // Create a custom border
        ColorUIResource mattColor =
            MetalLookAndFeel.getControlDarkShadow();

        // Only make the border be controlled by the lnf if it's a metal lnf.
        if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
        {
            MetalLookAndFeel lnf =
                (MetalLookAndFeel) UIManager.getLookAndFeel();

            mattColor =
                lnf.getControlDarkShadow();
        }

        displayPane.setBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0,
                mattColor));


        // Place components into display
        //
        pack();

        // Set the dialog size
        Dimension dialogSize = getPreferredSize();

        // Store the scroll bar width
        int scrollBarWidth = (new JScrollBar()).getPreferredSize().width;

        // Increase the dialog size a bit to accomodate the scrollbars and
        // borders we may have
        dialogSize.width += scrollBarWidth;
        // The scroll bar width is added to the height as well, which leaves room for a horizontal
        // bar.
        dialogSize.height += scrollBarWidth;

        // Set the dialog (JInternalFrame) size
        setPreferredSize(dialogSize);
    }

	// ==================================================================
	// Task Item stuff
	//

	/**
	 * Sets the task item associated with this task
	 *
	 * @param taskItem reference to the task item that is associated with
	 * this task
	 */
	public void setTaskItem(CcTaskItem taskItem)
	{
		imageCreationTaskItem = taskItem;
	}

	/**
	 * Sets whether the images are resampled while they are resized
	 */
	public void setResampleDuringResize(boolean resampleDuringResize)
	{
		this.resampleDuringResize = resampleDuringResize;
	}

	/**
	 * Sets whether a processed copy of the source image is produced as well
	 */
	public void setProcessSourceImage(boolean processSourceImage)
	{
		this.processSourceImage = processSourceImage;
	}

	//
	// Task Item stuff
	// ==================================================================


    ////////////////////////////////////
    //                                //
    //       ImageCreator methods     //
    //                                //
    ////////////////////////////////////

    /**
     * Starts producing derivative images in a separate thread, unless
     * that thread is already running.
     */
    public void start()
    {
        debugOut("in start()");

        // Enable the pause button
        if (pauseButton != null)
        {
            pauseButton.setEnabled(true);
        }

        // Only one worker runs at a time: calling start again while the thread is alive just
        // re-enables the Pause button.
        if (imageCreationThread == null || !imageCreationThread.isAlive())
        {
            // Instantiate a runnable so taht we have a different thread when
            // run() is called.
            Runnable imageCreationRunnable =
                new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Do the image creation here
                            createDerivativeImages();
                        }
                        catch (InvalidParameterException e)
                        {
                            InsightAdministrator.getInsightAdministrator()
                                .showWarningDialog(e.getMessage(),
                                "Image Creation Failure");

                            // A parameter or commit failure shows a warning and then closes the
                            // frame through cancel, which also marks the task item as cancelled.
                            cancel();
                        }
                        catch (ImageRecordCommitFailedException e)
                        {
                            InsightAdministrator.getInsightAdministrator()
                                .showWarningDialog(e.getWarningMessage(),
                                e.getWarningTitle());

                            cancel();
                        }
                    }
                };

            // Instantiate our internal thread
            imageCreationThread = new Thread(imageCreationRunnable);

            // Start the thread
            imageCreationThread.start();
        }
    }


    public void pause()
    {
        debugOut("in pause()");

        // This is a toggle, so the same button both pauses and resumes. The worker checks the flag
        // every 500 ms.
        paused = !paused;
    }


    /**
     * The worker thread is not interrupted. It sees the stopped flag only when it moves to the
     * next element, so the element being generated still finishes.
     */
    public void cancel()
    {
        debugOut("in cancel()");

        // Set the stopped flag
        stopped = true;

        // Close the dialog
        closeDialog(null);

        // Notify the task item
        if (imageCreationTaskItem != null)
        {
            imageCreationTaskItem.setTaskItemCancelled();
        }
    }


    public void done()
    {
        // Notify the progress display that we're done
        if (mediaProgress != null)
        {
            mediaProgress.batchProcessComplete();
        }

        // Disable the pause button
        if (pauseButton != null)
        {
            pauseButton.setEnabled(false);
        }

        // Notify the task item
        if (imageCreationTaskItem != null)
        {
            imageCreationTaskItem.setTaskItemComplete();
        }
    }


    public int getProgressMin()
    {
        return 0;
    }


    public int getProgressMax()
    {
        if (batchElements != null)
        {
            return batchElements.size();
        }

        return 0;
    }


    public int getProgressCurrent()
    {
        return progressIndex;
    }


    public int getCompletedImageCount()
    {
        return completedImages;
    }


    public int getRemainingImageCount()
    {
        if (batchElements != null)
        {
            // completedImages goes up for skipped elements too, so this is the count of elements
            // not yet visited, not of images still to generate.
            return batchElements.size() - getCompletedImageCount();
        }

        return 0;
    }


    //=====================================================================
    //
    // When this dialog is actually displayed, add this dialog to the
    // InsightAdministrator desktop pane.
    //
    public void show()
    {
        // Display this internal frame
        try
        {
        	// The frame has to be on the desktop pane before it is shown. A failure here is only
        	// logged, and the frame is shown and work starts anyway.
        	InsightAdministrator.getInsightAdministrator()
        		.getDesktop().add(this);
        }
        catch (Exception e)
        {
        	debugOut("Exception while adding to desktop pane.  We must not "
            	+ "have a valid reference.");
        }

        super.show();

        // Start the media creation process
        start();
    }

    //
    //=====================================================================


    /**
     * Close the dialog and release its resources.
     */
    protected void closeDialog(WindowEvent event)
    {
        // Hide the dialog
        setVisible(false);

        // Get rid of this dialog
        dispose();
    }


    protected long getNextMediaID()
    {
	    // Get the next media ID from the server
	    return server.getCollectionServerConnector().getNextMediaID();
    }


    protected long getNextAvailableMediaID(long startingID)
    {
	    // Get the next media ID from the server
	    return server.getCollectionServerConnector()
	    	.getNextAvailableMediaID(startingID);
    }


	/**
	 * Creates and stores a LPS record for the lps dir of the batch
	 *
	 * @param batchID the id of the batch
	 * @param lpsDir String containing the lps dir
	 *
	 * @return boolean indicating whether the entry was created and stored
	 * or not
	 */
	private boolean createLpsEntry(int batchID, String lpsDir)
	{
		// Create new data class to hold the lps entry
		CcLpsData lpsData =
			new CcLpsData(server, batchID, lpsDir);

		// Attempt to commit the lps entry to the database
		return server.commitLpsRecord(lpsData);
	}


	/**
	 * Finds the records that match the batch record settings for this image.
	 *
	 * @return Vector containing the sps records that match.  If a record with
	 * a valid resolution number does not match, an empty vector is returned.
	 */
	private Vector findMatchingSpsRecords(Vector recordsToCheck)
	{
		Vector matchingSpsRecords = new Vector();

		try
		{
			// Loop through the sps records, checking to see if they match
			for (Enumeration e = recordsToCheck.elements();
					e.hasMoreElements();)
			{
				// Retrieve a record
				CcSpsData currentRecord = (CcSpsData) e.nextElement();

				// Skip records whose resolution number is not valid
				if (currentRecord.resolutionSize < 0 ||
						currentRecord.resolutionSize >= resolutions.size())
				{
					// A record outside the resolution list neither adds to the matches nor rejects
					// the group.
					continue;
				}

				// Retrieve the resolution type that matches the current
				// resolution record
				CcBatchProfileResolution batchResolution = (CcBatchProfileResolution)
					resolutions.get(currentRecord.resolutionSize);

				// Any record with a valid resolution number that fails this check throws away the
				// whole group, so a group counts only when every one of its checked records
				// matches.
				if (batchResolution != null &&

						// Check the media type (1: image)
						currentRecord.mediaType == 1 &&

						// Check the format
						batchResolution.getFormat() ==
							currentRecord.getFormat() &&

						// Check to make sure that the url matches
						currentRecord.url.equalsIgnoreCase(
							getBaseUrl(batchResolution)))
				{
					// It must be a match!
					matchingSpsRecords.addElement(currentRecord);
				}
				else
				{
					// The sps record does not contain any matching resolution
					// entry.  There will only be matching SPS entries if all
					// resolutions match!
					return new Vector();
				}
			}
		}
		catch (Exception e)
		{
			// On an exception the matches gathered so far are still returned, so a partial list
			// can reach the caller.
			debugOut("Exception in findMatchingSpsRecords():\n"
				+ InsightUtilities.getStackTrace(e));
		}

		// This is empty when the input is empty or when any valid record failed to match.
		return matchingSpsRecords;
	}


    /**
     * Creates the necessary SPS entries for the batch
     *
     * @return boolean indicating whether or not the entries were committed
     * to the database properly
     */
    private boolean createSpsEntries()
    {
        // Get the current SPS records from the server
        Vector spsDataBySpsNumber = server.getSpsDataBySpsNum();

		// Create a vector to contain sps records that match the current
		// configuration
		Vector recordsToCompare = new Vector();

		// Loop through the record vector, and find a sps that matches the
		// current image information
		for (Enumeration e = spsDataBySpsNumber.elements();
				e.hasMoreElements();)
		{
			// Retrieve current vector of sps records
			Vector currentSpsRecord = (Vector) e.nextElement();

			// Find out which sps records in the vector match the settings for
			// this image
			Vector matchingRecords = findMatchingSpsRecords(currentSpsRecord);

			// Check to see if we have sps records that match the current
			// image (and if the matching vector is larger than the old one)
			if (matchingRecords.size() > 0 &&
					matchingRecords.size() >= recordsToCompare.size())
			{
				// This is the best match record so far
				recordsToCompare = matchingRecords;
			}
		}

		// Now, check to see what records we found
		if (recordsToCompare == null || recordsToCompare.size() == 0)
		{
			//
			// We have not found the desired sps records.  Create them.
			//

			// Generate an sps number for this batch
			int spsNumToUse =
				server.getCollectionServerConnector().getNextValidSpsDataID();

			// Set a default sps number for our records
			int spsNum = -1;

			// Get the collection id
			int collectionID = -1;

			try
			{
				// The id comes from the first configuration of the batch's collection. If there is
				// none, or its id is not a number, the id stays -1 and the new records are committed
				// with -1.
				collectionID =
					Integer.parseInt(((CollectionServerConfiguration)
						server.getConfigurations(batch.getUniqueCollectionID(), false).firstElement())
							.getCollectionID());
			}
			catch (Exception ex)
			{
				debugOut("Exception while retreiving a valid collection ID:\n"
					+ InsightUtilities.getStackTrace(ex));
			}

			// Instantiate an array for the SPS records we want to commit
			Vector spsRecordsToCommit = new Vector();

			// Loop through the resolutions we're using for thimage
			for (int resIndex = 0; resIndex < resolutions.size(); resIndex++)
			{
				// Create a convenience reference to the resolution, for
				// clearer code.
				CcBatchProfileResolution res = (CcBatchProfileResolution)
					resolutions.get(resIndex);

				// Instantiate the sps data record for this configuration
				// matching sps record
				CcSpsData spsData =
					new CcSpsData(server,
						spsNumToUse,				// sps number
						resIndex,					// resolution
						collectionID,				// collection
						res.getMediaType(),		// media type
						ImageFile.getFormatTypeToString(res.getFormat()),
						getBaseUrl(res)); // url

				// Add this sps entry to our array
				spsRecordsToCommit.addElement(spsData);
			}

			// Commit the records
			// Return the result of the commit
			return server.commitSpsRecords(spsRecordsToCommit);
		}
		else if (recordsToCompare.size() < resolutions.size())
		{
			// We have found a matching sps record, but we haven't found enough
			// records with the needed resolution numbers.  In this case, we
			// must create the other sps records.  Get a matching sps num/
			// collection id pair.
			CcSpsData currentRecord = (CcSpsData) recordsToCompare.firstElement();

			// We have found a matching sps number/collection id pair.  Create
			// the other sps records with this pair.  Then return.
			int spsNumToUse = currentRecord.spsNumber;
			// The missing resolutions reuse the sps number and collection id of the best match, so
			// all resolutions share one pair.
			int collectionID = currentRecord.collectionID;

			// Create a vector to hold the sps records we need to add
			Vector spsRecordsToAdd = new Vector();

			// Loop through the resolutions to see which resolution records
			// we don't already have.  For the missing records, add them to
			// the vector of sps records to commit.
			for (int resolutionCount = 0; resolutionCount < resolutions.size();
					resolutionCount++)
			{
				// Retrieve the current resolution of interest
				CcBatchProfileResolution currentRes =
					(CcBatchProfileResolution) resolutions.get(resolutionCount);

				// Keep track of whether we found this resolution in our current
				// records
				boolean foundRecord = false;

				// Search for the current record in our matching records
				for (int resIndex = 0; resIndex < recordsToCompare.size(); resIndex++)
				{
					// Retrieve the current sps record being looked at
					CcSpsData currentSpsRec =
						(CcSpsData) recordsToCompare.elementAt(resIndex);

					// Check to see if this sps resolution is the one we're
					// looking for
					if (currentSpsRec.resolutionSize == currentRes.getResolutionNumber())
					{
						// We have found this record
						foundRecord = true;
						// Records are compared by resolution number, but the new records use the
						// resolution's own number, not its position in the list, unlike the branch
						// that builds everything from scratch.
						break;
					}
				}

				// Check to see if we found the record
				if (!foundRecord)
				{
					// We have not found the resolution.  Add it to our
					// records.
					CcSpsData spsDataToAdd =
						new CcSpsData(server, spsNumToUse,
							currentRes.getResolutionNumber(), collectionID,
							currentRes.getMediaType(),
							ImageFile.getFormatTypeToString(currentRes.getFormat()),
								getBaseUrl(currentRes));

					// Add the sps record to the vector of sps records we want
					// to commit.
					spsRecordsToAdd.addElement(spsDataToAdd);
				}
			}

			// Commit the records
			// Return the result of the commit
			return server.commitSpsRecords(spsRecordsToAdd);
		}
		else
		{
			// We have found all of the desired sps records for this image
			return true;
		}
    }


	/**
	 * Returns the url for the resolution
	 */
	protected String getBaseUrl(CcBatchProfileResolution res)
	{
		// Media type 1: image
		if (res.getMediaType() == 1)
		{
			// Format 1 uses the sid url prefix
			if (res.getFormat() == ImageFile.IMAGE_TYPE_SID)
			{
				// The sid prefix is used as it is, with no relative directory added to it.
				return batch.getUltimateSidUrlPrefix();
			}
			else
			{
				return InsightUtilities.concatUrl(batch.getUltimateUrlPrefix(),
					res.getRelativeDirectoryPath());
			}
		}
		else
		{
			// Media types other than image get an empty url, so they only match stored records
			// whose url is empty.
			return "";
		}
	}


    /**
     * Generates the batch code for the database.
     * The generated code is the batch id, zero padded on the left to
     * BATCH_NUM_LENGTH digits.
     */
    private String generateBatchCode(int batchID)
    {
		// Create the base batch code
		StringBuffer theBatchCode =
			new StringBuffer(batchID + "").reverse();

		// Grows the shared width when the id has more digits, so the append below never gets a
		// negative count; the widened value stays for every later call. Example: batch id 12345
		// against a width of 4 makes the width 5 and gives "12345".
		if (BATCH_NUM_LENGTH < theBatchCode.length())
		{
			BATCH_NUM_LENGTH = theBatchCode.length();
		}

		// append extra "0"s to the end if the number of chars is too small
		theBatchCode.append(
			A_BUNCH_OF_ZEROS.toCharArray(),

			// start char
			0,

			// end char
			(BATCH_NUM_LENGTH - theBatchCode.length()));

    	// The digits were reversed so the zeros could be appended, and this reverse puts them back
    	// in front. Example: batch id 42 with a width of 4 becomes "24" plus "00", which reverses
    	// to "0042".
    	return theBatchCode.reverse().toString();
    }


    /**
     * Generates an image sequence code for the given integer.
     *
     * This method sets the gloabl integer representing the number of zeros
     * needed for the zero padded image sequence numbers, if the number required
     * is greater than the global variable.  It then generates a code
     * consisting of the input integer, zero padded on the left with "0"s to
     * the global size (which may have been updated if needed).
     *
     * @param seqNum an int representing the number of the image in the batch.
     *
     * @return a string representing the generated sequence code.
     */
    private String generateSequenceCode(int seqNum)
    {
		// Create the base sequence code
		StringBuffer seqCode =
			new StringBuffer(seqNum + "").reverse();

		// Same widening as for batch codes, so the padding count below is never negative. Later
		// calls keep the larger width, which means codes made earlier in the same run can be
		// shorter than later ones.
		if (SEQ_NUM_LENGTH < seqCode.length())
		{
			SEQ_NUM_LENGTH = seqCode.length();
		}

		// append extra "0"s to the end if the number of chars is too small
		seqCode.append(
			A_BUNCH_OF_ZEROS.toCharArray(),

			// start char
			0,

			// end char
			(SEQ_NUM_LENGTH - seqCode.length()));

    	// Reverses back so the padding zeros come first. Example: index 7 with a width of 3 gives
    	// "007", and index 1234 widens the width to 4 and gives "1234".
    	return seqCode.reverse().toString();
    }


    private void updateObjectImageMappings()
    {
    	// Delegate to the collserver connector
    	server.getCollectionServerConnector().updateObjectImageMappings(batch);
    }


    public void createDerivativeImages() throws InvalidParameterException,
    	ImageRecordCommitFailedException
    {
        // Check that we have all the necessary data
        if (batch != null)
        {
            List producedImages = null;

            // Prepare batch code for the destination DB image records
            String batchCode = generateBatchCode(batch.getBatchID());

            // Get the list of elements to process
            batchElements = batch.getBatchElements();

            // Check the batch destination directory and the resolution array
            if ((batch.getDestDir() != null) && (resolutions != null)
                    && (resolutions.size() > 0) && (batchElements != null)
                    && (batchElements.size() > 0))
            {
                // Before we start the image creation process, we must determine whether
                // the necessary sps entries have been created, and whether the lps
                // directory name is valid for the batch.  We should perform these
                // actions before we commit anything to the database.

				// Check to see if we have external urls in the batch.  If yes,
				// the sps records are updated.
                if (batch.getUltimateUrlPrefix() == null ||
                		batch.getUltimateUrlPrefix().trim().equals("") ||
                		batch.getUltimateSidUrlPrefix() == null ||
                		batch.getUltimateSidUrlPrefix().trim().equals(""))
                {
                	// There are no external urls listed.  Therefore, we don't
                	// really need to do anything in this case for the sps
                	// records.
                }
                else if (!createSpsEntries())
                {
                	// The sps records were not created, throw an exception
                	throw new InvalidParameterException(
                		"Could not create SPS entry.  Check to make sure "
                			+ "you have write permission to the database.");
                }

                // Everything was successful for the sps entries.  Update
                // the lps entries
                if (createLpsEntry(batch.getBatchID(), batch.getLpsDir())
                		==
                		false)
                {
                	// The lps record was not created, throw an exception
                	throw new InvalidParameterException(
                		"Could not create LPS entry.  Check to make sure "
                			+ "you have write permission to the database.");
                }


				// Instantiate the list of media records that we process
				List mediaRecordsProducedInThisRun = new Vector();

                // Loop while we've got more images to do
                for (int currentDerivativeIndex = 0; (batchElements != null)
                        && (currentDerivativeIndex < batchElements.size()); currentDerivativeIndex++)
                {
                    // Check to see if we've been stopped.  If so, just return
                    // from this function.
                    if (stopped)
                    {
                        // Stopping skips the database check and done(), so the media already
                        // produced in this run are not verified.
                        return;
                    }

                    // Wait if we're paused
                    while (paused && !stopped)
                    {
                        try
                        {
                            // Sleep for half a second in between checks of
                            // the paused flag.
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            debugOut(
                                "Interrupted while trying to sleep: " + e);
                        }
                    }

                    // Check again in case we were stopped while paused
                    if (stopped)
                    {
                        return;
                    }

					// Retrieve current image
					CcMediaSourceRecord currentImage =
						(CcMediaSourceRecord)batchElements.get(currentDerivativeIndex);

					// Make sure the media progress display knows about the
					// current media currently being generated
					mediaProgress.setCurrentMedia(currentImage);
					currentImage.setMediaProgressListener(mediaProgress);

					mediaProgress.setStatusMessage("Processing...");

					// Check to see if the image has been processed already
					if (currentImage.getStatus() == CcMediaBatchElement.NOT_PROCESSED)
					{
						// Set the id to use - if there is a batch starting ID,
						// get the next available media ID from that starting ID.
						// Otherwise, use the next media ID from the media server.
						if (batch.getStartingMediaID() > 0)
						{
							currentImage.setDestMediaID(
								getNextAvailableMediaID(
									batch.getStartingMediaID()));
						}
						else
						{
							currentImage.setDestMediaID(getNextMediaID());
						}

						// Set the resolutions to produce (for images)
						currentImage.setResolutions(resolutions);

						// Set the batch code
						currentImage.setBatchCode(batchCode);

						// Set whether the filenames are preserved
						currentImage.setPreserveFilenames(
							batch.getBatchProfile().preserveFilenames);

						// Set the sequence code
						currentImage.setSequenceCode(
							generateSequenceCode(currentDerivativeIndex));

						// Set how the media are produced
						currentImage.setResampleDuringResize(resampleDuringResize);
						currentImage.setProcessSourceImage(processSourceImage);

						//Generate derivative
						currentImage.generateMedia();

						// Keep the record for the later database verification
						mediaRecordsProducedInThisRun.add(currentImage);
					}
					else
					{
						mediaProgress.setStatusMessage("Media already processed.");
					}

                    // We've completed the current derivative.  Update
                    // the progress indexes.
                    progressIndex++;
                    completedImages++;

                    // Notify the progress component of the updated progress
                    // information
                    mediaProgress.updateProgress();

				} // end for loop - objects processed

                // Verify the newly created media records in the database
                mediaProgress.setStatusMessage("Verifying database records...");

                // Update the databases
                if (verifyBatchDatabaseEntries(mediaRecordsProducedInThisRun))
                {
                	// Update the object image mappings to reflect the changes
                	// we made to the databases
                	updateObjectImageMappings();
                }
                else
                {
                	// We could not commit the media records to the database.
                	// Throw an exception!
                	throw new ImageRecordCommitFailedException(
                		"Could not create all media records in database.");
                }

                // At this point, we're done.  Update the UI correspondingly.
                done();

				// Garbage collect to try to improve behavior
				System.gc();
            }

            // If there were no destination directories specified in the profile,
            // it's time to complain.
            else if (batch.getDestDir() == null)
            {
                // If the directory is set but there are no elements, no branch applies and the
                // method returns without calling done().
                throw new InvalidParameterException(
                    "Destination directory was not specified for batch "
                                        + batch.toString());
            }

            // If there were no resolutions specified in the profile,
            // it's time to complain.
            else if ((resolutions == null) || (resolutions.size() == 0))
            {
                throw new InvalidParameterException(
                    "No resolutions were specified for batch "
                                        + batch.toString());
            }
        }

        // If there was no image transform batch specified, barf
        else
        {
            throw new InvalidParameterException(
                "The image batch was not defined. batch: " + batch);
        }
    }


	//=====================================================================
	//
	// Delegate methods
	//


    /**
     * Verifies the database integrity for the media records.  This method is
     * used to delegate to the verifyBatchDatabaseEntries() method of the
     * server.
     *
     * @param records List the media records to verify that the database commits
     * were successful for.
     *
     * @return boolean indicating whether or not all batch entries were
     * successfully inserted into the database.
     */
    protected boolean verifyBatchDatabaseEntries(List records)
    {
        return server.verifyBatchDatabaseEntries(records);
    }


	//
	// Delegate methods
	//
	//=====================================================================


    public static void main(String[] argv)
    {
    }

}
