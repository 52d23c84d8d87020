package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightLaunchParams;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupViewer;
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
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 *  Exports an Insight presentation as a set of HTML files.  The mParentDirectoryPath
 *  contains the file "pres.html", which is loaded by the user to start the
 *  presentation.  The images and annotations from each slide are combined in
 *  a single HTML page, along with buttons to allow the user to navigate through the
 *  presentation.
 */

public class HTMLPresentationExporter extends PresentationExporter
{
	protected StringBuffer slidesBuffer = null;
	protected String mJsDirectoryPath = null;
	protected String mHtmlDirectoryPath = null;

	// names of the image data files already written
	protected HashMap fileGenMap = new HashMap();

	/**
	 *  Constructor.
	 */
	public HTMLPresentationExporter(ImageSeries presentation, int presentationType, String destinationPath,
		ProgressListener progressListener, MutableBoolean isCancelled, PrintExportHandler printExportHandler)
	{
		super(presentation, presentationType, destinationPath, progressListener, isCancelled, printExportHandler);
	}


	/**
	 *  Returns the step count for preproccesing.  The return value is used to set
	 *  the maximum progress.
	 */
	protected int getPreprocessStepCount()
	{
		// Must equal the number of cases handled in preprocess(); the steps run as 0, 1, 2 and the
		// count sets the progress maximum.
		return 3;
	}


	/**
	 *  Does pre-processing for each export step.
	 */
	protected void preprocess(int step)
	{
		switch (step)
		{
			// Runs first because the later steps write into mJsDirectoryPath and the image
			// directory, which are set here.
			case 0: constructDestinationDirectories(); break;
			case 1: copyNavigationImages(); break;
			case 2: copyJavascriptFiles(); break;
		} // switch
	}


	/**
	 *  Constructs file paths using strings that let us place the images, css and html
	 *  files together without doing any other name calculations.
	 */
	protected void constructDestinationDirectories()
	{
		//create HTML directory
		mParentDirectoryPath = mDestinationPath +InsightHelper.encodeFilename(mPresentationName);
		checkDir(mParentDirectoryPath);

		//create html (pages) directory
		mHtmlDirectoryPath = mParentDirectoryPath +File.separator +"pres_files";
		// Pages, images and scripts share the single "pres_files" directory, so the relative paths
		// in the generated HTML ("pres_files/..." from pres.html, "../pres_files/..." from a slide
		// page) all resolve to the same place. Changing one directory name means changing every
		// hard-coded reference in the markup.
		checkDir(mHtmlDirectoryPath);

		//create image directory
		mImageDirectoryPath = mParentDirectoryPath +File.separator +"pres_files";
		File imgDir = checkDir(mImageDirectoryPath);
		// The icons are written into the same directory as the slide pages because the link markup
		// refers to "annotation.gif" and "weblink.gif" with no path. They must be written before
		// any slide page is generated.
		writeAnnotationIcon(imgDir);
		writeWebLinkIcon(imgDir);

		//create javascript directory
		mJsDirectoryPath = mParentDirectoryPath +File.separator +"pres_files";
		checkDir(mJsDirectoryPath);
	}


	/**
	 *  Writes annotation icon image
	 */
	protected void writeAnnotationIcon(File outFileDir)
	{
		String rName  = "images/annotation.gif";
		String wFName = "annotation.gif";

		writeIcon(outFileDir, rName, wFName);
	}


	/**
	 *  Writes web links icon image
	 */
	protected void writeWebLinkIcon(File outFileDir)
	{
		String rName  = "images/selected-link-icon-web.gif";
		String wFName = "weblink.gif";

		writeIcon(outFileDir, rName, wFName);
	}


	/**
	 *  Given the string rName, write the icon bytes to wFName
	 */
	protected void writeIcon(File outFile, String rFName, String wFName)
	{
		// Any failure to read the resource or write the file is only logged at debug level 3, so
		// an export can finish without its icon files.
		try { InsightUtilities.copyStreamBytes(getClass().getClassLoader().getResourceAsStream(rFName), new FileOutputStream(new File(outFile, wFName))); }
		catch(Exception e) { debugOut("exception: "+e.getMessage(), 3); }
	}


	/**
	 *  Called after the file list has been processed.
	 */
	protected void finalizeExport(boolean success, boolean isCanceled)
	{
		// Same path that processStartPage() writes, so the finished export points the user to the
		// start page.
		String startPageName = mParentDirectoryPath +File.separator +"pres.html";
		int messageType = 0;

		finalizeExport(success, isCanceled, messageType, startPageName);
	}


	/**
	 *  Copies the keyboard Javascript files from the jar file into the export directory,
	 *  where the generated HTML pages refer to them.
	 */
	protected void copyJavascriptFiles()
	{
		String file0 = "javascript/keyboard.js";
		String file1 = "javascript/key.js";

		byte[] file0Bytes = InsightUtilities.importResourceFileBytes(file0);
		byte[] file1Bytes = InsightUtilities.importResourceFileBytes(file1);

		InsightUtilities.exportFileBytes(mJsDirectoryPath +File.separator +"keyboard.js", file0Bytes);
		InsightUtilities.exportFileBytes(mJsDirectoryPath +File.separator +"key.js"     , file1Bytes);
	}


	/**
	 * Make the startup file (pres.html),
	 * return the html code generated.
	 */
	protected String processStartPage()
	{
		String pageCode = constructStartHtmlCode();

		// A blank page is not written, and the empty string is returned in its place.
		if ((pageCode == null) || (pageCode.trim().equals("")))
			return "";
		else
		{
			String pageName = mParentDirectoryPath +File.separator +"pres.html";
			writeToDisk(pageCode, checkFile(pageName));
			return pageCode;
		}
	}


	/**
	 * Generate the first (start) html page for the presentation.
	 * This page displays the title, the presentation name and the date it was generated.
	 *
	 * @return String the code generated for the page.
	 * */
	protected String constructStartHtmlCode()
	{
		String browserTitle = getResourceString("T_EXPORT_PRESENTATION_BROWSER_TITLE", "Insight Presentation");
		String charEncoding = getResourceString("D_CHAR_ENCODING", "UTF-8");
		String metaTag      = "<meta http-equiv=Content-Type content=\"text/html; charset=" +charEncoding +"\">" +NL;

		StringBuffer pageCode = new StringBuffer(2500);

		// BEGIN PAGE CODE
		pageCode.append(writeLine("<html>"))
			.append(writeLine("<head>"))
			.append(writeLine(metaTag))
			.append(writeLine("<title>" +browserTitle +" - " +mPresentationName +"</title>"))
			.append(writeLine("<style>"))
			.append(getConstantPageStyles())
			.append(writeLine("</style>"));

		pageCode.append(writeLine("<script language='javascript' src='pres_files/key.js'></script>"))
			.append(writeLine("<script language='javascript' src='pres_files/keyboard.js'></script>"))
			.append(writeLine("</head>"))
			.append(writeLine("<body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad=\"SetupStartKB();\">"))
			.append(generateTableWrapper())
			.append(writeLine("</body>"))
			.append(writeLine("</html>"));
		// END PAGE CODE

		return pageCode.toString();

	}
	// end constructStartHtmlCode()


