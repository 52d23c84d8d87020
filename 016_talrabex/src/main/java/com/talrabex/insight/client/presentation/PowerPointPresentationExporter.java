/*
 * Exports an image series as a folder of HTML slide pages plus XML manifests, and fills in the
 * hooks that the PresentationExporter base class calls. The preprocess steps build the output
 * directories and copy navigation images and scripts. processStartPage writes the start page.
 * processFileList then creates three shared buffers and calls processExportSlide for each slide
 * until cancelled. Each slide call renders its images, writes one slideNNNN.htm page, adds entries
 * to filelistBuffer and, through generateDescriptiveComments, appends notes to descriptiveBuffer.
 * processEndofExport finally writes pres.xml, filelist.xml and master01.htm from those buffers, so
 * it depends on processFileList having run first.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.groupworkspace.PrintExportHandler;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableBoolean;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Output layout: the start page sits in the parent directory and every other generated file goes
 * into its pres_files subdirectory, referenced from there with relative paths.
 */
public class PowerPointPresentationExporter extends PresentationExporter
{
	/**
	 * The start page is written under this name by processStartPage, and finalizeExport passes the
	 * same path on to the base class.
	 */
	public static final String PPT_START_FILE_NAME = "pres.ppt";
	/**
	 * Slide index document built by constructSlidesXMLCode from slidesBuffer; the start page links
	 * to it as its Presentation-XML.
	 */
	public static final String XML_SLIDES_FILE_NAME = "pres.xml";
	/**
	 * Manifest document built by constructFilelistXMLCode; the start page's File-List link points
	 * to it inside pres_files.
	 */
	public static final String XML_FILELIST_FILE_NAME = "filelist.xml";

	/**
	 * Name of the notes document written from descriptiveBuffer; pres.xml references it as the
	 * notes master and the file list lists it.
	 */
	public static final String HTML_MASTER_SLIDE_REFERENCE = "master01.htm";

	/**
	 * Every href the generated pages write, such as "pres_files/..." or "../pres_files/...",
	 * assumes this exact name, so a change here must be matched in the hard-coded literals.
	 */
	public static final String EXPORT_XML_DIRECTORY_NAME = "pres_files";

   // Slide area that image window rectangles are translated into.
	public static final int PPT_SLIDE_WIDTH = 900;
	public static final int PPT_SLIDE_HEIGHT = 640;

	/**
	 * Holds one o:File line per image and per slide page, in export order; it stays null until
	 * processFileList creates it.
	 */
	protected StringBuffer filelistBuffer = null;
	/**
	 * Receives the p:slide entry that processExportSlide returns for each slide;
	 * constructSlidesXMLCode wraps it.
	 */
	protected StringBuffer slidesBuffer = null;
	/**
	 * A whole HTML document built in steps: processFileList opens it, generateDescriptiveComments
	 * appends one notes block per slide, and processFileList closes it after the loop.
	 */
	protected StringBuffer descriptiveBuffer = null;
	/**
	 * Folder that copyJavascriptFiles writes key.js and keyboard.js into; set by
	 * constructDestinationDirectories.
	 */
	protected String mJsDirectoryPath = null;
	/**
	 * Folder that the slide pages and master01.htm are written to; set by
	 * constructDestinationDirectories.
	 */
	protected String mHtmlDirectoryPath = null;


	/**
	 * All state is kept by the base class; this subclass adds only the buffers and paths above,
	 * which are filled in later.
	 */
	public PowerPointPresentationExporter(ImageSeries pImageSeries,
		int pResolution, String pDirectoryPath,
		ProgressListener pProgressListener, MutableBoolean pIsCancelled,
		PrintExportHandler exportHandler)
	{
		super(pImageSeries, pResolution, pDirectoryPath,
			pProgressListener, pIsCancelled, exportHandler);
	}	// PowerPointPresentationExporter()


	/**
	 * Must match the number of cases in preprocess, which handles steps 0 to 2.
	 */
	protected int getPreprocessStepCount()
	{
		return 3;
	}	// getPreprocessStepCount()


	/**
	 * Step 0 must run before the other two, because copying images and scripts needs the directory
	 * paths it sets. Step numbers outside 0 to 2 do nothing.
	 */
	protected void preprocess(int pStepNum)
	{
		switch (pStepNum)
		{
			case 0:
				constructDestinationDirectories();
				break;
			case 1:
				copyNavigationImages();
				break;
			case 2:
				copyJavascriptFiles();
				break;
		}
	}	// preprocess()


	/**
	 * mDestinationPath is joined to the encoded presentation name with no separator added, so any
	 * separator has to be part of it already. The HTML, image, script and XML paths below all
	 * resolve to the same parentDir/pres_files folder, and each one is passed to checkDir before
	 * use.
	 */
	protected void constructDestinationDirectories()
	{
		// PPT + HTML directory
		mParentDirectoryPath = new StringBuffer().append(mDestinationPath)
			.append(InsightHelper.encodeFilename(mPresentationName)).toString();

		checkDir(mParentDirectoryPath);

		mHtmlDirectoryPath = new StringBuffer().append(mParentDirectoryPath)
			.append(File.separator)
			.append(EXPORT_XML_DIRECTORY_NAME).toString();

		checkDir(mHtmlDirectoryPath);

		// Put presentation images in /<parent-dir>/pres_files
		mImageDirectoryPath = new StringBuffer().append(mParentDirectoryPath)
			.append(File.separator).append("pres_files").toString();

		checkDir(mImageDirectoryPath);

		mJsDirectoryPath = new StringBuffer().append(mParentDirectoryPath)
			.append(File.separator).append("pres_files").toString();

		checkDir(mJsDirectoryPath);

		// Xml
		 mXmlDirectoryPath = new StringBuffer().append(mParentDirectoryPath)
			.append(File.separator).append(EXPORT_XML_DIRECTORY_NAME).toString();

		checkDir(mXmlDirectoryPath);
	}	// constructDestinationDirectories()


	/**
	 * Hands the base class the full path of the start file, parentDir/pres.ppt, along with the
	 * success and cancel flags.
	 */
	protected void finalizeExport(boolean pIsSuccessful, boolean pIsCancelled)
	{
		finalizeExport(pIsSuccessful, pIsCancelled, 1,
			new StringBuffer().append(mParentDirectoryPath)
			.append(File.separator).append(PPT_START_FILE_NAME).toString());
	}	// finalizeExport ()


