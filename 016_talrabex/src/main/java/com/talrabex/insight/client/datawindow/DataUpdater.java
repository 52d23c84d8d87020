package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.ImageWaiter;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *	This class is a Thread since it performs the steps necessary to update a
 *	DataWindow on its own thread.  It updates the data for a Thumbnail and then
 *	loads a larger image of it.
 */
public class DataUpdater extends Thread
{
	//
	//--- static methods -- to debugOut
	//

	/**
	 *	A shortcut to call Debug.debugOut(String, int) with level 2.
	 *
	 *  @param message The message to output to the Debug log.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 *	A controlled way of printing to the console.  It will call Debug.debugOut
	 *  prepending the class name to the message.
	 *
	 *  @param message The debugging message to print to the console.
	 *  @param level The priority level of the message.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("DataUpdater: " + message, level);
	}

	/**
	 *	Calls layoutInformation with a null Locale.
	 *
	 *	@param	information			The information to add to informationHolder.
	 *	@param	informationHolder	The panel to add the information to.
	 *	@param	width				The width of the holder.
	 *	@param	lineSpacing			The spacing between elements in the information panel.
	 *	@param	ml					A mouse listener; not used.
	 *	@param	fvLabels			Vector to store the DataWindowFieldValueLabel's created.
	 *	@param	del					The DataExpander listener who's DataExpanders should obey
	 *								shift-mouse expansion/contraction events.
	 */
	public static void layoutInformation(
		Vector information, JPanel informationHolder, int width, int lineSpacing, MouseListener ml, Vector fvLabels, DataExpanderListener del)
	{
		layoutInformation(information, informationHolder, width, lineSpacing, ml, fvLabels, del, null);
	}

