package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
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
import java.awt.Rectangle;
import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

//-------------------------//
//--- KeynotePresentationExporter class -------//
//-------------------------//
/**
 * Purpose:  This class is responsible for dealing with the export of .apxl/.key files.
 *
 */

public class KeynotePresentationExporter extends PresentationExporter
{

    //--- CONSTANTS

    /** Main presentation file name.*/
    public static final String XML_START_FILE_NAME = "presentation.apxl";

    /** Dictionary file name */
    public static final String XML_DICT_FILE_NAME = ".typeAttributes.dict";

    /** Readme file name*/
    public static final String XML_README_FILE_NAME = "README.txt";

    /** Keynote bundle directory file Suffix*/
    public static final String KEYNOTE_DIR_SUFFIX = ".key";

    /** Keynote version */
    public static final String KEYNOTE_VERSION = "36";


    /**
     * Readme tag text.
     * The Keynote README text.
     */
    public static final String README_TXT = "README: Insight Presentation Export for Keynote " + NL +
        "" + NL +
        "This exported presentation was created using Acme Software's Insight for use with Apple's Keynote Software.  " +
        "If you do not have Keynote, the presentation will be functional if this folder is transferred to a " +
        "system on which Keynote is installed.   To transfer your presentation, " +
        "simply copy/move the parent folder to a system with Keynote installed. " +
        "Keynote documents are bundles (specially-constructed folders) containing a file defining the presentation structure and any supporting image files. " +
        "Keynote presentations use the following naming convention; presentation name + a \".key\" extension.  Once transferred to a system on which Keynote is installed, the directory will appear as a Keynote document.";


    //--- INSTANCE ATTRIBUTES

    StringBufferManager mPresMain;


    //--- HELPER CLASS

    //---------------------//
    //--- StringBufferManager Class ---------//
    //---------------------//
    /**
     * This is a helper class for general HTML construction.  A class that takes care of string building
     * with the ability to easily indent text.
     *
     */

    class StringBufferManager
    {

        //--- Constructor

        StringBufferManager(int length)
        {
            // The initial capacity is only a starting size, and the buffer grows as text is
            // appended.
            mBuffer = new StringBuffer(length);
        }

        //--- Constructor

        StringBufferManager() { this(4096); }

        //--- METHODS

        //---------------------//
        //--- appendWithNL Method -------//
        //---------------------//
        /**
         * A helper method to build text strings. This is basically append but with a carriage return and the
         * beginning indent.
         */
        void appendWithNL(String text)
        {
          // The current indent is put before the text, and writeLine adds the line ending.
          mBuffer.append(writeLine(new StringBuffer(getIndentString()).append(text).toString()));
        }

        //---------------------//
        //--- append Method -------//
        //---------------------//
        /**
         *
         * Append the string that is passed in.
         */
        void append(String text)
        {
          mBuffer.append(text);
        }

        //---------------------//
        //--- toString Method -------//
        //---------------------//
        /**
         *
         * Get the string.
         */
        public String toString()
        {
          return mBuffer.toString();
        }

        //-------------------------//
        //--- ensureCapacity Method --------//
        //-------------------------//
        /**
         * Attempts to guess at the real size that the HTML will take up, and set the capacity of the buffer to that.
         *
         * @param linesToAdd Number of new lines to be added to the buffer
         * @param averageLineSize Average size of each line for each on tag (not off, just on)
         */
        void ensureCapacity(int linesToAdd, int averageLineSize)
        {
          // Estimates the final size as characters. linesToAdd is added as a plain character
          // count, and only the indent term scales with averageLineSize. For example, with 10
          // slides processFileList passes 5170 and 13, so at indent 4 this asks for 5170 + current
          // length + 13*4*2 = 5170 + length + 104.
          int neededSize = linesToAdd + mBuffer.length() + (averageLineSize*mIndent*2);
          mBuffer.ensureCapacity(neededSize);
        }

        //-------------------------//
        //--- indent Method ---//
        //-------------------------//
        /** Increments the indent amount.*/
        protected void indent()
        {
          mIndent += INDENT_AMOUNT;
        }

