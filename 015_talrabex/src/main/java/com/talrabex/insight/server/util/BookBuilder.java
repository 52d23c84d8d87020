/*
 * Builds a book folder from a folder of page images by converting each image either to JPEG 2000,
 * through an intermediate BMP, or to JPEG, depending on whether the JPEG 2000 converter is
 * enabled. As each page is opened, its pixel size is appended to a shared list, and that list
 * later supplies the leaf count and page sizes written to scandata.xml. processImages also records
 * the output folder and format, which the zip naming and zip writing rely on, so it must run
 * before them. buildBook drives the full sequence: read book.properties, prepare and clear the
 * destination, convert the images, prune temporary folders, then write scan data, an empty
 * metadata file and copies of the loose source files.
 */
package com.talrabex.insight.server.util;

import com.talrabex.insight.core.jpeg2000.JPegConverter;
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

/**Opens a folder of book page images and builds a book from it.
 *
 */
public class BookBuilder
{
	/**
	 * Holds one Dimension per successfully opened image, in processing order; conversion steps
	 * read the most recent entry and generateScanData reads the whole list.
	 */
	private List imageDimensionMap = null;

    /**
     * Set by processImages to the folder holding converted images and to "jp2" or "jpeg";
     * generateImageZip and the zip file names in buildBook depend on both.
     */
    private String processedImageFolder = null;

    private String imageFormat = null;

    private Properties bookProperties = new Properties();

	private final String jpegFolderName = "jpeg";

    private final String jp2kFolderName = "JP2K";

	private final String bmpFolderName = "bmp";

	private final String bookPropertiesFile = "book.properties";

	private final String scanDataFile = "scandata.xml";

	/**
	 * Throws when the source folder is missing or holds no visible regular files; the sorted file
	 * list fixes the page order.
	 */
	public void processImages(String srcFolder, String destFolder)
			throws Exception
	{
		String[] imgFileNames = getFileNames(srcFolder);

		if (imgFileNames == null || imgFileNames.length <= 0)
		{
			throw new Exception("Book folder is invalid");
		}

		// The first sorted file name without its extension becomes the start leaf number, e.g.
		// "0001.jpg" gives "0001", parsed later as 1.
		bookProperties.put("startLeafNumber", imgFileNames[0].substring(0, imgFileNames[0]
		        .lastIndexOf(".")));

		// A fresh list is created on each call, so dimensions from an earlier run are discarded.
		imageDimensionMap = new ArrayList(imgFileNames.length);

		// The JPEG 2000 path writes each page as BMP into a temporary folder and converts it into
		// the JP2K folder; the BMP is deleted right after conversion.
		if (JPegConverter.isJpeg2000Enabled())
		{
			String bmpTmpFolder = destFolder + File.separator
					+ getBmpFolderName();
			File bmpFolder = new File(bmpTmpFolder);
			if (!bmpFolder.exists())
			{
				bmpFolder.mkdirs();
			}

            String jp2kFolder = destFolder + File.separator
            + this.jp2kFolderName;
            File jpegFolder = new File(jp2kFolder);
            if (!jpegFolder.exists())
            {
               jpegFolder.mkdirs();
            }

			for (int i = 0; i < imgFileNames.length; i++)
			{
				String bmpFile = generateBmpFile(srcFolder, imgFileNames[i],
						bmpTmpFolder);

				// generateBmpFile returns null when the file is not a regular file or cannot be
				// opened, so such pages are skipped and add no dimension.
				if (bmpFile != null)
				{
					// the dimension of this image is the one just added
					generateJpeg2KImage(
							bmpTmpFolder,
							imgFileNames[i].substring(0,
									imgFileNames[i].lastIndexOf("."))
									+ ".bmp",
							(Dimension) imageDimensionMap.get(imageDimensionMap.size() - 1), jp2kFolder);
				}
			}

			try
			{
				// File.delete only removes an empty directory, so this succeeds only once every
				// BMP has been removed; any failure is ignored.
				new File(bmpTmpFolder).delete();

			}
			catch (Exception e)
			{

			}

			processedImageFolder = destFolder + File.separator
            + this.jp2kFolderName;
			imageFormat = "jp2";
		}
		else
		{
			generateJpegFiles(srcFolder, destFolder
					+ File.separator + this.jpegFolderName);
			processedImageFolder = destFolder
					+ File.separator + this.jpegFolderName;
			imageFormat = "jpeg";
		}
	}