	/**
	 *	Adds all the FieldValue elements in information to informationHolder in an
	 *	organized way.
	 *
	 *	@param	information			The information to add to informationHolder.
	 *	@param	informationHolder	The panel to add the information to.
	 *	@param	width				The width of the holder.
	 *	@param	lineSpacing			The spacing between elements in the information panel.
	 *	@param	ml					A mouse listener; not used.
	 *	@param	fvLabels			Vector to store the DataWindowFieldValueLabel's created.
	 *	@param	del					The DataExpander listener who's DataExpanders should obey
	 *								shift-mouse expansion/contraction events.
	 *	@param	currentLocale		The locale for internationalization settings.
	 */
	public static void layoutInformation(
		Vector information, JPanel informationHolder, int width, int lineSpacing, MouseListener ml,
		Vector fvLabels, DataExpanderListener del, Locale currentLocale)
	{
		// use a DataWindowContentLayout to lay out the panel with all the
		// information placed in it.
		informationHolder.setLayout(new DataWindowContentLayout(lineSpacing));
		informationHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		informationHolder.setOpaque(true);

		Font textFont = InsightResourceBundleManager.getInstance().getResourceFont(
			"D_TEXT_FONT", CollectionConfiguration.TEXT_FONT, currentLocale);

		Color textColor = CollectionConfiguration.TEXT_COLOR;

		String collectionTranslation = InsightResourceBundleManager.getInstance().getResourceString(
			"T_COLLECTION_FIELD", currentLocale, null, "Collection");


		// set the font and color used for standard Html Labels
		InsightHtmlLabel.setTextAppearance(textFont, textColor);


		// create a DataWindowFieldValueLabel for each value and put them in their
		// place in the holder


		// the percentage of the holder to give to the field column
		double fieldColPercentage = .4;

		// the width to set fieldnames to - allowed to go over the DataWindowDataHolder
		// width in a DataWindowTabPanel
		//
		MutableInteger maxFieldColWidth = new MutableInteger(-1);

		FieldValue currentFieldValue;
		DataWindowFieldValueLabel currentLabel;

		// remember whether the last element added field data.
		//
		boolean fieldDataAdded = false;

		// Don't want the user to see the layout code re-arrange the panel
		// so hide it during the re-layout.
		//
		informationHolder.setVisible(false);

		for (int i=0; i < information.size(); i++)
		{
			currentFieldValue = (FieldValue)information.elementAt(i);

			if ((currentFieldValue != null) && (currentFieldValue.field != null) &&
				(currentFieldValue.field.fieldDisplayName != null) && (currentFieldValue.field.fieldDisplayName.length() > 0))
			{
				// put a divider between the two elements if necessary - the previous
				// one also added field data.
				if (fieldDataAdded && (currentFieldValue.dividerType == 0))
				{
					Divider divider = new Divider(width, 1, CollectionConfiguration.DATA_WINDOW_DIVIDER_COLOR);
					informationHolder.add(divider);
				}

				// get the current FieldValue object, make a label for it, and add it in

				if ( currentFieldValue.isFieldGroupHeader == true )
				{
					// add the group header as a label without a value
					DataWindowFieldValueLabel headerLabel = new DataWindowFieldValueLabel(currentFieldValue.field.fieldDisplayName,
								null,
								currentFieldValue.field.descriptionURL,
								2,
								fieldColPercentage,
								maxFieldColWidth);
					if (fvLabels != null) { fvLabels.add(headerLabel); }
					informationHolder.add(headerLabel);
					fieldDataAdded = true;
				}
				else if ((currentFieldValue.value != null) && (currentFieldValue.value.length() > 0))
				{
					// also change field names from "Collection" to the translated name
					if ("Collection".equals(currentFieldValue.field.fieldDisplayName))
					{
						// This renames the shared field object itself, so the translated name
						// lasts beyond this layout.
						currentFieldValue.field.fieldDisplayName = collectionTranslation;
					}
					currentLabel = new DataWindowFieldValueLabel(currentFieldValue.field.fieldDisplayName + ":",
								 currentFieldValue.value,
								 currentFieldValue.field.descriptionURL,
								 currentFieldValue.field.stringType,
								 fieldColPercentage,
								 maxFieldColWidth);

					// have the label respond to mouse actions on the expansion link
					currentLabel.setDataExpanderListener(del);

					if (fvLabels != null)
						fvLabels.add(currentLabel);

					informationHolder.add(currentLabel);

					fieldDataAdded = true;
				}
				// no value to be added, so no field data was added
				else
					fieldDataAdded = false;
			}
		}

		// have to make the GUI visible again... all the calculations to
		// correct the size of the field names will be off if visibility
		// is set to false.
		//
		informationHolder.setVisible(true);

		// check to find the preferred (and current, if no new labels have been added)
		// width of the largest field in the panel
		//
		if (fvLabels != null)
		{
			// Takes the widest preferred field-name width among all collected labels, including
			// labels collected by earlier calls that reused the vector.
			for (int i=0; i < fvLabels.size(); i++)
			{
				currentLabel = (DataWindowFieldValueLabel)fvLabels.elementAt(i);

				if (currentLabel.getPreferredFieldNameWidth() > maxFieldColWidth.getValue())
					maxFieldColWidth.setValue(currentLabel.getPreferredFieldNameWidth());
			}
		}

		// Adds lineSpacing only when at least one width was measured, so -1 means nothing was
		// measured. For example, 120 with spacing 4 becomes 124.
		if (maxFieldColWidth.getValue() > -1)
			maxFieldColWidth.setValue(maxFieldColWidth.getValue() + lineSpacing);
	}


	//
	//--- member variables
	//


	// the Thumbnail for which data is to be inserted and updated
	//
	protected Thumbnail thumb;

	// all the updated data is put back into this panel
	//
	protected DataWindowTabPanel dataContentPanel;

	// label to put the large version of this image in
	//
	protected JLabel thumbnailLabel;


	//
	//--- constructors
	//


	/**
	 *	Prepares itself to update data for the passed Thumbnail.
	 *
	 *	@param	theThumb			The Thumbnail to update data for.
	 *	@param	theDataContentPanel		The DataWindowTabPanel to update data in.
	 *	@param	theThumbLabel  The label to show the large image in.
	 */
	public DataUpdater(Thumbnail theThumb, DataWindowTabPanel theDataContentPanel, JLabel theThumbLabel)
	{
		// Names the thread "Data Updater" so it can be told apart in debug output.
		super("Data Updater");

		thumb = theThumb;
		dataContentPanel = theDataContentPanel;
		thumbnailLabel = theThumbLabel;
	}