        //-------------------------//
        //--- undent Method ---//
        //-------------------------//
        /** Undents the indent amount with safety.*/
        protected void undent()
        {
          mIndent -= INDENT_AMOUNT;
          // Clamps at zero so that an unmatched undent never yields a negative indent, which would
          // make substring fail in getIndentString.
          if (mIndent < 0)
          {
            mIndent = 0;
          }
        }

        //-------------------------//
        //--- getIndentString Method ---//
        //-------------------------//
        /**
         * Generates/returns an indent string suitable for prepending before
         * lines of text.  Currently indents 2 spaces per step.
         * @return the indent String -- this string may be "" if the current
         * indent value is 0.
         */
        protected String getIndentString(int indent)
        {
          //--- determine if the current indentation string is large enough (may need to grow)
          if(indent < bCharString.length())
            return bCharString.substring(0, indent);
          //--- grow the string
          StringBuffer sb = new StringBuffer(indent);
          // The base string of spaces is repeated until it is at least indent long, then cut to
          // the exact length. Indents below the base length just take a substring of it.
          while(sb.length() < indent)
            sb.append(bCharString);
          return sb.substring(0, indent);
        }

        protected String getIndentString()
        {
          return getIndentString(mIndent);
        }


        //--- ATTRIBUTES -------//

        private int mIndent = 0;                                                                 //Number of spaces to indent
        private static final int INDENT_AMOUNT = 2;                                              //Number of spaces to grow each indent
        /**
         * The base run of spaces is used for indents. Longer indents are built by repeating it.
         */
        private String bCharString = "                                               ";
        StringBuffer mBuffer;                                                                    //StringBuffer of HTML

        //---
        /** Frees resource use when done.*/
        protected void term()
        {
          // The buffer is emptied and dropped, so this manager must not be used after term.
          this.mBuffer.setLength(0);
          this.mBuffer = null;
        }

    }




    //------------------------------//
    //---  KeynotePresentationExporter Constructor   ---//
    //------------------------------//
    /**
     * Purpose: Constructor
     * @param aSeries The image series to export.
     * @param targetDesiredDpi Target desired dpi.
     * @param filename The export filename.
     * @param progress The progress listener to update progress for.
     * @param isCancelledFlag Set when the export is cancelled by the user.
     * @param printHandler The print/export handler.
     */
    public KeynotePresentationExporter(ImageSeries aSeries, int targetDesiredDpi,
        String filename, ProgressListener progress, MutableBoolean isCancelledFlag, PrintExportHandler printHandler)
    {
      super(aSeries, targetDesiredDpi, filename, progress, isCancelledFlag, printHandler);
    }

    //------------------------------//
    //---  finalizeExport Method---//
    //------------------------------//
    /**
     * Overridden to also release the presentation buffer.
     * @see PresentationExporter#finalizeExport
     */
    protected void finalizeExport(boolean thrown, boolean physicalCancel)
    {
      // The inherited cleanup runs first, while the buffer is still present. The buffer is
      // released afterwards.
      finalizeExport(thrown, physicalCancel, 2, mParentDirectoryPath);
      if (this.mPresMain != null)
      {
        this.mPresMain.term();
        this.mPresMain = null;
      }
    }

    //---
    /**
     * Method which constructs the destination directories required for the export.
     * Must set mParentDirectoryPath, mXmlDirectoryPath, mImageDirectoryPath.
     * NOTE: can assume that mDestinationPath exists.
     */
    protected void constructDestinationDirectories()
    {
      // Create full path to disk location.
      this.mParentDirectoryPath = mDestinationPath +
          InsightHelper.encodeFilename(mPresentationName + KEYNOTE_DIR_SUFFIX);

      // Verify presentation directory
      checkDir(mParentDirectoryPath);

      // Store the XML directory and image directory as the presentation directory.
      this.mXmlDirectoryPath = mParentDirectoryPath;
      // Images and presentation.apxl share the bundle directory. That is why the image-data
      // attribute holds only the bare file name.
      this.mImageDirectoryPath = mParentDirectoryPath;
    }

