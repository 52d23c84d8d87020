/*
 * Turns a presentation into a set of static files that a browser can show. The start page
 * pres.html goes in a folder named after the presentation. Beneath it, the pres_files subfolder
 * holds the slide pages, the JPEG images, the icons, the script files and a data page for each
 * image. Three preprocess steps run first; processFileList then builds one page per slide in
 * order, and finalizeExport passes on the start page path. For each slide, processExportSlide
 * renders or reuses the images, then combines CSS from getStyleTag, image markup from getDivTag
 * and a navigation toolbar from generateSlideCode. Through generateAnnotations, getDivTag adds
 * link overlays and writes each image's data page once, tracked in fileGenMap.
 */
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
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 *  Exports an InstantPresentation into a set of HTML and image files
 *  defining a presentation html viewer.
 */

public class HTMLPresentationExporter extends PresentationExporter {

    /** the textual output of the export */
    protected StringBuffer slidesBuffer = null;
     /** the physical path where the javascript files will reside */
    protected String mJsDirectoryPath = null;
    /** the physical path to the html files folder */
    protected  String mHtmlDirectoryPath = null;
    /** the flag that marks the completness of data file generation */
    protected HashMap fileGenMap = new HashMap();


    /**
     *  Constructor.
     *
     * @param pImageSeries The ImageSeries to be exported.
     * @param pResolution The resolution used to export.
     * @param pDirectoryPath The directory, folder will be create beneath it.
     * @param pProgressListener The progressListener tracks the export progress
     * @param pIsCancelled The flag that signals cancel.
     * @param pExportHandler The export handler controlling the export process.
     */
    public HTMLPresentationExporter (ImageSeries pImageSeries, int pResolution,
            String pDirectoryPath, ProgressListener pProgressListener,
            MutableBoolean pIsCancelled, PrintExportHandler exportHandler) {

        // All export state (series, resolution, destination, progress listener, cancel flag and
        // handler) is handed to the base class; this subclass adds no constructor logic of its
        // own.
        super(pImageSeries, pResolution, pDirectoryPath, pProgressListener,
            pIsCancelled, exportHandler);
    }


    // Overridden abstract methods:
    // ----------------------------

    /** Get the step count of the pre-prosessing phase.
      *
      * @return 3
      */
    protected int getPreprocessStepCount ()
    {
        // This count must match the cases handled in preprocess, which are 0, 1 and 2; a larger
        // count would hit the switch with no matching case and silently do nothing.
        return 3;
    }


