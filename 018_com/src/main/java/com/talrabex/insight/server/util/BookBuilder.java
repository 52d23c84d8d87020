package com.talrabex.insight.server.util;

import com.talrabex.insight.core.jpeg2000.JPegConverter;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.XMLWriter;
import com.talrabex.insight.server.Debug;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileSaver;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Converts a folder of page images into JP2K or JPEG files and builds the book folder around them:
 * a scandata.xml with per-page sizes, an empty _meta.xml, an image zip, and copies of the other
 * source files. Instances keep state between calls, so each book needs its own instance.
 */
public class BookBuilder
{
    // this list will hold the Dimensions of the images processed
    private List    imageDimensionMap        = null;
    /**
     * Set by processImages to the JP2K or JPEG output folder. generateImageZip reads this folder,
     * so processImages must run first.
     */
    private String  processedImageFolder     = null;
    /**
     * Either "jp2" or "jpeg", set by processImages. It becomes the zip name suffix, so it must be
     * set before the zip name is built.
     */
    private String  imageFormat              = null;
    private Properties bookProperties        = new Properties();

    private final String jpegFolderName      = "jpeg";
    private final String jp2kFolderName      = "JP2K";
    private final String bmpFolderName       = "bmp";
    private final String bookPropertiesFile  = "book.properties";
    private final String scanDataFile        = "scandata.xml";

    /**
     * Main method to process the images. Generates images in JP2K format
     * when jpeg2000 is enabled, otherwise in JPEG format.
     */
    public void processImages(String bookSrcPath, String bookDestPath) throws Exception
    {
        String[] fileNames = getFileNames(bookSrcPath);

        if( fileNames == null || fileNames.length <= 0 )
        	throw new Exception("Book folder is invalid");

        // store the start leaf number into the book properties.
        bookProperties.put("startLeafNumber", fileNames[0].substring(0, fileNames[0].lastIndexOf(".")));

        // initialize imageDimensionMap before invoking the image generation methods
        // as the size and dimensions are used by those.

        imageDimensionMap = new ArrayList(fileNames.length);

        if( JPegConverter.isJpeg2000Enabled() )
        {
        	// If JP2K, BMP images are needed for conversion. They must be stored in BMP
        	// temp folder and cleaned afterwards.

        	String bmpDestPath = bookDestPath + File.separator + bmpFolderName;
			File dirToCreated = new File(bmpDestPath);
			// create the bitmap folder if missing.
            if (!dirToCreated.exists())
			{
				dirToCreated.mkdirs();
			}

            // create folder for JP2K images.
            String jp2kDestPath = bookDestPath + File.separator + jp2kFolderName;
            dirToCreated = new File(jp2kDestPath);
            if (!dirToCreated.exists())
            {
				dirToCreated.mkdirs();
			}
            dirToCreated = null;

            for (int i = 0; i < fileNames.length; i++)
            {
            	// generateBmpFile adds a dimension only when it returns a name, so the newest
            	// entry describes this file.
            	if( generateBmpFile(bookSrcPath, fileNames[i], bmpDestPath) != null )
            	{
					generateJpeg2KImage(bmpDestPath,
            					fileNames[i].substring(0, fileNames[i].lastIndexOf(".")) + ".bmp",
            					(Dimension)imageDimensionMap.get(imageDimensionMap.size() - 1),
            					jp2kDestPath);
				}
			}

			// remove the BMP temp folder.
			try
            {
	            // File.delete removes a directory only when it is empty. It succeeds here because
	            // generateJpeg2KImage deletes each BMP after converting it.
	            new File(bmpDestPath).delete();
            }
            catch (Exception e)
            {
			}

			// Later steps read the images from this folder and name the zip with this format.
			processedImageFolder = bookDestPath + File.separator + jp2kFolderName;
			imageFormat = "jp2";
		}
		else
        {
        	String jpegDestPath = bookDestPath + File.separator + jpegFolderName;
        	generateJpegFiles(bookSrcPath, jpegDestPath);
            processedImageFolder = bookDestPath + File.separator + jpegFolderName;
			imageFormat = "jpeg";
		}
    }


