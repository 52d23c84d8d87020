/*
 * Exports an image series as a presentation bundle: a folder named after the presentation with a
 * ".key" suffix, holding an XML presentation file, an empty type-attributes file, a readme and one
 * JPEG per exported image. The whole XML document is built in one shared indenting buffer.
 * processStartPage starts it with a header, metadata and a single blank master slide.
 * processFileList appends one slide element per export slide, with positioned image drawables and
 * notes that list server field values and links. processEndofExport closes the document and writes
 * the files, and finalizeExport then releases the buffer. Each method must leave the buffer's
 * indent depth where it found it, so that closing tags line up with their opening tags.
 */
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
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class KeynotePresentationExporter extends PresentationExporter
{
	/**
	 * Name of the main XML file; processEndofExport writes it into the bundle folder.
	 */
	public static final String XML_START_FILE_NAME = "presentation.apxl";
	/**
	 * Written with empty content by processStartPage, before any XML is built.
	 */
	public static final String XML_DICT_FILE_NAME = ".typeAttributes.dict";
	public static final String XML_README_FILE_NAME = "README.txt";
	public static final String KEYNOTE_DIR_SUFFIX = ".key";
	/**
	 * Emitted as the version attribute of the root presentation element.
	 */
	public static final String KEYNOTE_VERSION = "36";

	/**
	 * Built once when the class loads. Only the first two appended pieces end with NL, so
	 * everything after the blank line forms one long paragraph.
	 */
	public static final String README_TXT = new StringBuffer().append("README: Insight Presentation Export for Keynote ").append(NL)
	.append("").append(NL)
	.append("This exported presentation was created using Acme Media's Insight for use with Apple's Keynote Software.  If you do not have Keynote, the presentation will be functional if this folder is transferred to a ")
	.append("system on which Keynote is installed.   To transfer your presentation, ")
	.append("simply copy/move the parent folder to a system with Keynote installed. ")
	.append("Keynote documents are bundles (specially-constructed folders) containing a file defining the presentation structure and any supporting image files. Keynote presentations use the following naming convention; presentation name + a \".key\" extension.  Once transferred to a system on which Keynote is installed, the directory will appear as a Keynote document.").toString();

	/**
	 * Holds the complete presentation XML. processStartPage creates it and finalizeExport releases
	 * it, so every slide and end-of-export method needs it to be non-null.
	 */
	StringBufferManager mPresMain;

	/**
	 * StringBuffer wrapper that tracks an indent depth. appendWithNL prefixes the current
	 * indentation and passes the line through writeLine. append adds raw text, and is used to
	 * continue a tag that appendWithNL has already opened.
	 */
	class StringBufferManager
	{
		StringBuffer mBuffer;
		StringBufferManager(int size)
		{
			mBuffer = new StringBuffer(size);
		}

		StringBufferManager()
		{
			this(4096);
		}

		void appendWithNL(String value)
		{
			mBuffer.append(PresentationExporter.writeLine(new StringBuffer().append(getIndentString()).append(value).toString()));
		}

		void append(String value)
		{
			mBuffer.append(value);
		}

		public String toString()
		{
			return mBuffer.toString();
		}

		void ensureCapacity(int size, int lines)
		{
			// Reserves room for the new text, the current content and the indentation of the
			// expected lines at two chars per indent unit. Example: processFileList with 10 slides
			// at depth 4 asks for 5170 + length + 13*4*2 = 5170 + length + 104.
			int ensure = size + mBuffer.length() + (lines * mIndent * 2);
			mBuffer.ensureCapacity(ensure);
		}

		//------------------------------------------------------------------------
		//Indent manipulation functions
		//------------------------------------------------------------------------
		private int mIndent = 0;
		/**
		 * Each indent level adds two spaces to the line prefix.
		 */
		private static final int INDENT_AMOUNT = 2;

		protected void indent()
		{
			mIndent = mIndent+INDENT_AMOUNT;
		}

		protected void undent()
		{
			// Clamps at zero, so an extra undent cannot make the depth negative.
			// processEndofExport relies on this when it undents once more after the root element
			// is closed.
			if((mIndent=mIndent-INDENT_AMOUNT) < 0)
				mIndent = 0;
		}

		private String bCharString = "                                               ";
		protected String getIndentString()
		{
			return getIndentString(mIndent);
		}

		protected String getIndentString(int len)
		{
			// A depth shorter than the padding string returns a prefix of it. A longer depth
			// appends whole copies until the buffer is long enough, then trims to the exact
			// length.
			if(len < bCharString.length())
				return bCharString.substring(0,len);
			else
			{
				StringBuffer bTmpBuff = new StringBuffer(len);

				while(bTmpBuff.length() < len)
					bTmpBuff.append(bCharString);

				return bTmpBuff.substring(0,len);
			}
		}

		protected void term()
		{
			// Empties the buffer before dropping it; any append afterwards fails on the null
			// buffer.
			mBuffer.setLength(0);
			mBuffer = null;
		}
	}

	public KeynotePresentationExporter(ImageSeries pImageSeries, int pResolution, String pDirectoryPath, ProgressListener pProgressListener, MutableBoolean pIsCancelled, PrintExportHandler exportHandler)
	{
		super(pImageSeries, pResolution, pDirectoryPath, pProgressListener, pIsCancelled, exportHandler);
	}

	/**
	 * This calls finalize export defined in the parent class, then releases the presentation buffer.
	 * @param pIsSuccessful a boolean indicating if we proceeded successfully.
	 * @param pIsCancelled a boolean indicating if this was cancelled by the user.
	 */
	protected void finalizeExport(boolean pIsSuccessful, boolean pIsCancelled)
	{
		// The 2 and the bundle folder path are passed through to the parent's finalization
		// unchanged.
		super.finalizeExport(pIsSuccessful, pIsCancelled, 2, mParentDirectoryPath);
		// This runs after the parent finalization. Once the buffer is released, mPresMain is null
		// and any later append would throw; an export that failed before it was made has none.
		if (mPresMain != null)
		{
			mPresMain.term();
			mPresMain = null;
		}
	}

	/**
	 * Constructs the destination folders for resource image files and other paths.
	 */
	protected void constructDestinationDirectories()
	{
		// Example: a presentation named "Trip" gives the destination path followed by the encoded
		// "Trip.key". mDestinationPath is concatenated directly, with no separator added.
		mParentDirectoryPath = new StringBuffer().append(mDestinationPath).append(InsightHelper.encodeFilename(new StringBuffer().append(mPresentationName).append(KEYNOTE_DIR_SUFFIX).toString())).toString();

		// XML and image paths are both the bundle root, so images sit beside presentation.apxl and
		// the slides reference them by bare filename.
		checkDir(mParentDirectoryPath);
		mXmlDirectoryPath = mParentDirectoryPath;
		mImageDirectoryPath = mParentDirectoryPath;
	}

	/**
	 * Constructs the&nbsp;<code>StringBuffer</code> containing the body of the starting page and returns it.
	 * @return the&nbsp;<code>StringBuffer</code> containing the content of the starting page.
	 */
	protected String processStartPage()
	{
		//Create an empty dict file
		String xmlDictName =new StringBuffer().append(mParentDirectoryPath).append(File.separator).append(XML_DICT_FILE_NAME).toString();
			// Depends on mParentDirectoryPath, which constructDestinationDirectories sets.
			File xmlDict = checkFile(xmlDictName);
			writeToDisk("", xmlDict);

		//Build some of the xml file which stores the preso data...
		mPresMain = new StringBufferManager();
		constructStartXMLCode();
		return mPresMain.toString();
	}

	private String getTimeStamp()
	{
		// Formats the current time in GMT with Date's toGMTString.
		return new Timestamp(new java.util.Date().getTime()).toGMTString();
	}

	protected void constructStartXMLCode()
	{
		mPresMain.appendWithNL("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Starts at depth 0. The indent that follows is never undone in this method, so the slide
		// list and closing elements nest inside the presentation element, and processEndofExport
		// undoes it.
		mPresMain.appendWithNL(new StringBuffer().append("<presentation version=\"").append(KEYNOTE_VERSION).append("\">").toString());
		mPresMain.indent();

		mPresMain.appendWithNL("<metadata>");
			mPresMain.indent();
			mPresMain.appendWithNL("<application-name>Keynote</application-name>");
			mPresMain.appendWithNL(new StringBuffer().append("<time-stamp>").append(getTimeStamp()).append("</time-stamp>").toString());
			mPresMain.undent();
		mPresMain.appendWithNL("</metadata>");

		// The slide size comes from the target screen. For example, a 1024x768 target yields
		// slide-size="1024 768".
		mPresMain.appendWithNL(new StringBuffer().append("<theme slide-size=\"").append(mTargetScreenSize.width).append(" ").append(mTargetScreenSize.height).append("\">").toString());
		mPresMain.indent();

			mPresMain.appendWithNL("<master-slides>");
			mPresMain.indent();

				// Every slide refers back to this id, so it must match the master-slide-id written
				// in processExportSlide.
				mPresMain.appendWithNL("<master-slide id=\"master-slide-1\" name=\"Blank\">");
				mPresMain.indent();

					mPresMain.appendWithNL("<drawables>");	//<drawables0>
					mPresMain.indent();

						// Title, body and page-number placeholders get fixed geometry and are
						// marked hidden, so the master itself shows nothing but its background.
						mPresMain.appendWithNL("<title location=\"78 16\" opacity=\"1\" size=\"644 150\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">");	//<title1>
						mPresMain.indent();

							mPresMain.appendWithNL("<styles>");	//<styles2>
							mPresMain.indent();
								mPresMain.appendWithNL("<fill-style fill-type=\"none\"/>");
								mPresMain.appendWithNL("<dash-style pattern=\"none\"/>");
								mPresMain.appendWithNL("<shadow-style opacity=\"0\" radius=\"0\"/>");
							mPresMain.undent();
							mPresMain.appendWithNL("</styles>");	//<styles2>

						mPresMain.undent();
						mPresMain.appendWithNL("</title>");	//<title1>

						mPresMain.appendWithNL("<body opacity=\"1\" bullet-indentation=\"0 20 48 75 102 130\" location=\"78 170\" size=\"644 352\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">"); //<body3>
						mPresMain.indent();
							mPresMain.appendWithNL("<styles>");	//<styles4>
							mPresMain.indent();
								mPresMain.appendWithNL("<fill-style fill-type=\"none\"/>");
								mPresMain.appendWithNL("<dash-style pattern=\"none\"/>");
								mPresMain.appendWithNL("<shadow-style opacity=\"0\" radius=\"0\"/>");
							mPresMain.undent();
							mPresMain.appendWithNL("</styles>"); //<styles4>
						mPresMain.undent();
						mPresMain.appendWithNL("</body>");	//<body3>

						mPresMain.appendWithNL("<page-number opacity=\"1\" location=\"380 570\" size=\"39 23\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">");	//<page-number5>
						mPresMain.indent();
							mPresMain.appendWithNL("<styles>");	//<styles6>
							mPresMain.indent();
								mPresMain.appendWithNL("<fill-style fill-type=\"none\"/>");
								mPresMain.appendWithNL("<dash-style pattern=\"none\"/>");
								mPresMain.appendWithNL("<shadow-style opacity=\"0\" radius=\"0\"/>");
							mPresMain.undent();
							mPresMain.appendWithNL("</styles>"); //<styles6>
							mPresMain.appendWithNL("<text-attributes/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</page-number>");	//<page-number5>

					mPresMain.undent();
					mPresMain.appendWithNL("</drawables>");	//<drawables0>
					// Six bullet levels, 0 to 5, all with no marker and no content.
					mPresMain.appendWithNL("<prototype-bullets>");	//<prototype-bullets4>
					mPresMain.indent();
						mPresMain.appendWithNL("<bullet level=\"0\" marker-type=\"none\" spacing=\"0\">"); //<bullet5>
						mPresMain.indent();
							mPresMain.appendWithNL("<content/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</bullet>"); //<bullet5>
						mPresMain.appendWithNL("<bullet level=\"1\" marker-type=\"none\" spacing=\"0\">"); //<bullet 6>
						mPresMain.indent();
							mPresMain.appendWithNL("<content/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</bullet>"); //<bullet6>
						mPresMain.appendWithNL("<bullet level=\"2\" marker-type=\"none\" spacing=\"0\">");	//<bullet 7>
						mPresMain.indent();
							mPresMain.appendWithNL("<content/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</bullet>");  //<bullet7>
						mPresMain.appendWithNL("<bullet level=\"3\" marker-type=\"none\" spacing=\"0\">"); //<bullet8>
						mPresMain.indent();
							mPresMain.appendWithNL("<content/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</bullet>");  //<bullet8>
						mPresMain.appendWithNL("<bullet level=\"4\" marker-type=\"none\" spacing=\"0\">"); //<bullet9>
						mPresMain.indent();
							mPresMain.appendWithNL("<content/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</bullet>");  //<bullet9>
						mPresMain.appendWithNL("<bullet level=\"5\" marker-type=\"none\" spacing=\"0\">"); //<bullet10>
						mPresMain.indent();
							mPresMain.appendWithNL("<content/>");
						mPresMain.undent();
						mPresMain.appendWithNL("</bullet>");  //<bullet10>
					mPresMain.undent();
					mPresMain.appendWithNL("</prototype-bullets>");	//<prototype-bullets4>
					mPresMain.appendWithNL("<background-fill-style fill-color=\"g0\" fill-type=\"color\"/>");
					mPresMain.appendWithNL("<transition-style duration=\"0\" type=\"none\"/>");
				mPresMain.undent();
				mPresMain.appendWithNL("</master-slide>");  //<master-slide1>
			mPresMain.undent();
			mPresMain.appendWithNL("</master-slides>");
		mPresMain.undent();
		mPresMain.appendWithNL("</theme>");
	}

	/**
	 * Closes the presentation xml and writes it and the readme file to disk.
	 */
	protected void processEndofExport()
	{
		//Append the closing xml information here then write that file.

		mPresMain.appendWithNL("<ui-state/>");

		// Returns the depth to 0 to close the root element. The second undent below hits the zero
		// clamp and leaves the depth at 0.
		mPresMain.undent();
		mPresMain.appendWithNL("</presentation>");

		mPresMain.undent();

		//write the presentation xml file to disk...
		String xmlPresName = new StringBuffer().append(mParentDirectoryPath).append(File.separator).append(XML_START_FILE_NAME).toString();
			File xmlPres = checkFile(xmlPresName);
			// Writes the whole buffered document; mPresMain must still exist here, so this has to
			// run before finalizeExport.
			writeToDisk(mPresMain.toString(), xmlPres);

		//write a readme.txt file...
		String xmlReadmeName = new StringBuffer().append(mParentDirectoryPath).append(File.separator).append(XML_README_FILE_NAME).toString();
			File xmlReadme = checkFile(xmlReadmeName);
			// The readme is written after the XML file, as plain text.
			writeToDisk(README_TXT, xmlReadme);
	}



	//------------------------------------------------------------------------
	//Auxilliary stuff...used to do final put together and array manipulations
	//------------------------------------------------------------------------

	/**
	 * Returns the number of phases this exporter uses for preprocessing
	 *
	 * @return	The number of preprocess phases. This class returns 1.
	 */
	protected int getPreprocessStepCount()
 	{
		// Fixed at one preprocess phase.
		return 1;
	}

	/**
	 * Executes the given numbered phase of the preprocess step.
	 *
	 * @param	phase	0 is generate the destination directories for
	 *					resource files etc.;  1 is copies the 'navigation' file
	 *					to the destination image directory.
	 */
	protected void preprocess(int phase)
	{
		// Phase 0 builds the bundle folder and sets the XML and image paths. Phase 1 copies
		// navigation images. Any other value does nothing.
		switch(phase)
		{
			case 0:		constructDestinationDirectories();
						break;

			case 1:		copyNavigationImages();
						break;
		}
	}

	/**
	 * Appends the xml of the slide based on the&nbsp;<code>PresentationExportSlide</code> parameter to the presentation buffer.
	 * @param pExportSlide the PresentationExportSlide which will create the body from
	 * @param pExportSlideCount int
	 * @param pExportSlideTotal int
	 * @return an empty string; the slide content goes into the presentation buffer.
	 */
	protected String processExportSlide(PresentationExporter.PresentationExportSlide pExportSlide, int pExportSlideCount, int pExportSlideTotal)
	{
		//Open the slide element which holds the drawables, notes and bullets.
		mPresMain.appendWithNL("<slide master-slide-id=\"master-slide-1\">");
		// The slide's children are written one level deeper. The undent and indent around the
		// notes are balanced, so after the closing tag the depth is back where the slide started.
		mPresMain.indent();

		//get the images to show for this slide...
		StringBuffer notesBuffer = new StringBuffer(2500);
		// Fills notesBuffer with field and link text while writing the drawables, so the notes can
		// be emitted after the drawables element closes.
		generateSlideData(pExportSlide, pExportSlideCount, pExportSlideTotal, notesBuffer);

			mPresMain.undent();	//undent from the drawables
			mPresMain.appendWithNL("<notes font-name='LucidaGrande' font-size='18'>");
				// Added raw, with no indentation. The lines come from writeLine, and their <, >
				// and & were encoded when they were collected.
				mPresMain.append(notesBuffer.toString());
			mPresMain.appendWithNL("</notes>");

			mPresMain.indent();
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

		// Always an empty string; all output goes straight into mPresMain.
		return "";
	}

	/**
	 * Writes the drawables of the slide and collects the notes for its images.
	 */
	private void generateSlideData(PresentationExporter.PresentationExportSlide pExportSlide, int pExportSlideCount, int pExportSlideTotal, StringBuffer notesBuffer)
	{
		mPresMain.appendWithNL("<drawables>");
		mPresMain.indent();
		PresentationExporter.PresentationExportImage onePEI = null;
		List exportImages = pExportSlide.getExportImages();

		// An image that fails processing produces no image element and no notes, but still
		// advances progress by one step.
		for(int i=0; i < exportImages.size(); ++i)
		{
			String issName = null;
			Dimension imageSize = null;
			boolean imageProcessSuccess = false;

			onePEI = (PresentationExporter.PresentationExportImage) exportImages.get(i);

			debugOut("\n\n");
			debugOut(new StringBuffer().append("Processing [Slide-").append(pExportSlideCount).append(",Image-").append((i+1)).append("]").append(" (@").append(onePEI.getSlide().hashCode()).append(").").toString());

			//----------------------------------------------------------------
			//First, post whether image processing has been handled or not,
			//and post accordingly.  Otherwise, process image and post.
			//----------------------------------------------------------------
			if(onePEI.isProcessed())
			{
				debugOut(new StringBuffer().append("Image (@").append(onePEI.getSlide().hashCode()).append(") already processed.").toString());
				// A previously processed image reuses its stored filename and size, so the file is
				// not generated again. It counts as a success only if both are present.
				issName = onePEI.getGenFilename();
				imageSize = onePEI.getGenImageSize();
				imageProcessSuccess = (InsightUtilities.isNonEmpty(issName) && (imageSize != null));
			}
			else
			{
				debugOut(new StringBuffer().append("Image (@").append(onePEI.getSlide().hashCode()).append(") not yet processed.").toString());
				//generate image filename,
				//process image and store image size.
				issName = new StringBuffer().append(InsightUtilities.zeroPad(pExportSlideCount, 3)).append("_").append("image").append(InsightUtilities.zeroPad((i+1), 2)).append(".jpg").toString();
				// Writes the JPEG into the bundle folder and returns its size. A null size is
				// treated as failure.
				imageSize = PresentationExportImageManipulator.processImageForHtml(onePEI.getSlide(), mAuthorScreenSize, mTargetScreenSize, new StringBuffer().append(mImageDirectoryPath).append(File.separator).append(issName).toString());

				//update the PEI with this information...
				markProcessedImage(onePEI.getSlide(), issName, imageSize);
				imageProcessSuccess = (imageSize != null);
			}

			//----------------------------------------------------------------
			//Post xml for this image...if all post-validation checks pass.
			//----------------------------------------------------------------
			if (imageProcessSuccess)
			{
				// Encoded for use inside double-quoted attributes. The same encoded value serves
				// as both display name and image-data reference.
				issName = InsightUtilities.attValueEncode(issName).toString();

				// The attributes that follow are appended raw, so they continue this start tag.
				// The natural-size line then closes it with ">".
				mPresMain.appendWithNL("<image lock-aspect-ratio=\"true\" ");
				mPresMain.append(new StringBuffer().append("display-name=\"").append(issName).append("\" ").toString());
				mPresMain.append(new StringBuffer().append("image-data=\"").append(issName).append("\" ").toString());
				// Passes the zero-based image index; the transformation only uses the slide
				// geometry and the image height.
				generateTransformationTag(onePEI, i, imageSize);
				mPresMain.appendWithNL(new StringBuffer().append("natural-size=\"").append(imageSize.width).append(" ").append(imageSize.height).append("\">").toString());
				mPresMain.appendWithNL("</image>");

				insertAnnotationsForPEI(onePEI, notesBuffer,i);
			}

			// Progress advances once per image here and once more per slide after the loop.
			if(mProgressListener != null)
			{
				mProgressListener.setProgress(++mProgressStep);
				debugOut(new StringBuffer().append("Set progress: ").append(mProgressStep).toString());
			}
		}

		//insert hidden placeholder title and body
		mPresMain.appendWithNL("<title visibility=\"hidden\" vertical-alignment=\"tracks-master\"/>");
		mPresMain.appendWithNL("<body visibility=\"hidden\" vertical-alignment=\"tracks-master\"/>");

		if(mProgressListener != null)
		{
			mProgressListener.setProgress(++mProgressStep);
			debugOut(new StringBuffer().append("Set progress: ").append(mProgressStep).toString());
		}
		mPresMain.undent();
		mPresMain.appendWithNL("</drawables>");
	}

	protected void insertAnnotationsForPEI(PresentationExporter.PresentationExportImage pei, StringBuffer notesBuffer, int imageID)
	{
		TrinityCollectionInfo tci = getTCIForPEI(pei);
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, tci);
		// A failed connection throws an unchecked exception, which stops the export of this
		// image's slide and every slide after it.
		if (!isc.areConnectionsGood())
		{
			throw new  java.lang.RuntimeException("Connection error");
		}
		// Field values are fetched by the slide's object ID; the connection is closed before the
		// links are read.
		java.util.Vector fieldValues = isc.getFullInformation(pei.getSlide().getObjectID(), tci);
		isc.closeConnections();

		// Links are looked up by the slide's image ID, through the shared main instance rather
		// than the smart client.
		java.util.Vector linkData = InsightConstants.main.getLinks(tci, pei.getSlide().getImageID());
		java.util.Iterator iter = fieldValues.iterator();


		notesBuffer.append(writeLine("-------------"));
		// Uses the zero-based loop index, so the first image on a slide is labelled "Image0".
		notesBuffer.append(writeLine(new StringBuffer().append("Image").append(imageID).toString()));
		notesBuffer.append(writeLine("-------------"));
		notesBuffer.append(writeLine("[Field Data]"));

		// The replacements line up with badPCDataChars by position: < becomes &lt;, > becomes &gt;
		// and & becomes &amp;. This keeps the notes valid as element text.
		String[] pCDataReplacements = { "&lt;", "&gt;", "&amp;" };
		char[] badPCDataChars = { '<', '>', '&' };

		while(iter.hasNext())
		{
			com.talrabex.insight.server.FieldValue obj = (com.talrabex.insight.server.FieldValue) iter.next();
			notesBuffer.append(writeLine(new StringBuffer().append("Field name: ").append((Object) InsightUtilities.XMLEncode(obj.getField().getFieldDisplayName(),badPCDataChars,pCDataReplacements)).append(" Value: ").append((Object) InsightUtilities.XMLEncode(obj.getValue(),badPCDataChars,pCDataReplacements)).toString()));
		}
		notesBuffer.append(writeLine());	//blank separator line.

		// With no links, the notes end after the field section and the user and time lookups below
		// are skipped.
		if(linkData.size() == 0)
			return;
		iter = linkData.iterator();
		int linkIndex = 0;
		int descIndex = 0;
		// Author, initials and date come from the current user and the export time, not from each
		// link. They are computed once and shared by every link of this image.
		String authorName = InsightUtilities.XMLEncode(Insight.getInsightUser().getFullName(),badPCDataChars,pCDataReplacements).toString();
		String authorInit = InsightUtilities.XMLEncode(Insight.getInsightUser().getLoginName(),badPCDataChars,pCDataReplacements).toString();
		java.sql.Timestamp ts  = new java.sql.Timestamp(System.currentTimeMillis());
		String datetime = InsightUtilities.XMLEncode(ts.toString(),badPCDataChars,pCDataReplacements).toString();
		while(iter.hasNext())
		{
			LinkData data = (LinkData) iter.next();
			//export annotations that have a region and all web links as note text
			if (data.getRegion() != null && data instanceof AnnotationLinkData || data instanceof WebLinkData)
			{
				if(data instanceof AnnotationLinkData)
				{
					AnnotationLinkData anoLink = (AnnotationLinkData) data;
					String anoText = anoLink.getText();

					// linkIndex counts only exported links, so numbering starts at 1 and has no
					// gaps from skipped annotations.
					notesBuffer.append(writeLine((new StringBuffer().append("[Link").append(++linkIndex).append("(annotation)]").toString())));
					notesBuffer.append(writeLine(new StringBuffer().append("Author: ").append(authorName).toString()));
					notesBuffer.append(writeLine(new StringBuffer().append("Initials: ").append(authorInit).toString()));
					notesBuffer.append(writeLine(new StringBuffer().append("Date: ").append(datetime).toString()));
					// Null annotation text is appended as the string "null".
					notesBuffer.append(writeLine(new StringBuffer().append("Text: ").append(anoText == null ? null : InsightUtilities.XMLEncode(anoText,badPCDataChars,pCDataReplacements).toString()).toString()));

				}
				else if(data instanceof WebLinkData)
				{
					WebLinkData webLink = (WebLinkData) data;
					String webAddress = webLink.getWebAddress();
					notesBuffer.append(writeLine(new StringBuffer().append("[Link").append(++linkIndex).append("(weblink)]").toString()));
					notesBuffer.append(writeLine(new StringBuffer().append("Author: ").append(authorName).toString()));
					notesBuffer.append(writeLine(new StringBuffer().append("Initials:;").append(authorInit).toString()));
					notesBuffer.append(writeLine(new StringBuffer().append("Date: ").append(datetime).toString()));
					// The web address is encoded the same way as annotation text; a null address
					// is appended as "null".
					notesBuffer.append(writeLine(new StringBuffer().append("Text: ").append(webAddress == null ? null : InsightUtilities.XMLEncode(webAddress,badPCDataChars,pCDataReplacements).toString()).toString()));
				}
			}
		}
	}

	protected void generateTransformationTag(PresentationExporter.PresentationExportImage pPEI, int pImageNumber, Dimension pImageSize)
	{
		Dimension pTopAxis = new Dimension();

		//convert the top axis from an ImageSeries format to screen coordinates
		ImageSeriesSlide iss = pPEI.getSlide();
		// Converts the slide's window rectangle from series coordinates to pixel coordinates for
		// the target screen.
		Rectangle origin = ImageSeries.translateToScreen(iss.getWindowRectangle(), mTargetScreenSize.width, mTargetScreenSize.height);
		int top = (int)origin.getY();
		int topPlusHeight = top + (int)pImageSize.getHeight();
		// Moves the image up by the amount it would overflow the bottom edge. Example: height 768,
		// top 600, image height 300 gives a bottom of 900, so top becomes 600 - 132 = 468. An
		// image taller than the screen ends up with a negative top. Left is never adjusted.
		if(topPlusHeight > (int)mTargetScreenSize.getHeight())
			top = top - (topPlusHeight-(int)mTargetScreenSize.getHeight());
		pTopAxis.setSize((int)origin.getX(), top);

		int left = (int)origin.getX();

		// An identity matrix with the left and top translation, appended raw inside the open image
		// tag.
		mPresMain.append(new StringBuffer().append("transformation=\"1 0 0 1 ").append(left).append(" ").append(top).append("\" ").toString());
	}

	/**
	 * Constructs the slide list for this presentation.
	 */
	protected void processFileList()
	{
		mPresMain.appendWithNL("<slide-list>");
		mPresMain.indent();

		StringBuffer sb = new StringBuffer();
		// Reserves roughly 512 chars per slide plus 50, with 13 lines of indentation at the
		// current depth.
		mPresMain.ensureCapacity((exportSlides.size() * 512) + 50, 13);

		// Cancellation is checked before each slide, so a cancelled export closes the slide list
		// early with only the slides already written.
		for(int i = 0; ((i<exportSlides.size()) && (!mIsCancelled.getValue())); i++)
			sb.append(processExportSlide((PresentationExporter.PresentationExportSlide)exportSlides.get(i), i+1, exportSlides.size()));

		mPresMain.undent();
		mPresMain.appendWithNL("</slide-list>");
	}
}