    //---
    /**
     * Method which handles the very beginning of the textual data (up to where images and annotations/weblinks are
     * inserted into the document).
     * Can assume that mParentDirectoryPath, mXmlDirectoryPath, and mImageDirectoryPath have all been calculated.
     * @return String text which goes before the slide data.
     */
    protected String processStartPage()
    {
      // Verify dictionary file
      File file = checkFile(mParentDirectoryPath + File.separator + XML_DICT_FILE_NAME);
      // Writes an empty dictionary file into the bundle before any presentation text is produced.
      writeToDisk("", file);

      // The buffer is created here and lives until finalizeExport releases it. processFileList and
      // processEndofExport append to it, so both must run after this.
      this.mPresMain = new StringBufferManager();
      constructStartXMLCode();
      return this.mPresMain.toString();
    }

    //-----------------------------//
    //--- getTimeStamp Method ---//
    //-----------------------------//
    /**
     * A time stamp as used for the Keynote tags: "time-stamp"
     * @return String representing a "time-stamp"
     */
    private String getTimeStamp()
    {
      Timestamp timeStamp = (new Timestamp((new Date()).getTime()));
      // The time stamp is formatted in GMT, so the metadata does not depend on the local time
      // zone.
      return timeStamp.toGMTString();
    }

    //-------------------------//
    //--- constructStartXMLCode Method ---//
    //-------------------------//
    /**
     * Generates the top level tags for the Keynote document including the Metadata and
     * "master-slide" tags.
     */
    protected void constructStartXMLCode()
    {
      mPresMain.appendWithNL("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      mPresMain.appendWithNL("<presentation version=\"" + KEYNOTE_VERSION + "\">");
      mPresMain.indent();

      mPresMain.appendWithNL("<metadata>");
      mPresMain.indent();
      mPresMain.appendWithNL("<application-name>Keynote</application-name>");
        mPresMain.appendWithNL("<time-stamp>" + getTimeStamp() + "</time-stamp>");
      mPresMain.undent();
      mPresMain.appendWithNL("</metadata>");

      // The theme slide size is the target screen size. All image placement is computed against
      // the same dimensions.
      mPresMain.appendWithNL("<theme slide-size=\""+ this.mTargetScreenSize.width +" "+ this.mTargetScreenSize.height +"\">");
      mPresMain.indent();
        mPresMain.appendWithNL("<master-slides>");
        mPresMain.indent();
          mPresMain.appendWithNL("<master-slide id=\"master-slide-1\" name=\"Blank\">");
          mPresMain.indent();
            mPresMain.appendWithNL("<drawables>");
            mPresMain.indent();
              mPresMain.appendWithNL("<title location=\"78 16\" opacity=\"1\" size=\"644 150\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<styles>");
                mPresMain.indent();
                mPresMain.appendWithNL("<fill-style fill-type=\"none\"/>");
                mPresMain.appendWithNL("<dash-style pattern=\"none\"/>");
                mPresMain.appendWithNL("<shadow-style opacity=\"0\" radius=\"0\"/>");
                mPresMain.undent();
                mPresMain.appendWithNL("</styles>");
              mPresMain.undent();
              mPresMain.appendWithNL("</title>");
              mPresMain.appendWithNL("<body opacity=\"1\" bullet-indentation=\"0 20 48 75 102 130\" location=\"78 170\" size=\"644 352\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<styles>");
                mPresMain.indent();
                mPresMain.appendWithNL("<fill-style fill-type=\"none\"/>");
                mPresMain.appendWithNL("<dash-style pattern=\"none\"/>");
                mPresMain.appendWithNL("<shadow-style opacity=\"0\" radius=\"0\"/>");
                mPresMain.undent();
                mPresMain.appendWithNL("</styles>");
              mPresMain.undent();
              mPresMain.appendWithNL("</body>");
              mPresMain.appendWithNL("<page-number opacity=\"1\" location=\"380 570\" size=\"39 23\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<styles>");
                mPresMain.indent();
                mPresMain.appendWithNL("<fill-style fill-type=\"none\"/>");
                mPresMain.appendWithNL("<dash-style pattern=\"none\"/>");
                mPresMain.appendWithNL("<shadow-style opacity=\"0\" radius=\"0\"/>");
                mPresMain.undent();
                mPresMain.appendWithNL("</styles>");
                mPresMain.appendWithNL("<text-attributes/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</page-number>");
            mPresMain.undent();
            mPresMain.appendWithNL("</drawables>");
            mPresMain.appendWithNL("<prototype-bullets>");
            mPresMain.indent();
              mPresMain.appendWithNL("<bullet level=\"0\" marker-type=\"none\" spacing=\"0\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<content/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</bullet>");
              mPresMain.appendWithNL("<bullet level=\"1\" marker-type=\"none\" spacing=\"0\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<content/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</bullet>");
              mPresMain.appendWithNL("<bullet level=\"2\" marker-type=\"none\" spacing=\"0\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<content/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</bullet>");
              mPresMain.appendWithNL("<bullet level=\"3\" marker-type=\"none\" spacing=\"0\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<content/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</bullet>");
              mPresMain.appendWithNL("<bullet level=\"4\" marker-type=\"none\" spacing=\"0\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<content/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</bullet>");
              mPresMain.appendWithNL("<bullet level=\"5\" marker-type=\"none\" spacing=\"0\">");
              mPresMain.indent();
                mPresMain.appendWithNL("<content/>");
              mPresMain.undent();
              mPresMain.appendWithNL("</bullet>");
            mPresMain.undent();
            mPresMain.appendWithNL("</prototype-bullets>");
            mPresMain.appendWithNL("<background-fill-style fill-color=\"g0\" fill-type=\"color\"/>");
            mPresMain.appendWithNL("<transition-style duration=\"0\" type=\"none\"/>");
          mPresMain.undent();
          mPresMain.appendWithNL("</master-slide>");
        mPresMain.undent();
        mPresMain.appendWithNL("</master-slides>");
      mPresMain.undent();
      mPresMain.appendWithNL("</theme>");
    }

