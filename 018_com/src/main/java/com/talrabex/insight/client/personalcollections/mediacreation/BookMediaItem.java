package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.jpeg2000.JPEG2KExtract;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.ImageFile;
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
 * BookMediaItem is a book imported into a personal collection.
 * Local books are validated (or built), copied file by file into the collection
 * and given a thumbnail made from the title page; archive (web) books only get
 * their book name and thumbnail.
 */
public class BookMediaItem extends SourceMediaItem
{
	/**
	 * These codes are stored in processingStatus just before generateBookMedia throws.
	 */
	public static final int PROCESS_FAILED_INVALID_BOOK = 10;
	public static final int PROCESS_FAILED_BUILD_BOOK = 11;

	public BookMediaItem(MediaImportInterface importItem, boolean buildBook)
	{
		super(importItem);
		this.buildBook=buildBook;
		// Only local books get their file list and name here; web books are handled in
		// generateBookMedia.
		if(!importItem.isWebElement())
	  	{
	  		String inputPath = importItem.getFullPath();
			debugOut("*********Import Element file path ="+inputPath);
			// Everything from "$$lunaThumbnail" on is dropped to get the book folder; that suffix
			// carries the thumbnail leaf read in generateThumbnail.
			if (inputPath.indexOf("$$lunaThumbnail")!=-1)
			{
	  			inputPath = inputPath.substring(0,inputPath.indexOf("$$lunaThumbnail"));
			}
			// For an invalid book internalFilePaths stays null here and is filled in only if the
			// book is built later.
			if(LunaBookManager.isBookValid(inputPath))
			{
				// set the list of internal files paths
				internalFilePaths = getBookFilePaths(inputPath,null);
				setBookName();
			}
	  	}
	}
   /**
	 * Copies the book into the media collection structure and generates its
	 * thumbnail resolutions.
	 *
	 * @param gmsListener media generation listener.
	 * @return ProcessedMediaResults contains information about the status of the generation
	 * as well as the paths of the copied files.
	 */