    /**
     * Does the same conversion as processImages but converts each image
     * in turn instead of generating 'N' temporary images first.
     */
    public void processImagesTemp(String bookSrcPath, String bookDestPath) throws Exception
    {
    	File bookSrcFolder = new File(bookSrcPath);
        Date startTime = new Date();

    	// if bookDestPath is null or "" get it from the bookSrcPath.
        // "dest" is the default value.
        if( bookDestPath == null || bookDestPath.equals("") || bookDestPath.equalsIgnoreCase(bookSrcPath) )
        	bookDestPath = bookSrcPath.concat(File.separator.concat("dest"));

        // initialize directory names
        String bmpDestPath  = bookDestPath + File.separator + bmpFolderName;
        String jp2kDestPath = bookDestPath + File.separator + jp2kFolderName;
        String jpegDestPath = bookDestPath + File.separator + jpegFolderName;
        File bookDestFolder = null;

		if( bookSrcFolder.exists() )
		{
			bookDestFolder = new File(bookDestPath);
			if( !bookDestFolder.exists() && !bookDestFolder.mkdir() )
				throw new Exception("Dest folder could not be created");

			if( JPegConverter.isJpeg2000Enabled() )
			{
				File bmpFolder = new File(bmpDestPath);
				bmpFolder.mkdir();
				File jp2kFolder = new File(jp2kDestPath);
				jp2kFolder.mkdir();
			}
			else
			{
				File jpgFolder = new File(jpegDestPath);
				jpgFolder.mkdir();
			}

			// Unlike getFileNames, this listing is neither sorted nor filtered. Hidden files and
			// directories are included, and the order is whatever the file system returns.
			String[] fileNames = bookSrcFolder.list();
			debugOut("Total free memory1 - " + ij.IJ.freeMemory());
			if( fileNames != null && fileNames.length > 0 )
			{
				int totalImages = fileNames.length;
                // initialize imageDimensionMap before invoking the image generation methods
                // as the size and dimensions are used by those.
                imageDimensionMap = new ArrayList(totalImages);

                if( JPegConverter.isJpeg2000Enabled() )
                {
                    // Each BMP is converted and then deleted before the next image is opened, so
                    // at most one temporary BMP exists at a time.
                    for( int i = 0; i < totalImages; i++ )
                    {
                        String eachFileName = fileNames[i];

                        debugOut("Total free memory2 - " + eachFileName + "    -    " + ij.IJ.freeMemory());
            			String bmpFileName = generateBmpFile(bookSrcPath, eachFileName, bmpDestPath);
                        if( bmpFileName != null )
                        {
                            generateJpeg2KImage(bmpDestPath,
                                    			bmpFileName, (Dimension)imageDimensionMap.get(imageDimensionMap.size() - 1), jp2kDestPath);
                        	// generateJpeg2KImage has already deleted this file, so this delete
                        	// normally returns false and is harmless.
                        	deleteObsoleteFile(bmpDestPath, bmpFileName);
                        }
                    }
                }
            	else
				{
					generateJpegFiles(bookSrcPath, jpegDestPath);
				}
			}

			debugOut("Successfully converted files");
			debugOut("Total Time for conversion - " + (new Date().getTime() - startTime.getTime()));
		}
    }