	/**
	 * Generate the html for the main table that will display all the presentation information.
	 */
	protected String generateTableWrapper()
	{
		String pageTitle               	 = getResourceString("T_EXPORT_PRESENTATION_PAGE_TITLE", "Insight Presentation");
		String presentationHeader      	 = getResourceString("T_EXPORT_PRESENTATION_PRESENTATION_HEADER", "Presentation");
		String generatedHeader 	   		 = getResourceString("T_EXPORT_PRESENTATION_GENERATED_HEADER", "Generated");
		String startImageAlt 	   		 = getResourceString("T_EXPORT_PRESENTATION_START_IMAGE_ALT_TAG", "start presentation");
		String instructions    	   		 = getResourceString("T_EXPORT_PRESENTATION_INSTRUCTIONS", "");

		StringBuffer tableCode = new StringBuffer(2500);
		tableCode.append(writeLine("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			.append(writeLine("  <tr>"))
			.append(writeLine("    <td width=\"" +mScreenWidth +"\">"))
			// BEGIN DISPLAY TABLE
			.append(writeLine("      <!-- start entire page table -->"))
			.append(writeLine("      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			// BEGIN ROW 1
			.append(writeLine("        <!-- start row -->"))
			.append(writeLine("        <tr>"))
			.append(writeLine("          <td align=\"center\" width=\"" +mScreenWidth +"\">"))
			// BEGIN TABLE HEADING
			.append(writeLine("            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			// BEGIN ROW - SPACER
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" height=\"100\">&nbsp;</td>")) //FULL_SPAN
			// 100 is spacer height
			.append(writeLine("              </tr>"))
			// END ROW - SPACER
			// BEGIN ROW - HEADER
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" align=\"center\">" +pageTitle +"</td>")) //FULL_SPAN
			.append(writeLine("              </tr>"))
			// END ROW - HEADER
			// BEGIN ROW - SPACER
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" align=\"center\" height=\"30\">&nbsp;</td>")) //FULL_SPAN
			// 30 is spacer height
			.append(writeLine("              </tr>"))
			// END ROW - SPACER
			.append(writeLine("            </table>"))
			// END TABLE HEADING
			.append(writeLine("          </td>"))
			.append(writeLine("        </tr>"))
			.append(writeLine("        <!-- end row -->"))
			// END ROW 1
			// BEGIN ROW 2
			.append(writeLine("        <!-- start row -->"))
			.append(writeLine("        <tr>"))
			.append(writeLine("          <td align=\"center\" width=\"" +mScreenWidth +"\">"))
			// BEGIN TABLE NAME INFO
			.append(writeLine("            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
			// BEGIN ROW - Presentation Name/Date
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" align=\"right\">" +presentationHeader +"</td>")) // PRESENTATION_NAME_COL
			.append(writeLine("                <td class=\"pageHeading\" width=\"10\">&nbsp;</td>")) // SPACER_COL
			// 10 is spacer width
			.append(writeLine("                <td class=\"pageHeading\">" +mPresentationName +"</td>")) // PRESENTATION_DATA_COL
			.append(writeLine("              </tr>"))
			// END ROW - Presentation Name/Date
			// BEGIN ROW - Generated
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" align=\"right\">" +generatedHeader +"</td>")) // GENERATED_NAME_COL
			.append(writeLine("                <td class=\"pageHeading\" width=\"10\">&nbsp;</td>")) // SPACER_COL
			; // 10 is spacer width

		// get the date and format it as month-day-year
		Calendar today    = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January gives 0 + 1 = 1. The date is printed without
		// padding, for example "3-7-2024".
		int month         = today.get(Calendar.MONTH) +1;
		int day           = today.get(Calendar.DAY_OF_MONTH);
		int year          = today.get(Calendar.YEAR);


		tableCode.append(writeLine("                <td class=\"pageHeading\">" +month +"-" +day +"-" +year +"</td>")) // GENERATED_DATA_COL
			.append(writeLine("              </tr>"))
			// END ROW - Generated
			// BEGIN ROW - SPACER
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\" height=\"30\">&nbsp;</td>")); // 30 is spacer height
			// END ROW - SPACER

		// END ROW 2
		// BEGIN ROW 3
		tableCode.append(writeLine("              </tr>"))
			// BEGIN ROW - Instructions
			.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"instructionText\" align=\"center\" colspan=\"3\" width=\"" +mScreenWidth +"\">" +instructions +"</td>"))
			.append(writeLine("              </tr>"));
		// END ROW - Instructions
		// END ROW 3
		// BEGIN ROW 4
		// BEGIN ROW - SPACER
		tableCode.append(writeLine("              <tr>"))
			.append(writeLine("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\" height=\"30\">&nbsp;</td>")); // 30 is spacer height
		// END ROW - SPACER
		// END ROW 4
		// BEGIN ROW 5
		// BEGIN ROW - START IMAGE
		tableCode.append(writeLine("              </tr>"))
			// start button
			.append(writeLine("              <tr>"));
		// The first slide page is always "001.html". This matches the names produced by
		// zeroPad(index, 3), with slides numbered from 1 in processFileList().
		String startPageHref = InsightUtilities.zeroPad(1, 3) +".html";

		tableCode.append(writeLine("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\"><a href=\"pres_files/" +startPageHref +"\" name=\"" +"linkstart" +"\"><img src=\"" +"pres_files" +"/" +"export-pres-start.gif" +"\" alt=\"" +startImageAlt +"\" border=\"0\"></a></td>"))
			// end button
			.append(writeLine("              </tr>"))
			// END ROW - START IMAGE
			// END ROW 5
			// END DISPLAY TABLE
			.append(writeLine("            </table>"))
			.append(writeLine("          </td>"))
			.append(writeLine("        </tr>"))
			.append(writeLine("        <!-- end row -->"))
			.append(writeLine("      </table>"))
			.append(writeLine("      <!-- end entire page table -->"))
			.append(writeLine("    </td>"))
			.append(writeLine("  </tr>"))
			.append(writeLine("</table>"));

		return tableCode.toString();
	}
	// end generateTableWrapper()



	/**
	 * Called once for each slide to generate and write the html for the slide.
	 *
	 * @return String the contents of the slide code buffer, which nothing is added to
	 */
	protected String processExportSlide(PresentationExportSlide exportSlide, int exportSlideIndex, int exportSlideCount)
	{
		StringBuffer slideCode        = new StringBuffer();
		List exportImageList          = exportSlide.getExportImages();
		Dimension exportImageSize     = null;
		PresentationExportImage pei   = null;
		String exportImageName        = null;
		boolean imageIsProcessed     = false;
		Rectangle sWindowRectangle    = null;

		StringBuffer imageStyleBuffer = new StringBuffer();
		StringBuffer imageJSBuffer    = new StringBuffer();
		StringBuffer imageDivBuffer   = new StringBuffer();

		imageStyleBuffer.append(getToolbarStyleTag());

		imageJSBuffer.append(getJavaScript());

		imageStyleBuffer.append(getImageContainerStyleTag());

		//- Process images into files.
		for (int imgIdx=0; imgIdx < exportImageList.size(); imgIdx++)
		{
			// imageSuffix is assigned here and never read.
			int imageSuffix = 0;
			pei = (PresentationExportImage) exportImageList.get(imgIdx);

			debugOut("\n\n");
			debugOut("Processing [Slide-" +exportSlideIndex +",Image-" +(imgIdx+1) +"] " +"(@" +pei.getSlide().hashCode() +").");
			// An image that already has a generated file and size is reused without being scaled
			// again. It only counts as processed when both the name and the size are present.
			if (pei.isProcessed())
			{
				// reuse the file name and size of the already processed image
				debugOut("Image (@" +pei.getSlide().hashCode() +") already processed.");

				exportImageName = pei.getGenFilename();
				exportImageSize = pei.getGenImageSize();
				imageIsProcessed = ((!InsightUtilities.isNonEmpty(exportImageName)) || (exportImageSize == null)) ? false : true;
			}
			else // get its image filename;
			{
				debugOut("Image (@" +pei.getSlide().hashCode() +") not yet processed.");
				// Image files are named from the slide and the image position, for example slide
				// 4, image 2 gives "004_image02.jpg".
				exportImageName = InsightUtilities.zeroPad(exportSlideIndex, 3) // going in to "pres_files"
					+"_image" +InsightUtilities.zeroPad(imgIdx+1, 2)
					+".jpg";

				// Process images for HTML.
				exportImageSize = PresentationExportImageManipulator.processImageForHtml(pei.getSlide(),
					mAuthorScreenSize, mTargetScreenSize,
					mImageDirectoryPath +File.separator +exportImageName);

				// Marks the image as processed even when the size is null, so a later slide that
				// reuses it takes the pei.isProcessed() branch and fails there as well.
				markProcessedImage(pei.getSlide(), exportImageName, exportImageSize);

				imageIsProcessed = (exportImageSize == null) ? false : true;
			}

			if (mProgressListener != null)
			{
				mProgressStep += 1;
				mProgressListener.setProgress(mProgressStep);
				debugOut("Set progress: " +mProgressStep);
			}


			// Stops at the first image that could not be processed. The page is then not written,
			// and the exception below is thrown.
			if (!imageIsProcessed)
				break;
		}

		// When the slide has no images, imageIsProcessed stays false and the exception is thrown.
		if (imageIsProcessed)
		{
			//- Write styles and javascript out for all images.
			for (int imgIdx=0; imgIdx < exportImageList.size(); imgIdx++)
			{
				pei = (PresentationExportImage) exportImageList.get(imgIdx);

				// put any styled images back into the actual space that will accomodate images which
				// don't fit the scaled down screen pixel dimensions
				sWindowRectangle = translateToActual(pei.getSlide().getWindowRectangle(), mScreenWidth, mScreenHeight);

				imageStyleBuffer.append(getStyleTag(pei, imgIdx, pei.getGenImageSize(),
					new Dimension(sWindowRectangle.width, sWindowRectangle.height)));
				imageDivBuffer.append(getDivTag(exportSlide, exportSlideIndex, imgIdx , pei.getGenFilename(),
					pei.getGenImageSize(), sWindowRectangle.width, sWindowRectangle.height));
			}

			//Create the html slide file with a header, images, toolbar , annotations and javascript.
			//- Write code to display processed images.
			String code = generateSlideCode(exportSlide, imageStyleBuffer, imageJSBuffer, imageDivBuffer,
				exportSlideIndex, exportSlideCount);
			// The page is named by exportSlide.getName(). The toolbar links assume this is the
			// zero-padded "NNN.html" form.
			String pathName = mHtmlDirectoryPath +File.separator +exportSlide.getName();
			writeToDisk(code, checkFile(pathName));

			if (mProgressListener != null)
			{
				mProgressStep += 1;
				mProgressListener.setProgress(mProgressStep);
				debugOut("Set progress: " +mProgressStep);
			}

			// slideCode is never appended to, so this always returns an empty string.
			// processFileList() therefore collects nothing useful in slidesBuffer.
			return slideCode.toString();
		}

		else
			throw new RuntimeException("image processing error occured");
	}
	// end processExportSlide


	/**
	 * Generate the html for a slide that includes the images, image styles and links,
	 * image annotations and/or text overlays.
	 * Each image and links have their own separate div tag, so when the user clicks
	 * on the links, the text is displayed over that image.
	 */
	protected String generateSlideCode(PresentationExportSlide slide, StringBuffer imageStylesBuffer,
		StringBuffer imageJSBuffer, StringBuffer imageDivBuffer, int slideIndex, int slideCount)
	{
		String browserTitle           = getResourceString("T_EXPORT_PRESENTATION_BROWSER_TITLE", "Insight Presentation");
		String charEncoding           = getResourceString("D_CHAR_ENCODING", "UTF-8");
		// Single quotes are used here, while the start and data pages use double quotes. Both
		// forms are valid in HTML.
		String metaTag     	          = "<meta http-equiv=Content-Type content='text/html; charset=" +charEncoding +"'>";
		//- Make html slide code have:
		//-    StopButton, FirstSlideButton, BackButton, ForwardButton, LastSlideButton
		String backAlt                = getResourceString("T_EXPORT_PRESENTATION_BACK_IMAGE_ALT_TAG", "previous slide");
		String finalAlt               = getResourceString("T_EXPORT_PRESENTATION_FINAL_SLIDE_IMAGE_ALT_TAG", "final slide");
		String firstAlt               = getResourceString("T_EXPORT_PRESENTATION_FIRST_SLIDE_IMAGE_ALT_TAG", "first slide");
		String forwardAlt             = getResourceString("T_EXPORT_PRESENTATION_FORWARD_IMAGE_ALT_TAG", "next slide");
		String stopAlt                = getResourceString("T_EXPORT_PRESENTATION_STOP_IMAGE_ALT_TAG", "stop presentation");
		String slideString            = getResourceString("T_EXPORT_PRESENTATION_SLIDE", "Slide");
		String ofString               = getResourceString("T_ZHANG_ZHONG_YI", "of");
		String spaceCharacter         = getResourceString("T_SPACE_CHAR", " ");

		//- Write out slide code.
		StringBuffer slideCode = new StringBuffer(2500);
		slideCode.append(writeLine("<html>"))
			.append(writeLine("<head>"))
			.append(writeLine(metaTag))
			.append(writeLine("<title>" +browserTitle +" - " +mPresentationName +"</title>"))
			.append(writeLine("<style>"))
			.append(getConstantPageStyles())
			.append(imageStylesBuffer.toString())
			.append(writeLine("</style>"));

		// Slide pages live in pres_files, so "../pres_files/" resolves back to that same
		// directory.
		slideCode.append(writeLine("<script language='javascript' src='../pres_files/key.js'></script>"))
			.append(writeLine("<script language='javascript' src='../pres_files/keyboard.js'></script>"))
			.append(writeLine(imageJSBuffer.toString()))
			.append(writeLine("</head>"))
			.append(writeLine("<body onload='setToolbarPos();SetupKB()' leftmargin='0' topmargin='0' marginwidth='0' marginheight='0'>"));
		slideCode.append(writeLine("<div id='imagecontainer' class='imagecontainer'>"));
		slideCode.append(imageDivBuffer.toString());
		slideCode.append(writeLine("</div>"));

		// Toolbar HTML Code
		slideCode.append(writeLine("<div id='toolbar' class='toolbar'>"))
			.append(writeLine(" <table bgcolor='black' width=100% border='0' cellspacing='0' cellpadding='0'>"))
			.append(writeLine("  <tr>"))
			.append(writeLine("   <td width=325>"))
			.append(writeLine("     <table border='0'>"))
			.append(writeLine("       <tr>"))
			.append(writeLine("         <td height='22' width='35' align='center'>" +
				"<a href='../pres.html' name='linkstop'>" +
				"<img src='../pres_files/export-pres-stop.gif' alt='" +stopAlt +"' border='0'>" +
				"</a></td>"));


		String startPageHref   = InsightUtilities.zeroPad(1, 3) +".html";
		String sBImageFilename = "export-pres-firstslide.gif";
		slideCode.append(writeLine("         <td height='22' width='35' align='center'><a href='" +startPageHref +"' name='" +"linkfirst" +"'><img src='../" +"pres_files" +"/" +sBImageFilename +"' alt='" +firstAlt +"' border='0'></a></td>"));

		String backPageHref   = InsightUtilities.zeroPad(1, 3) +".html";
		// On slide 1 the back button links to slide 1 itself.
		if (slideIndex != 1)
			backPageHref = InsightUtilities.zeroPad(slideIndex-1, 3) +".html";
		sBImageFilename = "export-pres-back.gif";
		slideCode.append(writeLine("         <td height='22' width='35' align='center'><a href='" +backPageHref +"' name='" +"linkback" +"'><img src='../" +"pres_files" +"/" +sBImageFilename +"' alt='" +backAlt +"' border='0'></a></td>"));

		//- Display Slide X of Y
		String curSlide = slideString +spaceCharacter +slideIndex +spaceCharacter +ofString +spaceCharacter +slideCount;
		slideCode.append(writeLine("         <td height='22' width='150' align='center'>" +curSlide +"</td>"));

		String forwardPageHref  = InsightUtilities.zeroPad(slideCount, 3) +".html";
		// On the last slide the forward button stays on the last slide. For example, with 5
		// slides, slide 5 links to "005.html".
		if (slideIndex != slideCount)
			forwardPageHref = InsightUtilities.zeroPad(slideIndex+1, 3) +".html"; // go to the next page
		sBImageFilename = "export-pres-forward.gif";
		slideCode.append(writeLine("         <td height='22' width='35' align='center'><a href='" +forwardPageHref +"' name='" +"linkforward" +"'><img src='../" +"pres_files" +"/" +sBImageFilename +"' alt='" +forwardAlt +"' border='0'></a></td>"));

		String lastPageHref   = InsightUtilities.zeroPad(slideCount, 3) +".html";
		sBImageFilename = "export-pres-finalslide.gif";
		slideCode.append(writeLine("         <td height='22' width='35' align='center'><a href='" +lastPageHref +"' name='" +"linklast" +"'><img src='../" +"pres_files" +"/" +sBImageFilename +"' alt='" +finalAlt +"' border='0'></a></td>"))
			.append(writeLine("        </tr>"))
			.append(writeLine("       </table>"))
			.append(writeLine("      </td>"))
			.append(writeLine("      <td>"))
			.append(writeLine("      </td>"))
			.append(writeLine("     </tr>"))
			.append(writeLine("   </table>"))
			.append(writeLine("</div>"));
		// End Toolbar HTML Code

		//- Close up code.
		slideCode.append(writeLine("</body>"))
			.append(writeLine("</html>"));

		return slideCode.toString();
	}
	// end generateSlideCode()


	/**
	 * Generates the html code that places the Annotations over the image.
	 *
	 * @return String containing the html to position annotations over an image.
	 * */
	protected String generateAnnotations(PresentationExportSlide exportSlide, int slideNumber, int exportImageIndex)
	{
		List pImageList           = exportSlide.getExportImages();
		PresentationExportImage pImage = null;
		StringBuffer annToHTML    = new StringBuffer("");
		TrinityCollectionInfo tci = null;

		pImage = (PresentationExportImage) pImageList.get(exportImageIndex);

		tci = getTCIForPEI(pImage);

		// have a data file with the image's metadata.
		writeDataFileForImage(pImage, tci, slideNumber, exportImageIndex);

		// The links returned here decide whether the menu offers "show links"; the next line
		// checks whether the list is empty.
		Vector links = InsightConstants.main.getLinks(tci, pImage.getSlide().getImageID());

		annToHTML.append(generateMenuDiv(pImage, slideNumber, exportImageIndex, (links.size() > 0)? true : false));

		// there's no annotations, so exit here.
		if (links.size() == 0)
			return annToHTML.toString();

		//- Process each link for the current image.
		AnnotationLinkData annotAddr = null;
		WebLinkData webAddr 		 = null;
		LinkData thisLink            = null;
		int j = 0;
		for (Iterator linkIter = links.iterator(); linkIter.hasNext();)
		{
			thisLink = (LinkData)linkIter.next();

			// annotations need a region; web links are placed regardless
			if (thisLink.getRegion() != null && thisLink instanceof AnnotationLinkData)
			{
				//- Process annotation.
				annotAddr = (AnnotationLinkData) thisLink;

				Point linkDivPosition = calculateLinkPosition(annotAddr, pImage.getGenImageSize(), pImage.getSlide().getTotalSize());

				// j is shared by both link types, so annotation ids are unique per image:
				// "img<image>an<j>".
				annToHTML.append(generateLinkMarkup(annotAddr, exportImageIndex , j++, linkDivPosition.x, linkDivPosition.y));
			}
			else if (thisLink instanceof WebLinkData)
			{
				//- Process weblink.
				webAddr = (WebLinkData) thisLink;

				Point linkDivPosition = calculateLinkPosition(webAddr, pImage.getGenImageSize(), pImage.getSlide().getTotalSize());

				annToHTML.append(generateLinkMarkup(webAddr, exportImageIndex, j++, linkDivPosition.x, linkDivPosition.y));
			}
		}

		return annToHTML.toString();
	}
 	// end generateAnnotations


	/**
	 *  Each image has a separate data file containing the metadata for the image.  When the user clicks
	 *  an image data button, a page containing the image's data is popped up, listing the captions of the
	 *  image's fields and their values.
	 */
	protected void writeDataFileForImage(PresentationExportImage pImage, TrinityCollectionInfo tci, int slideNumber, int imageIndex)
	{
		// Files are keyed by slide and image, for example slide 2, image 0 gives
		// "002_0_data.html". The map stops the same file from being written twice in one export.
		String imageDataFileName  = getSlideImageDataName(slideNumber, imageIndex);

		// already created a data file with the pImage metadata, so exit here so we don't re-do this already done image
		if (fileGenMap.get(imageDataFileName) != null) return;

		String charEncoding = getResourceString("D_CHAR_ENCODING", "UTF-8");
		String metaTag      = "    <meta http-equiv=Content-Type content=\"text/html; charset=" +charEncoding +"\">" +NL;

		StringBuffer dataFile = new StringBuffer(2500);

		// BEGIN PAGE CODE
		dataFile.append(writeLine("<html>"))
			.append(writeLine("  <head>"))
			.append(writeLine(metaTag))
			.append(writeLine("<title>Data for Image" +(imageIndex +1) +"</title>"))
			.append(writeLine("    <style>"))
			.append(writeLine("       .caption   { font:small-caps bold 10pt,arial,sans-serif; color:#FC9933; }"))
			.append(writeLine("       .fieldtext { font:normal 10pt,arial,sans-serif; color:#ddddd; text-align:justify; }"))
			.append(writeLine("    </style>"))
			.append(writeLine("  </head>"));

		dataFile.append(writeLine("  <body bgcolor='black' text='white'>"))
			.append(writeLine("    <table border='0' cellpadding='0' cellspacing='0' width='98%' align='center' >"))
			.append(writeLine("      <tbody>"));


		// Opens a server client for each data file. The connection is closed after the field loop,
		// but not if that loop throws.
		InsightSmartClient insightClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, tci);

		Vector fieldValues = insightClient.getFullInformation(pImage.getSlide().getObjectID(), tci);

		FieldValue currentField = null;
		String fieldCaption;
		String fieldText;
		for (Iterator fieldIter = fieldValues.iterator(); fieldIter.hasNext();)
		{
			currentField = (FieldValue) fieldIter.next();
			fieldCaption = escapeHtml(currentField.getField().getFieldDisplayName())+":";
			fieldText = escapeHtml(currentField.getValue());

			// escapeHtml passes null through, so a field with no value gets only its caption row.
			if(fieldText == null)
			{
				dataFile.append(writeLine("   <tr colspan='2'>"))
					.append(writeLine("     <td valign='top' width='35%' class='caption'>"+fieldCaption+"</td>"))
					.append(writeLine("   </tr>"));
			}
			// values longer than 50 characters get the caption and the value on separate full-width rows
			else if (fieldText.length() > 50)
			{
				dataFile.append(writeLine("   <tr colspan='2'>"))
					.append(writeLine("     <td valign='top' width='100%' class='caption' colspan='2'>"+fieldCaption+"</td>"))
					.append(writeLine("   </tr>"))
					.append(writeLine("   <tr colspan='2'>"))
					.append(writeLine("     <td valign='top' width='100%' class='fieldtext' colspan='2'>"+fieldText+"</td>"))
					.append(writeLine("   </tr>"));
			}
			else
			{
				dataFile.append(writeLine("   <tr>"))
					.append(writeLine("     <td valign='top' width='35%' class='caption'>"+fieldCaption+"</td>"))
					.append(writeLine("     <td valign='top' width='65%' class='fieldtext'>"+fieldText+"</td>"))
					.append(writeLine("   </tr>"));
			}
		}

		insightClient.closeConnections();

		dataFile.append(writeLine("      </tbody>"))
			.append(writeLine("    </table>"))
			.append(writeLine("  </body>"))
			.append(writeLine("</html>"));

		// write the data out to a file
		String pathName = mHtmlDirectoryPath +File.separator +imageDataFileName;
		writeToDisk(dataFile.toString(), checkFile(pathName));

		// remember that the file was generated, so we don't create it multiple times.
		fileGenMap.put(imageDataFileName, imageDataFileName);
	}
	// end writeDataFileForImage


	/**
	 * Generate the html for the annotation links.
	 * */
	protected String generateLinkMarkup(LinkData link, int imageIndex, int annotationIndex, int left, int top)
	{
		StringBuffer linkMarkUp
			= new StringBuffer();

		// The id must match the argument given to showhideannotationtext(), which appends "text"
		// to find the inner div.
		String annotId         = "img" +imageIndex +"an" +annotationIndex;
		String quot            = "\"";
		String annoticonName   = "annotation.gif";
		String webLinkIconName = "weblink.gif";
		String backgroundColor = (link instanceof WebLinkData) ? "yellow" : "blue";
		String backColorIcon   = "style='background-color:" +backgroundColor +"'";
		String divStyle        = "style='left:" +left +";top:" +top +";z-index:4;background-color:" +backgroundColor +";position:absolute;display:none;'";
		// The name "annotation<imageIndex>" is what showhideannotations(imageIndex) looks up to
		// toggle every link on that image.
		String divStartTag     = "<div name='annotation" +imageIndex +"' class='annotation' id='" +annotId +"' " +divStyle +">";

		if (link instanceof AnnotationLinkData)
		{
			AnnotationLinkData ann = (AnnotationLinkData) link;

			linkMarkUp.append(writeLine(divStartTag))
				.append(writeLine(" <a href='javascript:showhideannotationtext(" +quot +annotId +quot +");'>"));
			linkMarkUp.append(writeLine("   <img src='" +annoticonName +"' " +backColorIcon +" border='0'>"))
				.append(writeLine(" </a>"));
			linkMarkUp.append(writeLine(" <div name='annotationtext' id='" +annotId +"text' style='width:140;display:none' >"));
			// add to stringbuffer
			linkMarkUp.append(writeLine("   <p>" +escapeHtml(ann.getText()) +"</p>"))
				.append(writeLine(" </div>"));

			linkMarkUp.append(writeLine("</div>"));
		}
		else // since the link is guaranteed to be either a web or annotation link, let this else statement catch the
		// web link.
		{
			WebLinkData web = (WebLinkData) link;
			String webAddress = web.getWebAddress();
			// The order matters. First escape for the JavaScript string, then turn '%' into "%25"
			// so the javascript: URL does not decode it, and last escape for the HTML attribute it
			// sits in.
			String scriptAddress = (webAddress == null) ? null
				: escapeHtml(escapeScriptString(webAddress).replaceAll("%", "%25"));

			linkMarkUp.append(writeLine(divStartTag))
				.append(writeLine(" <a href='javascript:showlink(" +quot +scriptAddress +quot +")'; >"));
			linkMarkUp.append(writeLine("   <img src='" +webLinkIconName +"' " +backColorIcon +" border='0'>"))
				.append(writeLine(" </a>"))
				.append(writeLine("</div>"));
		}

		return linkMarkUp.toString();
	}
	// end generateLinkMarkup


	/**
	 * Encodes text for display inside HTML content or attribute values.
	 */
	private static String escapeHtml(String text)
	{
		// Callers rely on null passing through unchanged, as in the data-file field text.
		if (text == null)
			return null;
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&#39;");  break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}


	/**
	 * Encodes text for use inside a quoted JavaScript string literal.
	 */
	private static String escapeScriptString(String text)
	{
		// Throws NullPointerException on null; the only caller checks for null first.
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '\\': out.append("\\\\"); break;
				case '"':  out.append("\\\""); break;
				case '\'': out.append("\\'");  break;
				case '\n': out.append("\\n");  break;
				case '\r': out.append("\\r");  break;
				case '<':  out.append("\\u003c"); break;
				case '>':  out.append("\\u003e"); break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}


	/**
	 * Generates the name of the html data file for the image the user clicks on to show the image's metadata.
	 *
	 * @return String containing the data file name
	 * */
	protected String getSlideImageDataName(int slideIndex, int imageIndex)
	{
		StringBuffer imageDataFileName = new StringBuffer();

		imageDataFileName.append(InsightUtilities.zeroPad(slideIndex, 3))
			.append("_" +imageIndex)
			.append("_data.html");

		return imageDataFileName.toString();
	}
	// end getSlideImageDataName


	/**
	 * Generates the html to display a menu at the bottom of the image.
	 *
	 * @return String containing the html code for the menu div tag
	 * */
	protected String generateMenuDiv(PresentationExportImage pImage, int slideNumber , int imageIndex, boolean hasLinks)
	{
		StringBuffer statementBuffer = new StringBuffer(300);

		String showLinks    = getResourceString("T_EXPORT_PRESENTATION_SHOW_LINKS", "show links");
		String showData    = getResourceString("T_EXPORT_PRESENTATION_SHOW_DATA", "show data");
		String viewInInsight = getResourceString("T_EXPORT_PRESENTATION_VIEW_INSIGHT", "view in Insight");

		String divName       = "div";

		// The two branches differ only in the "show links" entry, which appears only when the
		// image has links.
		if (hasLinks)
		{
			statementBuffer.append(writeLine("<" +divName +" id='tb" +imageIndex +"' class='tb" +imageIndex +"'>"))
				.append("<p style='text-align:center'>")
				.append("|<a href='javascript:showhideannotations(" +imageIndex +");'" +" class='tblink'>" +showLinks +"</a>")
				.append("|<a href='javascript:showdata(\"" +getSlideImageDataName(slideNumber, imageIndex) +"\");' class='tblink'>" +showData +"</a>")
				.append("|<a target='_blank' href='" +generateInsightLink(pImage) +"' class='tblink';>" +viewInInsight +"</a>")
				.append(writeLine("|</p>"))
				.append(writeLine("</" +divName +">"));
		}
		else
		{
			statementBuffer.append(writeLine("<" +divName +" id='tb" +imageIndex +"' class='tb" +imageIndex +"'>"))
				.append("<p style='text-align:center'>")
				.append("|<a href='javascript:showdata(\"" +getSlideImageDataName(slideNumber, imageIndex) +"\");' class='tblink'>" +showData +"</a>")
				.append("|<a target='_blank' href='" +generateInsightLink(pImage) +"' class='tblink';>" +viewInInsight +"</a>")
				.append(writeLine("|</p>"))
				.append(writeLine("</" +divName +">"));
		}

		return statementBuffer.toString();
	}
	// end generateMenuDiv


	/**
	 * Generates the URL that opens the image in Insight.
	 * */
	protected String generateInsightLink(PresentationExportImage pImage)
	{
		// The result of getSlide() is discarded.
		pImage.getSlide();

		InsightLaunchParams la = new InsightLaunchParams();
		la.setInitialGwActivity(0);
		la.setCollectionKey(getTCIForPEI(pImage));
		la.setInitialActivity(1);

		List entries = new Vector(0);
		// getThumbnailForPEI always returns a new object, so the null branch below is never taken
		// with the code shown.
		if(getThumbnailForPEI(pImage)!=null)
		{
			entries.add(getThumbnailForPEI(pImage));
			la.setMediaToLaunch(entries);
			return InsightLaunchParams.generateLaunchUrl(la, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
		}
		else
		{
			return null;
		}
	}
	//end generateInsightLink


	/**
	 * @return GroupThumbnail
	 * */
	protected GroupThumbnail getThumbnailForPEI(PresentationExportImage pImage)
	{
		// Requires an active group window. If there is none, this call chain fails while the slide
		// is being exported.
		GroupViewer groupViewer = InsightConstants.main.getGroupWorkspace().getGroupWindowManager().getActiveWindow().getGroupViewer();

		return new GroupThumbnail((ImageIcon)null, (String)null, (String[])null, pImage.getSlide().getImageID(), pImage.getSlide().getObjectID(),
			getTCIForPEI(pImage), 1, false, false,  null, groupViewer);
	}
	// end getThumbnailForPEI


	/**
	 * Generates the style for the toolbar.
	 * */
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
	}


	/**
	 * Generates the style for the div that contains the slide's images.
	 * */
	protected String getImageContainerStyleTag()
	{
		StringBuffer styleBuffer = new StringBuffer();

		styleBuffer.append(writeLine(".imagecontainer")).append(writeLine("{"))
			.append(writeLine("  position: absolute;"))
			.append(writeLine("  z-index: 0;"))
			.append(writeLine("  top: 0px;"))
			.append(writeLine("  left: 0px;"))
			.append(writeLine("  width: 100%;"))
			.append(writeLine("  visbility: hidden;"))
			.append(writeLine("  clear: none;"))
			.append(writeLine("}"));

		return styleBuffer.toString();
	}


	/**
	 * Generate the html style for an image tag.
	 *
	 * @return String containing the style tag code
	 * */
	protected String getStyleTag(PresentationExportImage pImage, int imageIndex,
		Dimension imgSize, Dimension sWindowRectangle)
	{
		String zIndex      = pImage.getZIndex() +"";
		Rectangle scaledImgSizeRect = ImageSeries.translateToScreen(pImage.getSlide().getWindowRectangle(), mTargetScreenSize.width, mTargetScreenSize.height);

		int top  = (int) scaledImgSizeRect.getY();
		// Bottom edge of the image, used to pull it back inside the target screen height. For
		// example, top 500, height 300 and a 768 screen give extra 32, so top becomes 468.
		int topPlusHeight = top + (int) imgSize.getHeight();

		debugOut("**** getStyleTag: .image" +imageIndex +"\n  "
			+" TargetResolution=(" +(int)mTargetScreenSize.getWidth() +"," +(int)mTargetScreenSize.getHeight() +")"
			+" ImageSize=(" +(int)imgSize.getWidth() +"," +(int)imgSize.getHeight() +")"
			+" origTop="  +top
			+" topPlusHeight="  +topPlusHeight, 3);

		// move the image up so it doesn't extend below the target screen
		if (topPlusHeight > (int) mTargetScreenSize.getHeight())
		{
			int extraHeight  = topPlusHeight - (int) mTargetScreenSize.getHeight();
			top-=extraHeight;
		}

		// Writes x and top into the caller's Dimension as width and height.
		sWindowRectangle.setSize((int) scaledImgSizeRect.getX(), top);
		int left = (int) scaledImgSizeRect.getX();

		debugOut(" left="  +left +" top=" +top, 3);

		String imageSelector = ".image" +imageIndex;

		StringBuffer styleContent = new StringBuffer();
		styleContent.append(writeLine(imageSelector))
			.append(writeLine("{"))
			.append(writeLine("  position: absolute;"))
			.append(writeLine("  z-index: " +"0" +";"))
			.append(writeLine("  top: " +top +"px;"))
			.append(writeLine("  left: " +left +"px;"))
			.append(writeLine("  width: " +imgSize.width +"px;"))
			.append(writeLine("  height: " +imgSize.height +"px;"))
			.append(writeLine("  visbility: visible;"))
			.append(writeLine("  display: block;"))
			.append(writeLine("  clear: none;"))
			.append(writeLine("  border: ridge;"))
			.append(writeLine("}"));
		// set the style for the div that will hold all the annotations for a given image
		styleContent.append(writeLine(imageSelector +" tb:hover"))
			.append(writeLine("{"))
			.append(writeLine("  display: block;"))
			.append(writeLine("}"));

		// style for the div that has the show hide info
		styleContent.append(writeLine("div.tb" +imageIndex))
			.append(writeLine("{"))
			.append(writeLine("  border:1px solid #999999;"))
			.append(writeLine("  bottom:1;"))
			.append(writeLine("  width:" +(imgSize.width -2) +"px;"))
			.append(writeLine("  left:1;"))
			.append(writeLine("  background-color:black;"))
			.append(writeLine("  height:20;"))
			.append(writeLine("  position:absolute;"))
			.append(writeLine("  display:none;"))
			.append(writeLine("  font-size:10pt;"))
			.append(writeLine("  font-family:Arial;"))
			.append(writeLine("  text-align:center;"))
			.append(writeLine("  clear:none;"))
			.append(writeLine("  float:left;"))
			.append(writeLine("}"));


		return styleContent.toString();
	}
	// end getStyleTag


	/**
	 * Generate the html div holding an image, its menu and its annotations.
	 *
	 * @return String containing the div tag code
	 * */
	protected String getDivTag(PresentationExportSlide pSlide, int slideIndex, int imageIndex,
		String imageName, Dimension imgSize, int iWindowWidth, int iWindowHeight)
	{
		String imageHeight  = "";
		String imageWidth   = "";
		int sImageWidth     = 0;
		int sImageHeight    = 0;

		// Scales the div offsets so that screens wider than 720 fit into 720. For example, 1024
		// gives a factor of 0.703125.
		double percent = 1;
		if(mScreenWidth > 720)
		{
			percent = 720.0/mScreenWidth;
		}

		if (imgSize != null)
		{
			imageHeight = (int)imgSize.getHeight()+"";
			imageWidth  = (int)imgSize.getWidth()+"";
			sImageWidth = (int)((int)imgSize.getWidth() * percent);
			sImageHeight = (int)((int)imgSize.getHeight() * percent);
		}

		// divleft, divtop and the scaled image sizes are computed but not used in the markup
		// below.
		int divleft = (int)(iWindowWidth * percent);
		int divtop  = (int)(iWindowHeight * percent);

		StringBuffer divBuffer = new StringBuffer();
		divBuffer.append("<div")
			.append(" id='image" +imageIndex +"'")
			.append(" class='image" +imageIndex +"'")
			.append(" onMouseOver=\"showhide(" +imageIndex +", 'show')\"")
			.append(" onMouseOut=\"showhide(" +imageIndex +", 'hide')\"")
			.append(writeLine(">"))
			.append("<img src='../" +"pres_files" +"/" +imageName +"'")
			.append(" width='"+imageWidth+"'")
			.append(" height='"+imageHeight+"'")
			.append(" border='0'")
			.append(" style='clear:none;'")
			.append(writeLine(">"))
			.append(generateAnnotations(pSlide, slideIndex, imageIndex))
			.append(writeLine("</div>"));
		return divBuffer.toString();
	}
	//end getDivTag


	/**
	 * Generate the javascript code for the html page.
	 *
	 * @return String containing JavaScript code.
	 * */
	protected String getJavaScript()
	{
		StringBuffer jsScriptBuffer = new StringBuffer();

		jsScriptBuffer.append(writeLine("<script language='javascript'>"))
			.append(writeLine("  var toolBarHeight      = 22 ;"))
			.append(writeLine("  var toolBarMinYSpacing = 2;"))
			.append(writeLine("  var toolBarMinYSpacing = 2;"))
			.append(writeLine("  var isNetscape = (navigator.appName.indexOf(\"Netscape\") > - 1);"))
			.append(writeLine("  var browserVersion = parseFloat(navigator.appVersion);"))
			.append(writeLine("  var data = 'false';"))
			.append(writeLine());

		//- Function: setToolbarPos
		jsScriptBuffer.append(writeLine("function setToolbarPos()"))
			.append(writeLine("{"))
			.append(writeLine("  var clientHeight = 0;"));

		jsScriptBuffer.append("  if(isNetscape)" +NL)
			.append("  {" +NL);

		jsScriptBuffer.append(writeLine("    if(browserVersion >= 5)"))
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
			.append(writeLine("  }"));
		jsScriptBuffer.append(writeLine("  else"))
			.append(writeLine("  {"))
			.append(writeLine("    clientHeight = window.document.body.clientHeight;"))
			.append(writeLine("    toolbar.style.left = 0;"))
			.append(writeLine("    toolbar.style.top = clientHeight - toolBarHeight + document.body.scrollTop - 4;"))
			.append(writeLine("  }"))
			.append(writeLine("this.setTimeout(\"setToolbarPos()\",100);"))
			.append(writeLine("}"))
			.append(writeLine());

		// Function: showhideannotations
		jsScriptBuffer.append(writeLine("function showhideannotations(imageid)"))
			.append(writeLine("{"))
			.append(writeLine("  var objs = document.getElementsByName('annotation' + imageid);  // for netscape"))
			.append(writeLine("  if (document.all) objs = document.getElementsByTagName('DIV');  // for IE"))
			.append(writeLine("  for (var i=0;i < objs.length; i++)"))
			.append(writeLine("  {"))
			.append(writeLine("    if (objs[i].name != 'undefined' && objs[i].name != 'null' && ((document.all && objs[i].name == 'annotation' + imageid) || !document.all))"))
			.append(writeLine("    {"))
			.append(writeLine("      if (objs[i].style.display != 'none')"))
			.append(writeLine("          objs[i].style.display = 'none';"))
			.append(writeLine("      else"))
			.append(writeLine("          objs[i].style.display = 'block';"))
			.append(writeLine("    }"))
			.append(writeLine("  }"))
			.append(writeLine("}"))
			.append(writeLine());

		// Function: showhideannotationtext
		jsScriptBuffer.append(writeLine("function showhideannotationtext(objectid)"))
			.append(writeLine("{"))
			.append(writeLine("  var obj = document.getElementById(objectid + 'text');"))
			.append(writeLine("  if (obj.style.display == 'none')"))
			.append(writeLine("  {"))
			.append(writeLine("    obj.style.display = 'block';"))
			.append(writeLine("    obj = document.getElementById(objectid);"))
			.append(writeLine("    obj.style.width = 'auto';"))
			.append(writeLine("    obj.style.height = 'auto';"))
			.append(writeLine("  }"))
			.append(writeLine("  else"))
			.append(writeLine("  {"))
			.append(writeLine("    obj.style.display = 'none';"))
			.append(writeLine("  }"))
			.append(writeLine("}"))
			.append(writeLine());

		// Function showhide
		jsScriptBuffer.append(writeLine("function showhide(objectid,action)"))
			.append(writeLine("{"))
			.append(writeLine("  var obj = document.getElementById('tb' + objectid);"))
			.append(writeLine("  if (action == 'show' &&  obj.style.display != 'block')"))
			.append(writeLine("    obj.style.display = 'block';"))
			.append(writeLine("  if (action == 'hide')"))
			.append(writeLine("    obj.style.display = 'none';"))
			.append(writeLine("}"))
			.append(writeLine());

		// Function: showdata
		//- Make the data file open in a window when the "show data" link is clicked.
		jsScriptBuffer.append(writeLine("function showdata(htmlFile)"))
			.append(writeLine("{"))
			.append(writeLine("if (!(data == null || data == 'undefined' || data == 'false')) data.close();"))
			.append(writeLine("data = window.open(htmlFile, 'data','toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=350,height=400');"))
			.append(writeLine("}"))
			.append(writeLine());

		// Function: showlink
		jsScriptBuffer.append(writeLine("function showlink(htmlFile)"))
			.append(writeLine("{"))
			.append(writeLine("if (!(data == null || data == 'undefined' || data == 'false')) data.close();"))
			.append(writeLine("data = window.open(htmlFile, 'data','toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=800,height=600');"))
			.append(writeLine("}"))
			.append(writeLine());

		jsScriptBuffer.append(writeLine("</script>"));

		return jsScriptBuffer.toString();
	}

	/**
	 * Generate the styles shared by all pages of the presentation.
	 *
	 * @return String containing blocks of style code.
	 * */
	protected String getConstantPageStyles()
	{
		String typeFamily = "font-family : Arial, Helvetica, \"sans serif\";";                // the font family of the text
		String typeSize          = "12px;";                     // the font size of the text
		String colorTypeWhite 	   = "color : White;";            // the font color of the text
		String colorTypeSilver	   = "color : Silver;";           // the font color of the text
		String typeBackgroundColor = "background-color : #000000;";
		String typeTextColor       = "color : #FFFFFF;";
		String typeMarginBottom    = "margin-bottom : 0px;";
		String typeMarginLeft      = "margin-left : 0px;";
		String typeMarginRight     = "margin-right : 0px;";
		String typeMarginTop       = "margin-top : 0px;";

		StringBuffer pageStyles = new StringBuffer();

		//- Body
		pageStyles.append(writeLine("BODY"))
			.append(writeLine("{"))
			.append(writeLine("  " +typeBackgroundColor))
			.append(writeLine("  " +typeTextColor))
			.append(writeLine("  " +typeMarginBottom))
			.append(writeLine("  " +typeMarginLeft))
			.append(writeLine("  " +typeMarginRight))
			.append(writeLine("  " +typeMarginTop))
			.append(writeLine("}"));

		//- Paragraph
		pageStyles.append(writeLine("P, TD"))
			.append(writeLine("{"))
			.append(writeLine("  " +typeFamily))
			.append(writeLine("  font-size : " +typeSize))
			.append(writeLine("  " +colorTypeWhite))
			.append(writeLine("  " +typeMarginBottom))
			.append(writeLine("  " +typeMarginLeft))
			.append(writeLine("  " +typeMarginRight))
			.append(writeLine("  " +typeMarginTop))
			.append(writeLine("}"));

		//- Page Headings
		pageStyles.append(writeLine(".pageHeading"))
			.append(writeLine("{"))
			.append(writeLine("  " +colorTypeSilver))
			.append(writeLine("  " +typeFamily))
			.append(writeLine("  font-size : 26px;"))
			.append(writeLine("  padding-top: 5px;"))
			.append(writeLine("  padding-bottom: 5px;"))
			.append(writeLine("}"));

		//- Instructions
		pageStyles.append(writeLine(".instructionText"))
			.append(writeLine("{"))
			.append(writeLine("  " +colorTypeSilver))
			.append(writeLine("  " +typeFamily))
			.append(writeLine("  font-size : 14px;"))
			.append(writeLine("  padding-top: 5px;"))
			.append(writeLine("  padding-bottom: 5px;"))
			.append(writeLine("}"));

		//The code below: makes a style sheet for the annotation divs
		pageStyles.append(writeLine(".annotation")).append(writeLine("{"))
			.append(writeLine("  position: absolute;"))
			.append(writeLine("  display: none;"))
			.append(writeLine("  clear: none;"))
			.append(writeLine("}"));
		//The code below: makes a style sheet for the annotation div text
		pageStyles.append(writeLine(".annotationtext")).append(writeLine("{"))
			.append(writeLine("  width:140;"))
			.append(writeLine("  border:1px solid #999999;"))
			.append(writeLine("  margin:4px;"))
			.append(writeLine("  display: none;"))
			.append(writeLine("}"));

		// styles for the menu links
		pageStyles.append(writeLine("a.tblink")).append(writeLine("{"))
			.append(writeLine("  color:#FFFFFF;font-weight:bold;text-decoration:none;background-color:black;"))
			.append(writeLine("  padding: 0px 10px 2px 10px;"))
			.append(writeLine("}"));

		pageStyles.append(writeLine("a.tblink:hover")).append(writeLine("{"))
			.append(writeLine("  background-color:#FC9933;color:#FFFFF;"))
			.append(writeLine("}"));

		return pageStyles.toString();
	}



	/**
	 * Final processing on the exported slides if necessary.
	 */
	protected void processEndofExport() { }


	/**
	 * Overrides PresentationExporter.processFileList() to process the export slides.
	 */
	protected void processFileList()
	{
		slidesBuffer = new StringBuffer();

		PresentationExportSlide currentSlide = null;
		// Slides are numbered from 1 for file names and navigation. The loop checks the cancel
		// flag between slides, so a slide that has started always finishes.
		for (int exportSlideIndex=0; exportSlideIndex < exportSlides.size() && ! mIsCancelled.getValue(); exportSlideIndex++)
		{
			currentSlide = (PresentationExportSlide) exportSlides.get(exportSlideIndex);

			//- Process each slide; a slide may have multiple images to process.
			slidesBuffer.append(processExportSlide(currentSlide, exportSlideIndex + 1, exportSlides.size()));
		}
	}
	// end processFileList
}
