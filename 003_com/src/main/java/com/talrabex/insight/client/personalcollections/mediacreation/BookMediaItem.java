package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.jpeg2000.JPEG2KExtract;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.MultimediaResolution;
import com.talrabex.insight.server.util.ArchiveBookManager;
import com.talrabex.insight.server.util.BookBuilder;
import com.talrabex.insight.server.util.LunaBookManager;
import com.talrabex.insight.server.util.ZipFileReader;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Extends SourceMediaItem for specific book media generation functionality.
 *
 */
public class BookMediaItem extends SourceMediaItem
{
    private List				internalFilePaths;	// The internal file paths of the book media
    private String				bookName;	// The name of the internal book
    protected static Object		IMAGE_LOADER_LOCK	= new Object();// lock for synchronizing the loading of images
    private boolean				buildBook	= false;	// true if invalid book should be built
    protected static String		tmpBookDirectory	= InsightUtilities.getTempDirFilepath("tempBook");	//temp extraction directory
    public static final int		PROCESS_FAILED_INVALID_BOOK	= 10;	// Process failed code indicating Invalid Book
    public static final int		PROCESS_FAILED_BUILD_BOOK	= 11;	// Process failed code indicating the Book building 
    // has failed

    static
    {
        // make the tmp book directory
        File tmpBookDir = new File(tmpBookDirectory);
        // The directory is created once when the class loads. A failed mkdirs is not detected
        // here.
        if(!tmpBookDir.exists())
        {
            tmpBookDir.mkdirs();
        }
    }

    /**
    * Constructs an instance of this class based upon the specified MediaImportElement.
    * @param importElement A MediaImportElement representing the media source to be processed.
    * @param buildBook true if an invalid book should be built
    */
    public BookMediaItem(MediaImportInterface importElement, boolean buildBook)
    {
        super(importElement);
        this.buildBook = buildBook;

        // Web elements and invalid books leave internalFilePaths and bookName null here. An
        // invalid book has them set only in generateBookMedia after a successful build.
        if(!importElement.isWebElement())
        {
            String bookFullPath = importElement.getFullPath();
            debugOut("*********Import Element file path ="+bookFullPath);
            if(bookFullPath.indexOf("$$lunaThumbnail") != -1)
            {
            	// The "$$lunaThumbnail" suffix and everything after it are dropped, so the
            	// validity check sees the bare book path.
            	bookFullPath = bookFullPath.substring(0, bookFullPath.indexOf("$$lunaThumbnail"));
            }
            if(LunaBookManager.isBookValid(bookFullPath))
            { // valid book
                // make list of the book internal file paths
                internalFilePaths = getBookFilePaths(bookFullPath, null);

                // set the book name based upon the internal files
                setBookName();
            }
        }
    }

    /*-------------------------------------------------------------------------------------------------
                                                public methods
     -------------------------------------------------------------------------------------------------*/

