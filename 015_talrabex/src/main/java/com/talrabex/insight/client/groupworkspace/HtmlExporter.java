package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightLaunchParams;
import com.talrabex.insight.client.InsightPrintManager;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.media.Jp2URL;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.media.SidURL;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipListener;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Provides Gw HTML Export functionality
 *
 */

public class HtmlExporter implements InsightJtipListener
{
	public void setJtipTileCount(int newTileCount) { }

	/**
	 * increment is shown as the bytes downloaded so far, against the total set by
	 * setJtipByteCount.
	 */
	public void setJtipProgress(int increment)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			updateDownloadLabel(new ResourceBundleString[] {
					new KeyString("T_DOWNLOADED"), new KeyString("T_SPACE_CHAR"), new ValueString("" + increment), new KeyString("T_SPACE_CHAR"),
					new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"), new KeyString("T_SPACE_CHAR"), new ValueString("" + bytesToRead), new KeyString("T_SPACE_CHAR"),
					new KeyString("T_BYTES") }); //T_DOWNLOADED T_SPACE_CHAR [X] T_OF_FOR_HTML_EXPORTER_CHINESE T_SPACE_CHAR [Y] T_SPACE_CHAR T_BYTES
		}
		else
		{
			updateDownloadLabel("Downloaded " + increment + " of " + bytesToRead + " bytes.");
		}
	}

	public void jtipDownloadComplete() { }


    /** Prints a debug message with the 'HtmlExporter: ' prefix at the default level. */
	public static void debugOut(String message)											{ debugOut(message, 2); }

	/** Prints a debug message with the 'HtmlExporter: ' prefix at the given level. */
	public static void debugOut(String message, int debugLevel)							{ Debug.debugOut("HtmlExporter: " + message, debugLevel); }

	/** Specifies an option to output a single thumb with data. */
	public static final int THUMBNAIL = 0;
	/** Specifies an option for wide multi-field data. */
	public static final int WIDE_DATA = 1;
	/** Specifies an option for full data. */
	public static final int FULL_DATA = 2;
	/** Specifies an option for an image and data. */
	public static final int LARGE_IMAGE = 3;

	/** The default pixel width of the image, used when no size is available. */
	public static final int DEFAULT_MAXPIXELWIDTH = 96;

	/** The image size used for multimedia thumbs. */
	public static final Dimension multimediaImageSize = new Dimension(DEFAULT_MAXPIXELWIDTH, DEFAULT_MAXPIXELWIDTH);

	/** The name of the subdirectory in which to place downloaded images.*/
	public static final String INSIGHT_IMAGES_DIRECTORY_NAME = "images";



	protected GroupWindow groupWindow;
	protected PrintExportHandler printExportHandler;

	/** Maximum number of thumbnails per row using the THUMBNAIL mode. */
	protected final int thumbnailsPerRow = 3;

	protected String htmlFontFaceName = "Arial";	// The font face name of the image captions

	protected int htmlFontSize = 1;			// The font size of the image captions

	protected final Font javaFont = new Font("Arial", Font.BOLD, 10);

	protected int conversionFormat = THUMBNAIL;

    protected String conversionDirectoryPath = "";
    protected String conversionFilename = "";

	protected boolean convertSelectedImagesOnly = false;	// If set to false then all images in group get converted.
	protected File htmlConversionFile;						// The HTML file being written.

	protected JLabel thumbCaption = null;
	protected JLabel thumbView = null;
	protected JLabel countLabel = null;						// This updates the user on the current stage of the export.
	protected JLabel downloadLabel = null;						// This updates the user on the current stage of the download.
	protected int bytesToRead = 0;							// The number of bytes that must be downloaded for an image.

	protected Dimension currentImageSize = null;	//The desired image size

	protected boolean boldAllowed = true;			//denotes whether bold should be set in this html export
	protected CollectionKey key = null;				//The key associated with the last image exported

	protected ProgressListener progressListener = null;

	protected boolean includeRemoteLaunchString = false;


	/**
	 * Creates a new instance of HtmlExporter.
	 * @param groupWindow an instance of the current GroupWindow
	 * @param printExportHandler the handler notified when the conversion is complete
	 */
	public HtmlExporter(GroupWindow groupWindow, PrintExportHandler printExportHandler)
	{
		this.groupWindow = groupWindow;
		this.printExportHandler = printExportHandler;
	}

    /**
     * Sets the format of the conversion.
     */
    public void setConversionFormat(int format)					{ conversionFormat = format; }

    /**
     * Sets the progress listener responsible for monitoring/tracking conversion.
     */
    public void setProgressListener(ProgressListener listener)		{ progressListener = listener; }

	/**
     * Sets the directory into which the HTML is to be exported.
     */
    public void setConversionDirectoryPath(String directoryPath)			{ conversionDirectoryPath = directoryPath; }

    /**
     * Sets the filename of the HTML.
     */
    public void setConversionFileName(String filename)				{ conversionFilename = filename; }

	/**
     * Converts only selected images if flag is true, otherwise all images in group are exported.
     */
    public void convertSelectedImages(boolean convertSelectedOnly)	{ convertSelectedImagesOnly = convertSelectedOnly; }

	/**
	 * This method allows the users of this class to have a running commentary on the progress of the export, through
	 * the use of JLabels.  Call this method with the JLabels to be used.
	 */
	public void setStatusUpdates(JLabel thumbCaption, JLabel thumbView, JLabel countLabel)
	{
		this.thumbCaption = thumbCaption;
		this.thumbView = thumbView;
		this.countLabel = countLabel;
	}

	/**
	 * This method allows the users of this class to have a running commentary on the progress of the download, through
	 * the use of JLabels.  Call this method with the JLabels to be used then use updateDownloadLabel() for updating.
	 */
	public void setDownloadLabel(JLabel downloadLabel)					{ this.downloadLabel = downloadLabel; }

	/**
     * Sets whether each exported image gets a link that opens it in Insight.
     */
	public void setIncludeRemoteLaunchString(boolean inc) { includeRemoteLaunchString = inc; }

	/**
     * Creates and starts a converter thread which writes out html files with relative links to image folders.
     */
    public void convertToHTML()
    {
        // The conversion runs on its own thread so the caller is not blocked while images
        // download.
        Thread converterThread = new Thread(getRunnable());
        converterThread.start();
    }

	/**
	 * Returns this class's Runnable.
	 */
	private Runnable getRunnable()
	{
		return new Runnable()
		{
			public void run()
			{
				convertImages();
			}
		};
	}

	/**
	 * Returns a vector containing the images that are to be converted.  If 'convertSelectedImagesOnly'
	 * is set to true then only selected images will be converted.  Otherwise, all images in the group will be exported.
	 */
	private Vector getImagesToConvert()
	{
		if (convertSelectedImagesOnly)	// If true then obtain only selected thumbs
			return groupWindow.getSelectionVector();
		else							// otherwise obtain all the thumbs in the group
			return groupWindow.getGroupViewer().getImagesInGroup();
	}

	/**
	 * Generates the HTML header based on the supplied number of images
	 */
	private String generateHTMLHeader(int numImages)
	{
		return generateHTMLHeader(numImages, null);
	}

	/**
	 * Generates the HTML header based on the supplied number of images
	 */
	private String generateHTMLHeader(int numImages, String charset)
	{


		boolean headerBoldAllowed = true;
		int newHtmlFontSize = 1;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			InsightResourceBundle bundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
			headerBoldAllowed = bundle.isBoldAllowed();
			newHtmlFontSize = bundle.getMinHtmlFontSize();
		}

		// HTML font sizes run 1 to 7: with a minimum of 1 the source line uses 2 and the group
		// name 4, and a minimum of 6 gives 7 and 7.
		int groupSrcFontSize = Math.min(newHtmlFontSize + 1, 7);
		int groupNameFontSize = Math.min(groupSrcFontSize + 2, 7);


		StringBuffer tempBuf = new StringBuffer(50);

		if (charset != null && charset.length() > 0)
		{
			tempBuf.append("<HTML><HEAD><meta http-equiv=\"Content-Type\""
					+ " content=\"text/html; charset=" + charset + "\"></HEAD>"
					+ "<BODY bgcolor=\"black\" text=\"white\" alink=\"#FFFFFF\" "
					+ "vlink=\"#FFFFFF\" link=\"#FFFFFF\">");
		}
		else
		{
			tempBuf.append("<HTML><HEAD></HEAD><BODY bgcolor=\"black\" text=\"white\" alink=\"#FFFFFF\" vlink=\"#FFFFFF\" link=\"#FFFFFF\">"); // Begin the document.
		}


		tempBuf.append("<table cellspacing=0 cellpadding=0 border=0>"); // insert Group name and number of images

		tempBuf.append("<tr><td><font face=\"arial\" size=\"" + groupNameFontSize + "\">" +
				(headerBoldAllowed ? "<b>" : ""));

		// The group name is escaped so characters such as '<' or '&' in it show as text instead of
		// markup.
		tempBuf.append(escapeHtml(groupWindow.getGroupName()));

		tempBuf.append((headerBoldAllowed ? "</b>" : "") + "</font></td></tr>");

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			tempBuf.append("<tr><td><font face=\"arial\" size=\"" + groupSrcFontSize + "\">" +
					(headerBoldAllowed ? "<b>" : "") + numImages +
					InsightResourceBundleManager.getInstance().getResourceString("T_SPACE_CHAR") +
					(numImages == 1 ? InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_IMAGE") : InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_IMAGES")) +
					(headerBoldAllowed ? "</b>" : "") +
					"</font></td></tr>");
		}
		else
		{
			tempBuf.append("<tr><td><font face=\"arial\" size=\"2\"><b>" + numImages
				+ pluralize(" image", numImages) + "</b></font></td></tr>");
		}

		tempBuf.append("<tr><td height=10></td></tr>"); // Insert space

		tempBuf.append("</table>");

		return tempBuf.toString();
	}

	/**
	 * Generates the HTML footer for this page, containing the collection name and copyright statement.
	 */
	private String generateHTMLFooter()
	{
		// key is the collection of the last single-collection export, or null when none has been
		// set.
		String[] collInfoStrings = InsightPrintManager.getCopyrightInfo(key);

		String collName = null;
		String copyright = null;

		if (collInfoStrings != null)
		{
			if (collInfoStrings.length >= 1)
				collName = collInfoStrings[0];

			if (collInfoStrings.length >= 2)
				copyright = collInfoStrings[1];
		}

		StringBuffer tempBuf = new StringBuffer();
		tempBuf.append("<TABLE WIDTH=\"100%\" CELLPADDING=\"0\" BORDER=\"0\" CELLSPACING=\"0\">");
		tempBuf.append("<TR><TD ALIGN=\"LEFT\" WIDTH=\"100%\"><HR SIZE=\"1\"></TD></TR>");
		tempBuf.append("<TR><TD ALIGN=\"LEFT\" WIDTH=\"50%\">");
		tempBuf.append("<FONT SIZE=\"-2\">");

		tempBuf.append(InsightResourceBundleManager.getInstance().getResourceString("T_PRINT_FOOTER_COLLECTION", collName));
		tempBuf.append("<BR>");
		tempBuf.append(InsightResourceBundleManager.getInstance().getResourceString("T_PRINT_FOOTER_COPYRIGHT_STATEMENT", copyright));

		tempBuf.append("</FONT>");
		tempBuf.append("</TD></TR>");
		tempBuf.append("</TABLE>");

		tempBuf.append("</BODY></HTML>");
		return  tempBuf.toString();
	}

	/**
	 * Adds an 's' suffix onto the input string as long as the count is not equal to 1
	 */
	private String pluralize(String original, int count)
	{
		return count == 1 ? original : original + "s";
	}

	/**
	 * Encodes the HTML special characters of the given plain text.
	 */
	private static String escapeHtml(String text)
	{
		// Null passes through as null so callers can escape values that may be missing.
		if (text == null)
			return null;

		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<':	out.append("&lt;"); break;
				case '>':	out.append("&gt;"); break;
				case '&':	out.append("&amp;"); break;
				case '"':	out.append("&quot;"); break;
				case '\'':	out.append("&#39;"); break;
				default:	out.append(c);
			}
		}
		return out.toString();
	}


	/**
     * Creates a new FOS of the supplied filename at the supplied path.  Returns this FOS if successful.  Returns null and prints a log entry otherwise.
     */
	private FileOutputStream constructFOS(String path, String filename)
	{
		FileOutputStream fos = null;

		try
		{
			// path must already end in a separator, since it is joined to the filename directly.
			htmlConversionFile = new File(path + filename);
			fos = new FileOutputStream(htmlConversionFile);
		}
		catch(IOException e)
		{ debugOut("Error creating FOS for " + path + filename + ":\n" + InsightUtilities.convertStackTraceToString(e)); }

		return fos;
	}

	/**
	 * Creates a sub-directory, named after the HTML file without its extension, into which the export is written.
	 */
	private void constructSubFolderForConversion()
	{
		// The filename must contain a '.'; without one lastIndexOf returns -1 and substring
		// throws.
		String targetName = conversionFilename.substring(0, conversionFilename.lastIndexOf('.'));
		// This appends to the field, so each call nests one folder deeper than the last.
		conversionDirectoryPath += (targetName + File.separator);
		File targetFolder = new File(conversionDirectoryPath);
		if (!targetFolder.exists())
			targetFolder.mkdirs();
	}

	/**
	 * Sets the text of the 'countLabel', which shows how many images have been converted.
	 */
	private void updateCountLabel(String text)
	{
		if (countLabel != null)
		{
			countLabel.setText(text);
			countLabel.repaint();
		}
	}

	private void updateCountLabel(ResourceBundleString[] text) //this is needed to Chinese version
	{
		if (countLabel != null)
		{
			((LocaleAwareJLabel) countLabel).setText(text);

			((LocaleAwareJLabel) countLabel).setFont("D_TEXT_FONT");
			countLabel.setHorizontalAlignment(SwingConstants.CENTER);

			countLabel.repaint();
		}
	}

	/**
	 * Sets the current image's thumbnail onto 'thumbView'.
	 */
	private void updateThumbView(ImageIcon labelIcon)
	{
		if (thumbView != null)
		{
			thumbView.setIcon(labelIcon);
		}
	}

	/**
	 * Sets the text of the 'downloadLabel', which shows the progress of the current image download.
	 */
	private void updateDownloadLabel(String text)
	{
		if (downloadLabel != null)
		{
			downloadLabel.setText(text);
			downloadLabel.repaint();
		}
	}

	private void updateDownloadLabel(ResourceBundleString[] text) //to fix Chinese version
	{
		if (downloadLabel != null)
		{
			// The label passed to setDownloadLabel is updated in place so the shown text changes.
			if (downloadLabel instanceof LocaleAwareJLabel)
				((LocaleAwareJLabel) downloadLabel).setText(text);
			else
				downloadLabel.setText(InsightResourceBundleManager.constructFinalString(text));
			downloadLabel.repaint();
		}

	}

	/** Shortens the string, ending it with "...", until it fits into the given pixel width.
	 *	@param width - the pixel width available; DEFAULT_MAXPIXELWIDTH is used when 0.
	 */
	private String truncateString(String original, int width)
	{
		String truncated = "";

		JLabel tempLabel = new JLabel();

		// Determine the size of the original.
		int originalSize = SwingUtilities.computeStringWidth(tempLabel.getFontMetrics(javaFont), original);

		// A string that already fits is returned unchanged without an added "...".
		truncated = new String(original);
		String bufferedResult = truncated + "";

		// A width of 0 uses the default of 96 pixels.
		if (width == 0)
			width = DEFAULT_MAXPIXELWIDTH;

		// Each pass drops one character and adds "...", measuring with the same font as the
		// captions, until the text fits the width.
		while (originalSize > width)
		{
			truncated = truncated.substring(0,truncated.length() - 1);
			bufferedResult = truncated + "..."; // Add on the elliptic end.

			originalSize = SwingUtilities.computeStringWidth(tempLabel.getFontMetrics(javaFont), bufferedResult);
		}

		tempLabel = null;
		return bufferedResult;
	}


    /**
     * Writes the HTML file and downloads its images, then notifies the print export handler.
     */
    private void convertImages()
    {
		boolean isCompletedSuccessfully = false;

		Vector imagesVec = getImagesToConvert();

        FileOutputStream fos = null;

        OutputStreamWriter osw = null;

        String charEncoding = "UTF8";

		// The sub-folder is built first and appended to conversionDirectoryPath, so the HTML file
		// and its images go inside it.
		constructSubFolderForConversion();

	    // Setup the file output stream for writing to the corresponding path

        fos = constructFOS(conversionDirectoryPath, conversionFilename);

		Locale tempLocale = null;

	    // Setup the output stream writer used to instruct the character encoding format
		    if (fos != null)
		    {
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					try
					{
						// The character settings of the whole file are taken from the first
						// image's locale; an empty group throws here and falls to the default
						// writer below.
						tempLocale = ((GroupThumbnail)imagesVec.firstElement()).getThumbnailLocale(); //the locale of the first image
						InsightResourceBundle bundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle(tempLocale);
						charEncoding = bundle.getCharEncoding();
						boldAllowed = bundle.isBoldAllowed();
						htmlFontSize = bundle.getMinHtmlFontSize();

                        // The writer always uses UTF-8, matching the charset declared in the
                        // header; charEncoding from the bundle is only logged.
                        osw = new OutputStreamWriter(fos, "UTF8");

                        debugOut("OSW created, using encoding: " + osw.getEncoding()
                                + ", charEncoding: " + charEncoding);
                        debugOut("File encoding: " + System.getProperty("file.encoding"));
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception in convertImages():\n"
                                + InsightUtilities.convertStackTraceToString(e));
                        // When the bundle lookup fails the writer still uses UTF-8, as the
                        // header declares.
                        osw = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
                    }

                }
                else
                {
                    osw = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
                }
            }


	    // Setup the writer for buffered input/output at the current directory and filename
            if (osw != null)
            {
				BufferedWriter bWriter = new BufferedWriter(osw);

                try
                {
                    // Write the HTML header into the html file
                    bWriter.write(generateHTMLHeader(imagesVec.size(), "UTF-8"));

                    int imageCount = imagesVec.size();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					updateCountLabel("");
				}
				else
				{
					updateCountLabel("");
				}

				CollectionKeyDistributor collectionKeyDis = new CollectionKeyDistributor();

				GroupThumbnail gtLast = null;
				//Prepare the progress listener for this conversion.
				progressListener.setProgressEnd(imagesVec.size());
				progressListener.setProgressVisible(true);

				for (int imageCnt = 0; imageCnt < imagesVec.size(); imageCnt++)
				{
					progressListener.setProgress(imageCnt + 1); //Page through the entire group
					gtLast = (GroupThumbnail) imagesVec.elementAt(imageCnt);
					collectionKeyDis.addCollectionKey(gtLast);
					updateThumbView(gtLast.getThumbnailImage());
                    StringBuffer tempBuffer = new StringBuffer(50);

					switch (conversionFormat)
                    {
                        case THUMBNAIL:

							// Thumbnails are laid out three per row: a row opens before items 0,
							// 3, 6 and so on and closes after items 2, 5, 8, and the last item
							// closes both its row and the table whatever its column.
							if (imageCnt == 0)
							{
								tempBuffer.append("<table cellspacing=5 cellpadding=5><tr>");
							}
							else if (imageCnt % 3 == 0)
							{
								tempBuffer.append("<tr>");
							}

								tempBuffer.append("<td>" + generateSingleImageThumbnailFormat(gtLast, includeRemoteLaunchString) + "</td>");

							// With seven images, item 6 opens a third row and closes it with the
							// table, leaving that row one cell wide.
							if (imageCnt == (imageCount - 1))
							{
								tempBuffer.append("</tr></table>");
							}
							else if (imageCnt % 3 == 2)
							{
								tempBuffer.append("</tr>");
							}

							break;

                        case WIDE_DATA:

							tempBuffer.append(generateSingleImageWideDataFormat(gtLast, includeRemoteLaunchString));
							break;

                        case FULL_DATA:

							tempBuffer.append(generateSingleImageFullDataFormat(gtLast, includeRemoteLaunchString));
							break;

                        case LARGE_IMAGE:

							tempBuffer.append(generateSingleImageLargeImageFormat(gtLast, includeRemoteLaunchString));
							break;
					}



                            bWriter.write(tempBuffer.toString());

                        if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
				   updateCountLabel(new ResourceBundleString[] {
								new KeyString("T_ZAI"), new KeyString("T_SPACE_CHAR"),
								new ValueString("" + (imageCnt + 1)), new KeyString("T_SPACE_CHAR"),
		        		new KeyString("T_ZHANG_ZHONG_YI"), new KeyString("T_SPACE_CHAR"),
		        		new ValueString("" + imageCount), new KeyString("T_SPACE_CHAR"),
		        		new KeyString("T_IMAGES_CONVERTED") });
				}
				else
				{
					updateCountLabel("" + (imageCnt + 1) + " of " + imageCount
							+ " images converted.");
				}
			}

			progressListener.setProgressVisible(false);

            // The footer uses the last image's collection key only when all images come from a single collection
			Vector collKeyBundleVec = collectionKeyDis.getDistribution();

			if (collKeyBundleVec != null && collKeyBundleVec.size() == 1)
			{
				key = gtLast;
			}

			// If everything is fine up to this point then write to the file.
			bWriter.write(generateHTMLFooter());
					bWriter.flush();
					bWriter.close();
					// The success flag is set only after the footer is written, flushed and
					// closed, so any write failure reports an unsuccessful conversion.
					isCompletedSuccessfully = true; // Wait until after flush/close succeeds before setting flag
                }
                catch (IOException ioe)
                {
                    debugOut("IOException: unable to write to file:\n"
                            + InsightUtilities.convertStackTraceToString(ioe));
                }

            }
        else
        {
            debugOut("Unrecoverable error: Writer not initialized.");
        }

        // The handler is told in every case, including when the file could not be opened, so the
        // caller always learns the outcome.
        if (printExportHandler != null)
			printExportHandler.conversionComplete(isCompletedSuccessfully, conversionDirectoryPath, conversionFilename);
	}

    /**
	 * Creates an Insight launch URL for the thumbnail, or returns null if no launch string is wanted.
	 */
	private String generatelaunchString(GroupThumbnail thumbnail,
			boolean addLaunch)
	{
		String urlString = null;

		if (addLaunch)
		{
			InsightLaunchParams insightParams = new InsightLaunchParams();
			insightParams.setInitialGwActivity(0);
			insightParams.setCollectionKey(thumbnail.getCollectionKey());
			insightParams.setInitialActivity(1);
			Vector mediaVec = new Vector(0);
			mediaVec.add(thumbnail);
			insightParams.setMediaToLaunch(mediaVec);
			urlString = InsightLaunchParams.generateLaunchUrl(insightParams);
		}

		return urlString;
	}

    /** Generates the single image thumbnail format.  In this case, the caption is appended beneath the thumb. */
    private String generateSingleImageThumbnailFormat(GroupThumbnail gt,
			boolean addLaunch)
    {
		DownloadedImageInfo[][] downInfo = downloadAndStoreImage(gt, 1, conversionDirectoryPath, INSIGHT_IMAGES_DIRECTORY_NAME);
        StringBuffer tempBuf = new StringBuffer(50);

		// generate the JavaScript launch string
		String URLString = generatelaunchString(gt, addLaunch);

        // Open the table opening tags, and set the width to image width.
        tempBuf.append("<table cellspacing=0 cellpadding=0 border=0 width=" + currentImageSize.width + ">"); //cell spacing = 0, cell padding = 0

        tempBuf.append("<tr><td");

        // Append the width and height
        tempBuf.append(" width=" + currentImageSize.width);
        tempBuf.append(" height=" + currentImageSize.height);

        tempBuf.append(" valign=\"middle\" align=\"center\">"+
			generateImageTable(downInfo, URLString));

        tempBuf.append("</td></tr>");

		// Fields are truncated to the image width here so captions do not widen the thumbnail
		// column.
		String[] info = gt.getInformationUntruncated();

        //add following field value to each row in table(lowest possible place)
        for (int t = 0; t < info.length; t++)
            if (info[t] != null)
            {
				tempBuf.append("<tr><td><nobr><font face=\"" + htmlFontFaceName
						+ "\" size=\"" + htmlFontSize + "\">"
						+ (boldAllowed ? "<b>" : ""));

				tempBuf.append(escapeHtml(truncateString(info[t], currentImageSize.width))); //field value

				tempBuf.append((boldAllowed ? "</b>" : "") + "</font></nobr></td></tr>");

            }



        if (URLString != null)
        {
            tempBuf.append("<tr><td><nobr>");

            tempBuf.append("<a href=\"javascript:iw=window.open('"); 					//javacript encoding for targeting new window
            tempBuf.append(URLString); 													//insight launch string
            tempBuf.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">"); //properties of new window
            tempBuf.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
            tempBuf.append("</nobr></td></tr>");
        }

        tempBuf.append("</table>");

        return tempBuf.toString();
    }


    /** Generates the wide data format: the image with its caption fields to the right. */
    private String generateSingleImageWideDataFormat(GroupThumbnail gt, boolean addLaunch)
    {
		DownloadedImageInfo[][] downInfo = downloadAndStoreImage(gt, 1, conversionDirectoryPath, INSIGHT_IMAGES_DIRECTORY_NAME);
        StringBuffer tempBuf = new StringBuffer(50);

		String[] info = gt.getInformationUntruncated();

		// generate JavaScript launch string, if there will be an image
		String URLString = generatelaunchString(gt, addLaunch);

        tempBuf.append("<table cellspacing=5 cellpadding=5 border=0>");
        tempBuf.append("<tr><td");

        tempBuf.append(" width=" + currentImageSize.width);
        tempBuf.append(" height=" + currentImageSize.height);

        tempBuf.append(" valign=\"middle\" align=\"center\">"+
			generateImageTable(downInfo, URLString));

        tempBuf.append("</td>");

        tempBuf.append("<td valign=\"middle\" align=\"left\">");

        for (int t = 0; t < info.length; t++)
        	if (info[t] != null)
            {
				tempBuf.append("<font face=\"" + htmlFontFaceName + "\" size=\"" +
					htmlFontSize + "\">" + (boldAllowed ? "<b>" : ""));
                tempBuf.append(escapeHtml(info[t])); //field value
                tempBuf.append((boldAllowed ? "</b>" : "") + "</font><br>");
            }

       	if (URLString != null)
            {
            tempBuf.append("<a href=\"javascript:iw=window.open('");
            tempBuf.append(URLString);
            tempBuf.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
            tempBuf.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
            tempBuf.append("<br>");
            }


        tempBuf.append("</td></tr>");

        tempBuf.append("</table>");

        tempBuf.append("<br>");

        return tempBuf.toString();
    }


    /** Generates the full data format: the image followed by a table of all field names and values. */
    private String generateSingleImageFullDataFormat(GroupThumbnail gt, boolean addLaunch)
    {
		DownloadedImageInfo[][] downInfo = downloadAndStoreImage(gt, 1, conversionDirectoryPath, INSIGHT_IMAGES_DIRECTORY_NAME);
	    StringBuffer tempBuf = new StringBuffer(50);

		Vector fullInfo = gt.getFullInfo();
		FieldValue field =null;

		// generate JavaScript launch string, if there will be an image
		String URLString = generatelaunchString(gt, addLaunch);

        tempBuf.append("<table cellspacing=5 cellpadding=2 border=0>");
        tempBuf.append("<tr><td");

        tempBuf.append(" colspan = 3");
        tempBuf.append(" width=" + currentImageSize.width);
        tempBuf.append(" height=" + currentImageSize.height);

        tempBuf.append(" valign=\"middle\" align=\"left\">"+
			generateImageTable(downInfo, URLString));

	if (URLString != null)
        {
            tempBuf.append("<br>");
            tempBuf.append("<a href=\"javascript:iw=window.open('");
            tempBuf.append(URLString);
            tempBuf.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
            tempBuf.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
            }

        tempBuf.append("</td></tr>");

		for (int i = 0; i < fullInfo.size(); i++)
		{
			field = (FieldValue) fullInfo.elementAt(i);
			// Fields with no name or an empty value are left out of the table.
			if (field.field != null && field.value != null && field.value.length() > 0)
			{
				tempBuf.append("<tr><td width=\"10\"></td>"); //10 px space on left of table for easier reading
				tempBuf.append("<td>");
				tempBuf.append("<font face=\"" + htmlFontFaceName + "\" size=\"" +
				htmlFontSize + "\">" + (boldAllowed ? "<b>" : ""));
				tempBuf.append(escapeHtml(field.field.fieldDisplayName)); //field name
				tempBuf.append((boldAllowed ? "</b>" : "") + "</font>");
				tempBuf.append("</td>");
				tempBuf.append("<td>");
				tempBuf.append("<font face=\"" + htmlFontFaceName + "\" size=\"" +
					htmlFontSize + "\">" + (boldAllowed ? "<b>" : ""));
				tempBuf.append(escapeHtml(field.value)); //field value
				tempBuf.append((boldAllowed ? "</b>" : "") + "</font>");
				tempBuf.append("</td>");
				tempBuf.append("</tr>");
			}
		}
        tempBuf.append("</table>");

        tempBuf.append("<br>");

        return tempBuf.toString();
    }

    /** Generates the large image format: the caption fields followed by a large image. */
    private String generateSingleImageLargeImageFormat(GroupThumbnail gt, boolean addLaunch)
    {
		DownloadedImageInfo[][] downInfo = downloadAndStoreImage(gt, 3, conversionDirectoryPath, INSIGHT_IMAGES_DIRECTORY_NAME);
        StringBuffer tempBuf = new StringBuffer(50);

        tempBuf.append("<br><br>");
        tempBuf.append("<table cellspacing=0 cellpadding=0 border=0 width=\"100%\">");

        // strings first then image
        String[] info = gt.getInformationUntruncated();

        //add following field value to each row in table(lowest possible place)
        for (int t = 0; t < info.length; t++)
        	if (info[t] != null)
            {
				tempBuf.append("<tr><td><font face=\"" + htmlFontFaceName + "\" size=\"" +
						htmlFontSize + "\">" + (boldAllowed ? "<b>" : ""));
                tempBuf.append(escapeHtml(info[t])); //header field value
                tempBuf.append((boldAllowed ? "</b>" : "") + "</font></td></tr>");
            }

		String URLString = generatelaunchString(gt, addLaunch);

	if (URLString != null)
        {
            tempBuf.append("<tr><td height=\"10\">");
            tempBuf.append("<a href=\"javascript:iw=window.open('");
            tempBuf.append(URLString);
            tempBuf.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
            tempBuf.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
            tempBuf.append("</td></tr>");
        }

        tempBuf.append("<tr><td height=\"10\"></td></tr>"); //spacer

        tempBuf.append("<tr><td");
        tempBuf.append(" valign=\"top\" align=\"left\">"+
			generateImageTable(downInfo, URLString) +
			"</td></tr>");
        tempBuf.append("</table>");

        return tempBuf.toString();
    }

	/**
	 * Builds an HTML table laying out the downloaded images by row and column, each linked to the launch string if one is given.
	 */
	private String generateImageTable(DownloadedImageInfo[][] imgInfo, String URLString)
	{
		if (imgInfo == null)
			return "";
		StringBuffer tempBuff = new StringBuffer(60);
		tempBuff.append("<table cellspacing=0 cellpadding=0 border=0>");
		for (int row = 0; row < imgInfo.length; row++)
		{
			tempBuff.append("<tr>");
			for (int col = 0; col < imgInfo[row].length; col++)
			{
				// Null cells, from tiles that failed or never came back, produce no table cell.
				if (imgInfo[row][col] != null)
				{
					tempBuff.append("<td");
					tempBuff.append(" width=" + imgInfo[row][col].imageSize.width);
					tempBuff.append(" height=" + imgInfo[row][col].imageSize.height);
					tempBuff.append(" valign=\"middle\" align=\"center\">");
				if (URLString != null)
				{
					tempBuff.append("<a href=\"javascript:iw=window.open('");
		            tempBuff.append(URLString);
		            tempBuff.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");

				}

					// HTML image paths always use '/' as separator
					if (File.separator.equals("\\"))
						tempBuff.append("<img src=\"" + imgInfo[row][col].getFilename().replace('\\', '/') + "\">");
					else
						tempBuff.append("<img src=\"" + imgInfo[row][col].getFilename() + "\">");


                if (URLString != null)
					{
						tempBuff.append("</a>");
					}
					tempBuff.append("</td>");
				}
			}
			tempBuff.append("</tr>");
		}
		tempBuff.append("</table>");

		return tempBuff.toString();
	}


	/**
	 * Generates a file name without extension from the last path segment of the url,
	 * with any query part removed, prefixed by the image id.
	 */
	private String generateUniqueFirstname(String url, long imageId)
	{
		String fullFileName = url.substring(url.lastIndexOf('/') + 1);

		// Anything after '?' or '&' is dropped so query parameters never appear in the saved
		// filename.
		int nextDelimeter = fullFileName.indexOf('?');
		if (nextDelimeter > -1)
			fullFileName = fullFileName.substring(0, nextDelimeter);

		nextDelimeter = fullFileName.indexOf('&');
		if (nextDelimeter > -1)
			fullFileName = fullFileName.substring(0, nextDelimeter);

		String title = fullFileName.lastIndexOf('.') > -1 ? fullFileName.substring(0, fullFileName.lastIndexOf('.')) : fullFileName;

		return imageId + title;
	}

	private String generateUniqueFirstname(InsightJtipTile tile)
	{
		// For image 7, row 1, column 2, level 0 this gives "Img7-Row1-Col2-Lev0", so each tile of
		// an image is stored in its own file.
		return (new StringBuffer("Img").append(tile.getImageId()).append("-Row").append(tile.getRow()).append("-Col").append(tile.getCol()).append("-Lev").append(tile.getLevel())).toString();
	}

	/**
	* Obtains the image file at index fileNumber (or the last one if there are fewer)
	* for the thumbnail from the server and saves it under filepath.  Returns the
	* saved images laid out by row and column, or null if no image files were found.
	*/
	private DownloadedImageInfo[][] downloadAndStoreImage(GroupThumbnail gt, int fileNumber, String filepath, String errorDir)
	{
		long imageID = gt.getImageID();
		Vector imageFiles = null;
		ImageFile imageFile = null;

			// A separate client is made and closed for each image's file list.
			InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);

			imageFiles = smartClient.getImageFiles(imageID, gt);

		smartClient.closeConnections();

		if (imageFiles != null && imageFiles.size() > 0)
		{
			// A fileNumber past the end falls back to the last file rather than failing, so a
			// request for file 3 on a two-file image uses file 1.
			if (fileNumber < imageFiles.size())
				imageFile = (ImageFile) imageFiles.elementAt(fileNumber);
			else
				imageFile = (ImageFile) imageFiles.lastElement();

			// Use a square of the larger side
			if (imageFile.imageSize.width >= imageFile.imageSize.height)
 				currentImageSize = new Dimension(imageFile.imageSize.width, imageFile.imageSize.width);
			else
				currentImageSize = new Dimension(imageFile.imageSize.height, imageFile.imageSize.height);

			// Non-image media are shown by a bundled placeholder at the fixed multimedia size
			// instead of their own picture.
			if (imageFile.getMediaType() == 2)	// audio
			{
				currentImageSize = multimediaImageSize;
				DownloadedImageInfo dii = multimediaUrlDownload(gt, filepath, "audio-thumbnail.gif", errorDir);
				DownloadedImageInfo[][] tempArray = new DownloadedImageInfo[1][1];
				tempArray[0][0] = dii;
				return tempArray;
			}
			else if (imageFile.getMediaType() == 3)	// video
			{
				currentImageSize = multimediaImageSize;
				DownloadedImageInfo dii = multimediaUrlDownload(gt, filepath, "video-thumbnail.gif", errorDir);
				DownloadedImageInfo[][] tempArray = new DownloadedImageInfo[1][1];
				tempArray[0][0] = dii;
				return tempArray;
			}
			else if (imageFile.getMediaType() == 4)	// QTVR
			{
				currentImageSize = multimediaImageSize;
				DownloadedImageInfo dii = multimediaUrlDownload(gt, filepath, "qtvr-thumbnail.gif", errorDir);
				DownloadedImageInfo[][] tempArray = new DownloadedImageInfo[1][1];
				tempArray[0][0] = dii;
				return tempArray;
			}
			else if (imageFile.getMediaType() == 5)	// miscellaneous
			{
				currentImageSize = multimediaImageSize;
				DownloadedImageInfo dii = multimediaUrlDownload(gt, filepath, "misc-thumbnail.gif", errorDir);
				DownloadedImageInfo[][] tempArray = new DownloadedImageInfo[1][1];
				tempArray[0][0] = dii;
				return tempArray;
			}
			else if (imageFile.format == 2)	// tiled JTIP image
			{
				return tileDownload((InsightJtipImage)imageFile, filepath, errorDir);
			}
			else
			{
				// The index passed is counted from the end of the file list, so the last file gets
				// 0 and the first gets size - 1; for three files and fileNumber 1 this gives 3 - 1
				// - 1 = 1.
				DownloadedImageInfo dii = urlDownload(gt, imageFile, imageID, imageFiles.size() - 1 - imageFiles.indexOf(imageFile), filepath, errorDir);
				DownloadedImageInfo[][] tempArray = new DownloadedImageInfo[1][1];
				tempArray[0][0] = dii;
				return tempArray;
			}
		}

		// Callers pass this result straight to generateImageTable, which writes nothing for null,
		// so an image with no files reaches that table as null.
		return (DownloadedImageInfo[][]) null;
	}

	/**
	* Downloads the image file from its URL and saves it under filepath.
	* Returns the saved image's info, or null if it could not be downloaded.
	*/
	private DownloadedImageInfo urlDownload(CollectionKey key, ImageFile imgFile, long imageID, int imageIndex, String filepath, String errorDir)
	{
		if (imgFile != null && InsightUtilities.isNonEmpty(imgFile.URL))
		{
			String url = imgFile.URL;
			DownloadedImageInfo rootName = null;
			try
			{
				String fullFileName = generateUniqueFirstname(url, imageID) + ".jpg";
				if (errorDir != null)
				{
					File subDir = new File(filepath + errorDir + File.separator);
					if (!subDir.exists())
						subDir.mkdirs();
					fullFileName = errorDir + File.separator + fullFileName;
				}
				File file = new File(filepath + fullFileName);
				FileOutputStream fos = null;
				// The info is built before the download, but a failed download returns null
				// instead of this value.
				rootName = new DownloadedImageInfo(filepath, fullFileName, imgFile.imageSize);
				URL fileuRL = null;

				if (imgFile.format == 1)	// SID
				{
					fileuRL = InsightUtilities.getUrl(SidURL.generateSidURL(url, imageIndex, 0, 0, imgFile.imageSize.width, imgFile.imageSize.height));
				}
				else if (imgFile.format == 13)	// JPEG 2000
				{
					fileuRL = InsightUtilities.getUrl(Jp2URL.generateJp2URL(url, imageIndex, 0, 0, imgFile.imageSize.width, imgFile.imageSize.height));
				}
				else
				{
                	fileuRL = InsightUtilities.getUrl(url);
				}

				TrinityCollectionInfo tci = null;
				try
				{
					tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS , key);
					// A secure URL is requested only when media security is on and not in
					// ticketless mode; if none is returned the plain URL is used.
					if (tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
					{
						URL secureUrl = MediaLoadManager.getInstance().getSecureMediaUrl(fileuRL, tci);
						if (secureUrl!= null)
							fileuRL = secureUrl;
					}
				}
				catch (Exception e) { }	//Ignoring an invalid tci or null key.

				if (fileuRL == null)
				{
					return null;
				}

				debugOut("Image URL:\n" + fileuRL);
				fos = new FileOutputStream(file);

				URLConnection uConn = fileuRL.openConnection();
				uConn.connect();

				InputStream istream = uConn.getInputStream();

				// getContentLength returns -1 when the server sends no length, and that value is
				// then shown as the total.
				int contentBytes = uConn.getContentLength();
				bytesToRead = contentBytes;

				int available = istream.available();
				int bytesOut=0;
				byte[] bytes = new byte[5000];

				//Show the initial download status in the label component.
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					updateDownloadLabel(new ResourceBundleString[] {
							new KeyString("T_DOWNLOADED"), new KeyString("T_SPACE_CHAR"), new ValueString("" + bytesOut), new KeyString("T_SPACE_CHAR"),
							new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"), new KeyString("T_SPACE_CHAR"), new ValueString("" + contentBytes), new KeyString("T_SPACE_CHAR"),
							new KeyString("T_BYTES") }); //T_DOWNLOADED T_SPACE_CHAR [X] T_OF_FOR_HTML_EXPORTER_CHINESE T_SPACE_CHAR [Y] T_SPACE_CHAR T_BYTES
				}
				else
				{
					updateDownloadLabel("Downloaded " + bytesOut + " of " + contentBytes + " bytes.");
				}

				int actualRead = istream.read(bytes);
				// Reading ends at -1 for end of stream; a read of 0 would also end the loop.
				while (actualRead > 0)
				{
					bytesOut += actualRead;
					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						updateDownloadLabel(new ResourceBundleString[] {
								//T_DOWNLOADED T_SPACE_CHAR [X] T_OF_FOR_HTML_EXPORTER_CHINESE T_SPACE_CHAR [Y] T_SPACE_CHAR T_BYTES
								new KeyString("T_DOWNLOADED"), new KeyString("T_SPACE_CHAR"), new ValueString("" + bytesOut), new KeyString("T_SPACE_CHAR"),
								new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"), new KeyString("T_SPACE_CHAR"), new ValueString("" + contentBytes), new KeyString("T_SPACE_CHAR"),
								new KeyString("T_BYTES") });
					}
					else
					{
						updateDownloadLabel("Downloaded " + bytesOut + " of " + contentBytes + " bytes.");
					}
					fos.write(bytes, 0, actualRead);
					actualRead = istream.read(bytes);
				}


				fos.close();
				istream.close();
			}
			catch (IOException e)
			{
				return null;
			}

			return rootName;
		}

		return null;
	}

	/**
	* Copies the bundled multimedia thumbnail resource of the given filename
	* into the export directory.  Returns its info, or null if it could not be written.
	*/
	private DownloadedImageInfo multimediaUrlDownload(CollectionKey key, String filepath, String filename, String errorDir)
	{
		DownloadedImageInfo rootName = null;
		File file = null;
		String fullFileName = filename;

		debugOut("Image export filename: " + fullFileName);

		try
		{
			if (errorDir != null)
			{
				File subDir = new File(filepath + errorDir + File.separator);
				if (!subDir.exists())
					subDir.mkdirs();
				fullFileName = errorDir + File.separator + fullFileName;
			}

			file = new File(filepath + fullFileName);
			rootName = new DownloadedImageInfo(filepath, fullFileName, multimediaImageSize);

			// Retrieve the specific thumbnail information
			byte[] data = InsightUtilities.importResourceFileBytes(INSIGHT_IMAGES_DIRECTORY_NAME + "/" + filename);
			if (!InsightUtilities.exportFileBytes(filepath + fullFileName, data))
				rootName = null;

		}
		catch (Exception e)
		{
			rootName = null;
		}

		return rootName;
	}

	private DownloadedImageInfo[][] tileDownload(InsightJtipImage image, String filepath, String errorDir)
	{
		InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

		// Tiles are fetched only when the server connection is good; otherwise null is returned as
		// with an image without files.
		if (smartClient.areConnectionsGood())
		{
			// Retrieve the tiles of the image
			Vector data = smartClient.getJtipImageData(image.getTiles(), this);
			smartClient.closeConnections();
			if (data != null && data.size() > 0)
			{
				// Tiles are placed by their own row and column, so a tile that fails or is missing
				// leaves a null cell, which generateImageTable skips.
				DownloadedImageInfo[][] info = new DownloadedImageInfo[image.getRows()][image.getCols()];

				for (int t = 0; t < data.size(); t++)
				{
					InsightJtipTile tile = (InsightJtipTile) data.elementAt(t);
					try
					{
						String fullFileName = generateUniqueFirstname(tile) + ".jpg";

						if (errorDir != null)
						{
							File subDir = new File(filepath + errorDir + File.separator);
							if (!subDir.exists())
								subDir.mkdirs();
							fullFileName = errorDir + File.separator + fullFileName;
						}

						info[tile.getRow()][tile.getCol()] = new DownloadedImageInfo(filepath, fullFileName, new Dimension(tile.getCoverage().width, tile.getCoverage().height));
						File file = new File(filepath + fullFileName);
						FileOutputStream fos = new FileOutputStream(file);
						InputStream istream = new ByteArrayInputStream(tile.getJpegData());

						int contentBytes = tile.getJpegData().length;
						bytesToRead = contentBytes;

						byte[] bytes = new byte[5000];
						int bytesOut=0;

						int actualRead = istream.read(bytes);
						while (actualRead > 0)
						{
							bytesOut += actualRead;
							fos.write(bytes, 0, actualRead);
							actualRead = istream.read(bytes);
						}

						fos.close();
						istream.close();
					}
					catch (Exception e)
					{
						// A failed tile is logged and skipped so the other tiles are still
						// written.
						debugOut("Image '" + image.getImageId() + "', [" + tile.getRow() + "] [" + tile.getCol() + "] failed.");
					}
				}
				return info;
			}
			else
				debugOut("Tile data not retrieved for " + "image '" + image.getImageId() + "'.");
		}
		else
			debugOut("Unable to contact server.");

		return (DownloadedImageInfo[][]) null;
	}

	/**
	 * Records the total byte count and resets the shown progress to 0 of that total.
	 */
	public void setJtipByteCount(int numberOfBytes)
	{

		bytesToRead = numberOfBytes;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			updateDownloadLabel(new ResourceBundleString[] {
					new KeyString("T_DOWNLOADED"), new KeyString("T_SPACE_CHAR"), new ValueString("0"), new KeyString("T_SPACE_CHAR"),
					new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"), new KeyString("T_SPACE_CHAR"), new ValueString("" + bytesToRead), new KeyString("T_SPACE_CHAR"),
					new KeyString("T_BYTES") }); //T_DOWNLOADED T_SPACE_CHAR [X] T_OF_FOR_HTML_EXPORTER_CHINESE T_SPACE_CHAR [Y] T_SPACE_CHAR T_BYTES
		}
		else
		{
			updateDownloadLabel("Downloaded 0 of " + bytesToRead + " bytes.");
		}
	}
}
