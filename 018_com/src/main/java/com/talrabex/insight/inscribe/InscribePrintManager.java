package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightPrintManager;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.media.ImageWaiter;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.inscribe.editor.EntityThumbnail;
import com.talrabex.insight.inscribe.entitymediamap.MediaThumbnail;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This extends InsightPrintManager to allow for the printing of individual
 * entity records.
 */
public class InscribePrintManager extends InsightPrintManager
{

/**
 * Prints the record of a thumbnail: its captions, its media and its fields.
 *
 * @param _thumb the thumb whose data is to be displayed and printed.
 * @param _mediaIndex the 0-based array index of the media to print.
 * @param _mediaFiles the array of the media to print.
 * @param _includeCaptionLabels whether or not to print the caption fields display
 * names or just the captions themselves.
 * @param _includeMediaFields whether or not to print any media fields.
 * @param _parentFrame the frame used to create the print job
 */
public static void printRecord(EntityThumbnail _thumb,
	                       int _mediaIndex, ImageFile [] _mediaFiles,
	                       boolean _includeCaptionLabels,
	                       boolean _includeMediaFields,
	                       Frame _parentFrame)
{
	// A null thumbnail prints nothing and shows no print dialog.
	if (_thumb == null)
	{
		return;
	}
	printRecord(_thumb, _thumb.getCaptions(),
		_thumb.getCaptionFields(), _thumb.getImageID(),
		_mediaIndex, _mediaFiles, _thumb.getThumbnailImage(),
		_thumb.getThumbnailLocale(), _includeCaptionLabels,
		_includeMediaFields, _parentFrame);
}

/**
 * Prints a record: its captions, its media and its fields.
 *
 * @param _entKey the key which refers to the current record
 * @param _captions the captions to print, or null to look them up
 * @param _fields the caption fields, or null to use the preferences
 * @param _mediaID the id of the record's media
 * @param _mediaIndex the 0-based array index of the media to print.
 * @param _mediaFiles the array of the media to print.
 * @param _icon ImageIcon associated with this record.
 * @param _dataLocale locale to display
 * @param _includeCaptionLabels whether or not to print the caption fields display
 * names or just the captions themselves.
 * @param _includeMediaFields whether or not to print any media fields.
 * @param _parentFrame the apps main frame required by JSE to create the print
 * job
 */
public static void printRecord(EntityKey _entKey, String [] _captions,
	List _fields, long _mediaID,
	int _mediaIndex, ImageFile [] _mediaFiles, ImageIcon _icon,
	Locale _dataLocale, boolean _includeCaptionLabels,
	boolean _includeMediaFields, Frame _parentFrame)
{
	try
	{
		if (_entKey != null)
		{
			// getPrintJob needs a Frame, so an unshown one is created when the caller passes none.
			if (_parentFrame == null)
			{
				_parentFrame = new Frame();
			}

			// Get a Job to print.
			PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(_parentFrame,
				"Image Information",
				InsightConstants.PRINT_PREFERENCES);

			// check for null job, if null then user canceled the job.
			if (job != null)
			{
				int screenPageCount = 1;
				// The page counter is only used for debug output.
				debugOut("Printing page " + screenPageCount);

				Dimension pageSize = job.getPageDimension();
				job.getPageResolution();

				// Create a graphics object to render to, provided by JSE.
				Graphics graphics = job.getGraphics();

				// Page margins, leaving room for the copyright statement at the bottom.
				Insets pageMargin = new Insets(pageSize.height / 22 + 10, pageSize.width / 16,
					Math.max(pageSize.height / 22, getCopyrightHeight()), pageSize.width / 16);

				// Set the print starting place.
				int screenStartX = pageMargin.left;
				int screenStartY = pageMargin.top;

				graphics.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_HEADLINE_FONT",
					CollectionConfiguration.PRINT_HEADLINE, _dataLocale));
				int lineHeight = InsightUtilities.getFontHeight(graphics.getFontMetrics());

				// get the captions, just in case.
				String captions[] = _captions;
				if (captions == null)
				{
					// Captions are fetched only when none were passed; an empty result leaves
					// captions null and the caption loop prints nothing.
					List capVect = EntityManager.getInstance().getEntityCaptions(_entKey);
					if (InsightUtilities.isNonEmpty(capVect))
					{
						captions = (String [])capVect.toArray(new String [0]);
					}
				}

				// without fields, fall back to the caption fields from the preferences.
				List fields = _fields;

				if (fields == null)
				{
					// Without given fields the labels come from the type's preferred caption
					// fields, matched to captions by position.
					fields = MedePreferences.getInstance().getEntityPreferencesCaptionFields(_entKey.getEntityTypeID());
				}

				// loop through the captions, if any
				for (int i = 0; ((captions != null) && (i < captions.length)); ++i)
				{
					int valueStartX = pageMargin.left;

					if (_includeCaptionLabels &&
					    (fields != null) && (i < fields.size()) && (fields.get(i) != null))
					{
						graphics.drawString(fields.get(i) + ":", valueStartX,
								   screenStartY);
						// The caption value starts 140 points right of the margin when a label is
						// printed.
						valueStartX += 140;
					}

					// print the value
					if (captions[i] != null)
					{
						graphics.drawString(captions[i], valueStartX, screenStartY);
					}
					screenStartY += lineHeight;
				}

				// print the image if we have media
				if (_mediaID > 0)
				{
					// get Image
					Image image = null;

					// look for current index
					ImageFile imgFile = null;

					// A negative index is never looked up here, so it falls back to the icon
					// passed in or the default thumbnail. An index past the end of the array uses
					// the last file.
					if (_mediaIndex >= 0)
					{
					    if (InsightUtilities.isNonEmpty(_mediaFiles))
					    {
					        if (_mediaIndex < _mediaFiles.length)
					        {
						    imgFile = _mediaFiles[_mediaIndex];
					        }

					        else
					        {
					   	    // past the end of the array, use the last file.
						    imgFile = _mediaFiles[_mediaFiles.length - 1];
					        }
					    }

					    // so we have none, go to the server for the correct file
					    if (imgFile == null)
					    {
					        // Asked only when the local array gave nothing; any failure is logged
					        // and printing goes on without that file.
					        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
						try
						{
						    if (medeClient.areConnectionsGood())
						    {
							imgFile = medeClient.getImageFile(_mediaID, _entKey, _mediaIndex);
						    }
						}

						catch (Exception exc)
						{
						    debugOut("Exception in printRecord():\n" + InsightUtilities.getStackTrace(exc));
						    //not much we can do here, fall through.
						}

						catch (Error err)
						{
						    debugOut("Error in printRecord():\n" + InsightUtilities.getStackTrace(err));
						    // again too bad falling through.
						}
					        // Connections are closed whether the lookup worked or threw.
					        medeClient.closeConnections();
				            }

				            //data has been filled, now try to get the image object
				            //If no image can be made, fall back to the icon or the default thumb.
				            if (imgFile != null &&
				    	        (imgFile.format == ImageFile.IMAGE_TYPE_JPEG ||
				    	 	 imgFile.format == ImageFile.IMAGE_TYPE_JP2 ||
				    	 	 imgFile.format == ImageFile.IMAGE_TYPE_SID))
					    {
					        try
				    	        {
					            URL location = InsightUtilities.getUrl(imgFile.URL);
						    MediaLoadManager mediaLoader = new MediaLoadManager();
	    		                    image = mediaLoader.getImage("", location, null, true, _entKey, false);
					        }

						catch (Exception exc)
						{
							debugOut("Exception in printRecord():\n" + InsightUtilities.getStackTrace(exc));
					                //not much we can do here, fall through.
						}
					    }
					}

					if (image == null)
					{
						ImageIcon imageIcon = _icon;
						if (imageIcon != null)
						{
							image = imageIcon.getImage();
						}
					}

					if (image == null && imgFile != null)
					{
					        ImageIcon defaultIcon = MediaThumbnail.getDefaultThumbnailIcon(imgFile.mediaType);
					        if (defaultIcon != null)
					        {
						    image = defaultIcon.getImage();
					        }
					}

					// if we have an image then print it out
					if (image != null)
					{
					    ImageWaiter ioWaiter = new ImageWaiter();
					    int imgWidth = image.getWidth(ioWaiter);
					    int imgHeight = image.getHeight(ioWaiter);
					    // A negative width means the image is still loading; this polls every 100
					    // ms until the waiter reports done, and an interrupt is swallowed so the
					    // wait continues.
					    if (imgWidth < 0)
					    {
					        // got to wait.
					        while (!ioWaiter.isDone())
					        {
						    try
						    {
						        Thread.sleep(100);
					            }
					    	    catch (InterruptedException e)
					                {}
				    	        }
					        imgWidth = image.getWidth(ioWaiter);
					        imgHeight = image.getHeight(ioWaiter);
					    }

					    // now try to draw it
					    graphics.drawImage(image, pageMargin.left, screenStartY, ioWaiter);
					    // The image is drawn at its natural size with no scaling, so the fields
					    // below start right under it even if it runs off the page.
					    screenStartY += imgHeight;
					}
				} // end image stuff
				else
				{
					debugOut("Record has no media. mediaID: " + _mediaID);
				}

				// Fixed gap between the caption/image block and the field listing.
				screenStartY += 28;

				if (_includeMediaFields)
				{
					graphics.setFont(
						 InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, _dataLocale));

					int maxLineHeight = InsightUtilities.getFontHeight(graphics.getFontMetrics());

					Entity entity = EntityManager.getInstance().getEntity(_entKey);
					if (entity != null)
					{
						// Values are sorted before being looked up by field ID so multi-valued
						// fields print in order.
						entity.sortFieldValues();

						// ordered for the correct order.
						List orderedFields =
							EntityManager.getInstance().getOrderedFieldsAndEntityTypes(_entKey.getEntityTypeID());

						// just a place to put the ordered fields
						List entityFieldValues = new Vector(0);

						FontMetrics fontMetrics = graphics.getFontMetrics();

						for (int f = 0; ((orderedFields != null) &&
							 (f < orderedFields.size())); ++f)
						{
							entityFieldValues.clear();
							// Ordered entries are either a plain field of this entity or a related
							// entity type; each related entity becomes one pseudo field whose
							// label is its type's display name and whose value is all its values
							// joined by newlines.
							if (orderedFields.get(f) instanceof EntityField)
							{
								entityFieldValues.add(entity.getFieldValue(((EntityField)orderedFields.get(f)).
																	  getFieldID()));
							}
							else if (orderedFields.get(f) instanceof EntityType)
							{
								List fieldVals = entity.getRelatedEntities(((EntityType)orderedFields.get(f)).
																	 getEntityTypeID());
								for (int g = 0; ((fieldVals != null) && (g < fieldVals.size())); ++g)
								{
									Entity e = (Entity)fieldVals.get(g);
									String s = concatenateValues(e.getFieldValuesDeep(), "\n");
									if (InsightUtilities.isNonEmpty(s))
									{
										Field tempField = new Field();
										tempField.setFieldDisplayName(e.getEntityType().getDisplayName());
										// Field ID -1 marks this as a built-up value not tied to a
										// real field.
										entityFieldValues.add(new EntityFieldValue( -1, tempField, s));
									}
								}
							}

							for (int j = 0; j < entityFieldValues.size(); ++j)
							{
								// get the field value
								EntityFieldValue fieldValue =
									(EntityFieldValue)entityFieldValues.get(j);

								// field values
								if ((fieldValue.getField() != null) &&
									InsightUtilities.isNonEmpty(fieldValue.getValue()))
								{
									int x = pageMargin.left;
									boolean printedFieldName = false;
									// Width available for text, for example a 612 wide page with a
									// 38 margin on each side and x at 38 leaves 536.
									int maxWidth = pageSize.width - pageMargin.right - x;

									// split on line breaks; long lines are wrapped below
									StringTokenizer tokens = new StringTokenizer(fieldValue.getValue(), "\n", false);
									while (tokens.hasMoreTokens())
									{
									    String curText = tokens.nextToken();
									    while (curText.length() > 0)
									    {
										//  make sure we can actually do another line.
										if ( screenStartY + maxLineHeight + pageMargin.bottom > pageSize.height)
										{
											// display the copyright stuff
											addCopyrightStatement(graphics, pageSize, pageMargin, _entKey);

											// we got to print another page.
					    	    	    	    	    graphics.dispose();

					    	    	        	    graphics = null;

						    	    	        	// Start a new page.
						    	    	        	++screenPageCount;
							    		        	debugOut("Printing page " + screenPageCount);

						    	    	        	// Each new page needs its own Graphics from the job,
						    	    	        	// and the print font must be set again on it;
						    	    	        	// fontMetrics used for wrapping is still the one
						    	    	        	// taken from the first page.
						    	    	        	graphics = job.getGraphics();
						    	    	        	graphics.setFont(
						        	    	        	InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, _dataLocale));

							    	    	        maxLineHeight = InsightUtilities.getFontHeight(graphics.getFontMetrics());

										        // The first page starts below the captions and
										        // image; continuation pages start at the top margin.
										        screenStartY = pageMargin.top;
										}


										// write out the name once
										if ( _includeCaptionLabels &&
										     !printedFieldName )
										{

											graphics.drawString(fieldValue.getField().getFieldDisplayName() + ":",
											    x, screenStartY);
											// the value now starts after the name, on this and the following lines
											printedFieldName = true;
											// Label and value share the first line, so this and
											// every later line of the same value is indented by
											// the same 140 points and the wrap width narrows to
											// match.
											x += 140;
											maxWidth = pageSize.width - pageMargin.right - x;
										}

										// figure out the max size
								    		String printLine = curText;

									    	// make sure we can actually do this line of text
									    	while ( fontMetrics.stringWidth(printLine) > maxWidth )
									    	{
											// cut back to the last space, or by one character
						    		    	    	        int lastSpaceIndex = printLine.lastIndexOf(" ");
										        if ( lastSpaceIndex < 0 )
										        {
											    // No space left to cut at, so the line shrinks one
											    // character at a time until it fits the width.
											    printLine = printLine.substring(0, (printLine.length() - 1));
										        }
										    	else
										    	{
											    printLine = printLine.substring(0, lastSpaceIndex);
										    	}
									    	}

									    	// just in case
									    	if ( printLine.length() == 0 )
									    	{
											// A single character wider than maxWidth would shrink
											// to nothing and loop forever, so the unshortened text
											// is printed instead, running past the margin.
											printLine = curText;
										}
										// now set out new curText
										try
										{
						    		    	        // A space at the cut point is skipped; when the
						    		    	        // line was the whole remainder curText becomes
						    		    	        // empty and the loop ends.
						    		    	        curText  = curText.substring(printLine.length() + (curText.startsWith(" ", printLine.length()) ? 1 : 0));
										}
										catch (Exception eee)
										{
											// nothing left, bail
											curText = "";
										}

										// now print the line.
										graphics.drawString(printLine, x, screenStartY);
										screenStartY += maxLineHeight;
									    }
									}
								}
							}
						}
					}
				}