	protected ProcessedMediaResults generateBookMedia(MediaGeneratorListener gmsListener)
		throws Exception
	{
		List paraFilePaths = new ArrayList();
		ProcessedMediaResults aGMSResults = new ProcessedMediaResults(this, 3);
		aGMSResults.setMediaType(ImageFile.MEDIA_TYPE_BOOK);
		// The status is set no matter what; a failed copy overrides it.
		aGMSResults.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
		ProcessedMediaResults thumbnailResults=null;
		if (!getImportElement().isWebElement())
	  	{
			//Book parsing and copying directly to the collection
				String inputPath = getImportElement().getFullPath();
				String tempBookPath = null;
				if (inputPath.indexOf("$$lunaThumbnail")!=-1)
				{
					inputPath = inputPath.substring(0,inputPath.indexOf("$$lunaThumbnail"));
				}
				String bookPath=inputPath;
				if(!LunaBookManager.isBookValid(inputPath))
				{

					if(!buildBook)
					{
						getImportElement().setStatus(MediaImportElement.STATUS_ERROR);

						processingStatus = PROCESS_FAILED_INVALID_BOOK;
						throw new Exception("Invalid Book");

					}
					else
					{
						BookBuilder bb = new BookBuilder();
						try
						{
							// The built book is a temporary copy; tempBookPath marks it for
							// deletion in the finally below.
							tempBookPath = bookPath = bb.buildBook(inputPath,tmpBookDirectory);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							debugOut("Error in book processing for "+inputPath+" - "+ex.toString());

							getImportElement().setStatus(MediaImportElement.STATUS_ERROR);

							processingStatus = PROCESS_FAILED_BUILD_BOOK;
							throw new Exception("Book building failed");
						}
						debugOut("is book, "+bookPath+" valid ? ="+LunaBookManager.isBookValid(bookPath));
						if(LunaBookManager.isBookValid(bookPath))
						{
							// add the temporary image folder to exclusion list
							List excludedFileNames = new ArrayList(0);
							// The builder's image folder is left out of the file list, so it is
							// not copied into the collection.
							excludedFileNames.add(bb.getBmpFolderName());
							// set the list of internal files paths
							internalFilePaths = getBookFilePaths(bookPath,excludedFileNames);
							setBookName();
						}
						else
						{
							CoreUtilities.cleanDirectory(tempBookPath,true,true,true);
							getImportElement().setStatus(MediaImportElement.STATUS_ERROR);

							processingStatus = PROCESS_FAILED_BUILD_BOOK;
							throw new Exception("Book building failed");
						}
					}

				}

				// Worked example: lpsPath "a/b" becomes "a\b" on Windows, and the book name is the
				// last folder.
				String fileOutputPath = destDirectory + File.separator + new MultimediaResolution(7).getRelativeDirectoryPath()+ File.separator + lpsPath.replace('/', File.separatorChar)+File.separator + bookName;
				String destFilepath = fileOutputPath;
				debugOut("Output file path: \"" + destFilepath + "\"");

				File destFile = new File(fileOutputPath);
				destFile.mkdirs();
				debugOut(
						"Copying source " + MediaFileMetadata.getMediaTypeName(7) + " file to destination.");
				boolean copySuccess = false;



				try
				{
					// copy the files in book's dir one by one to the collection
					for(int i=internalFilePaths.size();i>0; i--)
					{
						// Keeps the path relative to bookPath: for bookPath "/tmp/b", the file
						// "/tmp/b/img/1.jpg" adds "/img/1.jpg" under fileOutputPath.
						destFilepath = InsightUtilities.concatFilepath(fileOutputPath,((String)internalFilePaths.get(i-1)).substring(bookPath.length()));
						File temp = new File((String)internalFilePaths.get(i-1));
						// Missing paths are skipped. If none exist, copySuccess stays false and no
						// thumbnail is made.
						if(temp.exists())
						{
							if (temp.isDirectory())
							{
								copySuccess = CoreUtilities.copyDirectory(((String)internalFilePaths.get(i-1)),destFilepath);
							}
							else
							copySuccess = CoreUtilities.copyFileBytes(((String)internalFilePaths.get(i-1)), destFilepath);
							// stop at the first failed copy
							if (!copySuccess)
							{
								aGMSResults.setStatus(ProcessedMediaResults.STATUS_ERROR);
								return aGMSResults;
							}
							aGMSResults.addInternalMediaFilePath(destFilepath);
							paraFilePaths.add(aGMSResults);
						}
					}
				} finally
				{
					// Runs on the early return too, so a built temporary book is removed even
					// after a failed copy.
					debugOut("Cleaning the book temp directory after copying");
					if (tempBookPath!=null)
					{
						CoreUtilities.cleanDirectory(tempBookPath,true,true,true);
					}
				}
				if (copySuccess)
				{
					debugOut(
						"Successfully copied file \"" + sourcePath + "\" to \"" + destFilepath + "\".");

								// The thumbnail images are looked up in the source book's "images"
								// folder, not in the built copy.
								thumbnailResults = generateThumbnail(inputPath + File.separator + "images", fileOutputPath);
						}

				else
				{
					debugOut(
						"Failed to copy src file \"" + sourcePath + "\" to \"" + destFilepath + "\".");
				}
		}
	  	else
		{
			//Book is a WebElement, Obtain the book thumbnail and book name
			ArchiveBookManager bookManager = new ArchiveBookManager();
			try
			{
				if(bookManager.processArchiveBook(getImportElement().getFullPath(),tmpBookDirectory, true))
				{
					// sourcePath is set before generateImages, which takes no path; a .jp2
					// thumbnail is first converted to a .jpg beside it.
					if(bookManager.getBookThumbnailImagePath().endsWith(".jp2"))
					{
						String fileOutputPath=bookManager.getBookThumbnailImagePath().substring(0,bookManager.getBookThumbnailImagePath().lastIndexOf("."))+".jpg";
						this.convertJP2KImage(bookManager.getBookThumbnailImagePath(),fileOutputPath,new Dimension(bookManager.getBookThumbnailImageWidth(),bookManager.getBookThumbnailImageHeight()));
						sourcePath = fileOutputPath;
					}
					else
						sourcePath = bookManager.getBookThumbnailImagePath();
					bookName = bookManager.getBookName();
					thumbnailResults = generateImages(2, 1);
				}

			}
		    // Log the exception and rethrow it
			catch (Exception cre)
			{
				debugOut("Exception while processing the archive book " + getImportElement().getFullPath() + " - "
						+ InsightUtilities.getStackTrace(cre));
				// Rethrown so the caller sees the archive book as failed.
				throw cre;
			}
		}
		// copy the thumbnail to media batch element
		if (thumbnailResults!=null)
		{
			// The thumbnail's resolutions 0 to 2 fill the three slots this result was created
			// with.
			aGMSResults.addGeneratedResolution(thumbnailResults.getGeneratedResolution(0), 0);
			aGMSResults.addGeneratedResolution(thumbnailResults.getGeneratedResolution(1), 1);
			aGMSResults.addGeneratedResolution(thumbnailResults.getGeneratedResolution(2), 2);
			aGMSResults.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
			String thumbnailFilepath = thumbnailResults.getGeneratedResolution(0).generatedFilepath;
			ImageIcon aThumbnailImage = null;
			// Image loads are serialized through the static lock shared by all instances.
			synchronized (IMAGE_LOADER_LOCK)
		 	{
		 		aThumbnailImage = new ImageIcon(CoreUtilities.importFileBytes(thumbnailFilepath),
		 										getImportElement().getMediaBatchElement().getSourceFilename());
		 	}
		 	getImportElement().getMediaBatchElement().setThumbnailImage(aThumbnailImage);
		}
		return aGMSResults;
	}

