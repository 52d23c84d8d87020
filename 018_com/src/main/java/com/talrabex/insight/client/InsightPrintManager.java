package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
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
 * This class manages all Trinity printing.
 */
public class InsightPrintManager
{
	/**
	 * Logs at medium level; the overload below adds the class-name prefix so log lines can be
	 * traced to printing.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("InsightPrintManager: " + s, level);
	}

	/**
	 * Prints the image from the specified collection
	 */
	public static void printImage(Thumbnail item, int defaultMediaIndex, ImageFile[] imageFiles, FieldMapping[] fields, boolean printFields, boolean printFullInfo,
                                  Frame parent)
	{
		// Any exception or error thrown during the whole print is logged by the outer catches and
		// swallowed, so callers never see a failure.
		try {
        if (item == null) return;

        // getPrintJob needs a frame to own its dialog, so a hidden frame is created when none is
        // supplied.
        if (parent == null)
        {
            parent = new Frame();
        }

        // obtain a printing job
        PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(parent, "Image Information", InsightConstants.PRINT_PREFERENCES);

		// A null job means no print job was obtained, and nothing is printed.
		if (pj != null)
        {
			int pageNumber = 1;
			debugOut("Printing page " + pageNumber);

			// get the drawing surface for the page
			Graphics pageGraphics = null;

			// calculate the size of the print area of the page
			Dimension pageDimension = pj.getPageDimension();
			pj.getPageResolution();

			// set the margins of the page
			Insets margins = null;

			// Margins scale with the page; for example, a 612 by 792 page gives left and right
			// margins of 38 and a top margin of 792/22 + 10 = 46.
			int leftMargin = pageDimension.width/16;
			// The bottom margin is at least getCopyrightHeight, so the footer drawn by
			// addCopyrightStatement never overlaps the body text.
			margins = new Insets(pageDimension.height/22 + 10, leftMargin, Math.max(pageDimension.height/22,getCopyrightHeight()), leftMargin);

			pageGraphics = pj.getGraphics();

			int x = margins.left;
			int y = margins.top;

			// draw the text information

			pageGraphics.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_HEADLINE_FONT", CollectionConfiguration.PRINT_HEADLINE, item.getThumbnailLocale()));
			FontMetrics fm = pageGraphics.getFontMetrics();
			int fontHeight = InsightUtilities.getFontHeight(fm);

			String[] info = item.getInformation();

			// The widest "name: " label sets a common column where every value starts, so values
			// line up like a table; the measurement uses the headline font set above.
			int maxLabelWidth = 0;

			if (printFields)
			{
				for (int i = 0; ((fields != null) && (i < fields.length)); i++)
				{
					if (fields[i] != null)
					{
						int fieldNameWidth = fm.stringWidth(fields[i] + ": ");

						if (fieldNameWidth > maxLabelWidth)
						{
							maxLabelWidth = fieldNameWidth;
						}
					}
				}
			}

			// Each information line is paired by index with fields[i]; lines beyond the fields
			// array, or with a null field, are printed without a label.
			for (int i = 0; i < info.length; i++)
			{
				int printX = margins.left;

				// Print the fields.
				if (printFields == true)
				{
					if (((fields != null) && (i < fields.length)) && (fields[i] != null))
					{
						pageGraphics.drawString(fields[i] + ":", printX, y);

						// The label is drawn with ":" but the column is measured with ": ", which
						// leaves a space-wide gap before the value.
						printX += maxLabelWidth;
					}
				}

				// print the information
				if (info[i] != null)
				{
					pageGraphics.drawString(info[i], printX, y);
				}

				y += fontHeight;
			}

			// draw the image
			long mediaID = item.getImageID();

			// A media ID of zero or less means the record has no image, so only the text sections
			// are printed.
			if (mediaID > 0)
			{
				Image img = null;
				
				// A positive defaultMediaIndex asks for a full-size file; with zero or less the
				// thumbnail fallback below is used directly.
				if(defaultMediaIndex > 0)
				{
					ImageFile imageFile = null;
					
					if(InsightUtilities.isNonEmpty(imageFiles))
					{
						// An index past the end of the array falls back to the last available
						// file, so an index of 5 with 3 files selects imageFiles[2].
						if(defaultMediaIndex < imageFiles.length) imageFile = imageFiles[defaultMediaIndex];
						else imageFile = imageFiles[imageFiles.length-1];
					}
					
					if(imageFile == null)
					{
						// With no local file the image description is fetched from the server;
						// connections are closed after the try in every case, since both catches
						// swallow their throwable.
						InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, item);
						
						try
						{
							if(isc.areConnectionsGood())
								imageFile = isc.getImageFile(mediaID, item, defaultMediaIndex);
						}
						catch(Exception e) 	{ debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(e)); }
						catch(Error e) 		{ debugOut("Error in printImage():\n" + InsightUtilities.getStackTrace(e)); }

						isc.closeConnections();
					}

					if(imageFile != null)
					{
						// JTIP images are tiled; only the first tile is fetched and decoded, and
						// when there are several the first is copied into a new vector so the
						// image's own tile list is not passed on.
						if(imageFile.format == ImageFile.IMAGE_TYPE_JTIP)
						{
							InsightJtipImage jtipImage = (InsightJtipImage)imageFile;
							Vector originalTiles = null;
							
							if(jtipImage.getTiles().size() > 1)
							{
								debugOut("printImage(): Multiple tiles found for image '" + mediaID + "'.");
								originalTiles = new Vector();
								originalTiles.addElement(jtipImage.getTiles().firstElement());
							}
							else
							{
								originalTiles = jtipImage.getTiles();
							}
							
							Vector loadTiles = null;
							InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, item);

							try								 { loadTiles = isc.getJtipImageData(originalTiles, null);		}
							catch(Exception e) 	{ debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(e)); }
							catch(Error e) 		{ debugOut("Error in printImage():\n" + InsightUtilities.getStackTrace(e)); }

							isc.closeConnections();

							// The tile counts as loaded only if its JPEG bytes arrived; otherwise
							// img stays null and the thumbnail fallback applies.
							if(loadTiles != null && loadTiles.size() > 0 && ((InsightJtipTile)loadTiles.firstElement()).getJpegData() != null)
								img = Toolkit.getDefaultToolkit().createImage(((InsightJtipTile)loadTiles.firstElement()).getJpegData());
							else
								debugOut("printImage(): JTIP image '" + mediaID + "' data not loaded.");
						}
						else if(imageFile.format == ImageFile.IMAGE_TYPE_JPEG || imageFile.format == ImageFile.IMAGE_TYPE_JP2 || imageFile.format == ImageFile.IMAGE_TYPE_SID)
						{
						    // information for an image
						    try
						    {
								URL url = InsightUtilities.getUrl(imageFile.URL);

								// Retrieve the image from a URL.
								MediaLoadManager loader = new MediaLoadManager();
								// JPEG, JP2 and SID files are loaded from their URL; any other
								// format leaves img null.
								img = loader.getImage("", url, null, true, item, false);
							}
							catch (Exception e) 
							{
								debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(e));
							}
						}
					}
				}
				
				// When no full image could be obtained the on-screen thumbnail is printed instead.
				if(img == null)
				{
					ImageIcon imageIcon = item.getThumbnailImage();

					if (imageIcon != null) img = imageIcon.getImage();
				}
				
				if(img != null)
				{
					ImageWaiter waiter = new ImageWaiter();
					int width = img.getWidth(waiter);
					int height = img.getHeight(waiter);

					// getWidth returns -1 while the image is still loading; the loop polls the
					// observer every 100 ms until it reports completion, then reads the final
					// size.
					if (width < 0)
					{
						// wait on the width and height
						while (!waiter.isDone())
						{
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e) {}
						}
					}

					width = img.getWidth(waiter);
					height = img.getHeight(waiter);

					// The image is drawn at its natural size at the current line, and y moves
					// below it so the full information starts under the picture.
					pageGraphics.drawImage(img, margins.left, y, waiter);

					y += height;
				}
			}
			else	// no media for this record
			{
				debugOut("Record has no media. mediaID: " + mediaID);
			}

			// print the full information
			if (printFullInfo)
			{
				pageGraphics.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, item.getThumbnailLocale()));
				int fullInfoFontHeight = InsightUtilities.getFontHeight(pageGraphics.getFontMetrics());

				// A fixed 28-unit gap separates the image from the full field listing.
				y += 28;

				List fullInfoList = item.getFullInfo();

				FontMetrics infoFM = pageGraphics.getFontMetrics();

				for (int infoIndex = 0; infoIndex < fullInfoList.size(); infoIndex++)
				{
					FieldValue fv = (FieldValue)fullInfoList.get(infoIndex);

					if ((fv.field != null) && (fv.value != null) && (fv.value.length() > 0))
					{
						x = margins.left;

						boolean fieldPrinted = false;
						int maxWidth = pageDimension.width - margins.right - x;

						String valueStr = fv.value;

						// StringTokenizer skips empty tokens, so blank lines inside a value are
						// dropped rather than printed as gaps.
						StringTokenizer st = new StringTokenizer(valueStr, "\n", false);

						String[] lineByLine = new String[st.countTokens()];

						for (int i = 0; i < lineByLine.length; i++)
						{
							lineByLine[i] = st.nextToken();

							// Each source line is drawn piece by piece; every pass draws the
							// longest prefix that fits maxWidth and removes it, until the line is
							// empty.
							while (lineByLine[i].length() > 0)
							{
								// if no room on the page for this item, write it on the next page
								if ((y + fullInfoFontHeight + margins.bottom) > pageDimension.height)
								{
									// When the next line would run into the bottom margin, the
									// current page gets its footer and is closed, and drawing
									// continues at the top margin of a new page.
									addCopyrightStatement(pageGraphics, pageDimension, margins, item);

									pageGraphics.dispose();

									pageNumber++;
									
									debugOut("Printing page " + pageNumber);

									pageGraphics = pj.getGraphics();

									// A new page Graphics starts with its own font, so the print
									// font is set again and its height is recomputed.
									pageGraphics.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT, item.getThumbnailLocale()));

									fullInfoFontHeight = InsightUtilities.getFontHeight(pageGraphics.getFontMetrics());

									y = margins.top;
								}

								// if we're printing the labels, make a table
								if (printFields && !fieldPrinted)
								{
									// The label is drawn only before the first piece of a field's
									// value; later pieces and lines stay in the value column.
									pageGraphics.drawString(fv.field.fieldDisplayName + ":", x, y);

									fieldPrinted = true;
									// Values start a fixed 140 units right of the label, and
									// maxWidth shrinks by the same amount.
									x += 140;

									maxWidth = pageDimension.width - margins.right - x;
								}

								String substr = lineByLine[i];

								// resize the text until it fits
								while (infoFM.stringWidth(substr) > maxWidth)
								{
									// Text is cut back at the last space; a piece with no space
									// loses one character per pass, so an unbreakable word is
									// split at whatever length fits.
									int p = substr.lastIndexOf(" ");

									if (p < 0)
									{
										substr = substr.substring(0, substr.length()-1);
									}
									else
									{
										substr = substr.substring(0, p);
									}
								}

								// If cutting left nothing, for instance when maxWidth is narrower
								// than a single character, the whole remaining line is drawn and
								// may run past the right margin.
								if (substr.length() == 0)
								{
									substr = lineByLine[i];
								}

								// remove the part we just processed
								try
								{
									// Skips the drawn piece, and the separator after it when that
									// is a space; when the piece was the whole remaining line, the
									// rest is empty, which ends the while loop.
									lineByLine[i] = lineByLine[i].substring(substr.length() + (lineByLine[i].startsWith(" ", substr.length()) ? 1 : 0));
								}
								catch (Exception e)
								{
									// If the cut fails, the line is cleared so the while loop
									// cannot repeat forever.
									lineByLine[i] = "";
								}

								// draw the text
								pageGraphics.drawString(substr, x, y);

								y += fullInfoFontHeight;
							}
						}
					}
				}
			}

			// add copyright statement
			addCopyrightStatement(pageGraphics, pageDimension, margins, item);

			// The last page gets its footer above, and is disposed before pj.end() finishes the
			// job.
			pageGraphics.dispose();

			debugOut("Ending print job.");

			// end the page and job
			pj.end();
			}
		}
		catch (Exception e) 	{ debugOut("Exception in printImage():\n" + InsightUtilities.getStackTrace(e)); }
		catch (Error e) 		{ debugOut("Error in printImage():\n" + InsightUtilities.getStackTrace(e)); }
	}

	/**
	 * Prints the thumbnails shown in the specified group window
	 */
	public static void printThumbnails(GroupWindow window, Frame parent)
	{
		// Check there is something to print
		if ((window == null) || (window.getShownElements() <= 0)) return;
		
		// Establish printing job
		PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(parent, "Image Thumbnails", InsightConstants.PRINT_PREFERENCES);
		
		// A null job means no print job was obtained; nothing is printed.
		if (pj == null) return;
		
		// Get pertinant page sizes etc
		Dimension pageDimension = pj.getPageDimension();
		pj.getPageResolution();
		Insets margins = new Insets(pageDimension.height/22 + 10, pageDimension.width/16, Math.max(pageDimension.height/22,getCopyrightHeight()), pageDimension.width/16);
		
		// Header information
		String rangeDataHeader = InsightResourceBundleManager.constructFinalString(window.getRangeDataResourceBundleString());
		String groupName = window.getGroupName();
		int thumbnailCount = window.getShownElements();
		
		// Get defaults for elements on page
		int horizontalSpacing = 20;
		int verticalSpacing = 20;
		
		// Get font information: 1 is for header/footer, 2 is for the information below each image
		Font font1 = InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT);
		int font1Height = InsightUtilities.getFontHeight(font1);
		
		Font font2 = InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT,
			window.getElementAt(0).getThumbnailLocale());
		int font2Height = InsightUtilities.getFontHeight(font2);
		
		// Calculate an estimated section width and height for the thumbnails block
		int sectionHeight = InsightConstants.SIZES[0].height + verticalSpacing + (4 * font2Height);
		// Each thumbnail cell is the thumbnail box plus spacing, and its height leaves room for
		// four text lines below the image.
		int sectionWidth = InsightConstants.SIZES[0].width + horizontalSpacing;
		
		// Determine which collections the shown thumbnails belong to
		GroupThumbnail currentThumbnail = null;
		CollectionKeyDistributor distroEngine = new CollectionKeyDistributor();
		
		for (int i = 0; i < thumbnailCount; i++) {
			
			currentThumbnail = window.getElementAt(i);
			// Every shown thumbnail is registered so the distributor can tell whether they all
			// come from one collection.
			distroEngine.addCollectionKey(currentThumbnail);
		}
		
		// After the loop currentThumbnail is the last thumbnail; it is kept as the footer's
		// collection key only when a single collection is involved, and otherwise null makes
		// getCopyrightInfo report multiple collections.
		Vector collectionDistribution = distroEngine.getDistribution();
		
		// With more than one collection the footer shows the generic multiple collection information
		if ((collectionDistribution == null) || (collectionDistribution.size() > 1)) currentThumbnail = null;	
		
		// Initialize to start of thumbnail list
		int thumbRef = 0;
		
		// Get total page count
		int pageCount = 0;
		int finalSectionWidth = 0;
		
		// This dry run repeats the rendering layout without drawing, because every page header
		// needs the total page count before anything is printed.
		while (thumbRef < thumbnailCount) {
			
			pageCount++;
			
			for (int rowY = margins.top + (font1Height + verticalSpacing); (rowY + sectionHeight - verticalSpacing <= pageDimension.height - margins.bottom) && (thumbRef < thumbnailCount); rowY += sectionHeight) {
				
				int leftMargin = margins.left;
				
				while ((leftMargin + sectionWidth - horizontalSpacing <= pageDimension.width - margins.right) && (thumbRef < thumbnailCount)) {
				
					thumbRef++;
					leftMargin += sectionWidth;
				}
				
				// Only a row that ran out of room, not out of thumbnails, records its right edge;
				// for example, with a page 612 wide, a left margin of 38 and 120-wide cells (100
				// plus 20 spacing), columns start at 38, 158, 278 and 398, so finalSectionWidth =
				// 518 - 20 = 498.
				if(leftMargin + sectionWidth - horizontalSpacing > pageDimension.width - margins.right) finalSectionWidth = leftMargin - horizontalSpacing;
			}
		}
		
		// Center the full rows horizontally on the page
		Insets localMargins = new Insets(margins.top, margins.left, margins.bottom, margins.right);
		// With that example, the cell columns shift so that the left edge becomes (612 - 498) / 2
		// = 57; if no row filled, the original margins are kept.
		if(finalSectionWidth > 0) { localMargins.left = (pageDimension.width - finalSectionWidth) / 2; localMargins.right = localMargins.left; }
		
		// Rendering loop
		int pageNumber = 0;
		thumbRef = 0;
		
		while (thumbRef < thumbnailCount) {
		
			pageNumber++;
			
			debugOut("Printing page " + pageNumber);

			// get the drawing surface for the page
			Graphics pageGraphics = pj.getGraphics();
			
			// Draw header
			int y = margins.top;
			pageGraphics.setFont(font1);
			// The header shows the group name, the range text and "page N of M", where M is the
			// dry-run page count.
			pageGraphics.drawString("\"" + groupName + "\"  " + rangeDataHeader + "  (" + InsightResourceBundleManager.getInstance().getResourceString("T_PAGE") + " " + pageNumber + " " + 
				InsightResourceBundleManager.getInstance().getResourceString("T_OF") + " " + pageCount + ")", margins.left, y);
	
			y += (font1Height + verticalSpacing);
		
			// Draw thumbnails
			pageGraphics.setFont(font2);
			
			// Rows are placed while a whole cell, without its trailing vertical spacing, fits
			// above the bottom margin.
			while (y + sectionHeight - verticalSpacing <= pageDimension.height - margins.bottom) {
				
				int x = localMargins.left;
				
				while (x + sectionWidth - horizontalSpacing <= pageDimension.width - localMargins.right) {
				
					// The break ends the row when thumbnails run out; the check after the row loop
					// then stops the page without moving y further.
					if(thumbRef >= thumbnailCount) break;
					
					// get the thumbnail from the current group
					Thumbnail thumb = window.getElementAt(thumbRef);
					
					// get the image
					ImageIcon imageIcon = thumb.getThumbnailImage();
					// A thumbnail without a loaded image is printed with its text only.
					if (imageIcon != null)
					{
						Image img = imageIcon.getImage();

						// Make sure the image is loaded
						try
						{
							MediaTracker mt = new MediaTracker(new JLabel());
							mt.addImage(img, 0);
							// waitForAll blocks until the icon's image has loaded, so the image
							// size is known before it is scaled.
							mt.waitForAll();
						}
						catch(Exception e) { debugOut("Exception in printThumbnails():\n" + InsightUtilities.getStackTrace(e)); }
					
						// Calculate print scaling to match screen
						Dimension imageSize = InsightUtilities.getScaleDimension(
							imageIcon.getIconWidth(), imageIcon.getIconHeight(), InsightConstants.SIZES[0].width, InsightConstants.SIZES[0].height);
						
						int imageWidth = imageSize.width;
						int imageHeight = imageSize.height;
					
						// The image is scaled to fit the thumbnail box with getScaleDimension and
						// centred in it; a 100 by 50 image in a 100 by 100 box is drawn 25 units
						// down.
						int imageX = x + (InsightConstants.SIZES[0].width-imageWidth) / 2;
						int imageY = y + (InsightConstants.SIZES[0].height-imageHeight) / 2;
					
						// draw the image
						ImageWaiter waiter = new ImageWaiter();
						debugOut("Draw image (" + imageX + ", " + imageY + ", " + imageWidth + ", " + imageHeight + "): " + pageGraphics.drawImage(img, imageX, imageY, imageWidth, imageHeight, waiter));
					}
				
					// Draw text information (with a temporary clip rectangle)
					Graphics localGraphics = pageGraphics.create();
					// Text is drawn through a clipped copy of the page graphics, so long lines are
					// cut at the cell edge instead of spilling into the neighbouring cell.
					localGraphics.setClip(x, y, sectionWidth - horizontalSpacing, sectionHeight);
					String[] info = thumb.getInformation();
					
					for (int i = 0; i < info.length; i++) {
					
						if (info[i] == null) continue;
						// Text lines start one font height below the thumbnail box and follow one
						// per line.
						localGraphics.drawString(info[i], x, y + InsightConstants.SIZES[0].height + font2Height + (font2Height * i));
					}
					
					localGraphics.dispose();
					
					thumbRef++;
					x += sectionWidth;
				}
				
				if(thumbRef >= thumbnailCount) break;
				y += sectionHeight;
			}
			
			// Each finished page gets the footer for the collection resolved above before its
			// graphics are released.
			addCopyrightStatement(pageGraphics, pageDimension, margins, currentThumbnail);

			pageGraphics.dispose();
		}

		// end the page and job
		pj.end();
	}	
	
	/**
	 * Renders the copyright statement at the bottom of the page
	 */
	protected static void addCopyrightStatement(Graphics g, Dimension pageDimension, Insets margins, CollectionKey key)
	{
		// With a missing graphics, page size or margins nothing is drawn.
		if ((g == null) || (pageDimension == null) || (margins == null)) return;
		
		// The caller's font is saved and restored at the end, so page drawing after the footer
		// keeps its own font.
		Font orgFont = g.getFont();

		String collectionName = null;
		String copyrightStatement = null;

		String[] info = getCopyrightInfo(key);

		if (info != null)
		{
			if (info.length >= 1)
			{
				collectionName = info[0];
			}
			if (info.length >= 2)
			{
				copyrightStatement = info[1];
			}
		}

		g.setFont(getCopyrightFont());
		int copyrightFontH = InsightUtilities.getFontHeight(getCopyrightFont());

		if ((collectionName != null) && (collectionName.length() > 0))
		{
			int x = margins.left;
			// The footer starts getCopyrightHeight above the page bottom; with a font height of 12
			// that is 39, so a rule is drawn at 753 on a 792-high page and text lines follow at
			// 765 and 777.
			int y = pageDimension.height - getCopyrightHeight();

			g.drawLine(x, y, x + pageDimension.width - margins.left - margins.right, y);

			y += copyrightFontH;

			g.drawString(InsightResourceBundleManager.getInstance().getResourceString("T_PRINT_FOOTER_COLLECTION", collectionName, "Collection: $S1"), x, y);

			if ((copyrightStatement != null) && (copyrightStatement.length() > 0))
			{
				y += copyrightFontH;
				g.drawString(
					InsightResourceBundleManager.getInstance().getResourceString("T_PRINT_FOOTER_COPYRIGHT_STATEMENT", copyrightStatement, "Copyright: $S1"),
					x, y);
			}
		}

		g.setFont(orgFont);
	}

	/**
	 * Returns the collection name and copyright statement for the specified collection.
	 *
	 * Array elements:
	 *
	 * [0]: collection name or String signifying that multiple collections are selected
	 * [1]: copyright statement
	 */
	public static String[] getCopyrightInfo(CollectionKey item)
	{
		String[] info = new String[2];

		TrinityCollectionInfo tci = null;

		if (item == null)
		{
			// With no key, a single selected collection supplies both values directly.
			if (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1)
			{
				tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
			}
			else
			{
				// With several selected collections, or none, the name becomes the
				// multiple-collections text, and the statement is taken from the first selected
				// collection when there is one.
				info[0] = InsightResourceBundleManager.getInstance().getResourceString("T_MULTIPLE_COLLECTIONS_SELECTED");

				if (CollectionConfiguration.SELECTED_COLLECTIONS.size() > 0)
				{
					TrinityCollectionInfo onlyCollection = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
					info[1] = onlyCollection.getCopyrightStatement();
				}
			}
		}
		else
		{
			// With a key, the matching selected collection is looked up; if none matches, both
			// entries stay null.
			tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, item);
		}

		if (tci != null)
		{
			info[0] = tci.getCollectionName();
			info[1] = tci.getCopyrightStatement();
		}

		return info;
	}
	
	protected static Font getCopyrightFont()
	{
		return InsightResourceBundleManager.getInstance().getResourceFont("D_PRINT_FONT", CollectionConfiguration.PRINT_FONT);
	}
	
	protected static int getCopyrightHeight()
	{
		// Three lines of the print font plus 3 units: room for the rule and the two footer text
		// lines; a font height of 12 gives 39.
		return (InsightUtilities.getFontHeight(getCopyrightFont()) * 3) + 3;
	}
}