    /**
     * Overrides to make html-specific preprocessing happen.
     */
    protected void preprocess (int pStepNumber)
    {
        // The order matters: step 0 creates the folders that steps 1 and 2 write into, so the step
        // numbers must be passed in ascending order.
        switch (pStepNumber) {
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
    }


    /**
     * Construct hierarchy of directories where export should go.
     */
    protected void constructDestinationDirectories() {
        // The destination path is joined directly to the encoded presentation name with no
        // separator added, so mDestinationPath must already end with a separator for the folder to
        // land beneath it.
        mParentDirectoryPath = new StringBuffer()
                .append(mDestinationPath)
                .append(InsightHelper.encodeFilename(mPresentationName))
                .toString();     
        
        // The parent folder must exist before any of the pres_files paths below are built on top
        // of it.
        checkDir(mParentDirectoryPath);

        // create a directory for the generated html files
        mHtmlDirectoryPath = new StringBuffer()
            .append(mParentDirectoryPath)
            .append(File.separator)
            .append("pres_files")
            .toString();
        // The HTML, image and script paths are all built as parent plus separator plus pres_files,
        // so all three name the same folder. The relative links written later ('../pres_files/...'
        // from slide pages and 'pres_files/...' from pres.html) depend on this single shared
        // folder.
        checkDir(mHtmlDirectoryPath);
        
        // create a directory for the generated image files
        mImageDirectoryPath = new StringBuffer()
            .append(mParentDirectoryPath)
            .append(File.separator)
            .append("pres_files")
            .toString();
        // The File returned here is the target for the two icon copies that follow; since the
        // image folder is the same as the HTML folder, the slide pages can refer to annotation.gif
        // and weblink.gif without any path.
        File imageDir = checkDir(mImageDirectoryPath);
        
        // The icons are written during directory setup so that they already exist before any slide
        // markup refers to them by their bare file names.
        writeAnnotationIcon(imageDir);
        writeWebLinkIcon(imageDir);

        // create a directory for js files
        mJsDirectoryPath = new StringBuffer()
            .append(mParentDirectoryPath)
            .append(File.separator)
            .append("pres_files")
            .toString();
        checkDir(mJsDirectoryPath);
    }
    
    /**
     * Copies the annotation marker image from the classpath into dir as annotation.gif, the name
     * that generateLinkMarkup writes into annotation links.
     */
    protected void writeAnnotationIcon(File dir) {
        writeIcon(dir, "images/annotation.gif", "annotation.gif");
    }

    /**
     * Copies the web-link marker from the classpath into dir as weblink.gif, matching the src used
     * in generateLinkMarkup for web links.
     */
    protected void writeWebLinkIcon(File dir) {
        writeIcon(dir, "images/selected-link-icon-web.gif", "weblink.gif");
    }

    /**
     * The resource is looked up through the class loader, so source is a classpath-relative path
     * with no leading slash. If the copy fails, the exception is logged at debug level 3 and
     * swallowed; the export goes on without that icon.
     */
    protected void writeIcon(File dir, String source, String dest) {
        try {
            // If the resource is not on the classpath, getResourceAsStream yields null. The copy
            // then fails inside the try block and ends up in the catch below.
            InputStream is = getClass().getClassLoader().getResourceAsStream(source);
            OutputStream os = new FileOutputStream(new File(dir, dest));
            InsightUtilities.copyStreamBytes(is, os);
        } catch (Exception e) {
            // Only the message is logged, so a missing icon shows up solely in debug output and
            // never stops the export.
            debugOut("exception: " + e.getMessage(), 3);
        }
    }



        /**
     * Superclass calls this method to tell us whether export was a success and
     * to do any cleanup required.
     */
    protected void finalizeExport (
        boolean pIsSuccessful ,
        boolean pIsCancelled)
    {
        // tell superclass to finish up
        finalizeExport(pIsSuccessful, pIsCancelled, 0, mParentDirectoryPath + File.separator + "pres.html");
    }

    /**
     * Copy javascript files to destination.
     */
    protected void copyJavascriptFiles() {
        // Both scripts are read from the classpath as raw bytes and written out unchanged. The
        // start page and every slide page load key.js and keyboard.js from pres_files.
        byte originalKeyboardJs[] =
            InsightUtilities.importResourceFileBytes("javascript/keyboard.js");
        byte originalKeyJs[] =
            InsightUtilities.importResourceFileBytes("javascript/key.js");

        // The files are written into mJsDirectoryPath, so step 0 must have run first to set that
        // path and create the folder.
        InsightUtilities.exportFileBytes(
            new StringBuffer()
                .append(mJsDirectoryPath)
                .append(File.separator)
                .append("keyboard.js").toString(), originalKeyboardJs);
        InsightUtilities.exportFileBytes(
            new StringBuffer()
                .append(mJsDirectoryPath)
                .append(File.separator)
                .append("key.js").toString(),originalKeyJs);
    }

    /**
     * Process start page.
     */
    protected String processStartPage() {
        // The start page is built fully in memory before anything is written, so an empty result
        // can be caught before a file is created.
        String htmlCode = constructStartHtmlCode();        
        // A null or whitespace-only page yields an empty string and no pres.html is written. The
        // path passed to finalizeExport would then name a file that does not exist.
        if (htmlCode == null || htmlCode.trim().equals("")) { 
            return "";
        }
        // pres.html is placed directly in the parent folder, one level above pres_files. This is
        // why its script and image references begin with 'pres_files/' while slide pages use
        // '../pres_files/'.
        writeToDisk(htmlCode,
            checkFile(new StringBuffer().append(mParentDirectoryPath).append(File.separator).append("pres.html").toString()));
        return htmlCode;
    }


    /**
     * Main control method of the class.
     * @return the HTML code for the presentation
     */
    protected String constructStartHtmlCode() {
        // Each visible string comes from the resource bundle with an English fallback, so a
        // missing key still produces readable text.
        String browserTitle =
                getResourceString("T_EXPORT_PRESENTATION_BROWSER_TITLE", "Insight Presentation");
        String charset =
                getResourceString("D_CHAR_ENCODING", "UTF-8");
        // The charset in the meta tag comes from the same D_CHAR_ENCODING resource that the slide
        // and data pages use, so all generated pages declare one encoding.
        String metaTag =
                new StringBuffer()
                .append("<meta http-equiv=Content-Type content=\"text/html; charset=")
                .append(charset)
                .append("\">")
                .append(NL)
                .toString() ;

        // The 2500 passed in is only the buffer's starting capacity; the StringBuffer grows if the
        // page is longer.
        StringBuffer htmlBuffer = new StringBuffer(2500);
            htmlBuffer.append(writeLine("<html>"))
            .append(writeLine("<head>"))
            .append(writeLine(metaTag))
            .append(writeLine(new StringBuffer().append("<title>")
                    .append(browserTitle)
                    .append(" - ")
                    .append(mPresentationName)
                    .append("</title>").toString()))
            .append(writeLine("<style>"))
            .append(getConstantPageStyles())
            .append(writeLine("</style>"));
       // SetupStartKB in the onLoad handler is not defined in this class; it must come from one of
       // the two script files copied by copyJavascriptFiles.
       htmlBuffer.append(writeLine("<script language='javascript' src='pres_files/key.js'></script>"))
            .append(writeLine("<script language='javascript' src='pres_files/keyboard.js'></script>"))
            .append(writeLine("</head>"))
            .append(writeLine("<body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad=\"SetupStartKB();\">"))
            .append(generateTableWrapper())
            .append(writeLine("</body>"))
            .append(writeLine("</html>"));

       return htmlBuffer.toString();
    }

    /**
     * Produces the central table which contains the headers, descriptions, instruction
     * for the export page.
     *
     * @return String, the generated HTML for the table
     */
    protected String generateTableWrapper()  {
        // All labels are looked up before the markup is built, so the long append chain below only
        // inserts ready-made strings.
        String pageTitle =
                getResourceString("T_EXPORT_PRESENTATION_PAGE_TITLE", "Insight Presentation");
        String presentationHeader =
                getResourceString("T_EXPORT_PRESENTATION_PRESENTATION_HEADER", "Presentation");
        String generatedHeader =
                getResourceString("T_EXPORT_PRESENTATION_GENERATED_HEADER", "Generated");
        String startAltTag =
                getResourceString("T_EXPORT_PRESENTATION_START_IMAGE_ALT_TAG", "start presentation");
        // The instructions default to an empty string, so without that resource the instruction
        // row renders as an empty centred cell.
        String instructions =
                getResourceString("T_EXPORT_PRESENTATION_INSTRUCTIONS", "");

        StringBuffer htmlBuffer = new StringBuffer(2500);

        // The page is a set of nested fixed-width tables whose width is taken from mScreenWidth.
        // They stack, in order, a spacer, the title, a name and date block, the instructions and
        // the start button.
        htmlBuffer
            .append(writeLine("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
            .append(writeLine("  <tr>"))
            .append(writeLine(new StringBuffer()
                               .append("    <td width=\"")
                               .append(mScreenWidth)
                               .append("\">").toString()))
            .append(writeLine("      <!-- start entire page table -->"))
            .append(writeLine("      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
            .append(writeLine("        <!-- start row -->"))
            .append(writeLine("        <tr>"))
            .append(writeLine(new StringBuffer()
                              .append("          <td align=\"center\" width=\"")
                              .append(mScreenWidth)
                              .append("\">").toString()))
            .append(writeLine("            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"))
            .append(writeLine("              <tr>"))
            .append(writeLine("                <td class=\"pageHeading\" height=\"100\">&nbsp;</td>"))
            .append(writeLine("              </tr>"))
            .append(writeLine("              <tr>"))
            .append(writeLine(new StringBuffer()
                              .append("                <td class=\"pageHeading\" align=\"center\">")
                              .append(pageTitle)
                              .append("</td>").toString()))
            .append(writeLine("              </tr>"))
            .append(writeLine("              <tr>"))
            .append(writeLine(
                "                <td class=\"pageHeading\" align=\"center\" height=\"30\">&nbsp;</td>"))
            .append(writeLine("              </tr>"))
            .append(writeLine("            </table>"))
            .append(writeLine("          </td>"))
            .append(writeLine("        </tr>"))
            .append(writeLine("        <!-- end row -->"))
            .append(writeLine("        <!-- start row -->"))
            .append(writeLine("        <tr>"))
            .append(writeLine(new StringBuffer()
                              .append("          <td align=\"center\" width=\"")
                              .append(mScreenWidth)
                              .append("\">").toString()))
            .append(writeLine("            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"));

        // This row shows the label and the presentation name in a three-column layout: label
        // right-aligned, a 10-pixel spacer, then the value.
        htmlBuffer.append(writeLine("              <tr>"))
            .append(writeLine(new StringBuffer()
                              .append("                <td class=\"pageHeading\" align=\"right\">")
                              .append(presentationHeader)
                              .append("</td>").toString()))
            .append(writeLine(
                "                <td class=\"pageHeading\" width=\"10\">&nbsp;</td>"))
            .append(writeLine(new StringBuffer()
                              .append("                <td class=\"pageHeading\">")
                              .append(mPresentationName)
                              .append("</td>").toString()))
            .append(writeLine("              </tr>"));

        // The generated row is opened here and its value cell is appended after the date is
        // computed.
        htmlBuffer.append(writeLine("              <tr>"))
            .append(writeLine(new StringBuffer()
                              .append("                <td class=\"pageHeading\" align=\"right\">")
                              .append(generatedHeader)
                              .append("</td>").toString()))
            .append(writeLine(
                "                <td class=\"pageHeading\" width=\"10\">&nbsp;</td>"));

        // The date shown is the moment the start page is built, read from the default time zone
        // and locale calendar.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added to give a month from 1 to 12. Month and
        // day are not zero padded, and the order written is month, day, year, separated by
        // hyphens.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int year = calendar.get(Calendar.YEAR);

        // This cell completes the generated row started above; the row after it is an empty spacer
        // of height 30 spanning all three columns.
        htmlBuffer.append(writeLine(new StringBuffer()
                                    .append("                <td class=\"pageHeading\">")
                                    .append(month)
                                    .append("-")
                                    .append(day)
                                    .append("-")
                                    .append(year)
                                    .append("</td>").toString()))
                  .append(writeLine("              </tr>"))
                  .append(writeLine("              <tr>"))
                  .append(writeLine(
        "                <td class=\"pageHeading\" align=\"center\" colspan=\"3\" height=\"30\">&nbsp;</td>"))
                  .append(writeLine("              </tr>"));

        // The instruction text is inserted as it stands, without escaping, so any markup in that
        // resource string is rendered as HTML.
        htmlBuffer.append(writeLine("              <tr>"))
            .append(writeLine(new StringBuffer()
                              .append("                <td class=\"instructionText\" align=\"center\" colspan=\"3\" width=\"")
                              .append(mScreenWidth)
                              .append("\">")
                              .append(instructions)
                              .append("</td>").toString()))
            .append(writeLine("              </tr>"))
            .append(writeLine("              <tr>"))
            .append(writeLine(
                "                <td class=\"pageHeading\" align=\"center\" colspan=\"3\" height=\"30\">&nbsp;</td>"))
            .append(writeLine("              </tr>"));

        htmlBuffer.append(writeLine("              <tr>"));

        // The start button targets slide one, named by zeroPad(1,3) plus .html. That name must
        // match what PresentationExportSlide.getName returns for the first slide, because slide
        // pages are saved under getName.
        String firstPage =
                new StringBuffer()
                .append(InsightUtilities.zeroPad(1,3))
                .append(".html")
                .toString();

        // The href and img src both carry the pres_files/ prefix because pres.html sits one folder
        // above the slide pages and the start image.
        htmlBuffer.append(writeLine(new StringBuffer()
                                    .append("                <td class=\"pageHeading\" align=\"center\" colspan=\"3\"><a href=\"pres_files/")
                                    .append(firstPage)
                                    .append("\" name=\"linkstart\">")
                                    .append("<img src=\"")
                                    .append("pres_files")
                                    .append("/")
                                    .append("export-pres-start.gif")
                                    .append("\" alt=\"")
                                    .append(startAltTag)
                                    .append("\" border=\"0\">")
                                    .append("</a></td>").toString()))
                  .append(writeLine("              </tr>"))
                  .append(writeLine("            </table>"))
                  .append(writeLine("          </td>"))
                  .append(writeLine("        </tr>"))
                  .append(writeLine("        <!-- end row -->"))
                  .append(writeLine("      </table>"))
                  .append(writeLine("      <!-- end entire page table -->"))
                  .append(writeLine("    </td>"))
                  .append(writeLine("  </tr>"))
                  .append(writeLine("</table>"));

        return htmlBuffer.toString();
    }

    /**
     * Process a PresentationExportSlide for which the HTML code is returned.
     * @param pExportSlide PresentationExportSlide
     * @param pExportSlideCount int slide counter
     * @param pExportSlideTotal int the number of all slides being exported
     * @return String HTML code
     */
    protected String processExportSlide (PresentationExportSlide pExportSlide,
                                         int pExportSlideCount,
                                         int pExportSlideTotal) {
        // tmpSlidesBuffer is never appended to, so the string returned at the end of a successful
        // run is empty; the slide HTML goes to disk, not into the result.
        StringBuffer tmpSlidesBuffer = new StringBuffer();
        List exportImages = pExportSlide.getExportImages();
        PresentationExportImage onePEI = null;
        String issName = null;
        Dimension imageSize = null;
        boolean imageProcessSuccess = false;
        StringBuffer styleBuffer = new StringBuffer();
        StringBuffer javascriptBuffer = new StringBuffer();
        StringBuffer divBuffer = new StringBuffer();

        // The toolbar and image container styles and the script block are the same for every
        // slide. They are added before the per-image styles so that each image's CSS comes after
        // them in the style element.
        styleBuffer.append(getToolbarStyleTag());
        javascriptBuffer.append(getJavaScript());
        styleBuffer.append(getImageContainerStyleTag());
        // First pass: each image must have a generated file and size before any markup is built.
        // The loop stops at the first image that has neither.
        for (int i=0; i<exportImages.size(); i++) {
            imageProcessSuccess = false;
            onePEI = (PresentationExportImage)exportImages.get(i);
            debugOut("\n\n");
            debugOut("Processing [Slide-"
                           + pExportSlideCount
                           + ",Image-"
                           + (i+1)
                           + "] (@"
                           + onePEI.getSlide().hashCode()
                           + ").");

            // An image marked as processed reuses its earlier file name and size instead of being
            // rendered again. It counts as a success only if both a non-empty name and a size are
            // present.
            if (onePEI.isProcessed()) {
                debugOut("Image ("
                               + "@"
                               + onePEI.getSlide().hashCode()
                               + ") already processed.");

                issName = onePEI.getGenFilename();
                imageSize = onePEI.getGenImageSize();
                imageProcessSuccess = InsightUtilities.isNonEmpty(issName)
                                      && imageSize != null;

            } else {
                debugOut("Image ("
                               + "@"
                               + onePEI.getSlide().hashCode()
                               + ") not yet processed.");

                // New image files are named from the slide number padded to 3 and the image index
                // padded to 2, both counted from one. The third slide's second image thus gets the
                // padded slide number, then _image, then the padded 2, then .jpg.
                issName =
                    new StringBuffer()
                    .append(InsightUtilities.zeroPad(pExportSlideCount,3))
                    .append("_image")
                    .append(InsightUtilities.zeroPad((i+1), 2))
                    .append(".jpg")
                    .toString();

                // The slide is rendered for the target screen from the author's screen size and
                // saved at the path given. The Dimension returned is the saved image's size, and
                // null means the render failed.
                imageSize = PresentationExportImageManipulator.processImageForHtml
                    (onePEI.getSlide(), mAuthorScreenSize, mTargetScreenSize,
                     new StringBuffer().append(mImageDirectoryPath).append(File.separator).append(issName).toString() );

                // The result is recorded before success is checked, so a failed render is also
                // recorded with a null size.
                markProcessedImage(onePEI.getSlide(), issName, imageSize);
                imageProcessSuccess = imageSize != null;
            }
            // Progress moves one step per image here, whether or not it was reused, and one more
            // after the slide page is written. A slide with three images therefore adds four
            // steps.
            if (mProgressListener != null){
                mProgressListener.setProgress(++mProgressStep);
                debugOut("Set progress: " + mProgressStep);
            }

            // Stopping at the first failure leaves imageProcessSuccess false, so the else branch
            // below throws and no page is written for this slide.
            if (!imageProcessSuccess) {
                break;
            }
        }

        // Second pass: every image now has a generated name and size, read back through
        // getGenFilename and getGenImageSize, so the CSS and div markup can be built for each one.
        if (imageProcessSuccess) {
            for (int i=0; i<exportImages.size(); i++) {
                onePEI = (PresentationExportImage) exportImages.get(i);
                // Translate the axis to the original resolution for the original
                // scale of the image
                Rectangle topAxis = translateToActual(
                    onePEI.getSlide().getWindowRectangle(), mScreenWidth,
                                   mScreenHeight);
                // getStyleTag receives a new Dimension built from topAxis and writes the computed
                // left and clamped top into it. The div markup that follows takes its offsets from
                // topAxis itself.
                styleBuffer.append(getStyleTag(onePEI, i,
                                   onePEI.getGenImageSize(),
                                   new Dimension (topAxis.width,
                                                  topAxis.height)));
                // getDivTag also calls generateAnnotations. As a side effect this writes the
                // image's data page, so data files are produced during this loop.
                divBuffer.append(getDivTag(pExportSlide, pExportSlideCount, i, onePEI.getGenFilename(),
                                           onePEI.getGenImageSize(), topAxis.width, topAxis.height));
            }

            // The page is assembled from the three buffers filled above: styleBuffer goes into the
            // head's style element, javascriptBuffer into the head, and divBuffer inside the image
            // container.
            String htmlCode = generateSlideCode(pExportSlide, styleBuffer, javascriptBuffer, divBuffer, pExportSlideCount,  pExportSlideTotal);
            // The slide page is saved in the HTML folder under the slide's own getName. Navigation
            // links in other pages assume this name is the slide number padded to 3 plus .html.
            writeToDisk(htmlCode, checkFile(new StringBuffer().append(mHtmlDirectoryPath).append(File.separator).append(pExportSlide.getName()).toString()));
            if (mProgressListener != null){
                mProgressListener.setProgress(++mProgressStep);
                debugOut("Set progress: " + mProgressStep);
            }
            return tmpSlidesBuffer.toString();

        } else {
            // An unchecked exception ends the whole export run at this slide, since
            // processFileList does not catch it.
            throw new RuntimeException("image processing error occured");
        } // end if - else
    }


    /**
     * Generate slide html code for a specific {@link PresentationExportSlide}
     * @param pExportSlide PresentationExportSlide
     * @param pStyleBuffer StringBuffer all styles accumulated
     * @param pJavascriptBuffer StringBuffer all javascript code for the generated file
     * @param pDivBuffer StringBuffer all div-s for the slide
     * @param pExportSlideCount int current slide number
     * @param pExportSlideTotal int the number of all slides being exported
     * @return String the complete html code for the given slide
     */
    protected String generateSlideCode(PresentationExportSlide pExportSlide,
                                       StringBuffer pStyleBuffer,
                                       StringBuffer pJavascriptBuffer,
                                       StringBuffer pDivBuffer,
                                       int pExportSlideCount,
                                       int pExportSlideTotal )
    {
        // The title and charset use the same resource keys as the start page, so the browser tab
        // reads the same across all pages.
        String browserTitle =
                getResourceString("T_EXPORT_PRESENTATION_BROWSER_TITLE", "Insight Presentation");
        String charset = getResourceString("D_CHAR_ENCODING", "UTF-8");
        // Unlike the start page, this meta tag quotes its content with single quotes and has no
        // trailing newline of its own; writeLine adds the line break.
        String metaTag = new StringBuffer()
                             .append("<meta http-equiv=Content-Type content='text/html; charset=")
                             .append(charset)
                             .append("'>")
                             .toString() ;
        String backAltTag =
                getResourceString("T_EXPORT_PRESENTATION_BACK_IMAGE_ALT_TAG", "previous slide");
        String finalAltTag =
                getResourceString("T_EXPORT_PRESENTATION_FINAL_SLIDE_IMAGE_ALT_TAG", "final slide");
        String firstAltTag =
                getResourceString("T_EXPORT_PRESENTATION_FIRST_SLIDE_IMAGE_ALT_TAG", "first slide");
        String nextAltTag =
                getResourceString("T_EXPORT_PRESENTATION_FORWARD_IMAGE_ALT_TAG", "next slide");
        String stopAltTag =
                getResourceString("T_EXPORT_PRESENTATION_STOP_IMAGE_ALT_TAG", "stop presentation");
        String slideText =
                getResourceString("T_EXPORT_PRESENTATION_SLIDE", "Slide");
        // The slide counter is built from localised words, giving for example 'Slide 3 of 12' with
        // the default resources.
        String ofText =
                getResourceString("T_ZHANG_ZHONG_YI", "of");
        // The space is itself a resource, so a locale can choose a different separator between the
        // counter words.
        String spaceText =
                getResourceString("T_SPACE_CHAR", " ");
        StringBuffer htmlBuffer = new StringBuffer(2500);

        htmlBuffer.append(writeLine("<html>"))
                  .append(writeLine("<head>"))
                  .append(writeLine(metaTag))
                  .append(writeLine(new StringBuffer().append("<title>")
                          .append(browserTitle)
                          .append(" - ")
                          .append(mPresentationName)
                          .append("</title>").toString()))
                  .append(writeLine("<style>"))
        		  .append(getConstantPageStyles())
                  .append(pStyleBuffer.toString())
                  .append(writeLine("</style>"));
       // Script and image paths go up one level and back into pres_files. The resulting URL is the
       // same folder the page is in, and it resolves correctly as long as that folder is named
       // pres_files.
       htmlBuffer.append(writeLine("<script language='javascript' src='../pres_files/key.js'></script>"))
                  .append(writeLine("<script language='javascript' src='../pres_files/keyboard.js'></script>"))
                  .append(writeLine(pJavascriptBuffer.toString()))
                  .append(writeLine("</head>"))
                  .append(writeLine("<body onload='setToolbarPos();SetupKB()' leftmargin='0' topmargin='0' marginwidth='0' marginheight='0'>"));

        // The id and class imagecontainer match the rule from getImageContainerStyleTag. Each
        // image div inside it is placed absolutely by its own .imageN rule.
        htmlBuffer
            .append(writeLine("<div id='imagecontainer' class='imagecontainer'>"));
        htmlBuffer.append(pDivBuffer.toString());
        htmlBuffer
            .append(writeLine("</div>"));
        // The toolbar div starts off-screen (top -100px from getToolbarStyleTag). The body onload
        // handler calls setToolbarPos, which moves it to the bottom of the window.
        htmlBuffer
            .append(writeLine("<div id='toolbar' class='toolbar'>"))
            .append(writeLine(" <table bgcolor='black' width=100% border='0' cellspacing='0' cellpadding='0'>"))
            .append(writeLine("  <tr>"))
            .append(writeLine("   <td width=325>"))
            .append(writeLine("     <table border='0'>"))
            .append(writeLine("       <tr>"))
            .append(writeLine(
                new StringBuffer()
                .append("         <td height='22' width='35' align='center'>")
                .append("<a href='../pres.html' name='linkstop'>")
                .append("<img src='").append("../pres_files").append("/")
                .append("export-pres-stop.gif")
                .append("' alt='")
                .append(stopAltTag)
                .append("' border='0'>")
                .append("</a></td>")
                .toString()));

        // The first-slide link is relative with no folder prefix because every slide page lives in
        // the same folder.
        String firstLink = new StringBuffer()
                .append(InsightUtilities.zeroPad(1,3))
                .append(".html")
                .toString();

        htmlBuffer.append(writeLine(
            new StringBuffer()
                .append("         <td height='22' width='35' align='center'>")
                .append("<a href='")
                .append(firstLink)
                .append("' name='linkfirst'>")
                .append("<img src='../").append("pres_files").append("/")
                .append("export-pres-firstslide.gif")
                .append("' alt='")
                .append(firstAltTag)
                .append("' border='0'>")
                .append("</a></td>")
                .toString()));

        // The previous link defaults to the first page, so on slide 1 the back button points to
        // itself.
        String previousLink = new StringBuffer()
                .append(InsightUtilities.zeroPad(1,3))
                .append(".html")
                .toString();

        // For slide 3 the back link becomes the padded 2 plus .html. Only slide 1 keeps the
        // default.
        if (pExportSlideCount != 1) {
            previousLink =
                new StringBuffer()
                    .append(InsightUtilities.zeroPad((pExportSlideCount - 1),3))
                    .append(".html")
                    .toString();
        }

        htmlBuffer.append(writeLine(
            new StringBuffer()
                .append("         <td height='22' width='35' align='center'>")
                .append("<a href='")
                .append(previousLink)
                .append("' name='linkback'>")
                .append("<img src='../").append("pres_files").append("/")
                .append("export-pres-back.gif")
                .append("' alt='")
                .append(backAltTag)
                .append("' border='0'>")
                .append("</a></td>")
                .toString()));

        // The counter uses the one-based slide number and the total passed in by processFileList,
        // which is the full list size even if the run is cancelled partway.
        htmlBuffer.append(writeLine(
            new StringBuffer()
                .append("         <td height='22' width='150' align='center'>")
                .append(slideText)
                .append(spaceText)
                .append(pExportSlideCount)
                .append(spaceText)
                .append(ofText)
                .append(spaceText)
                .append(pExportSlideTotal)
                .append("</td>")
                .toString()));

        // The next link defaults to the last page, so on the final slide the forward button points
        // to itself.
        String nextLink = new StringBuffer()
                .append(InsightUtilities.zeroPad(pExportSlideTotal,3))
                .append(".html")
                .toString();

        // For slide 3 of 5 the forward link becomes the padded 4 plus .html; with 5 of 5 the
        // default to page 5 stands.
        if (pExportSlideCount != pExportSlideTotal) {
            nextLink = new StringBuffer()
                .append(InsightUtilities.zeroPad((pExportSlideCount + 1),3))
                .append(".html")
                .toString();
        }

        htmlBuffer.append(writeLine(
            new StringBuffer()
                .append("         <td height='22' width='35' align='center'>")
                .append("<a href='")
                .append(nextLink)
                .append("' name='linkforward'>")
                .append("<img src='../").append("pres_files").append("/")
                .append("export-pres-forward.gif")
                .append("' alt='")
                .append(nextAltTag)
                .append("' border='0'>")
                .append("</a></td>")
                .toString()));

        // The last-slide link always uses the total, so every page's final button targets the same
        // file.
        String lastLink = new StringBuffer()
                .append(InsightUtilities.zeroPad(pExportSlideTotal,3))
                .append(".html")
                .toString();

        htmlBuffer.append(writeLine(
            new StringBuffer()
                .append("         <td height='22' width='35' align='center'>")
                .append("<a href='")
                .append(lastLink)
                .append("' name='linklast'>")
                .append("<img src='../").append("pres_files").append("/")
                .append("export-pres-finalslide.gif")
                .append("' alt='")
                .append(finalAltTag)
                .append("' border='0'>")
                .append("</a></td>")
                .toString()));

        // The right-hand cell of the outer toolbar table is left empty. It takes up the width
        // remaining after the 325-pixel button block.
        htmlBuffer.append(writeLine("        </tr>"))
                  .append(writeLine("       </table>"))
                  .append(writeLine("      </td>"))
                  .append(writeLine("      <td>"))
                  .append(writeLine("      </td>"))
                  .append(writeLine("     </tr>"))
                  .append(writeLine("   </table>"))
                  .append(writeLine("</div>"));

        htmlBuffer.append(writeLine("</body>"))
                  .append(writeLine("</html>"));

        return htmlBuffer.toString();
    }


    /**
     * Generate html code for the annotations of a given image
     * @param pExportSlide PresentationExportSlide for which the annotations are to be generated
     * @param slideID
     * @param imageID
     * @return String html code for the given image's annotations
     */
    protected String generateAnnotations(PresentationExportSlide pExportSlide, int slideID, int imageID) {
        // imageID is a zero-based index into this slide's images. An index out of range makes the
        // get call throw before anything is written.
        List exportImages = pExportSlide.getExportImages();
        StringBuffer annotationBuffer = new StringBuffer("");
        PresentationExportImage onePEI =
            (PresentationExportImage) exportImages.get(imageID);
        TrinityCollectionInfo tci = getTCIForPEI(onePEI);

        // The data page is written before the menu that links to it is built, and it is written
        // only once per slide and image pair, thanks to fileGenMap.
        writeDataFileForImage(onePEI, tci, slideID, imageID);

        // The links are fetched for this image's collection and image id through the running
        // application's main object, so that object must be available during export.
        Vector linkData = InsightConstants.main.getLinks(tci, onePEI.getSlide().getImageID());
        // Passing linkData.size() greater than 0 decides whether the menu offers the show links
        // entry. An image with no links gets only the data and view entries.
        annotationBuffer.append(generateMenuDiv(onePEI, slideID, imageID, linkData.size() > 0));

        // With no links, the menu div is the only markup returned.
        if (linkData.size() == 0) {
            return annotationBuffer.toString();
        }
        LinkData data = null;
        Point pos = null;
        int linkIndex = 0;
        for (Iterator iter = linkData.iterator(); iter.hasNext(); ) {
            data = (LinkData) iter.next();
            // Because && binds tighter than ||, annotation links are drawn only when they have a
            // region, while web links are drawn whatever their region. Any other LinkData type is
            // skipped.
            if (data.getRegion() != null
                        && data instanceof AnnotationLinkData
                || data instanceof WebLinkData) {
             pos = calculateLinkPosition(data, onePEI.getGenImageSize(),
                                         onePEI.getSlide().getTotalSize());
            // linkIndex goes up only for links that are actually drawn, so the ids are numbered
            // without gaps (img0an0, img0an1, ...) even when some links are skipped.
            annotationBuffer.append(generateLinkMarkup(data, imageID, linkIndex++, pos.x, pos.y));
            }
        }
        return annotationBuffer.toString();
    }

    /**
     * Writes an html file containing the data of the given
     * link data object and file
     * @param onePEI a presentation slide image
     * @param tci the collection the image belongs to
     * @param slideID the nth slide in the presentation
     * @param imageID the nth image on the slide
     */
    protected void writeDataFileForImage(PresentationExportImage onePEI,
                                         TrinityCollectionInfo tci,
                                         int slideID,
                                         int imageID) {
        // The file name has the slide number padded to 3 and the raw zero-based image index. It
        // must match the name that generateMenuDiv passes to showdata, which is why both call
        // getSlideImageDataName.
        String dataFileName = getSlideImageDataName(slideID, imageID);
        // fileGenMap works as a set of names already written, so calling this again for the same
        // slide and image does nothing.
        if (fileGenMap.get(dataFileName) != null) {
            return;
        } else {
            String charset =
                getResourceString("D_CHAR_ENCODING", "UTF-8");
            String metaTag =
                new StringBuffer().
                    append("    <meta http-equiv=Content-Type content=\"text/html; charset=").
                    append(charset).
                    append("\">").
                    append(NL).
                    toString();

            StringBuffer dataBuffer = new StringBuffer(2500);

            dataBuffer.
            append(writeLine("<html>")).
            append(writeLine("  <head>")).
            append(writeLine(metaTag)).
            append(writeLine(new StringBuffer().append("<title>Data for Image").append( imageID + 1).append("</title>").toString())).
            append(writeLine("    <style>")).
            append(writeLine("       .caption   { font:small-caps bold 10pt,arial,sans-serif; color:#FC9933; }")).
            append(writeLine("       .fieldtext { font:normal 10pt,arial,sans-serif; color:#ddddd; text-align:justify; }")).
            append(writeLine("    </style>")).
            append(writeLine("  </head>"));

            dataBuffer.
            append(writeLine("  <body bgcolor='black' text='white'>")).
            append(writeLine("    <table border='0' cellpadding='0' cellspacing='0' width='98%' align='center' >")).
            append(writeLine("      <tbody>"));

            // A client is opened for each data page actually written and closed after the fields
            // have been read.
            InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, tci);
            Vector fieldValues = isc.getFullInformation(onePEI.getSlide().getObjectID(), tci);
            for (Iterator iter = fieldValues.iterator(); iter.hasNext();) {
                FieldValue obj = (FieldValue) iter.next();
                // The field label and value are escaped before being put into table cells, so
                // characters such as < and & in the data show as text.
                String fieldName = new StringBuffer().append(escapeHtml(obj.getField().getFieldDisplayName())).append(":").toString();
                String fieldValue = escapeHtml(obj.getValue());
                // escapeHtml returns null for a null value. A field with no value is shown with
                // its caption only, with no value cell.
                if (fieldValue == null) {
                    dataBuffer.
                    append(writeLine("   <tr colspan='2'>")).
                    append(writeLine(new StringBuffer().
                                     append("     <td valign='top' width='35%' class='caption'>").
                                     append(fieldName).
                                     append("</td>").toString())).
                   append(writeLine("   </tr>"));
                } else if (fieldValue.length() > 50)  {
                    // The 50-character limit is checked on the escaped text, so entities count
                    // toward it. A 48-character value with one & becomes 52 characters and gets
                    // this two-row layout: caption above, value below at full width.
                    dataBuffer.
                     append(writeLine("   <tr colspan='2'>")).
                     append(writeLine(new StringBuffer().
                                     append("     <td valign='top' width='100%' class='caption' colspan='2'>").
                                     append(fieldName).
                                     append("</td>").toString())).
                     append(writeLine("   </tr>")).
                     append(writeLine("   <tr colspan='2'>")).
                     append(writeLine(new StringBuffer().
                                     append("     <td valign='top' width='100%' class='fieldtext' colspan='2'>").
                                     append(fieldValue).
                                     append("</td>").toString())).
                    append(writeLine("   </tr>"));
                } else {
                    // Values of 50 characters or fewer go on one row, caption in 35% of the width
                    // and value in 65%.
                    dataBuffer.
                     append(writeLine("   <tr>")).
                     append(writeLine(new StringBuffer().
                                      append("     <td valign='top' width='35%' class='caption'>").
                                      append(fieldName).
                                      append("</td>").toString())).
                     append(writeLine(new StringBuffer().
                                      append("     <td valign='top' width='65%' class='fieldtext'>").
                                      append(fieldValue).
                                      append("</td>").toString())).
                    append(writeLine("   </tr>"));
                }
            }
            isc.closeConnections();
            dataBuffer.
            append(writeLine("      </tbody>")).
            append(writeLine("    </table>")).
            append(writeLine("  </body>")).
            append(writeLine("</html>"));

            // The data page is written next to the slide pages, so the relative file name passed
            // to showdata opens it from the slide page's folder.
            writeToDisk(dataBuffer.toString(), checkFile(new StringBuffer().append(mHtmlDirectoryPath).append(File.separator).append(dataFileName).toString()));

            // The name is recorded only after a successful write, so a failure earlier in this
            // method leaves it unrecorded and a later call tries again.
            fileGenMap.put(dataFileName, dataFileName);
        }
    }

    /**
     * Writes out the mark up code for an annotation or a web link
     * @param linkData the object holding the data of the link
     * @param imageID the nth image in the presentation
     * @param linkID the mth link on the given image
     * @param left the left offset position of the annotation/web icon on the screen
     * @param top the top offset position of the annotatin/web icon on the screen
     * @return String the html code for the link
     */
    protected String generateLinkMarkup(LinkData linkData, int imageID, int linkID, int left, int top) {
        StringBuffer  htmlBuffer = new StringBuffer();
        // The id is built as img, the image index, an, and the link index, for example img1an3.
        // The annotation text div adds the suffix 'text' to it, which showhideannotationtext looks
        // up.
        String linkName = new StringBuffer().append("img").append(imageID).append("an").append(linkID).toString();
        // Web links get a yellow marker background and annotations a blue one, in both the outer
        // div and the icon.
        String color = linkData instanceof WebLinkData ? "yellow" : "blue";
        String imgStyle = new StringBuffer().append("style='background-color:").append(color).append("'").toString();
        // The outer div is placed absolutely at the computed offsets and starts hidden
        // (display:none); the show links menu entry toggles it through showhideannotations.
        String linkStyle = new StringBuffer()
         .append("style='left:")
         .append(left).
         append(";top:")
         .append(top)
         .append(";z-index:4;background-color:")
         .append(color)
         .append(";position:absolute;display:none;'")
         .toString();

        // The name attribute annotation plus imageID groups all link divs of one image.
        // showhideannotations finds them by that name to toggle them together.
        if (linkData instanceof AnnotationLinkData) {
            htmlBuffer
            .append(writeLine(new StringBuffer()
                             .append("<div name='annotation")
                             .append(imageID)
                             .append("' class='annotation' id='")
                             .append(linkName)
                             .append("' ")
                             .append(linkStyle).append(">"
                         ).toString()))
                        .append(writeLine(new StringBuffer()
                                         .append(" <a href='javascript:showhideannotationtext(\"")
                                         .append(linkName).append("\");'>").toString()))
                        .append(writeLine(new StringBuffer()
                                         .append("   <img src='annotation.gif' ")
                                         .append(imgStyle)
                                         .append(" border='0'>").toString()))
                                         .append(writeLine(" </a>"))
                        .append(writeLine(new StringBuffer()
                                         .append(" <div name='annotationtext' id='")
                                         .append(linkName)
                                         .append("text' style='width:140;display:none' >").toString()))
                        .append(writeLine(new StringBuffer()
                                         .append("   <p>")
                                         .append(escapeHtml(((AnnotationLinkData) linkData).getText()))
                                         .append("</p>").toString()))
                        .append(writeLine(" </div>"))
                        .append(writeLine("</div>"));
        } else {
            // Any link that is not an annotation is treated as a web link here. The cast below
            // relies on generateAnnotations passing only the two accepted types.
            htmlBuffer
            .append(writeLine(new StringBuffer()
                             .append("<div name='annotation")
                             .append(imageID)
                             .append("' class='annotation' id='")
                             .append(linkName)
                             .append("' ")
                             .append(linkStyle)
                             .append(">").toString()))
                        .append(writeLine(new StringBuffer()
                                        .append(" <a href='javascript:showlink(\"")
                                        .append(escapeJsString(((WebLinkData)linkData).getWebAddress()))
                                        .append("\")'; >").toString()))
                       .append(writeLine(new StringBuffer()
                                        .append("   <img src='weblink.gif' ")
                                        .append(imgStyle)
                                        .append(" border='0'>").toString()))
                       .append(writeLine(" </a>"))
                       .append(writeLine("</div>"));
        }
        return  htmlBuffer.toString();
    }

    /**
     * Encodes the given text for use as HTML text or attribute content.
     */
    private static String escapeHtml(String s) {
        // Null passes through unchanged, which lets writeDataFileForImage tell a missing value
        // from an empty one.
        if (s == null) {
            return s;
        }
        // The 16 extra characters are only starting capacity for the entities that replace the
        // five escaped characters. Every other character is copied as it is.
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Encodes the given text as the content of a JavaScript string literal
     * that appears inside a javascript: link of an HTML attribute.
     */
    private static String escapeJsString(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || "/:.,-_?=#;+~@!*()$ ".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the name of the data file corresponding to the ids
     * @param slideID the nth slide
     * @param imageID the mth image
     * @return String the name of the data file
     */
    protected String getSlideImageDataName(int slideID, int imageID) {
        // Only the slide number is padded; the image index is written as it is. Slide 2, image 0
        // gives the padded 2, then _0_data.html.
        return new StringBuffer().
                       append(InsightUtilities.zeroPad(slideID, 3)).
                       append("_").append(imageID).
                       append("_data.html").toString();
    }

    /**
     * Generate the menu Div tag for the links.
     * They appear on rollover.
     * @param onePEI the image
     * @param slideID - the nth slide
     * @param imageID - the mth image
     * @param showAnnoLink - boolean, to show the show links option
     * @return String - the generated menu div tag
     */
    protected String generateMenuDiv(PresentationExportImage onePEI, int slideID, int imageID, boolean showAnnoLink) {
        StringBuffer htmlBuffer = new StringBuffer(300);
        String showLinks = getResourceString("T_EXPORT_PRESENTATION_SHOW_LINKS", "show links");
        String showData = getResourceString("T_EXPORT_PRESENTATION_SHOW_DATA", "show data");
        String viewInsight = getResourceString("T_EXPORT_PRESENTATION_VIEW_INSIGHT", "view in Insight");
        // The menu div's id and class are tb plus the image index. showhide finds it by that id,
        // and the div.tbN rule from getStyleTag styles it: hidden, black and pinned inside the
        // image.
        if (showAnnoLink) {
            htmlBuffer
            .append(writeLine(new StringBuffer()
                              .append("<div id='tb")
                              .append(imageID)
                              .append("' class='tb")
                              .append(imageID).append("'>")
                              .toString()))
                    .append("<p style='text-align:center'>")
                    .append(new StringBuffer()
                            .append("|<a href='javascript:showhideannotations(")
                            .append(imageID)
                            .append(");' class='tblink'>")
                            .append(showLinks)
                            .append("</a>").toString())
                    .append(new StringBuffer()
                            .append("|<a href='javascript:showdata(\"")
                            .append(getSlideImageDataName(slideID, imageID))
                            .append("\");' class='tblink'>")
                            .append(showData)
                            .append("</a>").toString())
                   .append(new StringBuffer()
                           .append("|<a target='_blank' href='")
                           .append(generateInsightLink(onePEI))
                           .append("' class='tblink';>")
                           .append(viewInsight)
                           .append("</a>").toString())
                   .append(writeLine("|</p>"))
                    .append(writeLine("</div>"));
        } else {
            // This branch is the same menu without the show links entry, used when the image has
            // no links to toggle.
            htmlBuffer
            .append(writeLine(new StringBuffer()
                              .append("<div id='tb")
                              .append(imageID)
                              .append("' class='tb")
                              .append(imageID)
                              .append("'>")
                              .toString()))
                    .append("<p style='text-align:center'>")
                    .append(new StringBuffer()
                            .append("|<a href='javascript:showdata(\"")
                            .append(getSlideImageDataName(slideID, imageID))
                            .append("\");' class='tblink'>")
                            .append(showData)
                            .append("</a>").toString())
                    .append(new StringBuffer()
                            .append("|<a target='_blank' href='")
                            .append(generateInsightLink(onePEI))
                            .append("' class='tblink';>")
                            .append(viewInsight).
                            append("</a>").toString())
                   .append(writeLine("|</p>"))
                    .append(writeLine("</div>"));
        }
        return htmlBuffer.toString();
    }

    /**
     * Generates an Insight link for the given image so to open the original object
     * in the Group Viewer of a running insight instance.
     * @param onePEI the presentation image
     * @return String the Insight link in http format
     */
    protected String generateInsightLink(PresentationExportImage onePEI) {
        onePEI.getSlide();
        // The launch parameters open the image's object in the group workspace. The collection
        // comes from the image's own collection info, and the single thumbnail is the media to
        // open.
        InsightLaunchParams launchParams = new InsightLaunchParams();
        launchParams.setInitialGwActivity(0);
        // The collection key and the thumbnail's collection both come from getTCIForPEI, so the
        // link and the media agree on which collection to use.
        launchParams.setCollectionKey(getTCIForPEI(onePEI));
        launchParams.setInitialActivity(1);
        List mediaToLaunch = new Vector(0);
        // The URL is built at the collection's default view resolution. It is written into the
        // menu as a link that opens in a new window.
        GroupThumbnail gt =  getThumbnailForPEI(onePEI);
        if (gt != null) {
            mediaToLaunch.add(getThumbnailForPEI(onePEI));
            launchParams.setMediaToLaunch(mediaToLaunch);
            return InsightLaunchParams.generateLaunchUrl(launchParams,
                       CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
        }

        return null;
    }

    /**
     * Constructs a new generic(empty fields) GroupThumbnail for the given slide
     * @param onePEI the image for which the thumbnail is constructed
     * @return GroupThumbnail the generated thumbnail
     */
    protected GroupThumbnail getThumbnailForPEI(PresentationExportImage onePEI) {
        // This walks from the main object to the active group window's viewer, so a group window
        // must be active when the export runs.
        GroupViewer gv =
            InsightConstants.main.getGroupWorkspace().
                getGroupWindowManager().getActiveWindow().getGroupViewer();

        return new GroupThumbnail((ImageIcon) null, (String) null, (String[]) null,
                                    onePEI.getSlide().getImageID(),
                   onePEI.getSlide().getObjectID(),  getTCIForPEI(onePEI),
                   1, false, false, null, gv);
    }


    /**
     * @return style castcading collection for the toolbar
     */
    protected String getToolbarStyleTag() {
        StringBuffer styleBuffer = new StringBuffer();

        // The toolbar starts 100 pixels above the page so it is not seen until the setToolbarPos
        // script moves it to the bottom. The 22-pixel height matches toolBarHeight in
        // getJavaScript.
        styleBuffer.
        append(writeLine(".toolbar")).
        append(writeLine("{")).
        append(writeLine("  position: absolute;")).
        append(writeLine("  height: 22px;")).
        append(writeLine("  z-index: 1000;")).
        append(writeLine("  top: -100px;")).
        append(writeLine("  left: 0px;")).
        append(writeLine("  background-color: black;")).
        append(writeLine("}"));

        return styleBuffer.toString();
    }

    /**
     * @return style castcading collection for the imagecontainer
     */
    protected String getImageContainerStyleTag() {
        StringBuffer styleBuffer = new StringBuffer();

        // The container sits at the top left with z-index 0, below the toolbar's 1000. It acts as
        // the reference for the absolutely placed image divs.
        styleBuffer.
        append(writeLine(".imagecontainer")).
        append(writeLine("{")).
        append(writeLine("  position: absolute;")).
        append(writeLine("  z-index: 0;")).
        append(writeLine("  top: 0px;")).
        append(writeLine("  left: 0px;")).
        append(writeLine("  width: 100%;")).
        append(writeLine("  visbility: hidden;")).
        append(writeLine("  clear: none;")).
        append(writeLine("}"));

        return styleBuffer.toString();
    }

    /**
     * Generate style tag (including annotations) for slides
     * @param pPEI PresentationExportImage
     * @param pImageNumber int image counter
     * @param pImageSize Dimension image size
     * @param pTopAxis Dimension that receives the computed left/top position
     * @return String style tag html code
     */
    protected String getStyleTag (PresentationExportImage pPEI,
                                  int pImageNumber,
                                  Dimension pImageSize,
                                  Dimension pTopAxis) {
        StringBuffer styleTagBuffer = new StringBuffer();
        // The z-index read here is not used in the output; every image rule below sets z-index 0.
        int uniqueSlideZIndex = pPEI.getZIndex();
        new StringBuffer()
        .append(uniqueSlideZIndex)
        .append("")
        .toString();
        ImageSeriesSlide iss = pPEI.getSlide();

        // The slide's window rectangle is mapped to pixel coordinates on the target screen. Its x
        // and y become the image's left and top.
        Rectangle origin = ImageSeries.translateToScreen(iss.getWindowRectangle(),
                                                 mTargetScreenSize.width,
                                                 mTargetScreenSize.height);
        int topInt = (int) origin.getY();
        // The bottom edge is computed from the generated image height, not the rectangle's height,
        // because the rendered size may differ.
        int topPlusHeight = topInt + (int) pImageSize.getHeight();
        debugOut("**** getStyleTag: .image" + pImageNumber + "\n  " +
            " TargetResolution=(" + (int) mTargetScreenSize.getWidth() + "," +
                   (int) mTargetScreenSize.getHeight() + ")" +
                   " ImageSize=(" + (int) pImageSize.getWidth() + "," +
                                    (int) pImageSize.getHeight() + ")" +
                   " origTop=" + topInt +
                   " topPlusHeight=" + topPlusHeight, 3);

        // keep the image inside the target screen height
        if (topPlusHeight > (int) mTargetScreenSize.getHeight()) {
            // An image that would run past the target screen is moved up by the overflow. With a
            // screen height of 768, a top of 600 and an image height of 300, the bottom is 900 and
            // the top becomes 600 minus 132, which is 468. A top above zero is not clamped.
            topInt = topInt -
                     (topPlusHeight - (int) mTargetScreenSize.getHeight());
        }

        // pTopAxis carries results back: its width field holds the left offset and its height
        // field holds the clamped top.
        pTopAxis.setSize((int) origin.getX(), topInt);

        int left = (int) origin.getX();

        debugOut(" left=" + left + " top=" + topInt, 3);

        styleTagBuffer.append(writeLine(new StringBuffer()
                              .append(".image").append(pImageNumber)
                                .toString()))
            .append(writeLine("{"))
            .append(writeLine("  position: absolute;"))
            .append(writeLine("  z-index: 0;"))
            .append(writeLine(
            new StringBuffer().append("  top: ").append(topInt).append("px;")
                                .toString()))
            .append(writeLine(
            new StringBuffer().append("  left: ").append(left).append("px;")
                        .toString()))
            .append(writeLine(
            new StringBuffer().append("  width: ").append(pImageSize.width)
                .append("px;")
                                .toString()))
            .append(writeLine(
            new StringBuffer().append("  height: ").append(pImageSize.height)
                    .append("px;")
                                .toString()))
            .append(writeLine("  visbility: visible;"))
            .append(writeLine("  display: block;"))
            .append(writeLine("  clear: none;"))
            .append(writeLine("  border: ridge;"))
            .append(writeLine("}"));

        // This hover rule targets tb elements inside the image div. The menu div itself is shown
        // and hidden by the showhide script on mouse over and mouse out.
        styleTagBuffer.append(writeLine(new StringBuffer().append(".image")
                                .append(pImageNumber)
                                .append(" tb:hover").toString()))
            .append(writeLine("{"))
            .append(writeLine("  display: block;"))
            .append(writeLine("}"));

        // The menu bar is 2 pixels narrower than the image, so with its 1-pixel border it fits
        // inside the image's width.
        styleTagBuffer.append(writeLine(new StringBuffer().append("div.tb").append(pImageNumber).toString()))
                      .append(writeLine("{"))
                      .append(writeLine("  border:1px solid #999999;"))
                      .append(writeLine("  bottom:1;"))
                      .append(writeLine(new StringBuffer()
                                        .append("  width:")
                                        .append(pImageSize.width - 2)
                                        .append("px;").toString()))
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
        return styleTagBuffer.toString();
    }


    /**
     * Generate div tag for slides
     * @param pExportSlide PresentationExportSlide
     * @param pExportSlideCount int slide counter
     * @param pImageNumber int image number
     * @param pImageName String image name
     * @param pDimension Dimension image size
     * @param pLeft int axis left
     * @param pTop int axis top
     * @return String div tag html code
     */
    protected String getDivTag(PresentationExportSlide pExportSlide, int pExportSlideCount,
                               int pImageNumber, String pImageName,
                               Dimension pDimension, int pLeft, int pTop) {
        StringBuffer divBuffer = null;
        String height = "";
        String width = "";
        int pptHeight = 0;
        int pptWidth = 0;
        int pptLeft = 0;
        int pptTop = 0;
        // Screens wider than 720 pixels are scaled down to 720. For a width of 1024 the multiplier
        // is 720/1024 = 0.703125, so a 400-pixel image gives 281; at 720 or less the multiplier is
        // 1.
        double pptMultiplier = mScreenWidth > 720 ? 720.0 / (double)mScreenWidth
                                                   : 1.0;

        // Without a size, the width and height attributes are written as empty strings and the
        // scaled sizes stay 0.
        if (pDimension != null) {
            height = new StringBuffer()
                     .append((int)pDimension.getHeight())
                     .append("")
                     .toString();
            width = new StringBuffer()
                    .append((int)pDimension.getWidth())
                    .append("")
                    .toString();
            // The width and height are truncated to int before and after scaling, so scaled values
            // round down.
            pptWidth = (int)((int)pDimension.getWidth() * pptMultiplier);
            pptHeight = (int)((int)pDimension.getHeight() * pptMultiplier);
        }
        // Left and top are scaled by the same factor whether or not a size was given.
        pptLeft = (int)(pLeft * pptMultiplier);
        pptTop = (int)(pTop * pptMultiplier);

        divBuffer = new StringBuffer();
        // The div's id and class image plus the index tie it to the .imageN CSS rule. Its mouse
        // handlers call showhide with the same index, which shows the tbN menu made in
        // generateMenuDiv.
        divBuffer.append("<div")
            .append(new StringBuffer()
                          .append(" id='image")
                          .append(pImageNumber)
                          .append("'").toString())
            .append(new StringBuffer()
                          .append(" class='image")
                          .append(pImageNumber).append("'").toString())
            .append(new StringBuffer()
                          .append(" onMouseOver=\"showhide(")
                          .append(pImageNumber)
                          .append(", 'show')\"").toString())
                .append(new StringBuffer()
                        .append(" onMouseOut=\"showhide(")
                        .append(pImageNumber)
                        .append(", 'hide')\"").toString())
                  .append(writeLine(">"))
            .append(new StringBuffer()
                          .append("<img src='../pres_files/")
                          .append(pImageName)
                          .append("'").toString())
            .append(new StringBuffer().append(" width='")
                          .append(width)
                          .append("'").toString())
            .append(new StringBuffer().append(" height='")
                                      .append(height)
                                      .append("'").toString())
            .append(" border='0'")
            .append(" style='clear:none;'")
            .append(writeLine(">"))
            .append(generateAnnotations(pExportSlide, pExportSlideCount, pImageNumber))
            .append(writeLine("</div>"));

        return divBuffer.toString();
    }


     /**
     * Get javascript code to be written in the page HEAD
     * @return String javascript code
     */
    protected String getJavaScript() {
        StringBuffer scriptBuffer = new StringBuffer();

        // data starts as the string 'false' and later holds the popup window opened by showdata or
        // showlink. Those functions close the previous popup only while data is not null,
        // 'undefined' or 'false'.
        scriptBuffer.
        append(writeLine("<script language='javascript'>")).
        append(writeLine("  var toolBarHeight      = 22 ;")).
        append(writeLine("  var toolBarMinYSpacing = 2;")).
        append(writeLine("  var toolBarMinYSpacing = 2;")).
        append(writeLine("  var isNetscape = (navigator.appName.indexOf(\"Netscape\") > - 1);")).
        append(writeLine("  var browserVersion = parseFloat(navigator.appVersion);")).
        append(writeLine("  var data = 'false';")).
        append(writeLine());

        scriptBuffer.
        append(writeLine("function setToolbarPos()")).
        append(writeLine("{")).
        append(writeLine("  var clientHeight = 0;"));

        scriptBuffer.
        append(new StringBuffer().append("  if(isNetscape)").append(NL).toString()).
        append(new StringBuffer().append("  {").append(NL).toString());

        // The toolbar top is the visible height minus the toolbar height plus the scroll offset,
        // minus 4 on most paths. With an inner height of 700 and no scrolling this gives 674. The
        // timeout at the end runs this every 100 ms, so the toolbar stays at the bottom as the
        // user scrolls or resizes.
        scriptBuffer.
        append(writeLine("    if(browserVersion >= 5)")).
        append(writeLine("    {")).
        append(writeLine("      var theToolbar = document.getElementById(\"toolbar\");")).
        append(writeLine("      clientHeight = window.innerHeight;")).
        append(writeLine("      theToolbar.style.left = 0;")).
        append(writeLine("      theToolbar.style.top = clientHeight - toolBarHeight + window.pageYOffset - 4;")).
        append(writeLine("    }")).
        append(writeLine("    else")).
        append(writeLine("    {")).
        append(writeLine("      clientHeight = window.innerHeight;")).
        append(writeLine("      document.toolbar.left = 0;")).
        append(writeLine("      document.toolbar.top = clientHeight - toolBarHeight + window.pageYOffset;")).
        append(writeLine("    }")).
        append(writeLine("  }")).
        append(writeLine("  else")).
        append(writeLine("  {")).
        append(writeLine("    clientHeight = window.document.body.clientHeight;")).
        append(writeLine("    toolbar.style.left = 0;")).
        append(writeLine("    toolbar.style.top = clientHeight - toolBarHeight + document.body.scrollTop - 4;")).
        append(writeLine("  }")).
        append(writeLine("this.setTimeout(\"setToolbarPos()\",100);")).
        append(writeLine("}")).
        append(writeLine());

        // Links are collected by their name annotationN. Where document.all exists, every DIV is
        // gathered instead and filtered by the same name. Each match flips between none and block,
        // so one call shows or hides all links of that image.
        scriptBuffer.
        append(writeLine("function showhideannotations(imageid)")).
        append(writeLine("{")).
        append(writeLine("  var objs = document.getElementsByName('annotation' + imageid);  // for netscape")).
        append(writeLine("  if (document.all) objs = document.getElementsByTagName('DIV');  // for IE")).
        append(writeLine("  for (var i=0;i < objs.length; i++)")).
        append(writeLine("  {")).
        append(writeLine("    if (objs[i].name != 'undefined' && objs[i].name != 'null' && ((document.all && objs[i].name == 'annotation' + imageid) || !document.all))")).
        append(writeLine("    {")).
        append(writeLine("      if (objs[i].style.display != 'none')")).
        append(writeLine("          objs[i].style.display = 'none';")).
        append(writeLine("      else")).
        append(writeLine("          objs[i].style.display = 'block';")).
        append(writeLine("    }")).
        append(writeLine("  }")).
        append(writeLine("}")).
        append(writeLine());

        // This looks up the text div by the link id plus 'text'. When it opens the text, the outer
        // link div is set to auto width and height so it can grow around the text.
        scriptBuffer.
        append(writeLine("function showhideannotationtext(objectid)")).
        append(writeLine("{")).
        append(writeLine("  var obj = document.getElementById(objectid + 'text');")).
        append(writeLine("  if (obj.style.display == 'none')")).
        append(writeLine("  {")).
        append(writeLine("    obj.style.display = 'block';")).
        append(writeLine("    obj = document.getElementById(objectid);")).
        append(writeLine("    obj.style.width = 'auto';")).
        append(writeLine("    obj.style.height = 'auto';")).
        append(writeLine("  }")).
        append(writeLine("  else")).
        append(writeLine("  {")).
        append(writeLine("    obj.style.display = 'none';")).
        append(writeLine("  }")).
        append(writeLine("}")).
        append(writeLine());

        // The menu element id is tb plus the image index, which is the id generateMenuDiv writes
        // for that image.
        scriptBuffer.
        append(writeLine("function showhide(objectid,action)")).
        append(writeLine("{")).
        append(writeLine("  var obj = document.getElementById('tb' + objectid);")).
        append(writeLine("  if (action == 'show' &&  obj.style.display != 'block')")).
        append(writeLine("    obj.style.display = 'block';")).
        append(writeLine("  if (action == 'hide')")).
        append(writeLine("    obj.style.display = 'none';")).
        append(writeLine("}")).
        append(writeLine());

        // The data popup is given the window name 'data' and a 350 by 400 size. The file name
        // passed in is relative to the slide page, so it resolves inside pres_files.
        scriptBuffer.
        append(writeLine("function showdata(htmlFile)")).
        append(writeLine("{")).
        append(writeLine("if (!(data == null || data == 'undefined' || data == 'false')) data.close();")).
        append(writeLine("data = window.open(htmlFile, 'data','toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=350,height=400');")).
        append(writeLine("}")).
        append(writeLine());

        // Web links reuse the same 'data' window name and the same variable, so opening a web link
        // closes any open data popup, and the other way round. This window is 800 by 600.
        scriptBuffer.
        append(writeLine("function showlink(htmlFile)")).
        append(writeLine("{")).
        append(writeLine("if (!(data == null || data == 'undefined' || data == 'false')) data.close();")).
        append(writeLine("data = window.open(htmlFile, 'data','toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=800,height=600');")).
        append(writeLine("}")).
        append(writeLine());

        scriptBuffer.append(writeLine("</script>"));

        return scriptBuffer.toString();
    }


	/**
	 * @return styles for the webpage
	 */
	protected String getConstantPageStyles() {
	    StringBuffer styles = new StringBuffer();

		// These styles go into both the start page and every slide page: a black background with
		// white text and no body margins.
		styles.
			 append(writeLine("BODY")).
			 append(writeLine("{")).
			 append(writeLine("  background-color : #000000;")).
			 append(writeLine("  color : #FFFFFF;")).
			 append(writeLine("  margin-bottom : 0px;")).
			 append(writeLine("  margin-left : 0px;")).
			 append(writeLine("  margin-right : 0px;")).
			 append(writeLine("  margin-top : 0px;")).
			 append(writeLine("}"));

		styles.
			 append(writeLine("P, TD")).
			 append(writeLine("{")).
			 append(writeLine("  font-family : Arial, Helvetica, \"sans serif\";")).
			 append(writeLine("  font-size : 12px;")).
			 append(writeLine("  color : White;")).
			 append(writeLine("  margin-bottom : 0px;")).
			 append(writeLine("  margin-left : 0px;")).
			 append(writeLine("  margin-right : 0px;")).
			 append(writeLine("  margin-top : 0px;")).
			 append(writeLine("}"));

		styles.
			 append(writeLine(".pageHeading")).
			 append(writeLine("{")).
			 append(writeLine("  color : Silver;")).
			 append(writeLine("  font-family : Arial, Helvetica, \"sans serif\";")).
			 append(writeLine("  font-size : 26px;")).
			 append(writeLine("  padding-top: 5px;")).
			 append(writeLine("  padding-bottom: 5px;")).
			 append(writeLine("}"));

		styles.
			 append(writeLine(".instructionText")).
			 append(writeLine("{")).
			 append(writeLine("  color : Silver;")).
			 append(writeLine("  font-family : Arial, Helvetica, \"sans serif\";")).
			 append(writeLine("  font-size : 14px;")).
			 append(writeLine("  padding-top: 5px;")).
			 append(writeLine("  padding-bottom: 5px;")).
			 append(writeLine("}"));

        // Every link overlay starts hidden through this class as well as its inline display:none,
        // until showhideannotations toggles it.
        styles.
            append(writeLine(".annotation")).
            append(writeLine("{")).
            append(writeLine("  position: absolute;")).
            append(writeLine("  display: none;")).
            append(writeLine("  clear: none;")).
            append(writeLine("}"));

        // Annotation text boxes are 140 wide with a grey border, matching the inline width set on
        // the text div in generateLinkMarkup.
        styles.
            append(writeLine(".annotationtext")).
            append(writeLine("{")).
            append(writeLine("  width:140;")).
            append(writeLine("  border:1px solid #999999;")).
            append(writeLine("  margin:4px;")).
            append(writeLine("  display: none;")).
            append(writeLine("}"));


        // Menu links are bold white on black with no underline, and the hover rule below switches
        // their background to orange.
        styles.
        	   append(writeLine("a.tblink")).
        	   append(writeLine("{")).
        	   append(writeLine("  color:#FFFFFF;font-weight:bold;text-decoration:none;background-color:black;")).
        	   append(writeLine("  padding: 0px 10px 2px 10px;")).
        	   append(writeLine("}"));

        styles.
	       append(writeLine("a.tblink:hover")).
	       append(writeLine("{")).
	       append(writeLine("  background-color:#FC9933;color:#FFFFF;")).
	       append(writeLine("}"));

        return styles.toString();
    }


    /**
     * Iterates the slide list, writing each slide's HTML page, until done
     * or cancelled.
     */
    protected void processFileList() {
         // The buffer is reset at the start of each run, so repeated calls do not carry over text
         // from an earlier run.
         slidesBuffer = new StringBuffer();
        // Cancellation is checked before each slide, so a slide already being processed finishes
        // before the loop stops. Slide numbers passed in are one-based, and the total is always
        // the full list size.
        for (int i=0; i < exportSlides.size() && !mIsCancelled.getValue(); i++) {
            slidesBuffer.append(processExportSlide(
                    (PresentationExportSlide) exportSlides.get(i), i + 1, exportSlides.size()));
        }
    }


     /**
     * Overriden to make any html-specific final processing happen.
     */
    protected void processEndofExport ()
    {
    }
}