	/*
	 * generated book thumbnail from the image included in the book and store
	 * it in the collection area
	 */
    private ProcessedMediaResults generateThumbnail(String imageDirName,String tempOutputName)
	{
		ProcessedMediaResults thumbnailResults = null;
		try {
			debugOut("Initializing bookManager");
			LunaBookManager bManager = new LunaBookManager(tempOutputName);
			String imageName=null;
			int leaf=0;
			// The leaf follows the "=" after "$$lunaThumbnail": "book$$lunaThumbnail=12" gives
			// leaf 12. A non-numeric value throws and ends with a null result.
			if (getImportElement().getFullPath().indexOf("$$lunaThumbnail")!=-1)
			{
	  			String tempLeaf = getImportElement().getFullPath();
				tempLeaf = tempLeaf.substring(getImportElement().getFullPath().indexOf("=",tempLeaf.indexOf("$$lunaThumbnail"))+1);
				leaf = Integer.parseInt(tempLeaf);
			}
			else
			{
				leaf = bManager.getTitlePageLeaf();
			}
			int leaf1 = leaf;
			String internalPath;
			// get the internal path of the title page image from the book meta file
			internalPath = bManager.getPageFileName(leaf1);
			// The page name without extension is used as a prefix: "page0012.jp2" also matches
			// "page0012.bmp".
			final String titlePage = internalPath.substring(0,internalPath.lastIndexOf("."));

			File imageTempDir = new File(imageDirName);

			// check whether the title leaf image is present in the book folder
			File[] files = imageTempDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(titlePage);
			}
			});
			// listFiles returns null when the folder does not exist; the image is then read from
			// the book's zip file.
			if (files != null && files.length > 0)
			{
				// the bmp images folder has title page image so use it as thumnail source.
				sourcePath = files[0].getPath();
			}
			else
			{
				InputStream titlePageStream=null;
				String zipName = bManager.getZipFileName();
				if (bookName==null)
					bookName=bManager.getBookName();
				// read the title page image out of the book's zip file
				ZipFileReader zReader = new ZipFileReader(tempOutputName + File.separator + zipName);
				titlePageStream = zReader.getInternalFile(internalPath);

				// Extracted into the collection folder as "<bookName>_<internalPath>".
				imageName = tempOutputName + File.separator + bookName + "_" + internalPath;
				final File imageFile = new File(imageName);
				byte[] buff = new byte[1024];
				int numBytes = 0;
				FileOutputStream fileOut = null;
				try
				{
					fileOut = new FileOutputStream(imageFile);
					while ((numBytes = titlePageStream.read(buff, 0, 1024)) > -1)
					{
						fileOut.write(buff, 0, numBytes);
					}
					fileOut.flush();
				} finally
				{
					if (fileOut != null)
					{
						fileOut.close();
						fileOut = null;
					}
					if (titlePageStream != null)
					{
						titlePageStream.close();
						titlePageStream = null;
					}
				}

				// if the title page image file is Jpeg 2000 convert it to jpg
				if (internalPath.toLowerCase().endsWith(".jp2") || internalPath.toLowerCase().endsWith(".jpx") )
				{
					Dimension imageDimension = bManager.getPageDimensionByLeaf(leaf);
					String fileOutputPath=imageName.substring(0,imageName.lastIndexOf("."))+".jpg";
					this.convertJP2KImage(imageName,fileOutputPath,imageDimension);
					sourcePath = fileOutputPath;
				}
				else
				{
					sourcePath = imageName;
				}
			}
			thumbnailResults = generateImages(2, 1);
			} catch (Exception e) {
				e.printStackTrace();
				debugOut("Error while generating the thumbnail images for the book "+e.toString());
				return thumbnailResults;
			} catch (Throwable th) {
				return thumbnailResults;
			}
		return thumbnailResults;
    }
    /*
     *convert the input JPEG 2000 image file to jpg
     */
	private void convertJP2KImage(String inputFile, String outputFile, Dimension imageDimension) throws Exception
	{

		JPEG2KCodec.configure();

		try
		{
			// The region string gives height before width: a Dimension 800 wide and 600 high gives
			// "{0,0},{600,800}".
			int levelReductionFactor = 0;
			// Decode the source image
			String decodeRegion = "{0,0},{" + (int) imageDimension.getHeight()
					+ "," + (int) imageDimension.getWidth() + "}";
			IJPEG2KDecodeParam decodeParam = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
			decodeParam.setLevelReductionFactor(levelReductionFactor);
			decodeParam.setRegion(decodeRegion);
			JPEG2KExtract.extractImage(inputFile, outputFile, decodeParam, false);
		} catch (Exception e)
		{
			debugOut("Error while generating the thumbnail images for the book " + e.toString());
			throw e;
		}
	}

	/**
	 *
	 * @return bookName - name of the book;
	 */
	public String getBookName()
	{
	   return bookName;
	}

	/**
	 *
	 * sets book name from the book's _meta.xml file
	 */
	public void setBookName()
	{
		// Scans from the end and stops at the first "_meta.xml". Does nothing if a name is already
		// set. Example: ".../MyBook/MyBook_meta.xml" gives "MyBook".
		for(int i=internalFilePaths.size(); this.bookName==null && i>0; i--)
			{
			if(((String)internalFilePaths.get(i-1)).toLowerCase().endsWith("_meta.xml"))
			{
				bookName = ((String)internalFilePaths.get(i-1)).substring(((String)internalFilePaths.get(i-1)).lastIndexOf(File.separator) + 1, (((String)internalFilePaths.get(i-1)).lastIndexOf("_meta.xml")));
			}
		}
	}

	/**
	 * Util method to get the list of all the file paths in the book
	 */
	private List getBookFilePaths(String parentFolderPath,List excludedFileNames)
	{
		// Returns null, not an empty list, for an empty or unreadable folder. Exclusions match
		// folder names at any depth.
		List allPaths=null, tempPaths=null;
		File tempDir = new File(parentFolderPath);
		File[] files = tempDir.listFiles();
		if (files!=null && files.length>0)
		{
			allPaths = new ArrayList();
			for (int i = files.length; i > 0; i--)
			{
				if (!files[i - 1].isDirectory())
					allPaths.add(files[i-1].getPath());
				else
				{
					// skip the excluded folders
					if (excludedFileNames==null || !excludedFileNames.contains(files[i-1].getName()))
					{
						// this will take care of subfolders too
						tempPaths = getBookFilePaths(files[i-1].getPath(),excludedFileNames);
						if (tempPaths!=null)
							allPaths.addAll(tempPaths);
					}
				}
			}
		}
		return allPaths;
	}

	// locks image loads against other classes
	protected static Object IMAGE_LOADER_LOCK = new Object();
	private boolean buildBook=false;
	/**
	 * Shared by all instances; the static block below creates it once, when the class loads.
	 */
	static protected String tmpBookDirectory = InsightUtilities.getTempDirFilepath("tempBook");
	private List internalFilePaths;

	private String bookName;

	static
  	{
  		File tmpDir = new File(tmpBookDirectory);
  		if(!tmpDir.exists())
  			tmpDir.mkdirs();
  	}
}