				// do the end copyright stuff.
				addCopyrightStatement(graphics, pageSize, pageMargin, _entKey);

				// The last page is finished by disposing its Graphics before ending the job.
				graphics.dispose();
				graphics = null;

				debugOut("Ending print job.");
				// End the job. (send end page line).
				job.end();

			}
			else
			{
				// canceled do nothing.
				return;
			}
		}
	} // end try

	catch (Exception exc)
	{
		debugOut("Exception in printRecord():\n" + InsightUtilities.getStackTrace(exc));
	}

	catch (Error err)
	{
		debugOut("Error in printRecord():\n" + InsightUtilities.getStackTrace(err));
	}
}

/**
 * take field and return a string representing all the values
 * seperated by the seperator string.
 *
 * @param _fieldValues a list of the field vlaues to be concatenated
 * together
 * @param _seperator the character used to seperate the values.
 */
protected static String concatenateValues(List _fieldValues, String _seperator)
{
	StringBuffer buff = new StringBuffer();
	if (InsightUtilities.isNonEmpty(_fieldValues))
	{
		for (int i = 0; i < _fieldValues.size(); ++i)
		{
			List vals = ((EntityFieldValue)_fieldValues.get(i)).getValues();
			for (int j = 0; ((vals != null) && (j < vals.size())); ++j)
			{
				// toString is called on each value, so a null entry in the list would throw.
				String valStr = vals.get(j).toString();
				if (InsightUtilities.isNonEmpty( valStr ))
				{
					// separator between values.
					if (buff.length() > 0)
					{
						buff.append(_seperator);
					}

					buff.append( valStr );
				}
			}
		}
	}

	return buff.toString();
}

/**
 * Writes a debug line, attached to a preset string that identifies
 * this class (InscribePrintManager), at level 2.
 *
 * Example: debugOut("Ack!") will output "InscribePrintManager: Ack!"
 *
 * @param _string the string that will appear on this debug line.
 */
public static void debugOut(String _string)
{
	debugOut(_string, Debug.MEDIUM);
}

/**
 * Writes a debug line, attached to a preset string that identifies
 * this class (InscribePrintManager).
 *
 * Example: debugOut("Ack!") will output "InscribePrintManager: Ack!"
 *
 * @param _string the string that will appear on this debug line.
 * @param _level the level to use when outputting the message
 */
public static void debugOut(String _string, int _level)
{
	Debug.debugOut("InscribePrintManager: " + _string, _level);
}

}