	/**
	 * Variant of processImages that builds bmp, JP2K and jpeg folders under destFolder and logs
	 * free memory and elapsed time as it goes.
	 */
	public void processImagesTemp(String srcFolder, String destFolder)
			throws Exception
	{
		String[] imgFileNames = null;
		File srcImgFolder = new File(srcFolder);
		Date date = new Date();
		// An empty, null or identical destination is redirected to a "dest" subfolder of the
		// source, e.g. "/scans/book" becomes "/scans/book/dest".
		if (destFolder == null || destFolder.equals("")
				|| destFolder.equalsIgnoreCase(srcFolder))
		{
			destFolder = srcFolder.concat(File.separator.concat("dest"));
		}

		String bmpFolder = destFolder + File.separator + getBmpFolderName();
		String jp2kFolder = destFolder + File.separator + this.jp2kFolderName;
        String jpegFolder = destFolder + File.separator + this.jpegFolderName;

		if (srcImgFolder.exists())
		{
			File destImgFolder = new File(destFolder);

			if (!destImgFolder.exists())
			{
				if (!destImgFolder.mkdir())
				{
					throw new Exception("Dest folder could not be created");
				}
			}

			if (JPegConverter.isJpeg2000Enabled())
			{
				new File(bmpFolder).mkdir();
                new File(jp2kFolder).mkdir();
            }
			else
			{
                new File(jpegFolder).mkdir();
            }

			// Unlike getFileNames, this listing is neither sorted nor filtered, so hidden files
			// and directories are included; generateBmpFile skips any entry that is not a file.
			imgFileNames = srcImgFolder.list();
			debugOut("Total free memory1 - " + IJ.freeMemory());

			if (imgFileNames != null && imgFileNames.length > 0)
			{
				int noOfImages = imgFileNames.length;

				imageDimensionMap = new ArrayList(noOfImages);

				if (JPegConverter.isJpeg2000Enabled())
				{
					for (int i = 0; i < noOfImages; i++)
					{
						String imageName = imgFileNames[i];
						debugOut("Total free memory2 - " + imageName
								+ "    -    " + IJ.freeMemory());
						String bmpFile = generateBmpFile(srcFolder, imageName,
								bmpFolder);
						if (bmpFile != null)
						{
							// the dimension of this image is the one just added
							generateJpeg2KImage(bmpFolder, bmpFile,
                            (Dimension) imageDimensionMap.get(imageDimensionMap.size() - 1),
                            jp2kFolder);
							// generateJpeg2KImage has already tried to delete this BMP, so this
							// second delete just returns false if the file is gone.
							deleteObsoleteFile(bmpFolder, bmpFile);
						}
					}
				}
				else
				{
					generateJpegFiles(srcFolder, jpegFolder);
				}
			}
			debugOut("Successfully converted files");

			debugOut("Total Time for conversion - "
					+ (new Date().getTime() - date.getTime()));
		}
	}

	/**
	 * Converts every regular file in the given list to BMP, recording each image's dimension;
	 * returns true whenever the list is non-empty, even if some entries are skipped.
	 */
	private boolean generateBmpFiles(String srcFolder, String[] imagFileNames,
			String destFolder) throws Exception
	{
		boolean generated = false;
		File destImgFolder = new File(destFolder);
		if (!destImgFolder.exists())
		{
			if (!destImgFolder.mkdir())
			{
				throw new Exception("Dest folder could not be created");
			}
		}

		ImagePlus imp = null;

		if (imagFileNames != null && imagFileNames.length > 0)
		{
			for (int i = 0; i < imagFileNames.length; i++)
			{
				File file = new File(srcFolder, imagFileNames[i]);
				if (file.isFile())
				{
					debugOut("Free memmory    - " + IJ.freeMemory());
					imp = IJ.openImage(srcFolder + File.separator
							+ imagFileNames[i]);
					imageDimensionMap.add(new Dimension(imp.getWidth(), imp
							.getHeight()));
					debugOut("Free memory after     - " + IJ.freeMemory());
					IJ.save(imp, (destFolder + File.separator + imagFileNames[i]
							.substring(0, imagFileNames[i].lastIndexOf(".")))
							+ ".bmp");
					debugOut("Free memory after " + imagFileNames[i]
							+ "    - " + IJ.freeMemory());
					imp.flush();
					imp = null;
				}

				file = null;
			}

			generated = true;
		}
		return generated;
	}