	/**
	 * This method generates BMP files for all the input image files.
	 * These BMP images are then passed to JP2000 API for generating
	 * JP2K images.
	 */
	private boolean generateBmpFiles(String srcPath, String[] srcFileNames, String destPath) throws Exception
	{
		boolean isBmpGenerated = false;
		File bookDestFolder = new File(destPath);
		if( !bookDestFolder.exists() && !bookDestFolder.mkdir() )
			throw new Exception("Dest folder could not be created");
		bookDestFolder = null;

		// The image width and height are kept in imageDimensionMap because JP2K encoding needs the
		// original size as metadata.
		if( srcFileNames != null && srcFileNames.length > 0 )
		{
			// we need to store the width and height of the original image
			// as metadata for JP2000 encoding using JAVA API.
			// to do so we are using a ArrayList.

			for( int i = 0; i < srcFileNames.length; i++ )
			{
				File tempFile = new File(srcPath, srcFileNames[i]);
				if( tempFile.isFile() )
				{
					ImagePlus imp = ij.IJ.openImage(srcPath + File.separator + srcFileNames[i]);
					imageDimensionMap.add(new Dimension(imp.getWidth(), imp.getHeight()));
					// Unlike generateBmpFile, there is no null check here, so a file ImageJ cannot
					// open throws a NullPointerException.
					ij.IJ.save(imp, destPath + File.separator + srcFileNames[i].substring(0, srcFileNames[i].lastIndexOf(".")) + ".bmp");
					// flush the image pixels.
					imp.flush();
					imp = null;
				}
				tempFile = null;
			}

			isBmpGenerated = true;
		}

		return isBmpGenerated;
	}

	/**
	 * This method generates only single BMP image for the source image.
	 * If you have many images it would good to use generateBmpFiles
	 * method.
	 */
	private String generateBmpFile(String srcPath, String srcFileName, String destPath) throws Exception
	{
		File tempFile = new File(srcPath, srcFileName);
		if( tempFile.isFile() )
		{
			ImagePlus imp = ij.IJ.openImage(srcPath + File.separator + srcFileName);
            // ImageJ returns null for files it cannot read. Such files are skipped without a
            // dimension entry, and the method returns null.
            if (imp != null)
            {
				imageDimensionMap.add(new Dimension(imp.getWidth(), imp.getHeight()));

				debugOut("Free memory after     - " + ij.IJ.freeMemory());
				// save the converted images in BMP folder
				String bmpFileName = srcFileName.substring(0, srcFileName.lastIndexOf(".")) + ".bmp";
				new ij.io.FileSaver(imp).saveAsBmp(destPath + File.separator + bmpFileName);

	    		// flush the image pixels.
	    		imp.flush();
	    		imp = null;

	    		return bmpFileName;
            }
		}

		return null;
	}

	/**
	 * Returns the visible regular files sorted by name, or null if the path is not a directory.
	 * The sort order fixes the leaf order and the start leaf number.
	 */
	private String[] getFileNames(String srcDirectory)
	{
		File srcFolder = new File(srcDirectory);
		String[] fileNames = null;

		if( srcFolder.exists() && srcFolder.isDirectory() )
		{
			// use filename filter to get the filenames.
	        fileNames = srcFolder.list(new FilenameFilter()
	        	{
	        		public boolean accept(File dir, String name)
	        		{
	        			// only accept regular files that are not hidden.
	        			File thisFile = new File(dir.getPath() + File.separator + name);
	        			if (thisFile.isFile() && !thisFile.isHidden())
	        			{
							return true;
						}

	        			return false;
	        		}
	        	});

			// Name order defines page order, so page files need zero-padded numbers. For example,
			// "10.tif" sorts before "2.tif".
			Arrays.sort(fileNames);
		}

		return fileNames;
	}

