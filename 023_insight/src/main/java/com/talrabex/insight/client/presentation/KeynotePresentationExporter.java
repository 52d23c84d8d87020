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

public class KeynotePresentationExporter extends PresentationExporter

{
	/**
	 * Constructs a KeynotePresentationExporter object
	 */
	public KeynotePresentationExporter(  
				ImageSeries series, 
				int exportType, 
				String destinationPath, 
				ProgressListener progListener, 
				MutableBoolean mutableBool,
				PrintExportHandler printExportHandler )
	{
		super(  series, 
				exportType, 
				destinationPath, 
				progListener, 
				mutableBool,
				printExportHandler );
	}
	
	
	static final public String XML_START_FILE_NAME 	= "presentation.apxl";
	static final public String XML_DICT_FILE_NAME 	= ".typeAttributes.dict";
	static final public String XML_README_FILE_NAME = "README.txt";
	
  	//for labeling the keynote output directory
	static final public String KEYNOTE_DIR_SUFFIX = ".key"; 
	static final public String KEYNOTE_VERSION = "36";
	
	static final public String README_TXT = 
		"README: Insight Presentation Export for Keynote " + NL + 
		"" + NL + 
		
		"This exported presentation was created using Acme Media's Insight for use with Apple's Keynote Software." +
		"  If you do not have Keynote, the presentation will be functional if this folder is transferred to a " +
		"system on which Keynote is installed.   To transfer your presentation, " +
		"simply copy/move the parent folder to a system with Keynote installed. " +
		"Keynote documents are bundles (specially-constructed folders) containing a file defining the presentation " +
		"structure and any supporting image files. Keynote presentations use the following naming convention; " +
		"presentation name + a \".key\" extension.  Once transferred to a system on which Keynote is installed, " +
		"the directory will appear as a Keynote document.";

		
	class StringBufferManager
	{
		 //Track buffer
		StringBuffer mBuffer;
		
	 	/**
		 * Constructs this StringBufferManager object
	 	 */
		StringBufferManager( int initialCapacity )
		{
			mBuffer = new StringBuffer( initialCapacity );
		}

	
	 	/**
		 * Constructs this StringBufferManager object with a default value of 4096 characters
	 	 */
		StringBufferManager()
		{
			this( 4096 );
		}
		
	
	 	/**
		 * Append a String to underlying buffer with a newline character 
		 *
		 * @param  lineText  line to add
	 	 */
		void appendWithNL( String lineText )
		{
			// The indent is taken when the line is added, so indent() and undent() must be called
			// before the line they should affect.
			mBuffer.append( writeLine( new StringBuffer()
				.append( getIndentString() )
				.append( lineText ) 
				.toString() ) );
		}

	
	 	/**
		 * Append a String to underlying buffer WITHOUT a newline character 
		 *
		 * @param  lineText  line to add
	 	 */
		void append( String lineText )
		{
			// No indent and no newline are added, so these fragments continue whatever line
			// appendWithNL last wrote.
			mBuffer.append( lineText );
		}

		
	 	/**
		 * Returns the String representation of this object
		 *
		 * @return     string version data in this object
	 	 */
		public String toString()
		{
			return mBuffer.toString();
		}

		
	 	/**
		 * Attempts to ensureCapacity of underlying buffer beyond current capacity ( brought in line with the Java API )
		 *
		 * @param  charWidth   base number of characters to allocate
		 * @param  numOfLines  number of lines to allocate indentation for
	 	 */	
		void ensureCapacity( int charWidth, int numOfLines )
		{
			// Reserves room for the new text, what is already held, and the current indent on each
			// of numOfLines lines. With two slides, 512 per slide plus 50 gives 1074, and at
			// indent 4 with 13 lines it adds 104, so 1178 more than the current length.
			int totSize = charWidth + mBuffer.length() + ( numOfLines * ( mIndent * 2 ) );
			mBuffer.ensureCapacity( totSize ); 
		}
		
		
		private int mIndent = 0; //indent amount 
		private final static int INDENT_AMOUNT = 2;
		protected void indent() { mIndent += INDENT_AMOUNT; }
		/**
		 * Undent never goes below zero, so an extra undent is harmless and the next line starts at
		 * the left margin.
		 */
		protected void undent() { mIndent -= INDENT_AMOUNT; if( mIndent < 0 ) mIndent = 0; }
		