	/**
	 * Returns the BMP name, e.g. "p1.tif" gives "p1.bmp", or null when the entry is not a file or
	 * ImageJ cannot open it.
	 */
	private String generateBmpFile(String srcFolder, String srcFileName,
			String destFolder) throws Exception
	{
		File file = new File(srcFolder, srcFileName);
		ImagePlus imp = null;
		String bmpFileName = null;
		if (file.isFile())
		{
			debugOut("Free memmory    - " + IJ.freeMemory());
			imp = IJ.openImage(srcFolder + File.separator + srcFileName);
			if (imp != null)
			{
				imageDimensionMap.add(new Dimension(imp.getWidth(), imp
						.getHeight()));

				debugOut("Free memory after     - " + IJ.freeMemory());
				bmpFileName = srcFileName.substring(0, srcFileName
						.lastIndexOf("."))
						+ ".bmp";
				IJ.save(imp, (destFolder + File.separator + bmpFileName));
				debugOut("Free memory after " + srcFileName
						+ "    - " + IJ.freeMemory());
				imp.flush();
				imp = null;
			}
		}
		return bmpFileName;
	}

	/**
	 * Returns visible regular files only, or null when the path is not an existing directory.
	 */
	private String[] getFileNames(String srcFolderName)
	{
		String[] imageFileNameList = null;
		File srcImgFolder = new File(srcFolderName);

		if (srcImgFolder.exists() && srcImgFolder.isDirectory())
		{
			FilenameFilter fileFilter = new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					File file = new File(dir.getPath() + File.separator + name);
					return (file.isFile() && !file.isHidden());
				}
			};