	/**
	 * The start page goes into the parent directory, not pres_files, which is why its own links
	 * start with "pres_files/". The same HTML is also returned to the caller.
	 */
	protected String processStartPage()
	{
		String htmlCode = constructStartHtmlCode();

		String pptName = new StringBuffer().append(mParentDirectoryPath)
			.append(File.separator).append(PPT_START_FILE_NAME).toString();

		File pptFile = checkFile(pptName);

		writeToDisk(htmlCode, pptFile);

		return htmlCode;
	}	// processStartPage()

	/**
	 * Copies two bundled script resources byte for byte into mJsDirectoryPath. The start page
	 * loads them as pres_files/key.js and pres_files/keyboard.js, and the file list names them
	 * too, so the three sets of names must agree.
	 */
	protected void copyJavascriptFiles()
	{
		byte[] originalKeyboardJs = InsightUtilities.importResourceFileBytes("javascript/keyboard.js");
		byte[] originalKeyJs = InsightUtilities.importResourceFileBytes("javascript/key.js");

		InsightUtilities.exportFileBytes(new StringBuffer().append(mJsDirectoryPath)
														   .append(File.separator)
														   .append("keyboard.js")
														   .toString(), originalKeyboardJs);
		InsightUtilities.exportFileBytes(new StringBuffer().append(mJsDirectoryPath)
														   .append(File.separator)
														   .append("key.js")
														   .toString(), originalKeyJs);
	}