    //------------------------------//
    //---  processEndOfExport Method   ---//
    //------------------------------//
    /**
     * Gets called when the export is finished
     * Generate the xml and the readme file.
     *
     */
    protected void processEndofExport()
    {
      // Tears down the tags that began in the constructStartXMLCode() method.
      mPresMain.appendWithNL("<ui-state/>");
      // The first undent closes the level opened after the presentation tag. The second lands at
      // zero because undent never goes below it.
      mPresMain.undent();
      mPresMain.appendWithNL("</presentation>");
      mPresMain.undent();

      // Verify presentation file
      File file = checkFile(mParentDirectoryPath + File.separator + XML_START_FILE_NAME);
      writeToDisk(mPresMain.toString(), file);

      //Verify README file
      file = checkFile(mParentDirectoryPath + File.separator + XML_README_FILE_NAME);
      writeToDisk(README_TXT, file);
    }

    /**
     * Get the number of preprocessing steps for Keynote.
     * @return preprocessing steps
     */
    protected int getPreprocessStepCount()
    {
      // The number reported for preprocessing steps. preprocess itself recognises steps 0 and 1,
      // and any other step does nothing.
      return 1;
    }

    /**
     * Process preprocessing.
     * All steps, regardless of format, must perform actions to get things ready to call process page.
     * @param step The preprocessing step to perform.
     */
    protected void preprocess(int step)
    {
      switch (step)
      {
        case 0:
          // Step 0 computes the bundle paths that copyNavigationImages and all later writes rely
          // on, so it has to run before step 1.
          constructDestinationDirectories();
          break;
        case 1:
          copyNavigationImages();
          break;
        default:
          break;
      }
    }