	 	 //Indent String
		 private String bCharString =
			"                                               ";

		
	 	/**
		 * Returns a string with the number of indent characters representing the current indent level
		 *
		 * @return     indent string
	 	 */	
		protected String getIndentString()
		{
			return getIndentString( mIndent );
		}
		
	
	 	/**
		 * Returns a string with the number of indent characters specified
		 *
		 * @return     indent string
	 	 */	
		protected String getIndentString( int size )
		{
			// Pad strings shorter than the stored blank run are cut straight from it; longer ones
			// are built by repeating it and then trimming to exactly size characters.
			if( size < bCharString.length() )
				return bCharString.substring( 0, size ); 
					
			StringBuffer b = new StringBuffer( size );
				
			while( b.length() < size ) 
				b.append( bCharString );
				
			return b.substring( 0, size );
		}

		protected void term()
		{
			// Clearing then dropping the buffer makes any later use of this manager fail with a
			// NullPointerException.
			mBuffer.setLength( 0 );
			mBuffer = null;
		}
	}
	
	StringBufferManager mPresMain;
	
	/**
	 * Finalize the export process
	 */
	protected void finalizeExport( boolean success, boolean cancelled)
	{
		// The base class finalizes first, while mPresMain is still valid; after this method the
		// buffer is gone.
		finalizeExport( success, cancelled, 2, mParentDirectoryPath );
		mPresMain.term();
		mPresMain = null;		
	}

	/**
	 * Construct any directories necessary for export 
	 */
	protected void constructDestinationDirectories()
	{
		//set the directory path and create the directory
		mParentDirectoryPath = new StringBuffer()
			.append( mDestinationPath )
			.append( InsightHelper.encodeFilename( 
				new StringBuffer()
					.append( mPresentationName ) 
					.append( KEYNOTE_DIR_SUFFIX )
					.toString() ) ).toString();			  	

		checkDir( mParentDirectoryPath );
			
		// The XML and the images go straight into the bundle directory itself, with no subfolders.
		mXmlDirectoryPath  = mParentDirectoryPath;
		mImageDirectoryPath = mParentDirectoryPath;
	}


	/**
	 * Performs any processing necessary for the start page
	 */
	protected String processStartPage()
	{
		//create the dict file
		writeToDisk( "", checkFile( new StringBuffer()
											.append( mParentDirectoryPath ) 
											.append( File.separator )
											.append( XML_DICT_FILE_NAME ).toString() ) );

		//create the main presentation buffer
	 	mPresMain = new StringBufferManager();

		constructStartXMLCode();

		return mPresMain.toString();
	}