    /**
    * Generates the book media: copies the book files to the destination directory
    * (building the book first if it is invalid and book building is turned on) and
    * generates the thumbnail images for the book.
    * @param mediaGeneratorListener Optional status reporting interface for receiving
    * status updates on the progress of the media generation.
    *
    * @return A ProcessedMediaResults object containing media generation results
    * related to the MediaImportElement associated with this MediaItem. Note that
    * the ProcessedMediaResults object can report a FAILED status even
    * if a Thrown Exception does not occur here.
    */
    protected ProcessedMediaResults generateBookMedia(MediaGeneratorListener mediaGeneratorListener)
    	throws Exception
    {
    	List processedBookResults = new ArrayList();
        ProcessedMediaResults result = new ProcessedMediaResults(this, 3);
        result.setMediaType(7);
        result.setStatus(1);
		boolean bookFilesCopied = false;
		ProcessedMediaResults thumbnailResults = null;
        
        if(!getImportElement().isWebElement())
        {   // its a book collection
	        String bookFullPath = getImportElement().getFullPath(); 
	        String bookTempDirToBeDeleted = null;
			if(bookFullPath.indexOf("$$lunaThumbnail") != -1)
	        {
	        	bookFullPath = bookFullPath.substring(0, bookFullPath.indexOf("$$lunaThumbnail"));
	        }
	        String bookDestnDir = bookFullPath;
	        
	        // Without buildBook, an invalid book sets the import element status to 4 and the code
	        // PROCESS_FAILED_INVALID_BOOK, then throws.
	        if(!LunaBookManager.isBookValid(bookFullPath))
	        { // invalid book
	            if(!buildBook)
	            { // book building is turned off and invalid book
	            	getImportElement().setStatus(4);
	                processingStatus = PROCESS_FAILED_INVALID_BOOK;
	                throw new Exception("Invalid Book");
	            }
	
	            //building the book
	            BookBuilder bookBuilder = new BookBuilder();
				try
				{
					//  build the book
					bookDestnDir = bookBuilder.buildBook(bookFullPath, tmpBookDirectory);
					// The built book becomes both the copy source and the directory removed after
					// copying.
					bookTempDirToBeDeleted = bookDestnDir;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					debugOut("Error in book processing for " + bookFullPath + " - " + e.toString());
	            	// A build failure is reported as PROCESS_FAILED_BUILD_BOOK. The original
	            	// exception is only printed and logged, not chained.
	            	getImportElement().setStatus(4);
		            processingStatus = PROCESS_FAILED_BUILD_BOOK;
	            	throw new Exception("Book building failed");
				}
	            debugOut("is book, "+bookDestnDir+" valid ? =" + LunaBookManager.isBookValid(bookDestnDir));
	        		        	
	        	if(LunaBookManager.isBookValid(bookDestnDir))
	            {
	                List subDirsToExclude = new ArrayList(0);
	                // The builder's bmp folder is excluded by name at every depth, so it is not
	                // copied to the destination.
	                subDirsToExclude.add(bookBuilder.getBmpFolderName());
	                internalFilePaths = getBookFilePaths(bookDestnDir, subDirsToExclude);
	                setBookName();
	            }
	
	
	        }
	        // The destination is destDirectory/<resolution 7 relative dir>/<lpsPath with '/' as
	        // the platform separator>/bookName. bookName must already be set here.
	        String outputDirPath = destDirectory + File.separator
	                                                  + new MultimediaResolution(7).getRelativeDirectoryPath() +
	                                                  File.separator +
	                                                  lpsPath.replace('/', File.separatorChar) +
	                                                  File.separator + bookName;
	        String outputPath = outputDirPath;
	
	        debugOut("Output file path: \"" + outputPath + "\"");
	        
	        File outputDirFile = new File(outputDirPath);
	        outputDirFile.mkdirs();
	
	        debugOut("Copying source " + MediaFileMetadata.getMediaTypeName(7) +
	            " file to destination.");
	
	        try
	        {
		        // Paths are copied last to first, and bookFilesCopied keeps only the most recent
		        // copy's outcome. The first failed copy returns status 3 at once, though the
		        // finally block still removes the built temp book.
		        for (int i = internalFilePaths.size(); i > 0; i--)
		        {
		            outputPath = InsightUtilities.concatFilepath(outputDirPath,
		                ((String)internalFilePaths.get(i-1)).substring(bookDestnDir.length()));
		            File eachBookFile = new File((String)internalFilePaths.get(i-1));
		            if(eachBookFile.exists())
		            {
		            	if(eachBookFile.isDirectory())
		            	{
		            		bookFilesCopied = CoreUtilities.copyDirectory((String)internalFilePaths.get(i-1), outputPath);
		            	}
		            	else
		            	{
		            		bookFilesCopied = CoreUtilities.copyFileBytes((String)internalFilePaths.get(i-1), 
		            											outputPath);
		            	}
			        	if(bookFilesCopied == false)
			        	{	// file copy failed
				        	result.setStatus(3);
				            return result;
			        	}
			        	result.addInternalMediaFilePath(outputPath);
			            processedBookResults.add(result);
		            }
		        }
	        }
	        finally
	        {
	        	debugOut("Cleaning the book temp directory after copying");
		        // Only a book built into tmpBookDirectory is deleted. A valid source book at
		        // bookFullPath is never touched.
		        if(bookTempDirToBeDeleted != null) CoreUtilities.cleanDirectory(bookTempDirToBeDeleted, true, true, true);
	        }
	        if(bookFilesCopied)
	        { // copy was successful
	            debugOut("Successfully copied file \"" + sourcePath + "\" to \"" +
	                outputPath + "\".");
	            
	            //generate thumbnail
	            String unzippedImagedir = bookFullPath+File.separator+"images";
	            thumbnailResults = generateThumbnail(unzippedImagedir, outputDirPath);
	        }
	        else debugOut("Failed to copy src file \"" + sourcePath + "\" to \"" +
	                outputPath + "\".");
	        
        }//end of processing book collection
        else
        {
        	
        	ArchiveBookManager archiveBookMgr = new ArchiveBookManager();
        	try
        	{
        		// If processArchiveBook returns false, no thumbnail is made and the result keeps
        		// status 1. Exceptions are logged with their stack trace and rethrown.
        		if(archiveBookMgr.processArchiveBook(getImportElement().getFullPath(), tmpBookDirectory, true))
        		{
        			//convert the jp2 thumbnail image into jpeg.
            		if(archiveBookMgr.getBookThumbnailImagePath().endsWith(".jp2"))
            		{
            			// The JPEG is written next to the .jp2 file with the same base name,
            			// replacing only the final extension.
            			String destnJpegPath = archiveBookMgr.getBookThumbnailImagePath().substring(0,
            								archiveBookMgr.getBookThumbnailImagePath().lastIndexOf("."))+".jpg";
            			convertJP2KImage(archiveBookMgr.getBookThumbnailImagePath(), destnJpegPath, 
            						new Dimension(archiveBookMgr.getBookThumbnailImageWidth(),
            										archiveBookMgr.getBookThumbnailImageHeight()));
            			sourcePath = destnJpegPath;
            		}
            		else sourcePath = archiveBookMgr.getBookThumbnailImagePath();
            		bookName = archiveBookMgr.getBookName();
            		thumbnailResults = generateImages(2, 1);
        		}
        	}
        	catch(Exception e)
        	{
        		debugOut("Exception while processing the archive book "+getImportElement().getFullPath()+
        				" - "+InsightUtilities.getStackTrace(e));
        		throw e;
        	}
        }

        // A null thumbnailResults leaves the result at its initial status 1, without resolutions
        // or an icon.
        if (thumbnailResults != null) // successfully generated thumbnail image
        {
            // set the book media thumbnail, detailThumbnail, point resolutions
            result.addGeneratedResolution(thumbnailResults.getGeneratedResolution
                                          (0), 0);
            result.addGeneratedResolution(thumbnailResults.getGeneratedResolution
                                          (1), 1);
            result.addGeneratedResolution(thumbnailResults.getGeneratedResolution
                                          (2), 2);

            result.setStatus(2);

            String thumbnailPath = thumbnailResults.getGeneratedResolution(0).generatedFilepath;
            ImageIcon icon = null;

            // ImageIcon loading is serialized across all BookMediaItem instances through one
            // static lock.
            synchronized (IMAGE_LOADER_LOCK)
            {
                icon = new ImageIcon(CoreUtilities.importFileBytes(thumbnailPath),
                                     getImportElement().getMediaBatchElement().getSourceFilename());
            }
            getImportElement().getMediaBatchElement().setThumbnailImage(icon);


        } //end of if(thumbnailResult != null

        return result;
    }