	/**
	 * Each visible string comes from the resource bundle with an English fallback; instructions
	 * falls back to an empty string, which leaves its table cell blank. Resource strings are
	 * inserted without escaping, while the presentation name always passes through escapeHtml.
	 */
	protected String constructStartHtmlCode()
	{
	    InsightResourceBundleManager.getInstance();
        String browserTitle = getResourceString("T_EXPORT_PRESENTATION_BROWSER_TITLE", "Insight Presentation");
		String charset = getResourceString("D_CHAR_ENCODING", "UTF-8");
		String pageTitle = getResourceString("T_EXPORT_PRESENTATION_PAGE_TITLE", "Insight Presentation");
		String presentationHeader = getResourceString("T_EXPORT_PRESENTATION_PRESENTATION_HEADER", "Presentation");
		String generatedHeader = getResourceString("T_EXPORT_PRESENTATION_GENERATED_HEADER", "Generated");
		String startAltTag = getResourceString("T_EXPORT_PRESENTATION_START_IMAGE_ALT_TAG", "start presentation");
		String instructions = getResourceString("T_EXPORT_PRESENTATION_INSTRUCTIONS", "");

	    // Unlike a slide page's meta block, this one also carries the File-List link to
	    // pres_files/filelist.xml, which processEndofExport writes at the end.
	    String metaTag = new StringBuffer()
										.append("<meta http-equiv=Content-Type content=\"text/html; charset=")
								 		.append(charset).append("\">")
								 		.append(NL)
								 		.append("<meta name=ProgId content=PowerPoint.Slide>")
								 		.append(NL)
								 		.append("<meta name=Generator content=\"Microsoft PowerPoint 9\">")
								 		.append(NL)
								 		.append("<link rel=File-List href=\"./")
								 		.append(EXPORT_XML_DIRECTORY_NAME)
								 		.append("/").append(XML_FILELIST_FILE_NAME)
								 		.append("\">")
								 		.toString();

		StringBuffer htmlBuffer = new StringBuffer(2500);

		htmlBuffer.append(writeLine("<html xmlns:v=\"urn:schemas-microsoft-com:vml\""))
		    	  .append(writeLine("xmlns:o=\"urn:schemas-microsoft-com:office:office\""))
		    	  .append(writeLine("xmlns:p=\"urn:schemas-microsoft-com:office:powerpoint\""))
		    	  .append(writeLine("xmlns=\"http://www.w3.org/TR/REC-html40\">"))
				  .append(writeLine());

		// The style block holds only the shared page styles; the toolbar and image-container
		// classes are added on slide pages alone.
		htmlBuffer.append(writeLine("<head>"))
				  .append(writeLine(metaTag))
	     		  .append(writeLine("<link rel=Presentation-XML href=\"./" + EXPORT_XML_DIRECTORY_NAME + "/" + XML_SLIDES_FILE_NAME + "\">"))
	     		  .append(writeLine(new StringBuffer().append("<title>").append(browserTitle)
	     		  													  .append(" - ").append(escapeHtml(mPresentationName))
	     		  													  .append("</title>")
	     		  													  .toString()))
	     		  .append(writeLine("<style>"))
	     		  .append(getConstantPageStyles())
	     		  .append(writeLine("</style>"));
		
		// onLoad calls SetupStartKB, which this page does not define itself, so it must come from
		// one of the two scripts loaded just above it.
		htmlBuffer.append(writeLine("<script language='javascript' src='pres_files/key.js'></script>"))
				  .append(writeLine("<script language='javascript' src='pres_files/keyboard.js'></script>"))
	     		  .append(writeLine("</head>"))
				  .append(writeLine("<body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad=\"SetupStartKB();\">"));
	
		// Start page with a link image that navigates to the first slide.
	    htmlBuffer.append(writeLine("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			      .append(writeLine("  <tr>"))
			      .append(writeLine(new StringBuffer().append("    <td width=\"").append(mScreenWidth).append("\">").toString()))
				  .append(writeLine("      <!-- start entire page table -->"))
			      .append(writeLine("      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			      .append(writeLine("        <!-- start row -->"))
			      .append(writeLine("        <tr>"))
			      .append(writeLine(new StringBuffer().append("          <td align=\"center\" width=\"").append(mScreenWidth).append("\">").toString()))
			      .append(writeLine("            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			      .append(writeLine("              <tr>"))
			      .append(writeLine("                <td class=\"pageHeading\" height=\"100\">&nbsp;</td>"))
			      .append(writeLine("              </tr>"))
			      .append(writeLine("              <tr>"))
			      .append(writeLine(new StringBuffer().append("                <td class=\"pageHeading\" align=\"center\">").append(pageTitle).append("</td>").toString()))
			      .append(writeLine("              </tr>"))
			      .append(writeLine("              <tr>"))
			      .append(writeLine("                <td class=\"pageHeading\" align=\"center\" height=\"30\">&nbsp;</td>"))
			      .append(writeLine("              </tr>"))
			      .append(writeLine("            </table>"))
			      .append(writeLine("          </td>"))
			      .append(writeLine("        </tr>"))
			      .append(writeLine("        <!-- end row -->"))
			      .append(writeLine("        <!-- start row -->"))
			      .append(writeLine("        <tr>"))
			      .append(writeLine(new StringBuffer().append("          <td align=\"center\" width=\"").append(mScreenWidth).append("\">").toString()))
			      .append(writeLine("            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"));


	    htmlBuffer.append(writeLine("              <tr>"))
				  .append(writeLine(new StringBuffer().append("                 <td class=\"pageHeading\" align=\"right\">").append(presentationHeader).append("</td>").toString()))
				  .append(writeLine("                 <td class=\"pageHeading\" width=\"10\">&nbsp;</td>"))
				  .append(writeLine(new StringBuffer().append("                 <td class=\"pageHeading\">").append(escapeHtml(mPresentationName)).append("</td>").toString()))
				  .append(writeLine("              </tr>"));

	    htmlBuffer.append(writeLine("              <tr>"))
				  .append(writeLine(new StringBuffer().append("                <td class=\"pageHeading\" align=\"right\">").append(generatedHeader).append("</td>").toString()))
				  .append(writeLine("                <td class=\"pageHeading\" width=\"10\">&nbsp;</td>"));

	    // Calendar.MONTH counts from zero, hence the +1. For example, the fifth day of the third
	    // month (index 2) prints as "3-5-" followed by the year, with no zero padding and in the
	    // exporting machine's default time zone.
	    Calendar calendar = Calendar.getInstance();
	    int month = calendar.get(Calendar.MONTH) + 1;
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    int year = calendar.get(Calendar.YEAR);

	    htmlBuffer.append(writeLine(new StringBuffer().append("                <td class=\"pageHeading\">").append(month).append("-").append(day).append("-").append(year).append("</td>").toString()))
				  .append(writeLine("              </tr>"))
				  .append(writeLine("              <tr>"))
				  .append(writeLine("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\" height=\"30\">&nbsp;</td>"))
				  .append(writeLine("              </tr>"));

	    // instructions is inserted raw, so any markup in the resource string is rendered as HTML.
	    htmlBuffer.append(writeLine("              <tr>"))
				  .append(writeLine(new StringBuffer().append("                <td class=\"instructionText\" align=\"center\" colspan=\"3\" width=\"").append(mScreenWidth).append("\">").append(instructions).append("</td>").toString()))
				  .append(writeLine("              </tr>"))
				  ;
	    htmlBuffer.append(writeLine("              <tr>"))
				  .append(writeLine("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\" height=\"30\">&nbsp;</td>"))
				  .append(writeLine("              </tr>"));

	    htmlBuffer.append(writeLine("              <tr>"));

	    // Slide 1 maps to slide0001.htm, the same name processExportSlide gives the first page, so
	    // the start image links straight to the first slide inside pres_files.
	    String firstPage = getFinalSlideName(1);     // get name of first slide

	    htmlBuffer.append(writeLine(new StringBuffer().append("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\"><a href=\"pres_files/")
		    										      .append(firstPage)
		    										      .append("\" name=\"linkstart\"><img src=\"")
		    										      .append(EXPORT_XML_DIRECTORY_NAME).append("/")
		    										      .append("export-pres-start.gif")
		    										      .append("\" alt=\"")
		    										      .append(startAltTag).append("\" border=\"0\"></a></td>")
													      .toString()))
				  .append(writeLine("              </tr>"))
				  .append(writeLine("            </table>"))
				  .append(writeLine("          </td>"))
				  .append(writeLine("        </tr>"))
				  .append(writeLine("        <!-- end row -->"))
				  .append(writeLine("      </table>"))
				  .append(writeLine("      <!-- end entire page table -->"))
				  .append(writeLine("    </td>"))
				  .append(writeLine("  </tr>"))
				  .append(writeLine("</table>"))
				  .append(writeLine("</body>"))
				  .append(writeLine("</html>"));

		return htmlBuffer.toString();
	}	// constructStartHtmlCode()


	/**
	 * Works in two passes over the slide's images. The first pass renders each image to a JPEG, or
	 * reuses an earlier render, and stops the export on the first failure. The second pass lays
	 * out the images and fills filelistBuffer. The page is then written to disk, and the method
	 * returns one p:slide line that processFileList adds to slidesBuffer.
	 */
	protected String processExportSlide(PresentationExportSlide pExportSlide,
		int pExportSlideCount, int pExportSlideTotal)
	{
		StringBuffer tmpSlidesBuffer = new StringBuffer();
		List exportImages = pExportSlide.getExportImages();
		PresentationExportImage onePEI = null;
		String issName = null;
		Dimension imageSize = null;
		boolean imageProcessSuccess = false;
		StringBuffer styleBuffer = new StringBuffer();
		StringBuffer javascriptBuffer = new StringBuffer();
		StringBuffer divBuffer = new StringBuffer();
		Dimension dim = null;
		int i;

		// Styles for the toolbar and the overall image container (holds all image tags)
		styleBuffer.append(getToolbarStyleTag());
		styleBuffer.append(getImageContainerStyleTag());


		for (i = 0; i < exportImages.size(); i++)
		{
			// Reset for each image, so after the loop this flag reflects only the last image, or
			// stays false when there were none.
			imageProcessSuccess = false;
			onePEI = (PresentationExportImage)exportImages.get(i);

			debugOut("\n\n");
			debugOut("Processing [Slide-" + pExportSlideCount + ",Image-"
				+ (i + 1) + "] (@" + onePEI.getSlide().hashCode() + ").");

			// An image already marked as processed keeps its earlier file name and size and is not
			// rendered again. It counts as a success only if both are present.
			if (onePEI.isProcessed())
			{
					debugOut("Image (@" + onePEI.getSlide().hashCode()
						+ ") already processed.");

				issName = onePEI.getGenFilename();
				imageSize = onePEI.getGenImageSize();

				// Check for null, too
				imageProcessSuccess =
					(InsightUtilities.isNonEmpty(issName) && (imageSize != null));
			}
			else
			{
				debugOut("Image (@" + onePEI.getSlide().hashCode()
					+ ") not yet processed.");

				// Zero-pad slide number to 4 digits, image number to 3 digits
				issName = new StringBuffer().append(InsightUtilities.zeroPad(pExportSlideCount, 4))
					.append("_image").append(InsightUtilities.zeroPad(i+1, 3)).append(".jpg").toString();
				// The result is written straight to mImageDirectoryPath, and the returned size is
				// what decides success: a null size means the render failed.
				imageSize = PresentationExportImageManipulator.processImageForHtml(
					onePEI.getSlide(), mAuthorScreenSize, mTargetScreenSize,
					new StringBuffer().append(mImageDirectoryPath)
					.append(File.separator).append(issName).toString());

				// If image processed, save result in PEI
				markProcessedImage(onePEI.getSlide(), issName, imageSize);
				imageProcessSuccess = (imageSize != null);
			}

			// An unchecked exception stops this slide and leaves processFileList's loop, so no
			// later slide is processed and the end-of-export files are not built from this call.
			if (!imageProcessSuccess)
			{
				// Abort at first image processing error.
				throw new RuntimeException("image processing error");
			}

			// The progress counter advances once per image here and once more per slide further
			// down, so a slide with three images moves it by four.
			if (mProgressListener != null)
			{
				mProgressListener.setProgress(++mProgressStep);
				debugOut("Set progress: " + mProgressStep);
			}
		}	// For(each export image)

		// Reached with a false flag only when the slide has no images, since any failure inside
		// the loop has already thrown; an empty slide therefore stops the export too.
		if (!imageProcessSuccess)
		{
			// Also capture any latent start-up problems (relative to the image,
			// for/example 0 images)
			throw new RuntimeException("image processing error encountered");
		}

		// Compute slide style code
		debugOut("generating slide code");

		// Second pass. Each image's window rectangle is mapped into the 900 by 640 slide area, and
		// its x and y become the shape's left and top in points in getDivTag.
		for (i = 0; i < exportImages.size(); i++)
		{
			onePEI = (PresentationExportImage)exportImages.get(i);
			Rectangle topAxis = translateToActual(onePEI.getSlide().getWindowRectangle(), PPT_SLIDE_WIDTH, PPT_SLIDE_HEIGHT );

                        dim  =  resizedImageDimension( topAxis, onePEI );
			divBuffer.append(this.getDivTag(pExportSlide, pExportSlideCount, i, onePEI.getGenFilename(), dim, topAxis.x, topAxis.y));
			// The image path is relative to pres_files, the folder where both the manifest and the
			// pages live.
			filelistBuffer.append(getXmlFileTag("../pres_files/" + onePEI.getGenFilename()));

			// All the images for a slide go on one HTML page.

		}	// For( each export image in this slide )

		// Finally, ...Generate the resulting HTML code
		String htmlCode = generateSlideCode(pExportSlide, styleBuffer, javascriptBuffer, divBuffer, pExportSlideCount, pExportSlideTotal);
		String finalName = getFinalSlideName(pExportSlideCount);
		String htmlName = new StringBuffer().append(mHtmlDirectoryPath)
			.append(File.separator).append(finalName).toString();

		File htmlFile = checkFile(htmlName);

		writeToDisk(htmlCode, htmlFile);

		// For slide 2 this produces <p:slide id="2" href="../pres_files/slide0002.htm"/>; the id
		// is the 1-based slide position, not an internal slide identifier.
		tmpSlidesBuffer.append(writeLine(new StringBuffer().append("  <p:slide id=\"")
			.append(pExportSlideCount).append("\" href=\"../")
			.append(EXPORT_XML_DIRECTORY_NAME).append("/").append(finalName)
			.append("\"/>").toString()));

	    // The page entry is listed after the entries for its own images, which keeps the manifest
	    // in the order the files were made.
	    filelistBuffer.append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/" + finalName));

		if (mProgressListener != null)
		{
			mProgressListener.setProgress(++mProgressStep);
			debugOut("Set progress: " + mProgressStep);
		}

		return tmpSlidesBuffer.toString();
	}	// processExportSlide()

        /**
         * Scales a rectangle down so a screen wider than 720 fits 720 units, truncating each value
         * to int. With mScreenWidth 1024 the factor is 0.703125, and (100,50,400,300) becomes
         * (70,35,281,210). At widths of 720 or less, or for a null rectangle, the same object is
         * returned unchanged.
         */
        protected Rectangle getPPTAdjustedRectangle( Rectangle rect ) {
            double pptMultiplier = mScreenWidth > 720 ? 720 / (double)mScreenWidth : 1;
            if( rect != null && pptMultiplier != 1 ) {
                int height = (int)(rect.height * pptMultiplier);
                int width = (int)(rect.width * pptMultiplier);
                int top = (int)(rect.y * pptMultiplier);
                int left = (int)(rect.x * pptMultiplier);
                return new Rectangle( left, top, width, height );
            }
            else
                return rect;
        }

	/**
	 * Shared by the start page link, the page file name, the slide index entry and the notes
	 * header, so all four agree; for example, slide 7 gives slide0007.htm.
	 */
	protected String getFinalSlideName( int slideID )
	{
		return new StringBuffer().append("slide").append(InsightUtilities.zeroPad(slideID, 4)).append(".htm").toString();
	}

	/**
	 * Generate the HTML code to represent the presentation slide image(s).
	 *
	 * @param	pExportSlide			The slide structure, 1 or more images
	 * @param	pExportSlideCount		The number/offset of this slide in the sequence
	 * @param	pExportSlideTotal		The total number of slides in the sequence
	 *
	 * @return							The "code" to define this slide.
	 */
	protected String generateSlideCode(PresentationExportSlide pExportSlide,
		StringBuffer pStyleBuffer,					StringBuffer pJavascriptBuffer,
		StringBuffer pDivBuffer,					int pExportSlideCount,
		int pExportSlideTotal)
	{
	     // Only browserTitle and charset appear in the page built below, along with the irbm
	     // lookup for the space character.
	     InsightResourceBundleManager irbm = InsightResourceBundleManager.getInstance();
         String browserTitle = getResourceString("T_EXPORT_PRESENTATION_BROWSER_TITLE", "Insight Presentation");
         String backAltTag = getResourceString("T_EXPORT_PRESENTATION_BACK_IMAGE_ALT_TAG", "previous slide");
         String finalSlideAltTag = getResourceString("T_EXPORT_PRESENTATION_FINAL_SLIDE_IMAGE_ALT_TAG", "final slide");
         String firstSlideAltTag = getResourceString("T_EXPORT_PRESENTATION_FIRST_SLIDE_IMAGE_ALT_TAG", "first slide");
         String forwardAltTag = getResourceString("T_EXPORT_PRESENTATION_FORWARD_IMAGE_ALT_TAG", "next slide");
         String stopAltTag = getResourceString("T_EXPORT_PRESENTATION_STOP_IMAGE_ALT_TAG", "stop presentation");
         String slide = getResourceString("T_EXPORT_PRESENTATION_SLIDE", "Slide");
         String of = getResourceString("T_ZHANG_ZHONG_YI", "of");
         String space = irbm.getResourceString("T_SPACE_CHAR", " ");
		 String charset = getResourceString("D_CHAR_ENCODING", "UTF-8");

		// Same meta block as the start page, but without the File-List link; only the start page
		// points at the manifest.
		String metaTag = new StringBuffer()
								.append("<meta http-equiv=Content-Type content=\"text/html; charset=")
								.append( charset ).append("\">")
								.append(NL)
								.append("<meta name=ProgId content=PowerPoint.Slide>")
								.append(NL)
								.append("<meta name=Generator content=\"Microsoft PowerPoint 9\">")
								.toString();

		StringBuffer htmlBuffer = new StringBuffer(2500);

		htmlBuffer.append(writeLine("<html xmlns:v=\"urn:schemas-microsoft-com:vml\""))
				  .append(writeLine("xmlns:o=\"urn:schemas-microsoft-com:office:office\""))
				  .append(writeLine("xmlns:p=\"urn:schemas-microsoft-com:office:powerpoint\""))
				  .append(writeLine("xmlns=\"http://www.w3.org/TR/REC-html40\">"))
				  .append(writeLine());

		// Shared page styles come first, then the slide's own classes from pStyleBuffer, so a
		// slide class can override a shared rule of equal specificity.
		htmlBuffer.append(writeLine("<head>"))
		          .append(writeLine(metaTag))
		          .append(writeLine(new StringBuffer().append("<title>").append(browserTitle)
		          													  .append(" - ").append(escapeHtml(mPresentationName))
		          													  .append("</title>")
		          													  .toString()))
		          .append(writeLine("<style>"))
		          .append(getConstantPageStyles())
				  .append(pStyleBuffer.toString())
		          .append(writeLine("</style>"));

		// PowerPoint Comment Script begin
		htmlBuffer.append(writeLine())
		          .append(writeLine("<!-- POWERPOINT SUPPORT -->"))
				  .append(writeLine("<!-- if( !IsSldOrNts() ) return;"))
				  .append(writeLine("     if( MakeNotesVis() ) return;"))
				  .append(writeLine("     LoadSld( gId );"))
				  .append(writeLine("     MakeSldVis(0);"))
				  .append(writeLine("//-->"));
		// PowerPoint Comment Script end

	    htmlBuffer.append(generateDescriptiveComments(pExportSlide, pExportSlideCount));		// Powerpoint Support

	    htmlBuffer.append( writeLine() )
                  .append( writeLine("<!-- END POWERPOINT SUPPORT -->"))
				  .append( writeLine() );

		// Every image shape for the slide, built in processExportSlide's second pass, is placed
		// inside one imagecontainer div, in the order of the slide's images.
		htmlBuffer.append(writeLine("<body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0'>"));
		htmlBuffer.append(writeLine("<div id=\"imagecontainer\" class=\"imagecontainer\">"));
		htmlBuffer.append(pDivBuffer.toString());
		htmlBuffer.append(writeLine("</div>"));
		htmlBuffer.append(writeLine("</body>"))
       		      .append(writeLine("</html>"));

		return htmlBuffer.toString();
	}	// generateSlideCode()

	/**
	 * Powerpoint support- generate code which shows up in notes view
	 */

	protected String generateDescriptiveComments(PresentationExportSlide pExportSlide, int slideID)
	{
		List exportImages = pExportSlide.getExportImages();

		String col1Title = "title1";
		String col2Title = "title2";

      	// The notes block names its slide page in a comment and takes the slide number as its id,
      	// matching the id that processExportSlide puts in pres.xml.
      	descriptiveBuffer.append( writeLine( new StringBuffer().append("<!--    ").append(getFinalSlideName(slideID)).append("    ----->").toString() ) )
      					 .append( writeLine( new StringBuffer().append("<p:notes id='").append( slideID ).append( "' layout='notes' slots='slideImage,body'>" ).toString() ) )
      					 .append( writeLine( "<v:shape id='_x0000_s5123' type='#_x0000_m3077' style='position:absolute;left:54pt;top:342pt;width:6in;height:324pt'>" ) )
                         .append( writeLine( "<v:fill o:detectmouseclick='f'/>"))
                         .append( writeLine( "<v:stroke o:forcedash='f'/>" ) )
                         .append( writeLine( "<o:lock v:ext='edit' text='f'/>") )
                         .append( writeLine( "<p:placeholder type='body' position='1' />" ) )
                         .append( writeLine( "</v:shape>"  ) )
                         .append( writeLine( "<div v:shape='_x0000_s5123' class=N>" ) );

        StringBuffer commentBuffer = new StringBuffer("");
      int i;

		for (i = 0; i < exportImages.size(); i++)
   	    {
			PresentationExportImage onePEI = (PresentationExportImage)exportImages.get(i);
            // Uses the same 900 by 640 mapping as processExportSlide, so link offsets line up with
            // where the image shape is placed.
            Rectangle topAxis = translateToActual( onePEI.getSlide().getWindowRectangle(), PPT_SLIDE_WIDTH, PPT_SLIDE_HEIGHT );
			
			// Look up the field data for the image

			TrinityCollectionInfo tci = getTCIForPEI(onePEI);
			// A new client is made for each image and its connections are closed right after the
			// field lookup, so each image costs one connection cycle.
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, tci);
			Vector fieldValues = isc.getFullInformation(onePEI.getSlide().getObjectID(), tci);
			isc.closeConnections();
			
			Iterator iter = fieldValues.iterator();
			// Every image after the first starts with a paragraph tag, so the first image follows
			// the opening div directly.
			if(i > 0)
				descriptiveBuffer.append(writeLine("<p>"));
			
			descriptiveBuffer.append( writeLine("-------------") )
							 .append( writeLine( new StringBuffer().append("<h1 style='text-decoration:underline' >Image").append(i+1).append("</h1>").toString() ) )
							 .append( writeLine("-------------"))
							 .append( writeLine("<h2>Field Data</h2>") );
							 
			// Display names and values are both escaped, and escapeHtml turns a null value into
			// the text "null".
			while(iter.hasNext())
			{
				FieldValue obj = (FieldValue) iter.next();
				descriptiveBuffer.append ( writeLine( new StringBuffer().append("<b>").append(escapeHtml(obj.getField().getFieldDisplayName())).append("</b>").toString() ) )
								 .append( writeLine( new StringBuffer().append("<i>").append(escapeHtml(obj.getValue())).append("</i><br>").toString() ) )
								 .append( writeLine() );
			}
			 
			 
			// Look up the link data for the image
			Vector linkData = InsightConstants.main.getLinks(tci, onePEI.getSlide().getImageID());
			// The link section and its heading appear only when the image has at least one link of
			// any type, even if the filter below then skips them all.
			if(linkData.size() != 0)
			{
				descriptiveBuffer.append(writeLine("<h2>Image Link Data</h2>"));

				int linkIndex = 0;
				int descIndex = 0;
				iter = linkData.iterator();

				// Author, login and time are taken once per image from the current user and clock,
				// not from the link. Every link listed for an image therefore shows the same
				// author and timestamp.
				String authorName = escapeHtml(Insight.getInsightUser().getFullName());
				String authorInit = escapeHtml(Insight.getInsightUser().getLoginName());
				
				Timestamp ts = new Timestamp(System.currentTimeMillis());
				String datetime = ts.toString();
				
				while(iter.hasNext())
				{
					LinkData data = (LinkData) iter.next();

					// Because && binds tighter than ||, this keeps annotation links that have a
					// region and all web links whatever their region; annotations without a
					// region, and any other link type, are skipped.
					if(!(data.getRegion() != null && data instanceof AnnotationLinkData
					  || data instanceof WebLinkData))
						continue;	
					
					// The link's position within the image is worked out from the generated and
					// full image sizes, then shifted by the image's offset on the slide.
					Point pos = calculateLinkPosition( data, onePEI.getGenImageSize(),  onePEI.getSlide().getTotalSize() );
					Rectangle linkRect = new Rectangle( pos.x + topAxis.x, pos.y + topAxis.y, 0,0 );
					if( data instanceof AnnotationLinkData ) {
						
						AnnotationLinkData anoLink = (AnnotationLinkData)data;
						// linkIndex counts only the links actually written, numbering annotation
						// and web links in one series that starts again at 1 for each image.
						descriptiveBuffer.append(writeLine( new StringBuffer().append("<h3>Link").append(++linkIndex).append("(annotation)</h3>").toString() ) );

						descriptiveBuffer.append(writeLine( new StringBuffer().append("<b>Author:</b>&nbsp;").append(authorName).append("<br>").toString() ) )
										 .append(writeLine( new StringBuffer().append("<b>Initials:</b>&nbsp;").append(authorInit).append("<br>").toString() ) )
										 .append(writeLine( new StringBuffer().append("<b>Date:</b>&nbsp;").append(datetime).append("<br>").toString() ) )
										 .append(writeLine( new StringBuffer().append("<b>Text:</b>&nbsp;").append(escapeHtml(anoLink.getText())).append("<br>").toString() ) );

					} else if( data instanceof WebLinkData ) {
						WebLinkData webLink = (WebLinkData)data;
						descriptiveBuffer.append(writeLine( new StringBuffer().append("<h3>Link").append(++linkIndex).append("(weblink)</h3>").toString() ) );

						descriptiveBuffer.append(writeLine( new StringBuffer().append("<b>Author:</b>&nbsp;").append(authorName).append("<br>").toString() ) )
										 .append(writeLine( new StringBuffer().append("<b>Initials:</b>&nbsp;").append(authorInit).append("<br>").toString() ) )
										 .append(writeLine( new StringBuffer().append("<b>Date:</b>&nbsp;").append(datetime).append("<br>").toString() ) )
										 .append(writeLine( new StringBuffer().append("<b>Text:</b>&nbsp;").append(escapeHtml(webLink.getWebAddress())).append("<br>").toString() ) );
					}
				}
			}
		}
		// Closes the block opened at the top of this method; every slide therefore adds exactly
		// one balanced notes element.
		descriptiveBuffer.append( writeLine( "</div>" ) )
   					     .append( writeLine( "</p:notes>" ) );
			
		return commentBuffer.toString();
	}

	/*
	 * Encodes a value as HTML text.
	 */
	private static String escapeHtml(Object pValue)
	{
		String text = String.valueOf(pValue);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/*
	 * Returns the annotation links among the given link data.
	 */
	
	static public Vector getAnnotations(Vector linkData)
	{
		Vector v = new Vector();
		Iterator iter = linkData.iterator();
		
		while(iter.hasNext())
		{
			LinkData d = (LinkData) iter.next();
			if(d instanceof AnnotationLinkData)
			{
				v.add (d);
			}
		}
		
		return v;
	}

	/**
	 * The toolbar class places the bar at top -100px, above the visible page, until a script moves
	 * it.
	 */
	protected String getToolbarStyleTag()
	{
		StringBuffer styleBuffer = new StringBuffer();

		styleBuffer.append(writeLine(".toolbar"))
				   .append(writeLine("{"))
				   .append(writeLine("  position: absolute;"))
				   .append(writeLine("  height: 22px;"))
				   .append(writeLine("  z-index: 1000;"))
				   .append(writeLine("  top: -100px;"))
				   .append(writeLine("  left: 0px;"))
				   .append(writeLine("  background-color: black;"))
				   .append(writeLine("}"));
		return styleBuffer.toString();
	}	// getToolbarStyleTag()


	/**
	 * Relative positioning makes this container the reference box for the absolutely placed image
	 * classes, and z-index 0 keeps it below the toolbar at 1000.
	 */
	protected String getImageContainerStyleTag()
	{
		StringBuffer styleBuffer = new StringBuffer();

		styleBuffer.append(writeLine(".imagecontainer"))
				   .append(writeLine("{"))
				   .append(writeLine("  position: relative;"))
				   .append(writeLine("  z-index: 0;"))
				   .append(writeLine("  top: 0px;"))
				   .append(writeLine("  left: 0px;"))
				   .append(writeLine("  width: 100%;"))
				   .append(writeLine("  visbility: hidden;"))
				   .append(writeLine("}"));
		return styleBuffer.toString();
	}	// getImageContainerStyleTag()


	/**
	 * pTopAxis carries the position in a Dimension: width is used as left and height as top. So
	 * (40,25) yields left: 40px and top: 25px for the class .imageN, where N is pImageNumber.
	 */
	protected String getStyleTag(PresentationExportImage pPEI, int pImageNumber,
		Dimension pImageSize, Dimension pTopAxis)
	{
		String zIndexValue = (new StringBuffer().append(pPEI.getZIndex()).append("").toString());
		pPEI.getSlide();

		debugOut(new StringBuffer().append(" left=").append(pTopAxis.width)
			.append(" top=").append(pTopAxis.height).toString(), 3);

		StringBuffer styleBuffer = new StringBuffer();

		styleBuffer.append(writeLine(new StringBuffer().append(".image").append(pImageNumber)
			.toString()))
			.append(writeLine("{"))
			.append(writeLine("  position: absolute;"))
			.append(writeLine("  z-index: 0;"))
			.append(writeLine(new StringBuffer().append("  top: ")
				.append(pTopAxis.height).append("px;").toString()))
			.append(writeLine(new StringBuffer().append("  left: ")
				.append(pTopAxis.width).append("px;").toString()))
			.append(writeLine(new StringBuffer().append("  width: ")
				.append(pImageSize.width).append("px;").toString()))
			.append(writeLine(new StringBuffer().append("  height: ")
				.append(pImageSize.height).append("px;").toString()))
			.append(writeLine("  visbility: visible;"))
			.append(writeLine("  display: block;"))
			.append(writeLine("  clear: none;"))
			.append(writeLine("}"));

		styleBuffer.append(writeLine(new StringBuffer().append(".image").append(pImageNumber)
			.append(" tb:hover").toString()))
			.append(writeLine("{"))
			.append(writeLine("  display: block;"))
			.append(writeLine("}"));

		return styleBuffer.toString();
	}	// getStyleTag()


	/**
	 * The file name is written unescaped, so " ../pres_files/slide0001.htm" produces <o:File
	 * HRef="../pres_files/slide0001.htm"/> on its own line.
	 */
	protected String getXmlFileTag(String filename)
	{
		return writeLine(new StringBuffer().append(" <o:File HRef=\"")
			.append(filename).append("\"/>").toString());
	}	// getXmlFileTag()


	/**
	 * Places one image as a shape at pLeft and pTop, with the given width and height in points.
	 * The o:title attribute is not ended with writeLine, so it shares a line with src, and the
	 * resulting tag stays well formed.
	 */
	protected String getDivTag(PresentationExportSlide pExportSlide,
		int pExportSlideCount, int pImageNumber, String pImageName,
		Dimension pDimension,	int pLeft, int pTop)
	{
		StringBuffer divBuffer = new StringBuffer();

		divBuffer.append(writeLine("<div>"))
			.append(writeLine("<p:slide>"));

	    divBuffer.append(
                writeLine( new StringBuffer().append(" <v:shape type=\"#_x0000_t75\"")
                               .append( " style='position:absolute;left:" ).append(pLeft)
                               .append("pt;top:").append(pTop)
                               .append( "pt;width:" ).append(pDimension.width).append("pt;height:" )
                               .append(pDimension.height).append("pt'>").toString() ) )
					.append(new StringBuffer().append(" <v:imagedata o:title=\"../pres_files/")
                                                .append(pImageName).append("\"").toString() )
                    .append(writeLine(new StringBuffer().append("   src=\"../pres_files/")
                                                .append(pImageName).append("\"/>").toString() ) )
                    .append(writeLine(" </v:shape>"));

		divBuffer.append(writeLine("</p:slide>"))
			.append(writeLine("</div>"));

		return divBuffer.toString();
	}	// getDivTag()


	/**
	 * Generates the code for toolbar behavior when user scrolls down the page.
	 *
	 * @return  HTML description of the (PowerPoint) export-generated navigation
	 * 			javascript for the toolbar.
	 */
	protected String getJavaScript()
	{
		StringBuffer styleBuffer = new StringBuffer();

		styleBuffer.append(writeLine("<script language='javascript'>"))
				   .append(writeLine(" var toolBarHeight      = 22 ;"))
				   .append(writeLine(" var toolBarMinYSpacing = 2;"))
				   .append(writeLine(" var isNetscape = (navigator.appName.indexOf(\"Netscape\") > - 1);"))
				   .append(writeLine(" var browserVersion = parseFloat(navigator.appVersion);"));

		styleBuffer.append(writeLine("function setToolbarPos()"))
				   .append(writeLine("{"))
			   	   .append(writeLine("  var clientHeight = 0;"));

		styleBuffer.append(writeLine("  if(isNetscape)"))
				   .append(writeLine("  {"));

		styleBuffer.append(writeLine("    if(browserVersion >= 5)"))
				   .append(writeLine("    {"))
				   .append(writeLine("      var theToolbar = document.getElementById(\"toolbar\");"))
				   .append(writeLine("      clientHeight = window.innerHeight;"))
				   .append(writeLine("      theToolbar.style.left = 0;"))
				   .append(writeLine("      theToolbar.style.top = clientHeight - toolBarHeight + window.pageYOffset - 4;"))
				   .append(writeLine("    }"))
				   .append(writeLine("    else"))
				   .append(writeLine("    {"))
				   .append(writeLine("      clientHeight = window.innerHeight;"))
				   .append(writeLine("      document.toolbar.left = 0;"))
				   .append(writeLine("      document.toolbar.top = clientHeight - toolBarHeight + window.pageYOffset;"))
				   .append(writeLine("    }"))
				   .append(writeLine("  }"))
				   .append(writeLine("  else"))
				   .append(writeLine("  {"))
				   .append(writeLine("    clientHeight = window.document.body.clientHeight;"))
				   .append(writeLine("    toolbar.style.left = 0;"))
				   .append(writeLine("    toolbar.style.top = clientHeight - toolBarHeight + document.body.scrollTop - 4;"))
				   .append(writeLine("  }"));

		styleBuffer.append(writeLine( "this.setTimeout(\"setToolbarPos()\",100);" ))
				   .append(writeLine("}"));

		styleBuffer.append(writeLine("</script>"));

		return styleBuffer.toString();
	}	// getJavaScript()


	/**
	 * Wraps the accumulated p:slide lines in a presentation element after two fixed masters. The
	 * notes master points at master01.htm, which processEndofExport writes from descriptiveBuffer,
	 * and the slides appear in the order processFileList produced them.
	 */
	protected String constructSlidesXMLCode(StringBuffer pSlidesBuffer)
	{
		StringBuffer xmlBuffer = new StringBuffer(2500);
		xmlBuffer.append(writeLine("<xml xmlns:v=\"urn:schemas-microsoft-com:vml\""))
				 .append(writeLine(" xmlns:o=\"urn:schemas-microsoft-com:office:office\""))
				 .append(writeLine(" xmlns:p=\"urn:schemas-microsoft-com:office:powerpoint\">"))
				 .append(writeLine(" <p:presentation>"));

		xmlBuffer.append(writeLine("  <p:master id=\"3\" type=\"main\"  template=\"Default Design\" layout=\"title_body\" slots=\"title,body,dateTime,footer,slideNumber\">"))
				 .append(writeLine("       <p:colorscheme colors=\"#FFFFFF,#000000,#808080,#000000,#00CC99,#3333CC,#CCCCFF,#B2B2B2\"/>"))
				 .append(writeLine("       <v:background fillcolor=\"black [0]\"/>"))
				 .append(writeLine("  </p:master>"))
				 .append(writeLine("  <p:master id=\"1\" type=\"notes\" layout=\"notes\" slots=\"header,dateTime,slideImage,body,footer,slideNumber\""))
				 .append(writeLine(" href=\"../" + EXPORT_XML_DIRECTORY_NAME + "/" + HTML_MASTER_SLIDE_REFERENCE + "\"/>"))
				 .append(writeLine(pSlidesBuffer.toString()))
				 .append(writeLine(" </p:presentation>"))
				 .append(writeLine("</xml>"));

		return xmlBuffer.toString();
	}	// constructSlidesXMLCode()


	/**
	 * The accumulated image and page entries come first, followed by a fixed list of the notes
	 * master, the navigation images, both scripts and the two XML files. This manifest even lists
	 * itself.
	 */
	protected String constructFilelistXMLCode(StringBuffer pFilelistBuffer)
	{
		StringBuffer xmlBuffer = new StringBuffer(2500);
		xmlBuffer.append(writeLine("<xml xmlns:o=\"urn:schemas-microsoft-com:office:office\">"))
				 .append(writeLine(" <o:MainFile HRef=\"../pres.html\"/>"))
				 .append(pFilelistBuffer.toString())
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/" + HTML_MASTER_SLIDE_REFERENCE))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/export-pres-back.gif"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/export-pres-finalslide.gif"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/export-pres-firstslide.gif"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/export-pres-forward.gif"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/export-pres-start.gif"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/export-pres-stop.gif"))
		     	 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/key.js"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/keyboard.js"))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/" + XML_SLIDES_FILE_NAME))
				 .append(getXmlFileTag("../" + EXPORT_XML_DIRECTORY_NAME + "/" + XML_FILELIST_FILE_NAME))
				 .append(writeLine("</xml>"));

		return xmlBuffer.toString();
	}	// constructFilelistXMLCode()


	/**
	 * Shared by the start page and every slide page, so a change here alters both.
	 */
	protected String getConstantPageStyles()
	{
		StringBuffer styles = new StringBuffer();
		styles.append(writeLine("BODY"))
			  .append(writeLine("{"))
			  .append(writeLine("  background-color : #000000;"))
			  .append(writeLine("  color : #FFFFFF;"))
			  .append(writeLine("  margin-bottom : 0px;"))
			  .append(writeLine("  margin-left : 0px;"))
			  .append(writeLine("  margin-right : 0px;"))
			  .append(writeLine("  margin-top : 0px;"))
			  .append(writeLine("}"));

		styles.append(writeLine("P, TD"))
			  .append(writeLine("{"))
			  .append(writeLine("  font-family : Arial, Helvetica, \"sans serif\";"))
			  .append(writeLine("  font-size : 12px;"))
			  .append(writeLine("  color : White;"))
			  .append(writeLine("  margin-bottom : 0px;"))
			  .append(writeLine("  margin-left : 0px;"))
			  .append(writeLine("  margin-right : 0px;"))
			  .append(writeLine("  margin-top : 0px;"))
			  .append(writeLine("}"));

		styles.append(writeLine(".pageHeading"))
			  .append(writeLine("{"))
			  .append(writeLine("  color : Silver;"))
			  .append(writeLine("  font-family : Arial, Helvetica, \"sans serif\";"))
			  .append(writeLine("  font-size : 26px;"))
			  .append(writeLine("  padding-top: 5px;"))
			  .append(writeLine("  padding-bottom: 5px;"))
			  .append(writeLine("}"));

		styles.append(writeLine(".instructionText"))
			  .append(writeLine("{"))
			  .append(writeLine("  color : Silver;"))
			  .append(writeLine("  font-family : Arial, Helvetica, \"sans serif\";"))
			  .append(writeLine("  font-size : 14px;"))
			  .append(writeLine("  padding-top: 5px;"))
			  .append(writeLine("  padding-bottom: 5px;"))
			  .append(writeLine("}"));
		return styles.toString();
	}	// getConstantPageStyles()


	/**
	 * Creates all three buffers, so it must run before processExportSlide,
	 * generateDescriptiveComments or processEndofExport. Calling it again starts the buffers
	 * afresh, and the notes document is opened before the loop and closed after it.
	 */
	protected void processFileList()
	{
		filelistBuffer = new StringBuffer();
		slidesBuffer = new StringBuffer();
		descriptiveBuffer = new StringBuffer(2500);

	    descriptiveBuffer.append( writeLine( "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"" ) )
		         .append( writeLine( " xmlns:o=\"urn:schemas-microsoft-com:office:office\"" ) )
		         .append( writeLine( " xmlns:p=\"urn:schemas-microsoft-com:office:powerpoint\"" ) )
		         .append( writeLine(" xmlns=\"http://www.w3.org/TR/REC-html40\">" ) );

	    descriptiveBuffer.append( writeLine( "<head>" ) )
   	          .append( writeLine( " <meta http-equiv=Content-Type content='text/html; charset=utf-8'>" ) )
    	      .append( writeLine( " <meta name=ProgId content=PowerPoint.Slide>" ) )
		      .append( writeLine( " <meta name=Generator content='Microsoft PowerPoint 10'>" ) )
	    	  .append( writeLine( "</head>" ) )
         	  .append( writeLine( "<body>" ) );

	    int i;
		// Cancellation is checked before each slide, so a slide already in progress finishes.
		// Slides are numbered from 1, and the total passed on is the full list size even when the
		// loop stops early.
		for(i = 0; i < exportSlides.size() && !mIsCancelled.getValue(); i++)
		{
			PresentationExportSlide currSlide = (PresentationExportSlide)exportSlides.get(i);

			// Make the .htm file for each slide
			slidesBuffer.append(processExportSlide(currSlide, (i + 1), exportSlides.size()));
		}	// For(each export slide)

    	descriptiveBuffer.append( writeLine( "</body>" ) )
	         .append( writeLine( "</html>" )  );

	}	// processFileList()


	/**
	 * Writes pres.xml and filelist.xml into mXmlDirectoryPath and master01.htm into
	 * mHtmlDirectoryPath, which are the same pres_files folder. A null buffer here would mean
	 * processFileList never ran.
	 */
	protected void processEndofExport()
	{
		String xmlCode = constructSlidesXMLCode(slidesBuffer);

	    String xmlName = new StringBuffer().append(mXmlDirectoryPath)
	    	.append(File.separator).append(XML_SLIDES_FILE_NAME).toString();

	    File xmlFile = checkFile(xmlName);

	    writeToDisk(xmlCode, xmlFile);

		xmlCode = constructFilelistXMLCode(filelistBuffer);

		xmlName = new StringBuffer().append(mXmlDirectoryPath).append(File.separator)
			.append(XML_FILELIST_FILE_NAME).toString();

	    xmlFile = checkFile(xmlName);

	    writeToDisk(xmlCode, xmlFile);

		// Write out the descriptive comments file
	    xmlFile = checkFile(new StringBuffer().append(mHtmlDirectoryPath).append(File.separator).append(HTML_MASTER_SLIDE_REFERENCE).toString());

	    writeToDisk(descriptiveBuffer.toString(), xmlFile);

	}	// processEndofExport()

}	// PowerPointPresentationExporter
