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
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Converts images of groups or selected images into HTML.
 */

public class HtmlExporter implements InsightJtipListener {
  // Conversion Formats
  public final static int THUMBNAIL = 0;
  /**
   * Values for conversionFormat, matched by the switch in convertImages; any other value falls to
   * its default case, so the page gets only the header and footer while the progress and count
   * still advance for every image.
   */
  public final static int WIDE_DATA = 1;
  public final static int FULL_DATA = 2;
  public final static int LARGE_IMAGE = 3;

  // Multimedia image size
  public static final int DEFAULT_MAXPIXELWIDTH = 96;
  /**
   * A 96 by 96 cell used for the audio, video, QTVR and miscellaneous placeholders and as the
   * starting value of currentImageSize before any image has been downloaded.
   */
  public static final Dimension multimediaImageSize = new Dimension(DEFAULT_MAXPIXELWIDTH, DEFAULT_MAXPIXELWIDTH);

  /**
   * Name of the subfolder under the export directory into which urlDownload, tileDownload and
   * multimediaUrlDownload write their files.
   */
  public static final String INSIGHT_IMAGES_DIRECTORY_NAME = "images";


	/**
	 * Logs at Debug.MEDIUM; the two-argument form adds the class name as a prefix so export
	 * messages can be told apart in the shared debug output.
	 */
	public static void debugOut(String message) {
	  debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("HtmlExporter: " + message, debugLevel);
	}



  // members
  protected GroupWindow groupWindow;
  /**
   * Told through conversionComplete once a run ends, whether it succeeded or not; when null the
   * run finishes silently.
   */
  protected PrintExportHandler printExportHandler;

  // convert images per row
  protected final int thumbnailsPerRow = 3;

  // defaults for the html font
  protected String htmlFontFaceName = "Arial";
  /**
   * HTML font size for captions and data; with USE_RESOURCE_BUNDLE, convertImages replaces it with
   * the bundle's minimum HTML font size for the first thumbnail's locale.
   */
  protected int htmlFontSize = 1;
  /**
   * Used only by truncateString to measure caption width in pixels; the HTML itself names the face
   * through htmlFontFaceName.
   */
  protected final Font javaFont = new Font("Arial", Font.BOLD, 10);

  // for determining what format to convert the images into
  // set by callers
  protected int conversionFormat = THUMBNAIL;
  /**
   * Joined to the filename with no separator added in constructFOS, so it must end with
   * File.separator; each run also appends the filename's stem and a separator to it.
   */
  protected String conversionDirectoryPath = "";
  /**
   * Must contain a '.', since constructSubFolderForConversion cuts at the last dot: "report.html"
   * gives the subfolder "report", while a name with no dot makes substring(0, -1) throw.
   */
  protected String conversionFilename = "";
  protected boolean convertSelectedImagesOnly = false;
  /**
   * Set by constructFOS to the HTML file being written, even when opening that file then fails.
   */
  protected File htmlConversionFile;

  // for updating status
  protected JLabel thumbCaption = null;
  protected JLabel thumbView = null;
  protected JLabel countLabel = null;
  protected JLabel downloadLabel = null;
  /**
   * Byte total shown in the download label; urlDownload sets it from the content length (-1 when
   * the server sends none), tileDownload from each tile's JPEG size, and setJtipByteCount from the
   * server callback.
   */
  protected int bytesToRead = 0;
  /**
   * Square cell size taken from the larger side of the last downloaded image, or the multimedia
   * size; the layout methods read it right after their download call for cell width, height and
   * caption truncation width.
   */
  protected Dimension currentImageSize = multimediaImageSize;
  /**
   * Overwritten per run from the resource bundle when USE_RESOURCE_BUNDLE is on; decides whether
   * captions and data are wrapped in bold tags.
   */
  protected boolean boldAllowed = true;
  protected CollectionKey key = null;

  // progress bar for convert progress
  protected ProgressListener progressListener = null;

  // to include the remote launch string in the html.
  protected boolean includeRemoteLaunchString = false;



  /**
   * Creates an html exporter to handle image conversion
   */

  public HtmlExporter(GroupWindow gw, PrintExportHandler handler) {
    // Keeps the window that supplies the images and group name, and the handler told when the run
    // completes.
    groupWindow = gw;
    printExportHandler = handler;
  }



  /**
   * Sets the conversion format, usually: THUMBNAIL WIDE_DATA FULL_DATA
   * LARGE_IMAGE
   * @param cf to set
   */

  public void setConversionFormat(int cf) {
    conversionFormat = cf;
  }