    /**
    * Generates the thumbnail images for the book and adds them to the corresponding 'bookZipFilePath'
    * directory. This method is being invoked as a result of the successful copying of the book
    * resoultion zip file to the corresponding destDirectory.
    * @param bookSrcImagesDir The images directory of the unzipped book
    * @param bookZipFilePath The absolute path of the book lps location. This is the path where the book
    * zip files are present. it is of the form <destDir>/<book relative dir path>/lpsPath/bookName
    */
    private ProcessedMediaResults generateThumbnail(String bookSrcImagesDir, String bookZipFilePath)
    {
    	ProcessedMediaResults thumbnailResults = null;
    	try
    	{
		try
		{
	        debugOut("Initializing bookManager");
        	LunaBookManager bookManager = new LunaBookManager(bookZipFilePath);
        	String titlePage = null;
        	int titleLeaf = 0;
        	if(getImportElement().getFullPath().indexOf("$$lunaThumbnail") != -1)
        	{
        		// The title leaf is the text after the first "=" that follows "$$lunaThumbnail",
        		// so a path ending in "$$lunaThumbnail=12" selects leaf 12. Text that is not an
        		// integer throws, and the method then returns null.
        		titleLeaf = Integer.parseInt(getImportElement().getFullPath().substring(
        						getImportElement().getFullPath().indexOf("=", 
        								getImportElement().getFullPath().
        								indexOf("$$lunaThumbnail"))+1));
	        }
	        else
	        {
	        	titleLeaf = bookManager.getTitlePageLeaf();
	        }
	        titlePage = bookManager.getPageFileName(titleLeaf);
	        
	        //get the prefix of the title page
	        
	        final String titlePagePrefix = titlePage.substring(0,
	        					titlePage.lastIndexOf("."));
	        //create a file filter which will filter out the files which start with the prefix
	        File[] thumbnailSrcImages = (new File(bookSrcImagesDir)).listFiles(new FilenameFilter()
	        										{
	        											public boolean accept(File dir, String name)
	        											{
	        												// This is a plain prefix match, so pages whose names
	        												// merely start with the title page's base name also
	        												// pass. Only the first entry found is used, in the
	        												// order listFiles gives.
	        												return name.startsWith(titlePagePrefix); 
	        											}
	        										});
	        // listFiles returns null when the images directory is missing or unreadable. In that
	        // case, or when nothing matches the prefix, the title page is read from the book zip
	        // instead.
	        if(thumbnailSrcImages == null || thumbnailSrcImages.length == 0)
	        { //Not using already unzipped images directory
		        String zipFile = bookManager.getZipFileName();
		        if(bookName == null) bookName = bookManager.getBookName();
	
		        ZipFileReader zipFileReader = new ZipFileReader(bookZipFilePath + File.separator
		                                                        + zipFile);
		        InputStream inputStream = zipFileReader.getInternalFile(titlePage);
	
		        //copy the title page out of the zip file
		
		        String titlePagePath = bookZipFilePath +File.separator+ bookName
		                + "_" + titlePage;
		        File jp2File = new File(titlePagePath);
		        byte[] buffer = new byte[1024];
		        int n;
		        FileOutputStream fileoutputstream = null;
		        try
		        {
		            fileoutputstream = new FileOutputStream(jp2File);
		            // read returns -1 at end of stream. Each pass writes only the n bytes actually
		            // read, at most 1024.
		            while ((n = inputStream.read(buffer, 0, 1024)) > -1)
		                fileoutputstream.write(buffer, 0, n); // write 'n' no. of bytes to the output stream
		            fileoutputstream.flush(); // clears the fileoutput stream
		        } finally {
		            if (fileoutputstream != null) {
		                fileoutputstream.close();
		                fileoutputstream = null;
		            }
		            if (inputStream != null){
		            	inputStream.close();
		            	inputStream = null;
		            }
		        }
		
		        //if the file is jp2 then extract the corresponding jpeg image
		        if(!titlePage.toLowerCase().endsWith(".jp2") && !titlePage.toLowerCase().endsWith(".jpx"))
		        { // its not a jp2 image, use the corresponding bmp/gif image as the src
		            sourcePath = titlePagePath;
		        }
		        else //its a jp2,jpx image, extract the corresponding jpg image.
		        {
		            Dimension titlePageDimension = bookManager.getPageDimensionByLeaf(titleLeaf);
		            String thumbnailSrcPath = titlePagePath.substring(0, titlePagePath.lastIndexOf("."))+".jpg";
		            //extract the .jpg image
		            convertJP2KImage(titlePagePath, thumbnailSrcPath, titlePageDimension);
		            sourcePath = thumbnailSrcPath;
		        }
		
	        }//end of processing the image from Book zip file.
	        else //using the images directry of unzipped book
	        {
	        	sourcePath = thumbnailSrcImages[0].getPath();
	        }
	        //generate the thumbnail image
	        thumbnailResults =
	            generateImages(2, 1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
            debugOut("Error while generating the thumbnail images for the book " + e.toString());
			return thumbnailResults;
		}
    	}
    	catch(Throwable e)
    	{
    		return thumbnailResults;
    	}

		return thumbnailResults;
    }


	/**
	 * Extracts the jpeg version of the given jp2 file.
	 * @param srcPath jp2 file to extract from
	 * @param destnPath where the jpg file should be extracted
	 * @param imageDimension dimensions of the jp2 image from where the jpg
	 * should be extracted
	 */

	private void convertJP2KImage(String srcPath, String destnPath,
								  Dimension imageDimension)
			throws Exception
	{
		JPEG2KCodec.configure();
		try
		{
			// Level reduction factor 0 is passed together with the full-image region.
			int levelReductionFactor = 0;
			int x = 0;
			int y = 0;

			// The region is "{y,x},{height,width}" from the origin over the whole image. A
			// 1200x800 Dimension gives "{0,0},{800,1200}", with the sizes truncated to int.
			String extractionRegion = "{" + y + "," + x + "}" +
					",{" + (int) imageDimension.getHeight() + "," +
					(int) imageDimension.getWidth() + "}";

			IJPEG2KDecodeParam params = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
			params.setLevelReductionFactor(levelReductionFactor);
			params.setRegion(extractionRegion);
			JPEG2KExtract.extractImage(srcPath, destnPath, params, false);
		}
		catch(Exception e)
		{
            // Failures are logged and rethrown, so callers decide whether a missing JPEG stops
            // processing.
            debugOut("Error while generating the thumbnail images for the book " +e.toString());
			throw e;
		}
	}//end of convertJP2KImage


    /**
     * Gets the name of the internal book.
     *
     * @return The bookName value
     */
    public String getBookName()
    {
        return bookName;
    }

    /** Sets the bookName attribute of the BookMediaItem object */
    public void setBookName()
    {
        int totalFilesToCheck = internalFilePaths.size();

        // The scan stops at the first "_meta.xml" found from the end and never overwrites an
        // existing bookName. For ".../abc_meta.xml" the name is "abc".
        while (bookName == null && totalFilesToCheck > 0)
        { // loop through the bookfile paths and get the bookname, metaxml file is a
          // good reliable source
            if(((String)internalFilePaths.get(totalFilesToCheck-1)).toLowerCase().
               endsWith("_meta.xml")) {
                bookName = ((String)internalFilePaths.get(totalFilesToCheck - 1)).
                           substring(((String)internalFilePaths.get(totalFilesToCheck - 1)).
                                     lastIndexOf(File.separator) + 1,
                                     ((String)internalFilePaths.get(totalFilesToCheck - 1)).
                                     lastIndexOf("_meta.xml")
                           );
            }
            totalFilesToCheck--;
        }
    }

    /**
     * Builds the List of book files including the files in its subdirectories.
     * This method will process essentially the valid unzipped book or zip file.
     *
     * @param bookPath Absolute path of the book
     * @param subDirsToExclude list containing the names of the subdirectories to be excluded
     * @return List of book files.
     */
    private List getBookFilePaths(String bookPath, List subDirsToExclude)
    {
        File bookDir = new File(bookPath);
        File[] internalFiles = bookDir.listFiles();
        List bookFiles = null;

        // The result is null, not an empty list, for an empty or unlistable directory. Directories
        // themselves are never added, only the files inside them.
        if (internalFiles != null && internalFiles.length > 0)
        {
            bookFiles = new ArrayList();
            for (int i = internalFiles.length; i > 0; i--)
            {    // go backwards through the files
                if (!internalFiles[i - 1].isDirectory()) // if file
                    bookFiles.add((internalFiles[i - 1].getPath()));
                else // is a directory
                {
                    // Exclusion compares only the directory's simple name, at any depth of the
                    // recursion.
                    if (subDirsToExclude == null || !subDirsToExclude.contains(internalFiles[i - 1].
                            getName()))
                    { // this directory is not excluded
                        List subDirFiles = getBookFilePaths(internalFiles[i - 1].getPath(),
                                                            subDirsToExclude);
                        if (subDirFiles != null)
                            bookFiles.addAll(subDirFiles);
                    }
                }
            }
        }
        return (bookFiles);
    }
}