    //---
    /**
     * Method which processes a single export slide.
     * @param slide Slide to process.
     * @param index Number of the current slide (1-based).
     * @param numSlides Total number of slides being processed (through this method).
     */
    protected String processExportSlide(PresentationExportSlide slide,
        int index, int numSlides)
    {
      //--- append shared data
      mPresMain.appendWithNL("<slide master-slide-id=\"master-slide-1\">");
      mPresMain.indent();

      // Collects the field and annotation text of every image on this slide. It is written into
      // the notes element after the drawables.
      StringBuffer otherData = new StringBuffer(2500);   // Arbitrary length that should suffice most images

      //---
      generateSlideData(slide, index, numSlides, otherData);               //--- parse image data; processExportImage(...)
      //---
      mPresMain.undent();
      mPresMain.appendWithNL("<notes font-name='LucidaGrande' font-size='18'>");
      // Appended without indent, because each line in otherData already carries its own line
      // ending from writeLine.
      mPresMain.append(otherData.toString());
      mPresMain.appendWithNL("</notes>");
      mPresMain.indent();
      //--- bullets
      mPresMain.appendWithNL("<bullets>");
      mPresMain.indent();
      mPresMain.appendWithNL("<bullet level=\"0\" marker-type=\"inherited\">");
      mPresMain.indent();
        mPresMain.appendWithNL("<content/>");
      mPresMain.undent();
      mPresMain.appendWithNL("</bullet>");
      mPresMain.undent();
      mPresMain.appendWithNL("</bullets>");
      mPresMain.undent();
      mPresMain.appendWithNL("</slide>");

      // All slide XML goes into mPresMain, so nothing is returned to the caller.
      return "";
    }


    //-----------------------------//
    //--- generateSlideData Method ---//
    //-----------------------------//
    /**
     * Generate the data to be included for the slide.
     * @param slide Export slide to process.
     * @param slideNumber 1-based slide number.
     * @param totalSlides Total number of slides being processed.
     * @param otherData StringBuffer of data for other areas.  Used to pass back annotations/weblinks to be displayed
     *        later.
     */
    private void generateSlideData(PresentationExportSlide slide, int slideNumber, int totalSlides,
        StringBuffer otherData)
    {
      mPresMain.appendWithNL("<drawables>");
      mPresMain.indent();

      // Grab images from slide.
      List li = slide.getExportImages();
      PresentationExportImage image;

      for (int i = 0; i < li.size(); i++)
      {
          Dimension clipSize = null;
          Rectangle clipBounds = null;
          int startExportImages = 0;

          image = (PresentationExportImage)li.get(i);
          debugOut("\n\n");
          debugOut("Processing [Slide-" + slideNumber + ",Image-" + (i+1) + "] (@" + image.getSlide().hashCode() +").");

          // If the image has been processed, get the data from the image. Else, we must process the image.
          String genFilename;
          Dimension imageSize;
          boolean isImageData = false;
          if (image.isProcessed())
          {
            // Image previously processed.
            debugOut("Image (@" + image.getSlide().hashCode() + ") already processed.");

            genFilename = image.getGenFilename();
            imageSize = image.getGenImageSize();
            // A previously processed image counts as usable only if it kept both a file name and a
            // size. A fresh image needs only a size, since its name was just generated.
            isImageData = (InsightUtilities.isNonEmpty(genFilename) && imageSize != null);
          }
          else
          {
            // Image not processed yet
            debugOut("Image (@" + image.getSlide().hashCode() + ") not yet processed.");
            // The name is built from the 1-based slide number padded to three digits and the
            // 1-based image number padded to two, so files from different slides and images do not
            // collide in the bundle directory.
            genFilename = InsightUtilities.zeroPad(slideNumber, 3) + "_image" + InsightUtilities.zeroPad(i+1, 2) + ".jpg";
            imageSize = PresentationExportImageManipulator.processImageForHtml(image.getSlide(), mAuthorScreenSize,
                mTargetScreenSize, mImageDirectoryPath + File.separator + genFilename);
            // Records the result on the slide so that a later export slide showing the same slide
            // reuses this file instead of regenerating it.
            markProcessedImage(image.getSlide(), genFilename, imageSize);
            isImageData = (imageSize != null);
          }
          if (isImageData)  // Skipped when the image has no usable data
          {
            // Write out the image tag and prepare the image info
              mPresMain.appendWithNL("<image lock-aspect-ratio=\"true\" ");
              // The file name is attribute-encoded because it is used in both display-name and
              // image-data.
              String imageFileName = InsightUtilities.attValueEncode(genFilename).toString();
              mPresMain.append("display-name=\"" + imageFileName + "\" ");
              mPresMain.append("image-data=\"" + imageFileName + "\" ");
              generateTransformationTag(image, i, imageSize);
              mPresMain.appendWithNL("natural-size=\"" + imageSize.width +" "+ imageSize.height +"\">");
              mPresMain.appendWithNL("</image>");

              insertAnnotationsForPEI(image, otherData, i);
          }

          // Update progress tracking.
          if (mProgressListener != null)
          {
            // Progress advances once per image, whether or not the image had usable data.
            mProgressListener.setProgress(++mProgressStep);
            debugOut("Set progress: " + mProgressStep);
          }

      }

      mPresMain.appendWithNL("<title visibility=\"hidden\" vertical-alignment=\"tracks-master\"/>");
      mPresMain.appendWithNL("<body visibility=\"hidden\" vertical-alignment=\"tracks-master\"/>");

      // Update progress tracking.
      if (mProgressListener != null)
      {
        // Progress also advances once per slide after its images, so a slide with n images
        // accounts for n + 1 steps.
        mProgressListener.setProgress(++mProgressStep);
        debugOut("Set progress: " + mProgressStep);
      }

      // Close the drawables scoping
      mPresMain.undent();
      mPresMain.appendWithNL("</drawables>");

    }