	//
	//--- public methods
	//

	// are we still doing some data updating?
	//
	protected boolean stillNeeded = true;

	// image updater for this updater
	//
	protected ImageUpdater iu;

	/**
	 *	Indicates if data for this Thumbnail is still needed.  If not the Thread
	 *	will stop its work, if so it will continue until it's done.
	 *
	 *	@param	flag			If false then the Thread will stop doing it's
	 *							requested work and return in due course.  If true
	 *							then it will continue to work and set the data in
	 *							the system once it is done getting it.
	 */
	public void setStillNeeded(boolean flag)
	{
		// This flag is read from the worker thread without synchronisation or volatile, so the
		// change may not be seen immediately.
		stillNeeded = flag;
	}

	/**
	 *	Has the DataWindowTabPanel update its data for the Thumbnail, then shows
	 *	a scaled-up thumbnail and loads a larger image.
	 */
	public void run()
	{
		// set the data here
		dataContentPanel.updateDataSequentially(
			thumb.getObjectID(), thumb.getImageID(), thumb, DataWindowTabPanel.CURRENT_SELECTED_STANDARD,
			thumb.getThumbnailLocale());

		ImageIcon thumbnail = thumb.getThumbnailImage();
		// Doubles the thumbnail for the temporary preview; for example, 64x48 becomes 128x96. The
		// same size is passed to the Jtip updater.
		int newWidth = thumbnail.getIconWidth() * 2;
		int newHeight = thumbnail.getIconHeight() * 2;

		// make a scaled image
		Image theImage = thumbnail.getImage();
		Image scaledImage = theImage.getScaledInstance(newWidth, newHeight, Image.SCALE_FAST);

		// make sure it gets loaded
		ImageWaiter iw = new ImageWaiter(scaledImage);
		// Polls every 50 ms until the scaled image is loaded, or until setStillNeeded(false)
		// cancels the wait. An interrupt does not stop the loop.
		while (iw.isDone() == false && stillNeeded)
		{
			try
			{
				sleep(50);
			}
			catch (InterruptedException ie)
			{
				// nothing to do
			}
		}

		// no reason to continue if it's no longer needed.
		if (!stillNeeded)
			return;

		ImageIcon largeThumb = new ImageIcon(scaledImage);
		// This sets the icon from this worker thread, not the event dispatch thread.
		thumbnailLabel.setIcon(largeThumb);

		// if we are no long wanted then stop
		if (!stillNeeded)
			return;

		String theURL;
		long imageID;

		imageID = thumb.getImageID();

		// if the serverversion supports Jtips, update via Jtips
		//
		if (InsightConstants.main.serverSupportsJtips())
		{
			// The Jtip path skips the final stillNeeded check that the server-connection path
			// makes.
			iu = new JtipImageUpdater(thumbnailLabel,  imageID, thumb,
				1, new Dimension(newWidth, newHeight));
		}

		// otherwise retrieve data by opening an image server connection on
		// this thread.
		else if (stillNeeded)
		{
			// open smart client
			InsightSmartClient isc = new InsightSmartClient(
				CollectionConfiguration.SELECTED_COLLECTIONS, thumb);

			theURL = isc.getSingleURL(imageID, 1, thumb, false);
			// The connection is closed before the URL is used, so the ImageUpdater fetches through
			// its own connection.
			isc.closeConnections();

			// An empty URL means no image is loaded and the scaled thumbnail stays in place. A
			// null URL would throw here.
			if (!theURL.equals("") && stillNeeded)
			{
				try
				{
					// update image on screen
					iu = new ImageUpdater(thumbnailLabel, InsightUtilities.getUrl(theURL), thumb);
				}
				catch (Exception e)
				{
					debugOut("Exception in updateData():\n" + InsightUtilities.getStackTrace(e));
				}
			}
		}
	}
}