	/**
	 * This method generates jpeg images for the image files
	 * in the given folder.
	 */
	private boolean generateJpegFiles(String srcPath, String destPath) throws Exception
	{
		boolean isJpegGenerated = false;

		File bookSrcFolder = new File(srcPath);
		File bookDestFolder = new File(destPath);

		if( !bookDestFolder.exists() && !bookDestFolder.mkdir() )
			throw new Exception("Dest folder could not be created");

		// Every regular file is attempted, including non-images, in ascending name order. Files
		// ImageJ cannot open add no dimension entry.
		String[] fileNames = bookSrcFolder.list();

		if( fileNames != null && fileNames.length > 0 )
		{
			Arrays.sort(fileNames);
			for( int i = 0; i < fileNames.length; i++ )
			{
				File tempFile = new File(srcPath, fileNames[i]);
				if( tempFile.isFile() )
				{
					debugOut("Free memmory    - " + ij.IJ.freeMemory());
					ImagePlus imp = ij.IJ.openImage(srcPath + File.separator + fileNames[i]);
					if (imp != null)
					{
						imageDimensionMap.add(new Dimension(imp.getWidth(), imp.getHeight()));

						debugOut("Free memory after     - " + ij.IJ.freeMemory());
				        // save the converted images in JPEG folder
						ij.io.FileSaver fs = new ij.io.FileSaver(imp);
						// The extension is replaced with ".jpg". For example, "0001.tif" becomes
						// "0001.jpg". Two sources with the same base name write to the same
						// output.
						fs.saveAsJpeg(destPath + File.separator + fileNames[i].substring(0, fileNames[i].lastIndexOf(".")) + ".jpg");
						fs = null;
						debugOut("Free memmory    - " + ij.IJ.freeMemory());

						// flush the image pixels.
						imp.flush();
						imp = null;
					}
				}
				tempFile = null;
			}

			isJpegGenerated = true;
		}

		return isJpegGenerated;
	}

	/**
	 * This method will use helper class to convert the input BMP
	 * files into JP2000 file formats.
	 */
	 private boolean generateJpeg2KImages(String bmpSrcPath, String[] fileNames, String destPath) throws Exception
	 {
	     boolean isJp2KGenerated = false;

	     File bmpSrcFolder = new File(bmpSrcPath);
	     File bookDestFolder = new File(destPath);
	     if (!bookDestFolder.exists())
	     {
	         bookDestFolder.mkdir();
	     }

	     // convert the images one at a time, removing each BMP once converted.

	    int totalImages = fileNames.length;
		// fileNames must be in the same order as imageDimensionMap, because the size passed for
		// index i is taken by position.
		for( int i = 0; i < totalImages; i++ )
		{
			String eachFileName = fileNames[i];

		    debugOut("********************** " + eachFileName + "*******");
		    JPegConverter.convertToJpeg2000(bmpSrcPath, eachFileName.substring(0, eachFileName.lastIndexOf(".")) + ".bmp", destPath, (Dimension)imageDimensionMap.get(i));
			deleteObsoleteFile(bmpSrcPath, eachFileName.substring(0, eachFileName.lastIndexOf(".")) + ".bmp");
		}

		isJp2KGenerated = true;

	    return isJp2KGenerated;
	}

	/**
	 * This method converts single file format BMP to JP2K
	 */
	private boolean generateJpeg2KImage(String bmpSrcPath, String bmpFileName, Dimension imageDimension, String destPath) throws Exception
	{
		boolean isJp2KGenerated = false;

	    debugOut("********************** " + bmpSrcPath + "*******");
	    JPegConverter.convertToJpeg2000(bmpSrcPath, bmpFileName, destPath, imageDimension);
	    deleteObsoleteFile(bmpSrcPath, bmpFileName);

	    // if everything is went well, set isJp2KGenerated flag to true
		isJp2KGenerated = true;

	    return isJp2KGenerated;
	}

	/**
	 * Returns false when the file is missing or cannot be deleted. Callers ignore the result.
	 */
	private boolean deleteObsoleteFile(String fileFolder, String fileName)
	{
		return new File(fileFolder, fileName).delete();
	}

