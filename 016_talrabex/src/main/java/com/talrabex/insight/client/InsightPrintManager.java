package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.media.ImageWaiter;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
  * A static helper class used to handle printing operations for images.
  */
public class InsightPrintManager
{
	/**
	  * Prints debugging output at the default debugging level.
	  * @param dbgStr the debugging message
	  */
	public static void debugOut(String dbgStr)
	{
		debugOut(dbgStr, 2);
	}

	/**
	  * Prints debugging output at the given debugging level.
	  * @param dbgStr the debugging message
	  * @param dLevel the minimum debugging level required to print the message.
	  */
	public static void debugOut(String dbgStr, int dLevel)
	{
		Debug.debugOut("InsightPrintManager: " + dbgStr, dLevel);
	}

	/**
	  * Prints a single image including all of its metadata that the user can see when viewing
	  * a full details view.
	  * @param thumb the image's thumbnail.
	  * @param format the resolution used to find the images to print.
	  * @param mediaFiles info about potential imageFiles to print for this Image.  If not given,
	  * then they will be requested through the smart client.
	  * @param captionFields list of fields to use as captions.
	  */
	public static void printImage(Thumbnail thumb, int format, ImageFile[] mediaFiles, FieldMapping[] captionFields, boolean includeFieldNames, boolean includeFullData, Frame frame)
	{
		try
		{
			if (thumb != null)
			{
				if (frame == null)
				{
					frame = new Frame();
				}

				PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, "Image Information", InsightConstants.PRINT_PREFERENCES);
				if (printJob != null)
				{
					int pageNum = 1;
					debugOut("Printing page " + pageNum);

					// Determine page info and create appropriate offsets
					Dimension pageDim = printJob.getPageDimension();
					int pageRes = printJob.getPageResolution();
					Insets pageInsets = new Insets(pageDim.height / 22 + 10, pageDim.width / 16, Math.max(pageDim.height / 22, getCopyrightHeight()), pageDim.width / 16);
					java.awt.Graphics pd = printJob.getGraphics();

					// Determine initial print position
					int xPos = pageInsets.left;
					int yPos = pageInsets.top;

					// Use headline font
					pd.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_HEADLINE_FONT",
						CollectionConfiguration.PRINT_HEADLINE, thumb.getThumbnailLocale()));
					FontMetrics fm = pd.getFontMetrics();

					// Select line height
					int fontHeight = InsightUtilities.getFontHeight(fm);

					// Get info
					String[] captions = thumb.getInformation();

					int maxFieldNameWidth = 0;
					if (includeFieldNames) // find out how wide the widest field name is
					{
						for (int fieldLoop = 0; ((captionFields != null) && (fieldLoop < captionFields.length)); fieldLoop++)
						{
							if (captionFields[fieldLoop] != null) // sanity check
							{
								int width = fm.stringWidth(captionFields[fieldLoop] + ": ");
								if (width > maxFieldNameWidth)
								{
									maxFieldNameWidth = width;
								}
							}
						}
					}

					for (int infoLoop = 0; infoLoop < captions.length; infoLoop++)
					{
						xPos = pageInsets.left;

						if (includeFieldNames) // draw the necessary field name
						{
							// Captions and captionFields are matched by index; a caption with no
							// matching field is drawn at the left inset with no name.
							if ((captionFields != null) && (infoLoop < captionFields.length) && (captionFields[infoLoop] != null)) // sanity check
							{
								pd.drawString(captionFields[infoLoop] + ":", xPos, yPos);
								// All values line up at the widest name's width, measured with ":
								// " so there is a space after the drawn colon.
								xPos = xPos + maxFieldNameWidth;
							}
						}

						if (captions[infoLoop] != null)
						{
							pd.drawString(captions[infoLoop], xPos, yPos);
						}

						yPos = yPos + fontHeight;
					}

					// Get larger image
					long mediaID = thumb.getImageID();
					if (mediaID > 0)
					{
						Image image = null;
						if (format > 0) // load the appropriate image format
						{
							// Make sure to load ImageFile of correct format
							ImageFile imageFile = null;
							if (InsightUtilities.isNonEmpty(mediaFiles))
							{
								// format indexes mediaFiles directly; an out-of-range index falls
								// back to the last entry, which is assumed to be the largest
								// resolution.
								if (format < mediaFiles.length)
								{
									imageFile = mediaFiles[format];
								}
								else // if we don't have a media file of the right resolution, use largest image
								{
									imageFile = mediaFiles[mediaFiles.length - 1];
								}
							}

							// ask the server for an ImageFile if we don't have one
							if (imageFile == null)
							{
								InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thumb);
								try
								{
									if (isc.areConnectionsGood()) 
									{
										// Get appropriate ImageFile
										imageFile = isc.getImageFile(mediaID, thumb, format);
									}
								}
								catch(Exception exc)
								{	
									debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(exc));
								}	
								catch(Error err)
								{
									debugOut("Error in printImage():\n" + InsightUtilities.getStackTrace(err));
								}
								// Connections are closed whether or not the request failed,
								// because both catches swallow the failure.
								isc.closeConnections();
							}

							// if we have an image file, now load the media
							if (imageFile != null)
							{
								if (imageFile.format == 2) // tiled JTIP image
								{
									InsightJtipImage jtipImage = (InsightJtipImage) imageFile;
									Vector tileToLoad = null;

									// send only the first tile to the smartclient to load
									if (jtipImage.getTiles().size() > 1)
									{
										debugOut("printImage(): Multiple tiles found for image '" + mediaID + "'.");
										tileToLoad = new Vector();
										tileToLoad.addElement(jtipImage.getTiles().firstElement());
									}
									else
									{
										tileToLoad = jtipImage.getTiles();
									}

									Vector completeTile = null;
									InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thumb);
									try
									{
										completeTile = isc.getJtipImageData(tileToLoad, null);
									}
									catch(Exception exc)
									{	
										debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(exc));
									}	
									catch(Error err)
									{
										debugOut("Error in printImage():\n" + InsightUtilities.getStackTrace(err));
									}
									isc.closeConnections();

									if ((completeTile != null) && (completeTile.size() > 0) &&
										((InsightJtipTile)completeTile.firstElement()).getJpegData() != null)
									{
										image = Toolkit.getDefaultToolkit().createImage(((InsightJtipTile)completeTile.firstElement()).getJpegData());
									}
									else
									{
										debugOut("printImage(): JTIP image '" + mediaID + "' data not loaded.");
									}
								}
								else if ((imageFile.format == 0) ||
										 (imageFile.format == 13) ||
										 (imageFile.format == 1)) // plain image formats loaded by URL
								{
									try {
										URL imageURL = InsightUtilities.getUrl(imageFile.URL);
										MediaLoadManager mediaLoadManager = new MediaLoadManager();
										image = mediaLoadManager.getImage("", imageURL, null, true, thumb, false);
									} catch(Exception exc) {
										debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(exc));
									}
								}
							}
						}
						// Reached when format is 0 or less, no file was found, or loading failed;
						// the thumbnail is printed instead so the page still shows an image.
						if (image == null)
						{
							// did not load resolution, so use thumbnail as fallback
							ImageIcon icon = thumb.getThumbnailImage();
							if (icon != null)
							{
								image = icon.getImage();
							}
						}

						if (image != null)
						{
							// Write out image
							ImageWaiter iw = new ImageWaiter();

							int imWidth = image.getWidth(iw);
							int imHeight = image.getHeight(iw);
							if (imWidth < 0)
							{
								// A negative width means the image has not loaded yet; polls every
								// 100 ms until the observer reports completion, with no timeout,
								// so a load that never finishes blocks printing.
								while (!iw.isDone())
								{
									try
									{
										Thread.sleep(100);
									} catch (InterruptedException exc) {}
								}
							}

							// renew dims of image
							imWidth = image.getWidth(iw);
							imHeight = image.getHeight(iw);

							xPos = pageInsets.left;
							pd.drawImage(image, xPos, yPos, iw);

							// The image is drawn at natural size with no scaling or page-break
							// check, so a large image can run past the page bottom.
							yPos = yPos + imHeight;
						}
					}
					else
					{
						debugOut("Record has no media. mediaID: " + mediaID);
					}

					// Fixed 28-pixel gap between the image (or captions) and the full-detail
					// metadata.
					yPos = yPos + 28;

					// begin printing full details view info if needed
					if (includeFullData)
					{
						// use info fonts to print metadata
						pd.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, thumb.getThumbnailLocale()));
						fontHeight = InsightUtilities.getFontHeight(pd.getFontMetrics());

						// get full info
						List fullInfoFimbs = thumb.getFullInfo();
						// These metrics come from the first page's Graphics and are kept across
						// page breaks, so wrapping stays tied to that page's font metrics.
						FontMetrics metrics = pd.getFontMetrics();
						boolean fieldNameRendered = false;

						for (int fimbLoop = 0; fimbLoop < fullInfoFimbs.size(); fimbLoop++)
						{
							FieldValue fimb = (FieldValue)fullInfoFimbs.get(fimbLoop);
							if ((fimb.field != null) && (fimb.value != null) && (fimb.value.length() > 0))
							{
								xPos = pageInsets.left;
								// Each field's name is drawn once, on its first wrapped line;
								// continuation lines and later newline-separated lines keep the
								// value indent.
								fieldNameRendered = false;

								String fullInfoText = fimb.value;
								StringTokenizer st = new StringTokenizer(fullInfoText, "\n", false);
								String[] fullInfoTextArray = new String[st.countTokens()];
								int wrapWidth = pageDim.width - pageInsets.right - xPos;
								// Values start a fixed 140 pixels to the right of the left inset
								// once a field name has been drawn; a longer field name overlaps
								// its value.
								int valueXPos = xPos + 140; // values are indented past the field name
								for (int textLoop = 0; textLoop < fullInfoTextArray.length; textLoop++)
								{
									fullInfoTextArray[textLoop] = st.nextToken();
									while (fullInfoTextArray[textLoop].length() > 0)
									{
										// make sure we don't go off the bottom of the page!
										if (yPos + fontHeight + pageInsets.bottom > pageDim.height)
										{
											addCopyrightStatement(pd, pageDim, pageInsets, thumb);
											pd.dispose();

											pageNum++;
											debugOut("Printing page " + pageNum);

											pd = printJob.getGraphics();
											pd.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, thumb.getThumbnailLocale()));
											fontHeight = InsightUtilities.getFontHeight(pd.getFontMetrics());

											yPos = pageInsets.top;
										}

										// draw field name if necessary
										if (includeFieldNames && !fieldNameRendered)
										{
											pd.drawString(fimb.field.fieldDisplayName + ":", xPos, yPos);
											fieldNameRendered = true;
											xPos = valueXPos;
											wrapWidth = pageDim.width - pageInsets.right - xPos;
										}

										// truncate text if too long
										String newStr = fullInfoTextArray[textLoop];
										// Wraps at the last space that fits, or drops one
										// character at a time when no space is left, so a long
										// word is broken mid-word.
										while (metrics.stringWidth(newStr) > wrapWidth)
										{
											int lastIndex = newStr.lastIndexOf(" ");
											if (lastIndex < 0)
											{
												newStr = newStr.substring(0, newStr.length() - 1);
											}
											else
											{
												newStr = newStr.substring(0, lastIndex);
											}
										}

										// make sure we grab a string
										if (newStr.length() == 0)
										{
											newStr = fullInfoTextArray[textLoop];
										}

										// save off rest of this line for the next time around
										try
										{
											// Skips the drawn text, and the break character when it
											// is a space. When the whole remainder was drawn, the
											// rest is empty so the loop ends.
											fullInfoTextArray[textLoop] = fullInfoTextArray[textLoop].substring(newStr.length() + (fullInfoTextArray[textLoop].startsWith(" ", newStr.length()) ? 1 : 0));
										}
										catch (Exception exc)
										{
											fullInfoTextArray[textLoop] = "";
										}

										// draw text
										pd.drawString(newStr, xPos, yPos);
										yPos = yPos + fontHeight;
									}
								}
							}
						}
					}
					// end printing full details view info

					addCopyrightStatement(pd, pageDim, pageInsets, thumb);
					pd.dispose();
					debugOut("Ending print job.");
					printJob.end();
				}
			}
		} catch (Exception exc)
		{
			debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(exc));
		}
		catch (Error err)
		{
			debugOut("Error in printImage():\n" + InsightUtilities.getStackTrace(err));
		}
	}

	/**
	  * Prints all of the given GroupWindow's images as thumbnails.
	  * @param gwin GroupWindow containing the elements to print
	  */
	public static void printThumbnails(GroupWindow gwin, Frame frame)
	{
		// Nothing to print for an empty group, and no print dialog is shown.
		if ((gwin == null) || (gwin.getShownElements() <= 0))
		{
			return;
		}

		// Open the print dialog
		PrintJob pJob = Toolkit.getDefaultToolkit().getPrintJob(frame, "Image Thumbnails", InsightConstants.PRINT_PREFERENCES);

		if (pJob == null)
		{
			return;
		}

		Dimension pageDim = pJob.getPageDimension();
		int dpi = pJob.getPageResolution();
		Insets pageInsets = new Insets(pageDim.height / 22 + 10, pageDim.width / 16, Math.max(pageDim.height / 22, getCopyrightHeight()), pageDim.width / 16);

		// Establish header string
		String rangeString = InsightResourceBundleManager.constructFinalString(gwin.getRangeDataResourceBundleString());
		String groupName = gwin.getGroupName();
		int imagesToPrint = gwin.getShownElements();

		int pageBottomBuffer = 20;
		int pageRightBuffer = 20;

		Font fHeader =  InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT);
		int hHeight = InsightUtilities.getFontHeight(fHeader);

		Font fThumbs = InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, gwin.getElementAt(0).getThumbnailLocale());
		int tHeight = InsightUtilities.getFontHeight(fThumbs);

		// Each cell holds a thumbnail, four caption lines and a buffer; the buffers are subtracted
		// in the fit tests, so the last row and column may go up to the margin without their gap.
		int tImageHeight = InsightConstants.SIZES[0].height + pageBottomBuffer + 4 * tHeight;
		int tImageWidth = InsightConstants.SIZES[0].width + pageRightBuffer;

		// find out which collections the elements of this group come from
		CollectionKey ck = null;
		CollectionKeyDistributor ckd = new CollectionKeyDistributor();
		for (int elLoop = 0; elLoop < imagesToPrint; elLoop++)
		{
			// update the distributor with the collection
			ck = gwin.getElementAt(elLoop);
			ckd.addCollectionKey(ck);
		}

		Vector ds = ckd.getDistribution();
		// A single collection key is used for the footer only when all elements share one
		// collection; otherwise the null key falls back to the selected-collections rules in
		// getCopyrightInfo.
		if ((ds == null) || (ds.size() > 1)) // no single collection key if the group spans more than one collection
		{
			ck = null;
		}

		int xPos;

		// Count pages to print so they can be numbered accordingly
		int totalImages = imagesToPrint;
		int imageLoop = 0;
		int pagesToPrint = 0;
		int finalPageRightBoundary = 0;

		// count the number of pages to print
		while (imageLoop < totalImages)
		{
			pagesToPrint++;
			int yPos = pageInsets.top;

			// Header
			yPos = yPos + hHeight;
			yPos = yPos + pageBottomBuffer;

			while (yPos + tImageHeight - pageBottomBuffer <= pageDim.height - pageInsets.bottom && imageLoop < totalImages)
			{
				xPos = pageInsets.left;
				while (xPos + tImageWidth - pageRightBuffer <= pageDim.width - pageInsets.right && imageLoop < totalImages)
				{
					imageLoop++;
					xPos = xPos + tImageWidth;
				}
				// Records where the last column that fit ends on a full row; used below to centre
				// the grid horizontally.
				if (xPos + tImageWidth - pageRightBuffer > pageDim.width - pageInsets.right)
				{
					finalPageRightBoundary = xPos - pageRightBuffer;
				}
				yPos = yPos + tImageHeight;
			}
		}
		Insets thumbPageInsets = new Insets(pageInsets.top, pageInsets.left, pageInsets.bottom, pageInsets.right);
		if (finalPageRightBoundary > 0)
		{
			// Splits leftover width evenly; for an 800-wide page with the grid ending at 700, both
			// side insets become 50.
			thumbPageInsets.left = (pageDim.width - finalPageRightBoundary) / 2;
			thumbPageInsets.right = thumbPageInsets.left;
		}

		// print the pages
		imageLoop = 0;
		int pageNum = 0;

		while (imageLoop < imagesToPrint)
		{
			pageNum++;

			debugOut("Printing page " + pageNum);

			java.awt.Graphics pd = pJob.getGraphics();
			int yPos = pageInsets.top;

			// Draw header
			pd.setFont(fHeader);

			pd.drawString("\"" + groupName + "\"" + "  " + rangeString + "  (" +
				InsightResourceBundleManager.getInstance().getResourceString("T_PAGE") + " " + pageNum + " " +
				InsightResourceBundleManager.getInstance().getResourceString("T_OF") + " " +
				pagesToPrint + ")", pageInsets.left, yPos);
			yPos = yPos + hHeight;
			yPos = yPos + pageBottomBuffer;

			// Draw thumbnails
			Thumbnail thumb = null;
			pd.setFont(fThumbs);

			while (yPos + tImageHeight - pageBottomBuffer <= pageDim.height - pageInsets.bottom && imageLoop < imagesToPrint)
			{
				xPos = thumbPageInsets.left;
				while (xPos + tImageWidth - pageRightBuffer <= pageDim.width - thumbPageInsets.right && imageLoop < imagesToPrint)
				{
					thumb = gwin.getElementAt(imageLoop);

					// get the thumbnail image here
					ImageIcon imgIcon = thumb.getThumbnailImage();
					if (imgIcon != null)
					{
						Image image = imgIcon.getImage();

						try
						{
							MediaTracker mt = new MediaTracker(new JLabel());    // generic component to serve as Observer
							mt.addImage(image, 0);
							// Blocks until the thumbnail has loaded so its icon size is known before
							// scaling.
							mt.waitForAll();
						}
						catch(Exception exc)
						{
							debugOut("Exception in printThumbnails():\n" + InsightUtilities.getStackTrace(exc));
						}

						Dimension scaleDim = InsightUtilities.getScaleDimension(imgIcon.getIconWidth(), imgIcon.getIconHeight(), InsightConstants.SIZES[0].width, InsightConstants.SIZES[0].height);
						int imWidth = scaleDim.width;
						int imHeight = scaleDim.height;
						int imLeftOffset = (InsightConstants.SIZES[0].width - imWidth) / 2;
						int imTopOffset = (InsightConstants.SIZES[0].height - imHeight) / 2;

						ImageWaiter iw = new ImageWaiter();

						// draw the image scaled and centered in its cell
						debugOut("Draw image (" + (xPos + imLeftOffset) + ", " + (yPos + imTopOffset) + ", " + imWidth + ", " + imHeight + "): " +
							pd.drawImage(image, xPos + imLeftOffset, yPos + imTopOffset, imWidth, imHeight, iw));
					}

					// draw text clipped so it stays in its rectangle
					Graphics g2 = pd.create();
					// Clips captions to the cell so long text does not spill into the next
					// thumbnail; drawing uses a copy so the page Graphics keeps no clip.
					g2.setClip(xPos, yPos, tImageWidth - pageRightBuffer, tImageHeight);

					String[] information = thumb.getInformation();
					for (int loop2 = 0; loop2 < information.length; loop2++)
					{
						if (information[loop2] != null)
						{
							// The first caption baseline is one line below the thumbnail area,
							// with one more line per caption.
							g2.drawString(information[loop2], xPos, yPos + InsightConstants.SIZES[0].height + tHeight + tHeight * loop2);
						}
					}
					g2.dispose();

					imageLoop++;
					xPos = xPos + tImageWidth;
				}
				yPos = yPos + tImageHeight;
			}
			// Header and grid use the centred insets, but the footer uses the original insets.
			addCopyrightStatement(pd, pageDim, pageInsets, ck);
			pd.dispose();
		}

		pJob.end();
	}

	protected static void addCopyrightStatement(Graphics pd, Dimension pageDim, Insets pageInsets, CollectionKey ck)
	{
		if ((pd == null) || (pageDim == null) || (pageInsets == null))
		{
			return;
		}

		// The caller's font is saved and restored so text drawn after the footer keeps its font.
		Font tempFont = pd.getFont();

		// copyright statement and information
		String[] copyrightInfo = getCopyrightInfo(ck);
		String infoLine1 = null;
		String infoLine2 = null;
		if (copyrightInfo != null)
		{
			if (copyrightInfo.length >= 1)
			{
				infoLine1 = copyrightInfo[0];
			}
			if (copyrightInfo.length >= 2)
			{
				infoLine2 = copyrightInfo[1];
			}
		}

		pd.setFont(getCopyrightFont());
		int copyrightFontHeight = InsightUtilities.getFontHeight(getCopyrightFont());

		if ((infoLine1 != null) && (infoLine1.length() > 0))
		{
			int xPos = pageInsets.left;
			// The footer starts at the reserved bottom area, one getCopyrightHeight above the page
			// edge, independent of how much body text was drawn.
			int yPos = pageDim.height - getCopyrightHeight();

			// draw horizontal line
			pd.drawLine(xPos, yPos, xPos + pageDim.width - pageInsets.left - pageInsets.right, yPos);

			yPos = yPos + copyrightFontHeight;

			// draw collection name line
			String line1 = InsightResourceBundleManager.getInstance().getResourceString("T_PRINT_FOOTER_COLLECTION",
				infoLine1, "Collection: $S1");
			pd.drawString(line1, xPos, yPos);

			if ((infoLine2 != null) && (infoLine2.length() > 0))
			{
				yPos = yPos + copyrightFontHeight;

				// draw copyright line
				String line2 = InsightResourceBundleManager.getInstance().getResourceString("T_PRINT_FOOTER_COPYRIGHT_STATEMENT",
					infoLine2, "Copyright: $S1");
				pd.drawString(line2, xPos, yPos);
			}
		}
		pd.setFont(tempFont);
	}

	public static String[] getCopyrightInfo(CollectionKey ck)
	{
		// Entries stay null when nothing is known; callers must check both.
		String[] copyrightInfo = new String[2]; // collection name, then copyright statement
		TrinityCollectionInfo tci = null;

		if (ck == null)
		{
			if (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) // do we have one collection selected?
			{
				tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
			}
			else
			{
				copyrightInfo[0] = InsightResourceBundleManager.getInstance().getResourceString("T_MULTIPLE_COLLECTIONS_SELECTED");
				if (CollectionConfiguration.SELECTED_COLLECTIONS.size() > 0)
				{
					copyrightInfo[1] = ((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).getCopyrightStatement();
				}
			}
		}
		else // use tci from just this ck
		{
			// Looks up the entry matching this key; if none matches, both entries stay null and no
			// footer is drawn.
			tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, ck);
		}

		if (tci != null)
		{
			copyrightInfo[0] = tci.getCollectionName();
			copyrightInfo[1] = tci.getCopyrightStatement();
		}

		return copyrightInfo;
	}

	protected static Font getCopyrightFont()
	{
		return InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT);
	}

	protected static int getCopyrightHeight()
	{
		int copyrightFontHeight = InsightUtilities.getFontHeight(getCopyrightFont());
		// Two footer lines plus one extra line of spacing above the rule, plus 3 pixels; with a
		// 12-pixel font height this reserves 39 pixels.
		return (copyrightFontHeight * 2) + copyrightFontHeight + 3;
	}
}