			imageFileNameList = srcImgFolder.list(fileFilter);
			// Lexicographic sorting orders pages by name, so numbered names need equal widths,
			// e.g. "0002" before "0010".
			Arrays.sort(imageFileNameList);
		}
		return imageFileNameList;
	}

	/**
	 * Writes one .jpg per readable source image, in sorted name order, recording each dimension;
	 * the destination folder is created when missing.
	 */
	private boolean generateJpegFiles(String srcFolder, String destFolder)
			throws Exception
	{
		boolean generated = false;

		File srcImgFolder = new File(srcFolder);

		File destImgFolder = new File(destFolder);

		if (!destImgFolder.exists())
		{
			if (!destImgFolder.mkdir())
			{
				throw new Exception("Dest folder could not be created");
			}
		}
		String[] imgFileNames = srcImgFolder.list();
		if (imgFileNames != null)
		{
			Arrays.sort(imgFileNames);
		}

		ImagePlus imp = null;

		if (imgFileNames != null && imgFileNames.length > 0)
		{
			for (int i = 0; i < imgFileNames.length; i++)
			{
				File file = new File(srcFolder, imgFileNames[i]);
				if (file.isFile())
				{
					debugOut("Free memmory    - " + IJ.freeMemory());
					imp = IJ.openImage(srcFolder + File.separator
							+ imgFileNames[i]);

					if (imp != null)
					{
						imageDimensionMap
								.add(new Dimension(imp.getWidth(), imp
										.getHeight()));
						debugOut("Free memory after     - "
								+ IJ.freeMemory());

						FileSaver imageSaver = new FileSaver(imp);

						imageSaver.saveAsJpeg(destFolder
								+ File.separator
								+ imgFileNames[i].substring(0, imgFileNames[i]
										.lastIndexOf("."))
								+ ".jpg");

						imageSaver = null;
						debugOut("Free memmory    - " + IJ.freeMemory());
						imp.flush();
						imp = null;
					}
				}
				file = null;
			}

			generated = true;
		}
		return generated;
	}

	/**
	 * Uses the i-th recorded dimension for the i-th name, so the list must hold exactly one entry
	 * per name in the same order.
	 */
	private boolean generateJpeg2KImages(String srcFolder,
			String[] imagFileNames, String destFolder) throws Exception
	{
		boolean generated = false;
		File file = new File(srcFolder);

		File destImgFolder = new File(destFolder);

		if (!destImgFolder.exists())
		{
			destImgFolder.mkdir();
		}

		int noOfImages = imagFileNames.length;
		String imageName = null;

		for (int i = 0; i < noOfImages; i++)
		{
			imageName = imagFileNames[i];
			debugOut("********************** " + imageName
					+ "*******");
			JPegConverter.convertToJpeg2000(srcFolder,
					(imageName.substring(0, imageName.lastIndexOf(".")) + ".bmp"),
					destFolder, (Dimension) imageDimensionMap
							.get(i));
			deleteObsoleteFile(srcFolder, (imageName.substring(0,
					imageName.lastIndexOf(".")) + ".bmp"));
		}
		generated = true;
		return generated;
	}

	/**
	 * Converts one BMP to JPEG 2000 with the given size, then deletes the source BMP; it returns
	 * true whenever the converter does not throw.
	 */
	private boolean generateJpeg2KImage(String folderName, String imageName,
			Dimension imageSize, String destFolder) throws Exception
	{
		boolean generated = false;
		debugOut("********************** " + folderName + "*******");
		JPegConverter.convertToJpeg2000(folderName, imageName,
         destFolder, imageSize);
		deleteObsoleteFile(folderName, imageName);
		generated = true;
      return generated;
	}

	private boolean deleteObsoleteFile(String folderName, String fileName)
	{
	   File file = new File(folderName, fileName);
	   return file.delete();
	}

	/**
	 * Zips every file in processedImageFolder into "<last segment of srcFolder>_<format>.zip"
	 * inside srcFolder, deleting each image once added; IO failures are swallowed.
	 */
	private void generateImageZip(String srcFolder)
	{
		try
		{
			String zipFileName = srcFolder.substring(srcFolder
					.lastIndexOf(File.separator)
					+ 1)
					+ "_" + imageFormat + ".zip";

			String imgFilesFolder = processedImageFolder;

			File imgFolder = null;
			String[] fileNamesList = null;
			fileNamesList = new File(imgFilesFolder).list();

			byte[] buf = new byte[1024];

			ZipOutputStream imageZipOS = new ZipOutputStream(
					new FileOutputStream(srcFolder + File.separator
							+ zipFileName));

			for (int i = 0; i < fileNamesList.length; i++)
			{
				imgFolder = new File(imgFilesFolder + File.separator
						+ fileNamesList[i]);

				FileInputStream imgStream = new FileInputStream(imgFolder);
				imageZipOS.putNextEntry(new ZipEntry(fileNamesList[i]));

				int len;
				while ((len = imgStream.read(buf)) > 0)
				{
					imageZipOS.write(buf, 0, len);
				}
				imageZipOS.closeEntry();
				imgStream.close();
				// Removing the image after it is zipped leaves only the archive holding the
				// converted pages.
				imgFolder.delete();
			}

			imageZipOS.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Requires startLeafNumber to be set by processImages; an absent or non-numeric value makes
	 * parseInt throw.
	 */
	private void generateScanData(String srcFolder, String destFolder,
			String fileName) throws Exception
	{
		Writer writer = null;
		XMLWriter xmlWriter = null;
		int defaultTitlePage = 0;
		String defaultTitlePageStr = bookProperties.getProperty("ThumbnailImage");
		if (defaultTitlePageStr != null)
		{
			// ThumbnailImage names a leaf number; e.g. value 3 with start leaf 1 tags the third
			// page as the title page.
			defaultTitlePage = Integer.parseInt(defaultTitlePageStr);
		}

		int startLeafNum = Integer.parseInt(bookProperties
				.getProperty("startLeafNumber"));

		String bookTitle = bookProperties.getProperty("Title");
		if (bookTitle == null)
		{
			// With no Title property, the title is taken from the last separator onward in
			// destFolder.
			bookTitle = destFolder.substring(destFolder
					.lastIndexOf(File.separator));
		}

		File scanDataXMLFile = new File(destFolder, fileName);
		writer = new FileWriter(scanDataXMLFile);
		xmlWriter = new XMLWriter(writer, null, null, "");
		xmlWriter.appendElement("Book");
		xmlWriter.appendElement("bookData");
		xmlWriter.appendAndCloseElement("bookTitle", bookTitle);
		// The leaf count equals the number of recorded dimensions, not the number of files listed.
		int numofPages = imageDimensionMap.size();
		xmlWriter.appendAndCloseElement("leafCount", String.valueOf(numofPages));
		xmlWriter.appendAndCloseElement("startLeafNumber", startLeafNum);
		xmlWriter.closeElement("bookData");
		xmlWriter.appendElement("pageData");
		// Leaf numbers run consecutively from the start leaf, e.g. start 1 with 4 pages gives 1 to
		// 4, with width and height from the matching list entry.
		for (int i = 0; i < numofPages; i++)
		{
			xmlWriter.appendElement("page", new String[]
			{"leafNum"}, new String[]
			{String.valueOf(startLeafNum + i)}, null, false);

			if (defaultTitlePage == (startLeafNum + i))
			{
				xmlWriter.appendAndCloseElement("pageType", "Title");
			}
			xmlWriter.appendAndCloseElement("origWidth", (String.valueOf((int) ((Dimension) imageDimensionMap
							.get(i)).getWidth())));
			xmlWriter.appendAndCloseElement("origHeight", (String.valueOf((int) ((Dimension) imageDimensionMap
							.get(i)).getHeight())));
			xmlWriter.closeElement("page");
		}
		xmlWriter.closeElement("pageData");
		xmlWriter.closeElement("Book");
		xmlWriter.flush();
		writer.close();
	}
	
	/**
	 * Creates an empty "<folder name>_meta.xml" in destFolder unless it already exists.
	 */
	private void generateMetaData(String destFolder) throws IOException
	{
		String metaDataFileName = destFolder.substring(destFolder
				.lastIndexOf(File.separator) + 1)
				+ "_meta.xml";
		File metaDataFile = new File(destFolder, metaDataFileName);
		if (!metaDataFile.exists())
			metaDataFile.createNewFile();
	}

	/**
	 * Deletes the folder's contents depth first, children before their directory; a name in the
	 * exclude list is skipped at every level, and a null list removes everything.
	 */
	private void removeTmpFolders(String folderName, List excludeFolderNames)
	{
		File folder = new File(folderName);
		File[] files;
		if (folder.isDirectory())
		{
			files = folder.listFiles();
			if (files == null || files.length == 0)
				return;
			for (int i = files.length; i > 0; i--)
			{
			   if(excludeFolderNames == null || !excludeFolderNames.contains(files[i-1].getName()))
					if (files[i - 1].isDirectory()
							&& files[i - 1].list() != null)
					{
						removeTmpFolders(files[i - 1].getPath(), excludeFolderNames);
						files[i - 1].delete();
					}
					else
					{
						files[i - 1].delete();
					}
			}
		}
	}

	/**
	 * Copies only top-level, non-hidden regular files from the source, so book.properties is
	 * copied as well; subfolders such as images are not copied.
	 */
	private void copyMiscFiles(String srcFolderName, String destFolderName)
			throws Exception
	{
		File srcFolder = new File(srcFolderName);
		File[] files;
		if (srcFolder.isDirectory())
		{
			files = srcFolder.listFiles();
			if (files == null || files.length == 0)
				return;
			for (int i = files.length; i > 0; i--)
			{
				if (!files[i - 1].isDirectory() && !files[i - 1].isHidden())
				{
					InputStream inStream = new FileInputStream(files[i - 1]);
					OutputStream outStream = new FileOutputStream(destFolderName+File.separator+files[i - 1].getName());
					byte[] buf = new byte[1024];

					int len;
					while ((len = inStream.read(buf)) > 0)
					{
						outStream.write(buf, 0, len);
					}
					inStream.close();
					outStream.close();
				}
			}
		}
	}
    
    /**
     * Loads into the shared properties, so values from a previous call remain unless overwritten.
     */
    private void loadBookProperties(String bookSrcFolder)throws IOException
    {
    	File bookPropertiesFile = new File(bookSrcFolder,this.bookPropertiesFile);
    	if(bookPropertiesFile.exists())
    		bookProperties.load(new FileInputStream(bookPropertiesFile));
    }

    /**
     * Returns the path of the finished book folder; any exception is logged and rethrown to the
     * caller.
     */
    public String buildBook(String bookSrcFolder, String destFolder) throws Exception
    {
       try
       {
          debugOut("Book src dir = " + bookSrcFolder);
          loadBookProperties(bookSrcFolder);
          String bookIdentifier = (String)bookProperties.get("BookIdentifier");
          if (bookIdentifier==null)
          	bookIdentifier = bookSrcFolder.substring(bookSrcFolder.lastIndexOf(File.separator)+1);

          // Spaces become underscores, e.g. "/books/My Book" gives the folder
          // "<destFolder>/My_Book".
          bookIdentifier = bookIdentifier.replace(' ','_');
          String bookTmpFolder = destFolder + File.separator + bookIdentifier;

          File bookDestFolder = new File(bookTmpFolder);
          debugOut("Book dir  "+bookDestFolder.getPath()+" exists? = "+bookDestFolder.exists());
          if (!bookDestFolder.exists())
          {
             if (!bookDestFolder.mkdirs())
             {
                throw new Exception("Dest folder could not be created -"
                      + bookTmpFolder);
             }
          }
          else
          {
          	// An existing book folder is emptied first, so a rebuild starts from nothing.
          	removeTmpFolders(bookTmpFolder,null);
          	debugOut("Book temp dir  "+bookDestFolder.getPath()+" is cleared");
          }

          try
          {
              processImages(bookSrcFolder + File.separator + "images", bookTmpFolder);
              
              debugOut("processed images");

              // Only an empty placeholder zip is created here, named "<identifier>_<format>.zip"
              // so the cleanup below keeps it.
              new File(bookTmpFolder + File.separator
        				+ bookTmpFolder.substring(bookTmpFolder
        						.lastIndexOf(File.separator) + 1) + "_" + imageFormat + ".zip").createNewFile();
          }
          finally
          {
        	  // Runs even if conversion fails, keeping only the JP2K folder and the placeholder
        	  // zip and removing everything else.
        	  List excludeFolderNames = new ArrayList(2);
        	  excludeFolderNames.add(this.jp2kFolderName);
        	  excludeFolderNames.add(bookTmpFolder
  						.substring(bookTmpFolder
  								.lastIndexOf(File.separator) + 1) + "_" + imageFormat + ".zip");
        	  removeTmpFolders(bookTmpFolder, excludeFolderNames);
          }
          
          // Scan data and metadata are written after cleanup so the pruning cannot remove them.
          generateScanData(bookSrcFolder, bookTmpFolder, scanDataFile);
          
          generateMetaData(bookTmpFolder);
          
          copyMiscFiles(bookSrcFolder, bookTmpFolder);
          
          debugOut("Book processing complete");

          return bookDestFolder.getPath();
       }
       catch (Exception e)
       {
          e.printStackTrace();
          debugOut(e.toString());
          throw e;
       }
    }

	/**
	 * Expects at least three arguments: args[0] is the source image folder and args[2] the working
	 * folder that receives images, zip and XML.
	 */
	public static void main(String[] args)
	{
		String bookSrcFolder = args[0];
		String bookDestFolder = args[1];
		String bookTmpFolder = args[2];

		BookBuilder bookBuilder = new BookBuilder();

		long beginTime = new Date().getTime();

		try
		{
			bookBuilder.processImages(bookSrcFolder, bookTmpFolder);

			long nextTime = new Date().getTime();

			bookBuilder.generateImageZip(bookTmpFolder);

			long zipTime = new Date().getTime();

			bookBuilder.generateScanData(bookSrcFolder, bookTmpFolder, "scandata.xml");

			bookBuilder.generateMetaData(bookTmpFolder);

			debugOut("Total time for jp conversion- "
					+ (nextTime - beginTime));
			debugOut("Total time for  zip - " + (zipTime - nextTime));
						debugOut("*************************************************************************************");
		}
		catch (Exception e)
		{
			debugOut("Exception while processing the images - "
					+ e.toString());
		}

	}

	public String getBmpFolderName()
	{
		return bmpFolderName;
	}

	/**
	 * Messages logged through this overload use priority 0.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 0);
	}

	/***************************************************************************
	 * Log a string at the given priority.
	 * @param msg String - the string to log.
	 */
	public static void debugOut(String msg, int priority)
	{
		Debug.debugOut("BookBuilder: " + msg, priority);
	}

}