    /**
     * Method to generate imageZip file from the processed images,
     * deleting each image once it is added.
     */
    private void generateImageZip(String destinationFolder)
    {
        try
        {
            // The zip is named after the last path segment of the destination plus the format. For
            // example, "/out/book1" with jp2 gives "book1_jp2.zip".
            String outFileName = destinationFolder.substring(destinationFolder.lastIndexOf(File.separator) + 1) + "_" + imageFormat +".zip";

            File imagesFolder = new File(processedImageFolder);
            String[] filenames = imagesFolder.list();
            byte[] buf = new byte[1024];

            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destinationFolder+File.separator+outFileName));
            // Each image is deleted right after its entry is written, so on success
            // processedImageFolder is left empty. An IOException midway leaves the zip incomplete
            // and is rethrown unchecked.
            for (int i=0; i<filenames.length; i++)
            {
                File internalFile = new File(processedImageFolder + File.separator + filenames[i]);
                FileInputStream in = new FileInputStream(internalFile);

                out.putNextEntry(new ZipEntry(filenames[i]));
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
                internalFile.delete();
            }
            out.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Image zip could not be written", e);
        }
    }


    /**
     * Method to generate scandata.xml
     */
    private void generateScanData(String srcFolder, String destnFolder, String scanDataFile) throws Exception
    {
        String bookTitleImage = null;
        int    bookTitlePage = 0;
        // try to get the Book TitlePage image
        bookTitleImage = bookProperties.getProperty("ThumbnailImage");
        // An unparsable ThumbnailImage leaves bookTitlePage at 0, so only a leaf numbered 0 would
        // be marked as the title page.
        if( bookTitleImage != null )
        {
        	try
            {
	            bookTitlePage = Integer.parseInt(bookTitleImage.trim());
            }
            catch (Exception e)
            {
            }
        }

        // get the start index number
        int startingLeafNumber = Integer.parseInt(bookProperties.getProperty("startLeafNumber"));

        String bookTitle = bookProperties.getProperty("Title");
        if( bookTitle == null )
            	bookTitle = destnFolder.substring(destnFolder.lastIndexOf(File.separator));

        String twoPageFlipMode = bookProperties.getProperty("TwoPageFlipMode");

        // use XMLWriter to generate the xml.
        Writer fileWriter = new FileWriter(new File(destnFolder, scanDataFile));
        XMLWriter xmlOutput = new XMLWriter(fileWriter, null, null, "");
        xmlOutput.appendElement("Book");
        xmlOutput.appendElement("bookData");
        xmlOutput.appendAndCloseElement("bookTitle", bookTitle);

        // now we have dimension in the imageDimensionMap, so get the leaf count
        // and image width and height.
        int totalPages = imageDimensionMap.size();
        xmlOutput.appendAndCloseElement("leafCount", String.valueOf(totalPages));
        xmlOutput.appendAndCloseElement("startLeafNumber", startingLeafNumber);

        // two page flip mode
        if( twoPageFlipMode != null )
            xmlOutput.appendAndCloseElement("twoPageFlipMode", twoPageFlipMode);

        xmlOutput.closeElement("bookData");
        xmlOutput.appendElement("pageData");

        for( int i = 0; i < totalPages; i++ )
        {
        	// Leaf numbers run consecutively from the start leaf. For example, a start of 5 gives
        	// 5, 6, 7, and so on, regardless of the actual file names after the first.
        	xmlOutput.appendElement("page", new String[]{"leafNum"}, new String[]{String.valueOf(startingLeafNumber + i)}, null, false);

        	if( bookTitlePage == (startingLeafNumber+i) )
                xmlOutput.appendAndCloseElement("pageType", "Title");

        	xmlOutput.appendAndCloseElement("origWidth", String.valueOf((int)((Dimension)imageDimensionMap.get(i)).getWidth()));
            xmlOutput.appendAndCloseElement("origHeight", String.valueOf((int)((Dimension)imageDimensionMap.get(i)).getHeight()));
            xmlOutput.closeElement("page");
        }

        xmlOutput.closeElement("pageData");

        xmlOutput.closeElement("Book");

        xmlOutput.flush();
        fileWriter.close();

        // scandata generation is completed.
    }

    private void generateMetaData(String destnFolder) throws IOException
    {
    	String outFileName = destnFolder.substring(destnFolder.lastIndexOf(File.separator)+1) + "_meta.xml";

    	File metaFile = new File(destnFolder, outFileName);

    	// An empty file is created only if none exists; an existing file is left as is.
    	if( !metaFile.exists() )
	    	metaFile.createNewFile();
    }

	/**
	 * Utility method to remove dir structure
	 */
	private void removeTmpFolders(String destnFolder, List filesToBeIgnored)
	{
    	File destDir = new File(destnFolder);

    	if( destDir.isDirectory() )
    	{
    		File[] destnDirFiles = destDir.listFiles();

    		if( destnDirFiles != null && destnDirFiles.length != 0 )
    		{
				// Entries whose names appear in filesToBeIgnored are kept at every depth, not only
				// at the top level. Subdirectories are emptied recursively before they are
				// deleted.
				for( int i = destnDirFiles.length; i > 0; i-- )
				{
					// delete the files if they are not in the FilesTo be ignored list.
    				if( filesToBeIgnored != null && filesToBeIgnored.contains(destnDirFiles[i-1].getName()) )
						continue;
					// list() is null only when the entry cannot be read as a directory. In that
					// case the entry is just passed to delete.
					if( destnDirFiles[i-1].isDirectory() && destnDirFiles[i-1].list() != null )
					{
						removeTmpFolders(destnDirFiles[i - 1].getPath(), filesToBeIgnored);
    					destnDirFiles[i-1].delete();
    				}
    				else
    					destnDirFiles[i-1].delete();
    			}
    		}
    	}
	}

    /**
     * Method to copy the other files from the source folder to the book directory.
     */
    private void copyMiscFiles(String srcFolder, String destnFolder) throws Exception
    {
        File srcDir = new File(srcFolder);

        if( srcDir.isDirectory() )
        {
            File[] srcFiles = srcDir.listFiles();

            if( srcFiles != null && srcFiles.length != 0 )
            {
                // Only visible regular files at the top level are copied, and existing files with
                // the same name are overwritten. Subfolders such as "images" are not copied.
                for( int i = srcFiles.length; i > 0; i-- )
                {
                    // only files need to copied.
                    if( srcFiles[i-1].isDirectory() || srcFiles[i-1].isHidden() )
                    	continue;

                    InputStream in = new FileInputStream(srcFiles[i-1]);
                    OutputStream out = new FileOutputStream(destnFolder+File.separator+srcFiles[i-1].getName());
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0)
                    {
                        out.write(buf, 0, len);
                    }

                    in.close();
                    out.close();
                }
            }
        }
    }

    private void loadBookProperties(String srcFolder) throws IOException
    {
        File bookPropertiesFile = new File(srcFolder, this.bookPropertiesFile);
        // A missing book.properties is allowed. Title, BookIdentifier and the other keys then fall
        // back to their defaults.
        if( bookPropertiesFile.exists() )
        {
			bookProperties.load(new FileInputStream(bookPropertiesFile));
		}
    }

	/**
	 * Main method to build book once the source zip file is unzipped
	 * to the source folder
	 */
	public String buildBook(String srcFolder, String destnFolder) throws Exception
	{
		File destDir = null;

		try
		{
	        debugOut("Book src dir = " + srcFolder);

	        loadBookProperties(srcFolder);

			// the dest folder should be named as the book identifier.
			String bookIdentifier = (String)bookProperties.get("BookIdentifier");

			if( bookIdentifier == null )
				bookIdentifier = new File(srcFolder).getName();

			// The identifier becomes a folder name. Characters other than letters, digits, '.' and
			// '-' are replaced with '_'. For example, "My Book/1" becomes "My_Book_1".
			bookIdentifier = bookIdentifier.trim();

			// remove any \n
			bookIdentifier = bookIdentifier.replaceAll("\\n", "");

			// replace all non-alphanumeric characters excepting '-' and
			// '.' with '_'.
			bookIdentifier = bookIdentifier.replaceAll("[^a-zA-Z0-9.-]", "_");

			// a name made only of dots would refer to the current or parent folder.
			if( bookIdentifier.matches("\\.+") )
				bookIdentifier = bookIdentifier.replace('.', '_');

			// append book identifier to the dest folder
			destnFolder = destnFolder + File.separator + bookIdentifier;

			// get a File object of the destination folder
			destDir = new File(destnFolder);
			debugOut("Book dir  " + destDir.getPath() + " exists? = " + destDir.exists());

			// An existing book folder is emptied rather than reused, so stale output cannot mix
			// with the new run.
			if( !destDir.exists() )
			{
				if( !destDir.mkdirs() )
					throw new Exception("Dest folder could not be created -" + destnFolder);
			}
			else
			{
				// in case the book folder already exists, it may be possible that it
				// may have the contents which may be inappropriate or inconsistent
				// with processing. so deleting the whole directory
				removeTmpFolders(destnFolder, null);
				debugOut("Book temp dir  " + destDir.getPath() + " is cleared");
			}

			try
			{
	            // Source images are read from the "images" subfolder of the unzipped book.
	            processImages(srcFolder + File.separator + "images", destnFolder);
				debugOut("processed images");
	    		// empty image zip file will be generated with extension image type.
				// ( _jp2.zip will be generated for JP2000 images, _jpeg.zip will
				// be generated for JPEG images).

				File emptyZip = new File(destnFolder + File.separator + destnFolder.substring(destnFolder.lastIndexOf(File.separator) + 1) + "_" + imageFormat + ".zip");
				// The zip is created empty here, only as a marker file named with the image
				// format.
				emptyZip.createNewFile();
		    }
		    finally
		    {
		    	// make sure that the JP2K and jpeg folders and image(zip) are not removed
				List filesToBeIgnored = new ArrayList(2);
		    	filesToBeIgnored.add(jp2kFolderName);
		    	filesToBeIgnored.add(jpegFolderName);
				// If processImages threw before imageFormat was set, this name ends in
				// "_null.zip".
				filesToBeIgnored.add(destnFolder.substring(destnFolder.lastIndexOf(File.separator) + 1) + "_" + imageFormat + ".zip");

				removeTmpFolders(destnFolder, filesToBeIgnored);
			}

			// generate scandata.xml
			generateScanData(srcFolder, destnFolder, scanDataFile);

			// generate book medata file
			generateMetaData(destnFolder);

	    	// copy the other files from srcFolder to destnFolder
	    	copyMiscFiles(srcFolder, destnFolder);

			debugOut("Book processing complete");
		}
		catch( Exception e )
		{
			e.printStackTrace();
			debugOut(e.toString());

			// On any failure the whole book folder is cleaned and the exception is rethrown, so no
			// partial book is left behind.
			if (destDir != null)
			{
				debugOut("Clean the book temp folder...." + destDir.getPath());
				CoreUtilities.cleanDirectory(destDir.getPath(), true, true, true);
			}
			throw e;
		}

        // return the local dir where the book existed
        return destDir.getPath();
	}

    public static void main(String[] args)
    {
        // Expects three arguments: the source image folder, a title that is read but never used,
        // and the destination folder.
        String bookSrcFolder = args[0];
        String bookTitle = args[1]; // as of now title is also passed another argument
        String destinationFolder = args[2];
        // the following method calls are made for testing.
        BookBuilder builder = new BookBuilder();

        long startTime = new java.util.Date().getTime();

        try
        {
            // processImages must come first, because it sets the image folder, the format and the
            // dimensions that the zip and scandata steps read.
            builder.processImages(bookSrcFolder, destinationFolder);
            long endTime1 = new java.util.Date().getTime();

            builder.generateImageZip(destinationFolder);
            long endTime2 = new java.util.Date().getTime();

            builder.generateScanData(bookSrcFolder, destinationFolder,  "scandata.xml");

			builder.generateMetaData(destinationFolder);

			debugOut("Total time for jp conversion- " + (endTime1 - startTime));
            debugOut("Total time for  zip - " + (endTime2 - endTime1));
	        debugOut("*************************************************************************************");
        }
        catch( Exception e )
        {
            debugOut("Exception while processing the images - " + e.toString());
        }
    }

    public String getBmpFolderName()
    {
		return bmpFolderName;
	}

    public static void debugOut(String s)
    {
        debugOut(s, 0);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("BookBuilder: " + s, level);
    }
}