  /**
   * Receives the progress range, the per-image step and visibility changes during convertImages.
   */
  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }



  /**
   * Sets the directory to place converted files in as well as any images
   * downloaded.
   * @param cdp
   */

  public void setConversionDirectoryPath(String cdp) {
    // Include a trailing separator, since the filename is appended to this path directly.
    conversionDirectoryPath = cdp;
  }



  /**
   * Sets the filename of the html conversion file.
   * @param cfn
   */

  public void setConversionFileName(String cfn) {
    conversionFilename = cfn;
  }



  /**
   * Sets whether to convert only the user selected images or the entire group.
   * @param csio
   */

  public void convertSelectedImages(boolean csio) {
    // True converts the window's selection vector; false converts every image in the group viewer.
    convertSelectedImagesOnly = csio;
  }



  /**
   * Sets the watchers for the progress of the html conversion,
   * @param tc thumbnail caption label
   * @param tv thumbnail icon label
   * @param cl image converted count label
   */

  public void setStatusUpdates(JLabel tc, JLabel tv, JLabel cl) {
    // Any of these may be null; the update methods skip a null label. In resource bundle mode the
    // count label must be a LocaleAwareJLabel, because updateCountLabel casts it.
    thumbCaption = tc;
    thumbView = tv;
    countLabel = cl;
  }


  /**
   * Shows per-image download byte counts; null disables those updates.
   */
  public void setDownloadLabel(JLabel dl) {
    downloadLabel = dl;
  }



   /**
   * Sets the boolean for whether to include the remote launch string or not
   */

  public void setIncludeRemoteLaunchString(boolean value) {
    // Read by every layout method of the next run to decide whether to add the launch link.
    includeRemoteLaunchString = value;
  }



  /**
   * Starts the html conversion of images into either selected or all images
   * in the the groupwindow, by a different thread as to not block the
   * calling object.
   */
  public void convertToHTML() {
    // Returns at once; the result arrives later through printExportHandler.conversionComplete from
    // the worker thread.
    new java.lang.Thread(getRunnable()).start();
  }



  /**
   * Wraps convertImages so convertToHTML can hand it to a new thread.
   */
  private Runnable getRunnable() {
      return (
          new Runnable() {
            public void run() {
              convertImages();
            }
      } );
  }



  /**
   * Elements are cast to GroupThumbnail by convertImages, so both sources must hold only
   * thumbnails.
   */
  private Vector getImagesToConvert() {
    if (convertSelectedImagesOnly)
      return groupWindow.getSelectionVector();
    else
      return groupWindow.getGroupViewer().getImagesInGroup();
  }

  /**
   * Header with no charset meta tag; convertImages uses the two-argument form with "UTF-8".
   */
  private String generateHTMLHeader(int totalImages) {
    return generateHTMLHeader(totalImages, null);
  }

  /**
   * Font sizes are derived from the bundle's minimum and capped at 7, the largest HTML font size:
   * the default minimum 1 gives 2 for the image count and 4 for the group name, while a minimum of
   * 6 gives 7 for both. Bold here follows the default bundle, not the thumbnail locale's bundle
   * that convertImages uses for the image entries.
   */
  private String generateHTMLHeader(int totalImages, String encoding) {
    boolean uiBoldAllowed = true;
    int uiMinSize = 1;

    if (InsightConstants.USE_RESOURCE_BUNDLE) {
      InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
      uiBoldAllowed = irb.isBoldAllowed();
      uiMinSize = irb.getMinHtmlFontSize();
    }
    int imagesMessageSize = Math.min(uiMinSize + 1, 7);
    int groupNameSize = Math.min(imagesMessageSize + 2, 7);

    StringBuffer header = new StringBuffer(50);

    // The meta tag is written only for a non-empty encoding, so null or "" leaves the page without
    // a declared charset.
    if (encoding != null && encoding.length() > 0) {
      header.append("<HTML><HEAD><meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + encoding + "\"></HEAD><BODY bgcolor=\"black\" text=\"white\" alink=\"#FFFFFF\" vlink=\"#FFFFFF\" link=\"#FFFFFF\">");
    }
    else {
      header.append("<HTML><HEAD></HEAD><BODY bgcolor=\"black\" text=\"white\" alink=\"#FFFFFF\" vlink=\"#FFFFFF\" link=\"#FFFFFF\">");
    }
    header.append("<table cellspacing=0 cellpadding=0 border=0>");
    // The group name is escaped because it is user text placed inside markup.
    header.append("<tr><td><font face=\"arial\" size=\"" +
                  groupNameSize + "\">" + (uiBoldAllowed ? "<b>" : "" ) +
                  escapeHtml(groupWindow.getGroupName()) + (uiBoldAllowed ? "</b>" : "") + "</font></td></tr>");
    // Localized count line: the number, a localized space, then the singular key for exactly one
    // image and the plural key otherwise.
    if (InsightConstants.USE_RESOURCE_BUNDLE) {
      header.append("<tr><td><font face=\"arial\" size=\"" + imagesMessageSize + "\">" +
                    (uiBoldAllowed ? "<b>" : "" ) + totalImages +
                    InsightResourceBundleManager.getInstance().getResourceString("T_SPACE_CHAR") +
                    ( (totalImages == 1) ? InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_IMAGE") : InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_IMAGES")) + (uiBoldAllowed ? "</b>" : "") +
                    "</font></td></tr>");
    }
    else {
      // Without the bundle the count uses a fixed size 2 and bold, with an English plural from
      // pluralize.
      header.append("<tr><td><font face=\"arial\" size=\"2\"><b>" +
                    totalImages + pluralize(" image",
                                            totalImages) +
                    "</b></font></td></tr>");
    }
    // Empty 10 pixel row separating the header from the first image.
    header.append("<tr><td height=10></td></tr>");
    header.append("</table>");
    return header.toString();
  }



  private String generateHTMLFooter() {
    String[] copyrightInfo = InsightPrintManager.getCopyrightInfo(key);

    String collectionName = null;
    String copyrightStmt = null;

    if (copyrightInfo != null) {
      if (copyrightInfo.length >= 1)
        collectionName = copyrightInfo[0];

      if (copyrightInfo.length >= 2)
        copyrightStmt = copyrightInfo[1];
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append (
        "<TABLE WIDTH=\"100%\" CELLPADDING=\"0\" BORDER=\"0\" CELLSPACING=\"0\">" +
        "<TR><TD ALIGN=\"LEFT\" WIDTH=\"100%\"><HR SIZE=\"1\"></TD></TR>" +
        "<TR><TD ALIGN=\"LEFT\" WIDTH=\"50%\">" +
        "<FONT SIZE=\"-2\">"
        );

    // The collection name is passed as an argument to the localized footer template.
    buffer.append (
        InsightResourceBundleManager.getInstance()
          .getResourceString(
          			"T_PRINT_FOOTER_COLLECTION",
          			collectionName));

    buffer.append (
        "<BR>");

    buffer.append (
        InsightResourceBundleManager.getInstance()
          .getResourceString(
          			"T_PRINT_FOOTER_COPYRIGHT_STATEMENT",
          			copyrightStmt));

    buffer.append (
        "</FONT>" +
        "</TD></TR>" +
        "</TABLE>");

   // Ends the body and document opened by generateHTMLHeader.
   buffer.append(
       "</BODY></HTML>");

   return buffer.toString();
  }



  /**
   * Appends "s" for any count except 1: (" image", 1) gives " image", while 0 or 5 give " images".
   */
  private String pluralize(String aString, int count) {
    if (count == 1)
      return aString;
    return aString + "s";
  }



  /**
   * Replaces the five HTML special characters with entities, so "A&B <x>" becomes "A&amp;B
   * &lt;x&gt;"; null returns null.
   */
  private static String escapeHtml(String text) {
    if (text == null)
      return null;
    StringBuffer buf = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c); break;
      }
    }
    return buf.toString();
  }



  /**
   * Joins path and name with no separator, records the file in htmlConversionFile, and returns
   * null after logging if the file cannot be opened, which convertImages reports as a failed run.
   */
  private FileOutputStream constructFOS(String directoryPath, String filename) {
    try {
      htmlConversionFile = new File(directoryPath + filename);
      return new FileOutputStream(htmlConversionFile);
    }
    catch (IOException exc) {
      HtmlExporter.debugOut("Error creating FOS for " + directoryPath + filename + ":\n" +
      InsightUtilities.convertStackTraceToString(exc));
      return null;
    }
  }


  /**
   * Adds a folder named after the filename without its last extension to the export path, so
   * "/out/" with "report.html" becomes "/out/report/" and the page and its images folder are
   * written inside it. If the folder cannot be made, opening the file then fails and the run
   * reports failure.
   */
  private void constructSubFolderForConversion() {
    String firstName = conversionFilename.substring(0,
                                                    conversionFilename.
        lastIndexOf('.'));
    conversionDirectoryPath += firstName + File.separator;

    File newDir = new File(conversionDirectoryPath);
    if (!newDir.exists()) {
      newDir.mkdirs();
    }
  }



  /**
   * Plain-text count update used when no resource bundle is in play; skipped when no count label
   * was given.
   */
  private void updateCountLabel(String aString) {
    if (countLabel != null) {
      countLabel.setText(aString);
      countLabel.repaint();
    }
  }

  /**
   * Localized count update; the label must be a LocaleAwareJLabel or the cast throws.
   */
  private void updateCountLabel(ResourceBundleString[] countRbs) {
    if (countLabel != null) {
      ((LocaleAwareJLabel)countLabel).setText(countRbs);
      ((LocaleAwareJLabel)countLabel).setFont("D_TEXT_FONT");
      countLabel.setHorizontalAlignment(SwingConstants.CENTER);
      countLabel.repaint();
    }
  }



  /**
   * Shows the thumbnail of the image being converted; skipped when no thumbnail label was given.
   */
  private void updateThumbView(ImageIcon thumb) {
    if (thumbView != null) {
      thumbView.setIcon(thumb);
    }
  }



  /**
   * Plain-text download update; skipped when no download label was given.
   */
  private void updateDownloadLabel(String aString) {
    if (downloadLabel != null) {
      downloadLabel.setText(aString);
      downloadLabel.repaint();
    }
  }

  private void updateDownloadLabel(ResourceBundleString[] downloadString) {
      if (downloadLabel != null) {
          // The label passed in is updated in place so the shown text changes.
          if (downloadLabel instanceof LocaleAwareJLabel)
              ((LocaleAwareJLabel) downloadLabel).setText(downloadString);
          else
              downloadLabel.setText(InsightResourceBundleManager.constructFinalString(downloadString));
          downloadLabel.repaint();
      }
  }

  /**
   * Measures the caption with javaFont through a throwaway JLabel's metrics and, while it is wider
   * than the limit, drops one character from the base text and appends "...". A caption that
   * already fits comes back unchanged, with no ellipsis. A limit of 0 means DEFAULT_MAXPIXELWIDTH,
   * 96 pixels. Callers escape the result afterwards, so entities do not count toward the width.
   */
  private String truncateString(String aString, int maxPixelWidth) {
    // create a label to help with string sizing
    JLabel contextLabel = new JLabel();

    // get the width of the string
    int stringWidth = SwingUtilities.computeStringWidth(contextLabel.getFontMetrics( javaFont), aString);
    String baseString = new String(aString);
    String truncedString = baseString + "";

    if (maxPixelWidth == 0)
      maxPixelWidth = HtmlExporter.DEFAULT_MAXPIXELWIDTH;

    // Each pass removes one more character and remeasures base plus "...", so the result is the
    // longest prefix that fits with the ellipsis.
    while (stringWidth > maxPixelWidth) {
      baseString = baseString.substring(0, (baseString.length()-1));
      truncedString = baseString + "...";
      stringWidth = SwingUtilities.computeStringWidth(contextLabel.getFontMetrics( javaFont), truncedString);
    }
    return truncedString;
  }



  /**
   * Runs on the worker thread: gathers images, makes the subfolder, opens a UTF-8 writer, writes
   * the header, each image's fragment and the footer, then notifies the handler with the success
   * flag and the extended directory path.
   */
  private void convertImages() {
    boolean success = false;

    // get a vector of the images to convert
    Vector theImages = getImagesToConvert();

    // create a folder to place the conversion files
    constructSubFolderForConversion();

    String charEncoding = null;
    Writer writer = null;

    // The output file lives inside the subfolder just created, since conversionDirectoryPath now
    // ends with it.
    FileOutputStream fos = constructFOS(conversionDirectoryPath, conversionFilename);

    if (fos != null) {
      // Bundle settings come from the first thumbnail's locale; an empty image list makes
      // firstElement throw, which the catch below turns into the fallback writer.
      if (InsightConstants.USE_RESOURCE_BUNDLE) {
        try {
          // set the encoding
          Locale thumbLocale = ((GroupThumbnail) theImages.firstElement()).getThumbnailLocale();
          InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle(thumbLocale);
          // The bundle's encoding is only logged; both the writer and the header use UTF-8
          // regardless.
          charEncoding = irb.getCharEncoding();
          // These values apply to every image entry written by the layout methods in this run.
          boldAllowed = irb.isBoldAllowed();
          htmlFontSize = irb.getMinHtmlFontSize();

          writer = new OutputStreamWriter(fos, "UTF8");

          HtmlExporter.debugOut("OSW created, using encoding: " + ( (OutputStreamWriter) writer).
                                getEncoding() + ", charEncoding: " +
                                charEncoding);
          HtmlExporter.debugOut("File encoding: " + System.getProperty(
              "file.encoding"));
        }
        catch (Exception exc) {
          // Any failure reading the bundle still yields a UTF-8 writer, keeping the bytes in line
          // with the charset the header declares.
          HtmlExporter.debugOut("Exception in convertImages():\n" +
          InsightUtilities.convertStackTraceToString(exc));
          // The fallback writer uses UTF-8 too, as the header declares.
          writer = new OutputStreamWriter(fos, java.nio.charset.StandardCharsets.UTF_8);
        }
      } else {
          writer = new OutputStreamWriter(fos, java.nio.charset.StandardCharsets.UTF_8);
      }
    }

    // The writer is null only when the output file could not be opened.
    if (writer != null) {
      writer = new BufferedWriter(writer);
      try {
        // The header declares UTF-8 to match the writer.
        writer.write(generateHTMLHeader(theImages.size(), "UTF-8"));
        int totalImages = theImages.size();
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
          updateCountLabel("");
        }
        else {
          updateCountLabel("");
        }

        CollectionKeyDistributor distributor = new CollectionKeyDistributor();
        GroupThumbnail gt = null;

        // Progress runs from 1 to the image count, since the loop reports i + 1 for index i.
        progressListener.setProgressEnd(theImages.size());
        progressListener.setProgressVisible(true);

        for (int i=0; i<theImages.size(); i++) {
          progressListener.setProgress(i + 1);

          gt = (GroupThumbnail) theImages.elementAt(i);
          // Each thumbnail is also a CollectionKey, which is what lets it be added here and later
          // stored in key.
          distributor.addCollectionKey(gt);

          updateThumbView(gt.getThumbnailImage());

          StringBuffer conversionString = new StringBuffer(50);

          switch (conversionFormat)
          {
            // With three per row and seven images, index 0 opens the table and first row, index 2
            // closes it, 3 opens the next, 5 closes it, and 6 opens a row and, being last, closes
            // both the row and the table. With exactly three images, index 2 takes the
            // last-element branch, so the row is not closed twice.
            case THUMBNAIL:
              // if it's the first try to start a new table and new row
              if (i == 0)
              {
                conversionString.append("<table cellspacing=5 cellpadding=5>" +
                                        "<tr>");
              }
              // else if the thumbnails per row divides in to the count then
              // start a new row
              else if (i % thumbnailsPerRow == 0)
              {
                conversionString.append("<tr>");
              }

              // Each thumbnail sits in its own cell, with the nested table built by
              // generateSingleImageThumbnailFormat.
              conversionString.append("<td>" + generateSingleImageThumbnailFormat(gt, includeRemoteLaunchString) + "</td>");

              // if it's the last element then end the row and the table
              if (i == totalImages-1)
              {
                conversionString.append("</tr></table>");
              }
              // if the next + 1 image count is divisible then close the row
              else if (i % thumbnailsPerRow == (thumbnailsPerRow-1))
              {
                conversionString.append("</tr>");
              }
              break;
            case WIDE_DATA:
              conversionString.append(generateSingleImageWideDataFormat(gt, includeRemoteLaunchString));
              break;
            case FULL_DATA:
              conversionString.append(generateSingleImageFullDataFormat(gt, includeRemoteLaunchString));
              break;
            case LARGE_IMAGE:
              conversionString.append(generateSingleImageLargeImageFormat(gt, includeRemoteLaunchString));
              break;
            default :
              break;
          }

          // Fragments are written as each image finishes, so a later IOException leaves the
          // earlier ones already in the buffer.
          writer.write(conversionString.toString());

          // Localized text is a sequence of keys and values joined by the label, such as the
          // current number and the total around the converted message; the plain branch gives "3
          // of 7 images converted."
          if (InsightConstants.USE_RESOURCE_BUNDLE) {
            updateCountLabel(new ResourceBundleString[] {
                             new KeyString("T_ZAI"),
                             new KeyString("T_SPACE_CHAR"),
                             new ValueString("" + (i+1)),
                             new KeyString("T_SPACE_CHAR"),
                             new KeyString("T_ZHANG_ZHONG_YI"),
                             new KeyString("T_SPACE_CHAR"),
                             new ValueString("" + totalImages),
                             new KeyString("T_SPACE_CHAR"),
                             new KeyString("T_IMAGES_CONVERTED")});

          }
          else {
            updateCountLabel( (i+1) + " of " + totalImages + " images converted.");
          }
        }

        progressListener.setProgressVisible(false);

        // set the collection key if this is for printing with only one collection key
        Vector distribution = distributor.getDistribution();
        // Only a single collection sets key; with several, key keeps its previous value and the
        // footer uses that.
        if (distribution != null && distribution.size() == 1)
        {
          key = gt;
        }

        writer.write(generateHTMLFooter());

        writer.flush();
        writer.close();

        // Reached only when every write, the flush and the close succeeded.
        success = true;
      }
      catch (IOException exc) {
        HtmlExporter.debugOut("IOException: unable to write to file:\n" +
                              InsightUtilities.convertStackTraceToString(exc));
      }
    }
    else {
      HtmlExporter.debugOut("Unrecoverable error: Writer not initialized.");
    }

    // Called for failed runs too, with success false, so the caller can close its progress display
    // either way.
    if (printExportHandler != null)
      printExportHandler.conversionComplete(success, conversionDirectoryPath, conversionFilename);
  }



  /**
   * Builds a launch URL for one thumbnail with that thumbnail as the only media and its own
   * collection key; returns null when links are off, which every layout method treats as "write no
   * link".
   */
  private String generatelaunchString(GroupThumbnail gt, boolean includeRemoteLaunchString) {

    if (includeRemoteLaunchString) {
      InsightLaunchParams launchParams = new InsightLaunchParams();
      launchParams.setInitialGwActivity(0);
      launchParams.setCollectionKey(gt.getCollectionKey());
      launchParams.setInitialActivity(1);
      List mediaToLaunch = new Vector(0);
      mediaToLaunch.add(gt);
      launchParams.setMediaToLaunch(mediaToLaunch);
      return InsightLaunchParams.generateLaunchUrl(launchParams);
    }
    return null;
  }

  /**
   * Download must come first, since it sets currentImageSize, which sizes the outer table and
   * image cell and limits caption width. Captions are the thumbnail's non-null information lines,
   * each truncated to the image width and kept on one line by nobr.
   */
  private String generateSingleImageThumbnailFormat(GroupThumbnail gt, boolean includeRemoteLaunchString) {
    // download the image into the images subfolder
    int desiredResolution = 1;
    DownloadedImageInfo[][] dlImageInfo = downloadAndStoreImage(gt,
        desiredResolution,
        conversionDirectoryPath,
        INSIGHT_IMAGES_DIRECTORY_NAME);

    StringBuffer conversionString = new StringBuffer(50);

    // The same launch string wraps the image inside generateImageTable and also forms the text
    // link row below.
    String launchString = generatelaunchString(gt, includeRemoteLaunchString);

    conversionString.append("<table cellspacing=0 cellpadding=0 border=0 width=" +
                            currentImageSize.width + ">");
    conversionString.append("<tr><td");
    conversionString.append(" width=" + currentImageSize.width);
    conversionString.append(" height=" + currentImageSize.height);
    conversionString.append(" valign=\"middle\" align=\"center\">");
    conversionString.append(generateImageTable(dlImageInfo, launchString));
    conversionString.append("</td></tr>");

    // print the image caption
    String[] thumbnailInfo = gt.getInformationUntruncated();
    for (int i = 0; i < thumbnailInfo.length; i++) {
      if(thumbnailInfo[i] != null) {
        conversionString.append("<tr><td>" +
                                "<nobr><font face=\"" +
                                htmlFontFaceName + "\" size=\"" + htmlFontSize +
                                "\">" + (boldAllowed ? "<b>" : "" ) );
        // Truncation happens before escaping, so the measured width is that of the visible text,
        // not of the entities.
        conversionString.append(escapeHtml(truncateString(thumbnailInfo[i], currentImageSize.width)));
        conversionString.append(( boldAllowed ? "</b>" : "") + "</font></nobr>" +
                                "</td></tr>");
      }
    }

    if (launchString != null) {
      conversionString.append("<tr><td>" + "<nobr>");
      conversionString.append("<a href=\"javascript:iw=window.open('");
      conversionString.append(launchString);
      conversionString.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
      conversionString.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
      conversionString.append("</nobr></td></tr>");
    }

    conversionString.append("</table>");
    return conversionString.toString();
  }



  /**
   * Places the downloaded image in a left cell sized by currentImageSize and the thumbnail's
   * non-null information lines in a right cell, each on its own line via br; unlike the thumbnail
   * layout the lines are not truncated.
   */
  private String generateSingleImageWideDataFormat(GroupThumbnail gt, boolean includeRemoteLaunchString) {
    // download the image into the images subfolder
    int desiredResolution = 1;
    DownloadedImageInfo[][] dlImageInfo = downloadAndStoreImage(gt,
        desiredResolution,
        conversionDirectoryPath,
        INSIGHT_IMAGES_DIRECTORY_NAME);

    StringBuffer conversionString = new StringBuffer(50);
    String[] thumbnailInfo = gt.getInformationUntruncated();

    String launchString = generatelaunchString(gt, includeRemoteLaunchString);

    // build a table with the image on the left and the data on the right
    conversionString.append("<table cellspacing=5 cellpadding=5 border=0>");

    conversionString.append("<tr><td");
    conversionString.append(" width=" + currentImageSize.width);
    conversionString.append(" height=" + currentImageSize.height);
    conversionString.append(" valign=\"middle\" align=\"center\">");
    conversionString.append(generateImageTable(dlImageInfo, launchString));
    conversionString.append("</td>");

    conversionString.append("<td valign=\"middle\" align=\"left\">");

    // print the image data
    for (int i = 0; i < thumbnailInfo.length; i++) {
      if (thumbnailInfo[i] != null) {
        conversionString.append("<font face=\"" + htmlFontFaceName + "\" " +
                                "size=\"" +
                                htmlFontSize + "\">" +
                                (boldAllowed ? "<b>" : "" ));
        conversionString.append(escapeHtml(thumbnailInfo[i]));
        conversionString.append(( boldAllowed ? "</b>" : "") + "</font><br>");
      }
    }

    if (launchString != null) {
      conversionString.append("<a href=\"javascript:iw=window.open('");
      conversionString.append(launchString);
      conversionString.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
      conversionString.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
      conversionString.append("<br>");
    }

    conversionString.append("</td></tr>");

    conversionString.append("</table>" + "<br>");
    return conversionString.toString();
  }



  /**
   * Puts the image in a first row spanning three columns and then one row per field value: a 10
   * pixel indent, the escaped field display name and the escaped value. Entries with a null field
   * or value, or an empty value, are left out.
   */
  private String generateSingleImageFullDataFormat(GroupThumbnail gt, boolean includeRemoteLaunchString) {
    // download the image into the images subfolder
    int desiredResolution = 1;
    DownloadedImageInfo[][] dlImageInfo = downloadAndStoreImage(gt,
        desiredResolution,
        conversionDirectoryPath,
        INSIGHT_IMAGES_DIRECTORY_NAME);

    StringBuffer conversionString = new StringBuffer(50);
    // Full field and value pairs, as opposed to the short information lines the other layouts
    // print.
    Vector fullInfo = gt.getFullInfo();

    String launchString = generatelaunchString(gt, includeRemoteLaunchString);

    conversionString.append("<table cellspacing=5 cellpadding=2 border=0>");
    conversionString.append("<tr><td");
    conversionString.append(" colspan = 3");
    conversionString.append(" width=" + currentImageSize.width);
    conversionString.append(" height=" + currentImageSize.height);
    conversionString.append(" valign=\"middle\" align=\"left\">");
    conversionString.append(generateImageTable(dlImageInfo, launchString));
    if (launchString != null) {
      // write the html to launch it
      conversionString.append("<br>");
      conversionString.append("<a href=\"javascript:iw=window.open('");
      conversionString.append(launchString);
      conversionString.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
      conversionString.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
    }
    conversionString.append("</td></tr>");

    FieldValue fv;
    for (int i = 0; i < fullInfo.size(); i++) {
      fv = (FieldValue)fullInfo.elementAt(i);
      if(fv.field != null && fv.value != null) {
        if(fv.value.length() > 0) {
          conversionString.append("<tr><td width=\"10\"></td>");
          conversionString.append("<td><font face=\"" + htmlFontFaceName +
                                  "\" size=\"" + htmlFontSize +
                                  "\">" +
                                  (boldAllowed ? "<b>" : "" ));
          conversionString.append(escapeHtml(fv.field.fieldDisplayName));
          conversionString.append(( boldAllowed ? "</b>" : "") + "</font></td>");

          conversionString.append("<td><font face=\"" + htmlFontFaceName + "\" " +
                                  "size=\"" +
                                  htmlFontSize +
                                  "\">" +
                                  (boldAllowed ? "<b>" : "" ));
          conversionString.append(escapeHtml(fv.value));
          conversionString.append(( boldAllowed ? "</b>" : "") + "</font></td>");
          conversionString.append("</tr>");
        }
      }
    }
    conversionString.append("</table>" + "<br>");
    return conversionString.toString();
  }



  /**
   * Requests resolution level 3 rather than 1, and puts the caption lines and optional link above
   * the image instead of beside or below it.
   */
  private String generateSingleImageLargeImageFormat(GroupThumbnail gt, boolean includeRemoteLaunchString) {
    int desiredResolution = 3;
    // download the image into the images subfolder
    DownloadedImageInfo[][] dlImageInfo = downloadAndStoreImage(gt,
        desiredResolution,
        conversionDirectoryPath,
        INSIGHT_IMAGES_DIRECTORY_NAME);

    StringBuffer conversionString = new StringBuffer(50);

    conversionString.append("<br><br>" + "<table cellspacing=0 cellpadding=0 border=0 width=\"100%\">");

    String[] thumbnailInfo = gt.getInformationUntruncated();
    for (int i = 0; i < thumbnailInfo.length; i++) {
      if(thumbnailInfo[i] != null) {
        conversionString.append("<tr><td>" +
                                "<font face=\"" +
                                htmlFontFaceName + "\" size=\"" + htmlFontSize +
                                "\">" + (boldAllowed ? "<b>" : "" ) );
        conversionString.append(escapeHtml(thumbnailInfo[i]));
        conversionString.append(( boldAllowed ? "</b>" : "") + "</font></td></tr>");
      }
    }

    String launchString = generatelaunchString(gt, includeRemoteLaunchString);

    if (launchString != null) {
      // write the html to launch it
      conversionString.append("<tr><td height=\"10\">");
      conversionString.append("<a href=\"javascript:iw=window.open('");
      conversionString.append(launchString);
      conversionString.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
      conversionString.append("<font face=\"Arial\" size=\"1\" color=\"#FFFFFF\"><b>[open in Insight&#153;]</b></font></a>");
      conversionString.append("</td></tr>");
    }

    // add a spacer
    conversionString.append("<tr><td height=\"10\"></td></tr>");

    // The image cell has no width or height here, so this layout does not depend on
    // currentImageSize.
    conversionString.append("<tr><td");
    conversionString.append(" valign=\"top\" align=\"left\">");
    conversionString.append(generateImageTable(dlImageInfo, launchString));
    conversionString.append("</td></tr>");

    conversionString.append("</table>");
    return conversionString.toString();
  }



  /**
   * Lays out downloaded images in rows and columns matching the array, one for a single image or
   * the tile grid for JTIP images; null input yields "". Null entries are skipped, so a missing
   * tile leaves its row one cell short.
   */
  private String generateImageTable(DownloadedImageInfo[][] dlImageInfo,
                                    String launchString) {
    if (dlImageInfo == null)
      return "";
    StringBuffer tableString = new StringBuffer(60);

    tableString.append("<table cellspacing=0 cellpadding=0 border=0>");
    for (int row = 0; row < dlImageInfo.length; row++)
    {
      tableString.append("<tr>");
      for (int col = 0; col < dlImageInfo[row].length; col++)
      {

        if (dlImageInfo[row][col] != null)
        {
          tableString.append("<td");
          tableString.append(" width=" + dlImageInfo[row][col].imageSize.width);
          tableString.append(" height=" + dlImageInfo[row][col].imageSize.height);
          tableString.append(" valign=\"middle\" align=\"center\">");
          // Each image is wrapped in the same javascript launch link when one is present, so
          // clicking any tile opens the launch window.
          if (launchString != null)
          {
            tableString.append("<a href=\"javascript:iw=window.open('");
            tableString.append(launchString);
            tableString.append("','RedirectorLaunch','resizable,height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');void(0);\">");
          }
          // On systems whose separator is a backslash, the path is turned into forward slashes,
          // since img src values use '/'.
          if (File.separator.equals("\\")) // use forward slashes in the url
          {
            tableString.append("<img src=\"" + dlImageInfo[row][col].getFilename().replace('\\', '/') + "\">");
          }
          else
          {
            tableString.append("<img src=\"" + dlImageInfo[row][col].getFilename() + "\">");
          }
          if (launchString != null)
          {
            tableString.append("</a>");
          }
          tableString.append("</td>");
        }
      }
      tableString.append("</tr>");
    }

    tableString.append("</table>");

    return tableString.toString();
  }



  /**
   * Takes the last path segment of the URL, cuts it at the first '?' or '&', then drops the
   * extension and prefixes the image ID: "a/b/pic.jpg?x=1" with ID 42 gives "42pic". The ID keeps
   * files of different images apart even when their URLs end in the same name.
   */
  private String generateUniqueFirstname(String imageURL, long imageID) {
    String urlFilename = imageURL.substring(imageURL.lastIndexOf('/')+1);

    int questionIdx = urlFilename.indexOf('?');
    if (questionIdx > -1)
      urlFilename = urlFilename.substring(0, questionIdx);

    int ampersandIdx = urlFilename.indexOf('&');
    if (ampersandIdx > -1)
      urlFilename = urlFilename.substring(0, ampersandIdx);

    // get the original filename but eliminate any extensions
    int dotIdx = urlFilename.lastIndexOf('.');
    if (dotIdx > -1)
      urlFilename = urlFilename.substring(0, dotIdx);

    // put the imageid at the begining of the file name and return
    return imageID + urlFilename;
  }



  /**
   * Names a tile from its image ID, row, column and level, such as "Img42-Row0-Col1-Lev2", so
   * every tile of every image gets its own file.
   */
  private String generateUniqueFirstname(InsightJtipTile aTile) {
    StringBuffer buf = new StringBuffer();
    buf.append("Img")
      .append(aTile.getImageId())
      .append("-Row")
      .append(aTile.getRow())
      .append("-Col")
      .append(aTile.getCol())
      .append("-Lev")
      .append(aTile.getLevel());
    return buf.toString();
  }



  /**
   * Fetches the image's file list, using the thumbnail for connection details, and chooses one
   * entry: index desiredResolutionLevel when it exists, else the last, so level 3 with only two
   * files picks index 1. Then, checking the media type before the format, it returns a 1 by 1
   * array with a placeholder, a tile grid, or a 1 by 1 array with a URL download. That single
   * entry may be null when its download failed.
   */
  private DownloadedImageInfo[][] downloadAndStoreImage(
      GroupThumbnail gt,
      int desiredResolutionLevel,
      String exportDirectory,
      String subFolderName)
  {

    long imageID = gt.getImageID();

        InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
        Vector imageFiles = isc.getImageFiles(imageID, gt);

    // Connections are closed right after the list arrives; the downloads below open their own
    // connections.
    isc.closeConnections();
    if (imageFiles != null && imageFiles.size() > 0)
    {
      ImageFile imageFile = null;
      if (desiredResolutionLevel < imageFiles.size())
        imageFile = (ImageFile) imageFiles.elementAt(desiredResolutionLevel);
      else
        imageFile = (ImageFile) imageFiles.lastElement();

      // The cell is a square on the larger side, so a 300 by 200 image gives 300 by 300 and a
      // portrait one is not clipped.
      if (imageFile.imageSize.width >= imageFile.imageSize.height)
        currentImageSize = new Dimension(imageFile.imageSize.width, imageFile.imageSize.width);
      else
        currentImageSize = new Dimension(imageFile.imageSize.height, imageFile.imageSize.height);

      // audio
      if (imageFile.getMediaType() == ImageFile.MEDIA_TYPE_AUDIO)
      {
        // Media placeholders are 96 by 96, overriding the square just computed from the file size.
        currentImageSize = multimediaImageSize;
        DownloadedImageInfo dlImageInfo = multimediaUrlDownload(
            gt, exportDirectory, "audio-thumbnail.gif",
            subFolderName);
        DownloadedImageInfo[][] toReturn = new DownloadedImageInfo[1][1];
        toReturn[0][0] = dlImageInfo;
        return toReturn;
      }
      // video
      else if (imageFile.getMediaType() == ImageFile.MEDIA_TYPE_VIDEO)
      {
        currentImageSize = multimediaImageSize;
        DownloadedImageInfo dlImageInfo = multimediaUrlDownload(
            gt, exportDirectory, "video-thumbnail.gif",
            subFolderName);
        DownloadedImageInfo[][] toReturn = new DownloadedImageInfo[1][1];
        toReturn[0][0] = dlImageInfo;
        return toReturn;
      }
      // qtvr
      else if (imageFile.getMediaType() == ImageFile.MEDIA_TYPE_QTVR)
      {
        currentImageSize = multimediaImageSize;
        DownloadedImageInfo dlImageInfo = multimediaUrlDownload(
            gt, exportDirectory, "qtvr-thumbnail.gif",
            subFolderName);
        DownloadedImageInfo[][] toReturn = new DownloadedImageInfo[1][1];
        toReturn[0][0] = dlImageInfo;
        return toReturn;
      }
      // other media
      else if (imageFile.getMediaType() == ImageFile.MEDIA_TYPE_MISC)
      {
        currentImageSize = multimediaImageSize;
        DownloadedImageInfo dlImageInfo = multimediaUrlDownload(
            gt, exportDirectory, "misc-thumbnail.gif",
            subFolderName);
        DownloadedImageInfo[][] toReturn = new DownloadedImageInfo[1][1];
        toReturn[0][0] = dlImageInfo;
        return toReturn;
      }
      // tiled jtip image
      else if (imageFile.format == ImageFile.IMAGE_TYPE_JTIP)
      {
        // Tiled images keep the square from the file size for their surrounding cell.
        return tileDownload((InsightJtipImage)imageFile, exportDirectory, subFolderName);
      }
      else
      {
        // The SID level counts from the end of the list: with four files and index 1 chosen, the
        // level is 2.
        int sidLevel = imageFiles.size() - 1 - imageFiles.indexOf(imageFile);
        DownloadedImageInfo dlImageInfo = urlDownload(
          gt, imageFile, imageID, sidLevel, exportDirectory, subFolderName);

        DownloadedImageInfo[][] toReturn = new DownloadedImageInfo[1][1];
        toReturn[0][0] = dlImageInfo;

        return toReturn;
      }
    }
    else
    {
      // Null here reaches generateImageTable, which then writes no table, and currentImageSize
      // keeps the value from the previous image.
      return null;
    }
  }

  /**
   * Returns null for a missing file or empty URL. Otherwise it names the file from the URL and
   * image ID with a ".jpg" extension, makes the images subfolder, and builds a SID or JP2 region
   * URL covering the whole image at sidLevel, or uses the plain URL. It then swaps in a secured
   * URL when the collection asks for one and copies the response to disk while updating the
   * download label. Any IOException returns null, so generateImageTable writes no cell for this
   * image.
   */
  private DownloadedImageInfo urlDownload(
      CollectionKey key,
      ImageFile imageFile,
      long imageID,
      int sidLevel,
      String exportDirectory,
      String subFolderName)
  {
    if (imageFile == null || !InsightUtilities.isNonEmpty(imageFile.URL))
      return null;

    // Figure out the export filename
    String imageURL = imageFile.URL;

    try
    {
      String exportFilename = generateUniqueFirstname(imageURL, imageID) + ".jpg";

      if (subFolderName != null)
      {
        File imageDirectory = new File(exportDirectory + subFolderName +
          File.separator);

        if (!imageDirectory.exists())
        {
          imageDirectory.mkdirs();
        }

        // The stored name stays relative to exportDirectory; that relative name is what the img
        // tag receives.
        exportFilename = subFolderName + File.separator + exportFilename;
      }

      File exportFile = new File(exportDirectory + exportFilename);
      DownloadedImageInfo downloadedImageInfo =
          new DownloadedImageInfo(exportDirectory, exportFilename, imageFile.imageSize);

      // Download and save the image
      URL image = null;
      // Region requests start at 0,0 and span the full width and height, so the whole image comes
      // back at the level chosen.
      if (imageFile.format == ImageFile.IMAGE_TYPE_SID)
      {
        // sid image
        image = InsightUtilities.getUrl(
            SidURL.generateSidURL(
            imageURL, sidLevel, 0, 0, imageFile.imageSize.width,
            imageFile.imageSize.height));
      }
      else if (imageFile.format == ImageFile.IMAGE_TYPE_JP2)
      {
        // jp2 image
        image = InsightUtilities.getUrl(
            Jp2URL.generateJp2URL(
            imageURL, sidLevel, 0, 0, imageFile.imageSize.width,
            imageFile.imageSize.height));
      }
      else
      {
        image = InsightUtilities.getUrl(imageURL);
      }

      // Get the secured url
      try
      {
        TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, key);

        // The secured URL is used only when media security is on and ticketless mode is off, and
        // only if one is returned; any exception here keeps the unsecured URL.
        if (tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
        {
          URL securedUrl = MediaLoadManager.getInstance().getSecureMediaUrl(image, tci);

          if (securedUrl != null)
          {
            image = securedUrl;
          }
        }
      }
      catch (Exception e)
      {}

      if (image == null)
        return null;

      HtmlExporter.debugOut("Image URL:\n" + image);

      FileOutputStream outputStream = new FileOutputStream(exportFile);
      URLConnection connection = image.openConnection();
      connection.connect();
      InputStream inputStream = connection.getInputStream();

      // The label shows this total next to the running count; it is -1 when the server sends no
      // length.
      bytesToRead = connection.getContentLength();
      int totalRead = 0;
      int read = 0;
      inputStream.available();

      byte[] byteBuffer = new byte[5000];

      if (InsightConstants.USE_RESOURCE_BUNDLE) {
        updateDownloadLabel(new ResourceBundleString[] {new KeyString("T_DOWNLOADED"),
                          new KeyString("T_SPACE_CHAR"),
                          new ValueString("" + totalRead),
                          new KeyString("T_SPACE_CHAR"),
                          new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"),
                          new KeyString("T_SPACE_CHAR"),
                          new ValueString(""+bytesToRead),
                          new KeyString("T_SPACE_CHAR"),
                          new KeyString("T_BYTES")});
      }
      else {
        updateDownloadLabel("Downloaded " + totalRead + " of " + bytesToRead +
                            " bytes.");
      }

      // read returns -1 at end of stream, so the loop stops there, after writing each chunk of up
      // to 5000 bytes.
      read = inputStream.read(byteBuffer);

      while (read > 0)
      {
        totalRead += read;
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
          updateDownloadLabel(new ResourceBundleString[] {new KeyString("T_DOWNLOADED"),
                            new KeyString("T_SPACE_CHAR"),
                            new ValueString("" + totalRead),
                            new KeyString("T_SPACE_CHAR"),
                            new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"),
                            new KeyString("T_SPACE_CHAR"),
                            new ValueString(""+bytesToRead),
                            new KeyString("T_SPACE_CHAR"),
                            new KeyString("T_BYTES")});
        }
        else {
          updateDownloadLabel("Downloaded " + totalRead + " of " + bytesToRead + " bytes.");
        }
        outputStream.write(byteBuffer, 0, read);
        read = inputStream.read(byteBuffer);
      }

      outputStream.close();
      inputStream.close();

      return downloadedImageInfo;
    }

    catch (IOException e)
    {
      return null;
    }
  }

  // PART OF THE INSIGHTJTIPLISTENER INTERFACE
  /**
     * Sets the number of bytes to read from the server
     */
  public void setJtipByteCount(int byteCount) {
    // Called back by the smart client while tileDownload fetches tile data, since this exporter is
    // passed as the listener; resets the label to 0 of the new total.
    bytesToRead = byteCount;
    if (InsightConstants.USE_RESOURCE_BUNDLE) {
      updateDownloadLabel(new ResourceBundleString[] {new KeyString("T_DOWNLOADED"),
                        new KeyString("T_SPACE_CHAR"),
                        new ValueString("0"),
                        new KeyString("T_SPACE_CHAR"),
                        new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"),
                        new KeyString("T_SPACE_CHAR"),
                        new ValueString(""+bytesToRead),
                        new KeyString("T_SPACE_CHAR"),
                        new KeyString("T_BYTES")});
    }
    else {
      updateDownloadLabel("Downloaded 0 of " + bytesToRead + " bytes.");
    }
  }

  // PART OF THE INSIGHTJTIPLISTENER INTERFACE
  public void setJtipTileCount(int tileCount) {}

  // PART OF THE INSIGHTJTIPLISTENER INTERFACE
  public void setJtipProgress(int progress) {
    if (InsightConstants.USE_RESOURCE_BUNDLE) {
      updateDownloadLabel(new ResourceBundleString[] {new KeyString("T_DOWNLOADED"),
                        new KeyString("T_SPACE_CHAR"),
                        new ValueString("" + progress),
                        new KeyString("T_SPACE_CHAR"),
                        new KeyString("T_OF_FOR_HTML_EXPORTER_CHINESE"),
                        new KeyString("T_SPACE_CHAR"),
                        new ValueString(""+bytesToRead),
                        new KeyString("T_SPACE_CHAR"),
                        new KeyString("T_BYTES")});
    }
    else {
      updateDownloadLabel("Downloaded " + progress + " of " + bytesToRead + " bytes.");
    }
  }

  // PART OF THE INSIGHTJTIPLISTENER INTERFACE
  public void jtipDownloadComplete() {}


  /**
   * Copies a bundled placeholder from the "images/" resources into the export subfolder and
   * describes it at the multimedia size. The file name is fixed per media type, so all audio items
   * share one file, as do video, QTVR and other media. A false result from exportFileBytes, or any
   * exception, returns null.
   */
  private DownloadedImageInfo multimediaUrlDownload(
      CollectionKey key,
      String exportDirectory,
      String imageFilename,
      String subFolderName)
  {
    String exportFilename = imageFilename;

    HtmlExporter.debugOut("Image export filename: " + exportFilename);

    // Save the multimedia thumbnail file
    try
    {
      if (subFolderName != null)
      {
        File imageDirectory = new File(exportDirectory + subFolderName +
          File.separator);

        if (!imageDirectory.exists())
        {
          imageDirectory.mkdirs();
        }

        exportFilename = subFolderName + File.separator + exportFilename;
      }

      File exportFile = new File(exportDirectory + exportFilename);
      DownloadedImageInfo downloadedImageInfo =
          new DownloadedImageInfo(exportDirectory, exportFilename, multimediaImageSize);

      // Copy the bundled thumbnail image
      byte[] originalImage = InsightUtilities.importResourceFileBytes("images/" + imageFilename);

      boolean retcode = InsightUtilities.exportFileBytes(exportDirectory + exportFilename, originalImage);

      if (!retcode)
        return null;

      return downloadedImageInfo;
    }

    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Connects to the selected collections, fetches JPEG data for every tile of the image with this
   * exporter as progress listener, and writes each tile under a name from generateUniqueFirstname.
   * The grid is sized from the image's rows and columns, and each tile is placed at its own row
   * and column, so tiles not returned stay null. Returns null when the server cannot be reached or
   * sends no tiles.
   */
  private DownloadedImageInfo[][] tileDownload(InsightJtipImage jtipImage, String exportDirectory, String subFolderName)
  {
    InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

    if (isc.areConnectionsGood()) {
      Vector tiles = isc.getJtipImageData(jtipImage.getTiles(), this);
      isc.closeConnections();

      if (tiles != null && tiles.size() > 0) {
        DownloadedImageInfo[][] dlImageInfo = new DownloadedImageInfo[jtipImage.getRows()][jtipImage.getCols()];

        // Process each tile
        for (int i = 0; i < tiles.size(); i++) {
          InsightJtipTile aTile = (InsightJtipTile)tiles.elementAt(i);

          try {
            String exportFilename = generateUniqueFirstname(aTile) + ".jpg";
            if (subFolderName != null) {
              File imageDirectory = new File(exportDirectory + subFolderName + File.separator);
              if (!imageDirectory.exists())
                imageDirectory.mkdirs();
              exportFilename = subFolderName + File.separator + exportFilename;
            }

            // A tile whose row or column falls outside the grid throws here, is logged by the
            // catch below, and the remaining tiles still go through.
            dlImageInfo[aTile.getRow()][aTile.getCol()] = new DownloadedImageInfo(exportDirectory, exportFilename, new Dimension(aTile.getCoverage().width, aTile.getCoverage().height));

            File exportFile = new File(exportDirectory + exportFilename);
            FileOutputStream outputStream = new FileOutputStream(exportFile);
            // Tile bytes are already in memory, so the copy goes through a ByteArrayInputStream in
            // 5000-byte chunks, the same loop as urlDownload but without label updates.
            InputStream inputStream = new ByteArrayInputStream(aTile.getJpegData());

            int totalRead = 0;
            int read = 0;
            bytesToRead = aTile.getJpegData().length;

            byte[] byteBuffer = new byte[5000];

            read = inputStream.read(byteBuffer);

            while(read > 0) {
              totalRead += read;
              outputStream.write(byteBuffer, 0, read);
              read = inputStream.read(byteBuffer);
            }

            outputStream.close();
            inputStream.close();
          }
          catch (Exception e) {
            // A failed tile is logged and skipped, so the grid is still returned with the tiles
            // that were written.
            debugOut("Image '" + jtipImage.getImageId() + "', [" + aTile.getRow() + "] [" + aTile.getCol() + "] failed.");
          }
        }


        return dlImageInfo;
      }
      else {
        debugOut("Tile data not retrieved for image '" + jtipImage.getImageId() + "'.");
      }
    }
    else {
      debugOut("Unable to contact server.");
    }

    return null;
  }
}