	private String getTimeStamp()
	{
		return new Timestamp( new Date().getTime() ).toGMTString();
	
	}

	
	/**
	 * Create the granular presentation-level XML
	 */
	protected void constructStartXMLCode()
	{
		mPresMain.appendWithNL( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
		// The presentation element is left open with one indent level; processEndofExport closes
		// it.
		mPresMain.appendWithNL( "<presentation version=\"" + KEYNOTE_VERSION + "\">" );
		mPresMain.indent();
		
		//metadata section
		mPresMain.appendWithNL( "<metadata>" );
		mPresMain.indent();
		mPresMain.appendWithNL( "<application-name>Keynote</application-name>" );
		mPresMain.appendWithNL( "<time-stamp>" + getTimeStamp() + "</time-stamp>" );
		mPresMain.undent();
		mPresMain.appendWithNL( "</metadata>" );

		//theme section
		int width = mTargetScreenSize.width;
		int height = mTargetScreenSize.height;
		
		// The slide size comes from the target screen, and image positions from
		// generateTransformationTag use the same space.
		mPresMain.appendWithNL( 	"<theme slide-size=\"" + width + " " + height + "\">" );
		mPresMain.indent();

		//master slides section
		mPresMain.appendWithNL( 		"<master-slides>" );
		mPresMain.indent();

		//first master slide section
		mPresMain.appendWithNL( 			"<master-slide id=\"master-slide-1\" name=\"Blank\">" );
		mPresMain.indent();
		
		//drawables section
		mPresMain.appendWithNL( 				"<drawables>" );
		mPresMain.indent();

		//title
		//appending ...visibility=\"hidden\"... to all of the title, body and page sections
		
		mPresMain.appendWithNL( 					"<title location=\"78 16\" opacity=\"1\" size=\"644 150\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<styles>" );
		mPresMain.indent();
		mPresMain.appendWithNL( 							"<fill-style fill-type=\"none\"/>" );
		mPresMain.appendWithNL( 							"<dash-style pattern=\"none\"/>" );
		mPresMain.appendWithNL( 							"<shadow-style opacity=\"0\" radius=\"0\"/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 						"</styles>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</title>" );

		//body
		mPresMain.appendWithNL( 					"<body opacity=\"1\" bullet-indentation=\"0 20 48 75 102 130\" location=\"78 170\" size=\"644 352\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<styles>" );
		mPresMain.indent();
		mPresMain.appendWithNL( 							"<fill-style fill-type=\"none\"/>" );
		mPresMain.appendWithNL( 							"<dash-style pattern=\"none\"/>" );
		mPresMain.appendWithNL( 							"<shadow-style opacity=\"0\" radius=\"0\"/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 						"</styles>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</body>" );
		
		//page number
		mPresMain.appendWithNL( 					"<page-number opacity=\"1\" location=\"380 570\" size=\"39 23\" stroke-color=\"g1\" stroke-width=\"1\" vertical-alignment=\"middle\" visibility=\"hidden\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<styles>" );
		mPresMain.indent();
		mPresMain.appendWithNL( 							"<fill-style fill-type=\"none\"/>" );
		mPresMain.appendWithNL( 							"<dash-style pattern=\"none\"/>" );
		mPresMain.appendWithNL( 							"<shadow-style opacity=\"0\" radius=\"0\"/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 						"</styles>" );
		mPresMain.appendWithNL( 						"<text-attributes/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</page-number>" );
		
		// end drawables
		mPresMain.undent();
		mPresMain.appendWithNL( 				"</drawables>" );

		//BEGIN PROTOTYPE BULLETS LIST
		mPresMain.appendWithNL( 				"<prototype-bullets>" );
		mPresMain.indent();
		
		
		//manually add six bullet levels (all equal to "none")
		mPresMain.appendWithNL( 					"<bullet level=\"0\" marker-type=\"none\" spacing=\"0\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<content/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</bullet>" );

		mPresMain.appendWithNL( 					"<bullet level=\"1\" marker-type=\"none\" spacing=\"0\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<content/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</bullet>" );

		mPresMain.appendWithNL( 					"<bullet level=\"2\" marker-type=\"none\" spacing=\"0\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<content/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</bullet>" );

		mPresMain.appendWithNL( 					"<bullet level=\"3\" marker-type=\"none\" spacing=\"0\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<content/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</bullet>" );

		mPresMain.appendWithNL( 					"<bullet level=\"4\" marker-type=\"none\" spacing=\"0\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<content/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</bullet>" );

		mPresMain.appendWithNL( 					"<bullet level=\"5\" marker-type=\"none\" spacing=\"0\">" );
		mPresMain.indent();
		mPresMain.appendWithNL( 						"<content/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( 					"</bullet>" );
		
		//END PROTOTYPE BULLETS LIST
		mPresMain.undent();
		mPresMain.appendWithNL( 				"</prototype-bullets>" );

		//background fill style 
		mPresMain.appendWithNL( 				"<background-fill-style fill-color=\"g0\" fill-type=\"color\"/>" );
		mPresMain.appendWithNL( 				"<transition-style duration=\"0\" type=\"none\"/>" );

		//end first master slide section
		mPresMain.undent();
		mPresMain.appendWithNL( 			"</master-slide>" );

		//end master slides section
		mPresMain.undent();
		mPresMain.appendWithNL( 		"</master-slides>" );
		
		//end theme section
		mPresMain.undent();
		mPresMain.appendWithNL( 	"</theme>" );
	}

	/**
	 * Create the ending presentation-level XML tags
	 */
	protected void processEndofExport(  )
	{
		// The two undents here undo the open presentation level and any level left over; undent
		// stops at zero.
		mPresMain.appendWithNL( "<ui-state/>" );
		mPresMain.undent();
		mPresMain.appendWithNL( "</presentation>" );
		mPresMain.undent();
		
		File curFile = checkFile( new StringBuffer()
											.append( mParentDirectoryPath ) 
											.append( File.separator )
											.append( XML_START_FILE_NAME ).toString() );

		// presentation.apxl is written only once, after all slides are in the buffer, so a failure
		// before this point leaves no presentation file.
		writeToDisk(mPresMain.toString(), curFile);

		curFile = checkFile( new StringBuffer()
											.append( mParentDirectoryPath ) 
											.append( File.separator )
											.append( XML_README_FILE_NAME ).toString() );

		writeToDisk(README_TXT, curFile);
	}

	
	/**
	 * Return any pre-export processing step count
	 *
	 * @return		The number of preprocess steps conducted
	 */
	protected int getPreprocessStepCount()
	{
		return 1;
	}


	/**
	 * Conduct any pre-export processing
	 *
	 * @param	stepnum		The current preexport step to perform
	 */
	protected void preprocess( int stepnum )
	{
		switch( stepnum )
		{
			case 0:
			{
				constructDestinationDirectories();
				break;
			}

			case 1:
			{
				copyNavigationImages();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Process the individual slides of the presentation
	 *
	 * @param index 	the slide index 
	 * @param count 	the slide count
	 */
	protected String processExportSlide( PresentationExportSlide expSlide, int index, int count )
	{
		// Slide drawables go into mPresMain at once, but the notes gather in res and are added
		// after the drawables close, just before the slide closes.
		mPresMain.appendWithNL( "<slide master-slide-id=\"master-slide-1\">" );
		mPresMain.indent();
		StringBuffer res = new StringBuffer(2500);
			
		generateSlideData( expSlide, index, count, res ); 
				
		mPresMain.undent();
		mPresMain.append( res.toString() );
		mPresMain.appendWithNL( "</slide>" );
		// An empty string is returned because all slide output has already gone into mPresMain.
		return "";
	}

	
	/**
	 * Uses the image and its transform information to generate the PORTION of the Keynote
	 * spec which describes the image
	 */
	private void generateSlideData( PresentationExportSlide expSlide, int index, int count, StringBuffer res )
	{

		mPresMain.appendWithNL(	"<drawables>" );
		mPresMain.indent();
		
		// The drawables element is always written, even when the slide has no images.
		List exportImages = expSlide.getExportImages();

		for( int im = 0; im < exportImages.size(); im++ )
		{ 

			String genFilename = null; 
			Dimension genImageSize = null;
			int genWidth = 0, genHeight = 0;
			boolean hasImageInfo = false;
			PresentationExportImage expImage = (PresentationExportImage)exportImages.get(im);

			debugOut( "\n\n" );
			debugOut( "Processing [Slide-" + index + ",Image-" + ( im + 1 ) + "] (@" + expImage.getSlide().hashCode() + ")." );
						
			//-if the image has been processed, pull the info from the slide
			if( expImage.isProcessed() )
			{
				debugOut( "Image (@" + expImage.getSlide().hashCode() + ") already processed." );

				genFilename = expImage.getGenFilename();
				genImageSize = expImage.getGenImageSize();
				hasImageInfo = InsightUtilities.isNonEmpty( genFilename ) && genImageSize != null;
			}
			else
			{
				debugOut( "Image (@" + expImage.getSlide().hashCode() + ") not yet processed." );

				//construct the filename
				genFilename = InsightUtilities.zeroPad( index, 3 ) + "_image" + InsightUtilities.zeroPad( im + 1, 2 ) + ".jpg";
				
				//process the image
				genImageSize = PresentationExportImageManipulator.processImageForHtml( 
					expImage.getSlide(),
					mAuthorScreenSize,
					mTargetScreenSize,
					new StringBuffer()
						.append( mImageDirectoryPath )
						.append( File.separator )
						.append( genFilename ).toString() );

				//mark the image processed
				markProcessedImage( expImage.getSlide(), genFilename, genImageSize );

				// A null size means processing failed; the image is then left out of the slide and
				// its notes, but it still counts toward progress.
				hasImageInfo = genImageSize != null;
			}

			if( hasImageInfo )
			{
				String attEncodedFilename = InsightUtilities.attValueEncode( genFilename ).toString();

				// The image start tag spans several appends. The transformation attribute goes in
				// the middle, and natural-size closes the tag.
				mPresMain.appendWithNL( "<image lock-aspect-ratio=\"true\" " );
				mPresMain.append( "display-name=\"" + attEncodedFilename + "\" " );
				mPresMain.append( "image-data=\"" + attEncodedFilename + "\" " );
				
				//generate the transformation 
				generateTransformationTag( expImage, im, genImageSize );
				
				mPresMain.appendWithNL( "natural-size=\"" + genImageSize.width + " " + genImageSize.height + "\">" );
				mPresMain.appendWithNL( "</image>" );
				
				//add this image's annotations
				insertAnnotationsForPEI( expImage, res, im );
			}
						
			//increment progress listener
			if( mProgressListener != null )
			{
				// Progress moves one step per image and one more per slide, matching the steps
				// counted for the listener.
				mProgressListener.setProgress( ++mProgressStep );
				debugOut( "Set progress: " + mProgressStep );
			}
		} 
		
		mPresMain.appendWithNL( "<title visibility=\"hidden\" vertical-alignment=\"tracks-master\"/>" );
		mPresMain.appendWithNL( "<body visibility=\"hidden\" vertical-alignment=\"tracks-master\"/>" );
		
		if( mProgressListener != null )
		{
			mProgressListener.setProgress( ++mProgressStep );
			debugOut( "Set progress: " + mProgressStep );
		}
		
		
		mPresMain.undent();
		mPresMain.appendWithNL( "</drawables>" );

	}

	
   
	/**
	 * Create the annotations to be inserted into the presentation's notes tag.
	 */	 
	protected void insertAnnotationsForPEI( PresentationExportImage expImage, StringBuffer res, int imageStep )
	{
		TrinityCollectionInfo tci = getTCIForPEI( expImage );

		// Each call opens its own client connection and closes it once the fields are read. A bad
		// connection aborts the whole export with a RuntimeException.
		InsightSmartClient sc = new InsightSmartClient( CollectionConfiguration.SELECTED_COLLECTIONS, tci );

		if( ! sc.areConnectionsGood() )
			throw new RuntimeException( "Connection error" );

		Vector fields = sc.getFullInformation( expImage.getSlide().getObjectID(), tci );
		
		sc.closeConnections(); 
		
		Vector msgLinks = InsightConstants.main.getLinks( tci , expImage.getSlide().getImageID() );

    
		
		// Note text is encoded for character data, so markup inside field values or link text
		// cannot break the notes element.
		res.append( writeLine( "<notes font-name='LucidaGrande' font-size='18'>" ) );
	  	
		Iterator fieldsIter = fields.iterator();

		res.append( writeLine( "-------------" ) );
		res.append( writeLine( "Image" + imageStep ) );
		res.append( writeLine( "-------------" ) );

		res.append( writeLine( "[Field Data]" ) );

		while( fieldsIter.hasNext() )
		{
			FieldValue fv = (FieldValue)fieldsIter.next();

			StringBuffer fldBuff = new StringBuffer( "Field name: " );
			fldBuff.append( InsightUtilities.pcDataEncode( fv.getField().getFieldDisplayName() ) );
			fldBuff.append( " Value: " );
			fldBuff.append( InsightUtilities.pcDataEncode( fv.getValue() ) );
			res.append( writeLine( fldBuff.toString() ) );
		}

		res.append( writeLine() );

		// With no links, the notes end after the field data.
		if( msgLinks.size() == 0 )
		{
			res.append( writeLine( "</notes>" ) );
			return;
		}

		Iterator linksIter = msgLinks.iterator();
		int annoCount = 0, weblinkCount = 0;
		String author   = InsightUtilities.pcDataEncode( Insight.getInsightUser().getFullName() ).toString();
		String initials = InsightUtilities.pcDataEncode( Insight.getInsightUser().getLoginName() ).toString();
		// All links in one notes block share the current user as author and one time stamp taken
		// here, not values stored with each link.
		String time     = InsightUtilities.pcDataEncode( new Timestamp( System.currentTimeMillis() ).toString() ).toString();

		while( linksIter.hasNext() )
		{
			
			LinkData ld = (LinkData)linksIter.next();

			// By Java precedence this reads (region set and annotation) or web link. Annotations
			// without a region are skipped, and web links are always kept.
			if( ld.getRegion() != null && ld instanceof AnnotationLinkData || ld instanceof WebLinkData )
			{
				//links are numbered in a single sequence across both link types
				if( ld instanceof AnnotationLinkData )
				{
					AnnotationLinkData ald = (AnnotationLinkData) ld;
					String text = ald.getText();
					res.append( writeLine( "[Link" + ( ++annoCount ) + "(annotation)]" ) );
					res.append( writeLine( "Author: " + author ) );
					res.append( writeLine( "Initials: " + initials ) );
					res.append( writeLine( "Date: " + time ) );
					res.append( writeLine( "Text: " + ( text != null ? InsightUtilities.pcDataEncode( text ).toString() : text ) ) );
				}


				else if( ld instanceof WebLinkData )
				{
					WebLinkData wld = (WebLinkData) ld;
					String address = wld.getWebAddress();
					res.append( writeLine( "[Link" + ( ++annoCount ) + "(weblink)]" ) );
					res.append( writeLine( "Author: " + author ) );
					res.append( writeLine( "Initials: " + initials ) );
					res.append( writeLine( "Date: " + time ) );
					res.append( writeLine( "Text: " + ( address != null ? InsightUtilities.pcDataEncode( address ).toString() : address ) ) );
				}
			}
		}

		res.append( writeLine( "</notes>" ) );
	}


	/**
	 * Create the transformation tag for the supplied image
	 * (keeps the image within the bottom of the target screen)
	 */
	protected void generateTransformationTag( PresentationExportImage expImage, int imNum, Dimension imageDim)
	{

		Dimension d = new Dimension();
			
		//translate the image rectangle to the target screen size
		Rectangle rawImageRect = ImageSeries.translateToScreen( expImage.getSlide().getWindowRectangle(), 
			mTargetScreenSize.width, mTargetScreenSize.height );

		//pull out the y value and adjust it if necessary
		int yVal = (int)rawImageRect.getY();
		// scaledHeight is the image's bottom edge on the target screen.
		int scaledHeight = yVal + (int)imageDim.getHeight();
		
		// If the image would run past the bottom of the screen, it is moved up by the overflow.
		// With a screen height of 768, y of 600 and an image height of 300, the bottom is 900, so
		// y becomes 600 - 132 = 468. The top is not clamped, so a very tall image can end up with
		// a negative y.
		if( scaledHeight > (int)mTargetScreenSize.getHeight() )
			yVal -= ( scaledHeight - (int)mTargetScreenSize.getHeight() ); 

		//set the point x, y
		d.setSize( (int)rawImageRect.getX(), yVal );

		//calculate the final values
		int left = d.width; 
		int top = d.height; 

		// This is an identity matrix with translation only, so the image is drawn unscaled at its
		// natural size.
		mPresMain.append( "transformation=\"1 0 0 1 " + left + " " + top + "\" " );

	}

	protected void processFileList(  )
	{  
		mPresMain.appendWithNL( "<slide-list>" );
		mPresMain.indent();

		StringBuffer res = new StringBuffer();
		// Space is reserved up front, about 512 characters per slide plus 50, with indentation for
		// 13 lines.
		mPresMain.ensureCapacity( ( exportSlides.size() * 512 ) + 50, 13 );

		for( int i = 0; i < exportSlides.size(); i++ )
		{
			// Cancellation is checked only between slides. Slides already added stay in the
			// buffer, and the slide-list is still closed properly.
			if( mIsCancelled.getValue() )
				break;

			// Slide indexes passed on are 1-based.
			processExportSlide( (PresentationExportSlide)exportSlides.get(i), i+1, exportSlides.size() );
		}

		mPresMain.undent();
		mPresMain.appendWithNL( "</slide-list>" );
	}
}