    //-----------------------------------//
    //---  insertAnnotationsForPEI Method ---//
    //-----------------------------------//
    /**
     * Inserts the fields and annotations for the asset into buffer in the desired format for PEI.
     * @param image The export image to insert annotations for.
     * @param b The StringBuffer to add the info for the export image to.
     * @param imageNumber Image number for the export slide.  So, if this is 0, this is image 1 of the slide; 1 -> 2, etc.
     */
    protected void insertAnnotationsForPEI(PresentationExportImage image, StringBuffer b, int imageNumber)
    {
      TrinityCollectionInfo tci = getTCIForPEI(image);
      InsightSmartClient sc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, tci);
      // A failed connection aborts the export with an unchecked exception instead of writing empty
      // field data.
      if (!sc.areConnectionsGood())
      {
        throw new RuntimeException("Connection error");
      }
      Vector fields = sc.getFullInformation(image.getSlide().getObjectID(), tci);
      // The server connections are closed once the field values are fetched. The links are then
      // read through InsightConstants.main, not through this client.
      sc.closeConnections();
      Vector annos = InsightConstants.main.getLinks(tci, image.getSlide().getImageID());

      //--- get the data values list
      Iterator fieldDataIterator = fields.iterator();
      b.append(writeLine("-------------"));
      b.append(writeLine("Image" + imageNumber));
      b.append(writeLine("-------------"));
      b.append(writeLine("[Field Data]"));

      // These arrays are parallel: each character in search is replaced by the entry at the same
      // position in replace. This keeps the notes well-formed inside the XML file.
      char[] search = {'<', '>', '&'};
      String[] replace = {"&lt;", "&gt;", "&amp;"};
      // Convert restricted XML characters to encoded representations.
      while (fieldDataIterator.hasNext())
      {
        FieldValue oneFieldDataPair = (FieldValue) fieldDataIterator.next();
        b.append( writeLine("Field name: " + InsightUtilities.XMLEncode(oneFieldDataPair.getField().getFieldDisplayName(), search, replace) +
            " Value: " + InsightUtilities.XMLEncode(oneFieldDataPair.getValue(), search, replace)));
      }
        b.append(writeLine());

      //--- check to see if there's anything to store
      if (annos.size() == 0)
        return;

      int linkIndex = 0;
      Iterator annoDataIterator = annos.iterator();

      //--- go through each of the annos, writing their data into the notes
      LinkData oneLinkDatum = null;

      //--- this information is used for all annotation/weblink entries
      String fullName = InsightUtilities.XMLEncode(Insight.getInsightUser().getFullName(), search, replace).toString();
      String loginName = InsightUtilities.XMLEncode(Insight.getInsightUser().getLoginName(), search, replace).toString();
      String timeStamp = InsightUtilities.XMLEncode(new Timestamp(System.currentTimeMillis()).toString(), search, replace).toString();

      while( annoDataIterator.hasNext() ) {

          //--- get this link datum
          oneLinkDatum = (LinkData) annoDataIterator.next();

          //--- only annotations with a region and web links are written
          if( !(((oneLinkDatum.getRegion() != null) &&
                  (oneLinkDatum instanceof AnnotationLinkData)) ||
                   (oneLinkDatum instanceof WebLinkData)) )
         {
            continue;
          }

          //--- link datum specific stuff depends on its type
          if(oneLinkDatum instanceof AnnotationLinkData) {
            AnnotationLinkData annoData = (AnnotationLinkData) oneLinkDatum;
            String text = annoData.getText();
            b.append(writeLine("[Link" + ++linkIndex +"(annotation)]") );
            b.append(writeLine("Author: " + fullName));
            b.append(writeLine("Initials: " + loginName));
            b.append(writeLine("Date: " +timeStamp));
            // A null text is concatenated as the word "null", because Java string concatenation
            // turns a null reference into that text.
            b.append(writeLine("Text: " + (text == null ? text : InsightUtilities.XMLEncode(text, search, replace).toString())));

          }
          else if(oneLinkDatum instanceof WebLinkData) {
            WebLinkData webData = (WebLinkData) oneLinkDatum;
            String webAddress = webData.getWebAddress();
            b.append(writeLine("[Link" + ++linkIndex + "(weblink)]"));
            b.append(writeLine("Author: " + fullName));
            b.append(writeLine("Initials:;" + loginName));
            b.append(writeLine("Date: " +timeStamp));
            // A null web address is written as "null", in the same way as annotation text.
            b.append(writeLine("Text: " + (webAddress == null ? webAddress : InsightUtilities.XMLEncode(webAddress, search, replace).toString())));

          }
      }
    }

    //-----------------------------------//
    //--- generateTransformationTag Method ---//
    //-----------------------------------//
    /**
     * Methods used to determine image placement inside the container based upon the
     * user's windowing included the authors screen width and height
     *
     * @param eachImage The PresentationImage view we're exporting.
     * @param imageIndex Index of the image within the slide.
     * @param fullSize Size of the generated image.
     */
    protected void generateTransformationTag(PresentationExportImage eachImage, int imageIndex,
        Dimension fullSize)
    {
      Dimension clipSize = new Dimension();

      // Translate rect to target screen size
      Rectangle rectToUse = ImageSeries.translateToScreen(eachImage.getSlide().getWindowRectangle(),
          this.mTargetScreenSize.width, this.mTargetScreenSize.height);

      int y = (int) rectToUse.getY();
      // Compensate for amount of window drawn off screen.
      int windowBottom = y + (int) fullSize.getHeight();
      // If the image would run past the bottom of the target screen, it is moved up by the
      // overflow. For example, with target height 768, y 600 and image height 300, the bottom is
      // 900, so y becomes 600 - 132 = 468. Only the vertical axis is corrected; x is used as
      // translated.
      if (windowBottom > (int) (this.mTargetScreenSize.getHeight()))
      {
        y = y - (windowBottom - (int) (this.mTargetScreenSize.getHeight()));
      }

      // Adjust for the PresentationImages x,y
      clipSize.setSize((int) rectToUse.getX(), y);

      // Generate x and y for placement
      int computedX = (int) rectToUse.getX();
      int computedY = clipSize.height;

      // Generate the Transformation information
      mPresMain.append("transformation=\"1 0 0 1 " + computedX + " " + computedY + "\" ");
    }

    /**
     * Processes the files list.
     */
    protected void processFileList()
    {
      int numSlides = exportSlides.size();
      mPresMain.appendWithNL("<slide-list>");
      mPresMain.indent();
      StringBuffer slideOutput = new StringBuffer();
      // Reserves about 512 characters per slide plus 50 for the list tags. 13 (2*3+7) is passed as
      // the per-line size. For 20 slides that is 10290 characters on top of the current text.
      mPresMain.ensureCapacity((numSlides*512) + 50, (mPresMain.INDENT_AMOUNT*3) + 7);
      // The cancel flag is checked before each slide. After a cancel, the remaining slides are
      // skipped, but the closing slide-list tag is still written.
      for (int i=0; i<numSlides && !this.mIsCancelled.getValue();i++)
      {
        processExportSlide((PresentationExportSlide)exportSlides.get(i), i + 1, numSlides);
      }
      mPresMain.undent();
      mPresMain.appendWithNL("</slide-list>");
    }
}
