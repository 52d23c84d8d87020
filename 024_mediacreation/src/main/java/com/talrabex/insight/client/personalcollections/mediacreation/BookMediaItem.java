/*
 * Publishes a book as a folder of files plus generated images. For a local import, the constructor
 * strips any "$$lunaThumbnail" suffix and, if the folder is a valid book, records its files and
 * derives the book name. generateBookMedia then uses that folder, or one built in the shared temp
 * directory, copies its files into the output tree, picks a page image and passes it to the
 * inherited generateImages. A web element goes through ArchiveBookManager instead, and its
 * thumbnail becomes the source path. In both cases the first three generated resolutions are
 * copied into the returned results, and resolution 0 becomes the batch element's thumbnail.
 */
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

import org.apache.commons.io.FileUtils;

public class BookMediaItem extends SourceMediaItem
{
	public static final int PROCESS_FAILED_INVALID_BOOK		= 10;
	public static final int PROCESS_FAILED_BUILD_BOOK			= 11;

	/**
	 * Absolute paths of the regular files under the book folder, gathered by getBookFilePaths;
	 * folders themselves are not listed. Stays null until a valid book is found, and setBookName
	 * and the copy loop both index into it.
	 */
	private List internalFilePaths;
	
	private String bookName;

	/**
	 * Static, so ImageIcon creation from file bytes is serialized across all instances.
	 */
	protected static Object IMAGE_LOADER_LOCK = new Object();

	private boolean buildBook = false;
	
	/**
	 * Shared work area for built and archive books; the static block below creates it once when
	 * the class loads.
	 */
	protected static String tmpBookDirectory = InsightUtilities.getTempDirFilepath("tempBook");

	static
	{
		File tmpBookDirFile = new File(tmpBookDirectory);
		if (tmpBookDirFile.exists() == false)
		{
			tmpBookDirFile.mkdirs();
		}
	}
	/**
	 * Constructor for BookMediaItem.
	 */
	public BookMediaItem(MediaImportInterface mii, boolean buildBook) 
	{
		super(mii);
		 
		this.buildBook = buildBook;
		
		if (mii.isWebElement() == false)
		{
			String fullPath = mii.getFullPath();	
			debugOut("*********Import Element file path =" + fullPath);
			// The marker and anything after it, such as "=12", name a page rather than part of the
			// folder, so they are cut before validation.
			if(fullPath.indexOf("$$lunaThumbnail") !=-1)
				fullPath = fullPath.substring(0, fullPath.indexOf("$$lunaThumbnail"));	

			if (LunaBookManager.isBookValid(fullPath))
			{
				internalFilePaths = getBookFilePaths(fullPath, null);
				setBookName();
			}
		}
	}
	
	/**
	 * Generates a Book media file.
	 */
	protected ProcessedMediaResults generateBookMedia(MediaGeneratorListener listener) throws Exception
	{
		ImageIcon thumbnailImage = null;
		List processedList = new ArrayList();
		ProcessedMediaResults srcResults = new ProcessedMediaResults(this, 3);
		srcResults.setMediaType(7);
		srcResults.setStatus(1);
		
		ProcessedMediaResults results = null;
		
		if(getImportElement().isWebElement() == false)
		{
			String bookFilePath = getImportElement().getFullPath();	
			String tmpBookPath = null;
			
			if(bookFilePath.indexOf("$$lunaThumbnail") !=-1)
				bookFilePath = bookFilePath.substring(0, bookFilePath.indexOf("$$lunaThumbnail"));	
				
			// directory holding the book files; a built book lives in the temp directory
			String bookDirPath = bookFilePath;

			// An invalid folder is rejected unless buildBook is set, in which case BookBuilder
			// rebuilds it in tmpBookDirectory. The built path replaces bookDirPath so the prefix
			// stripping in the copy loop matches the new files.
			if (LunaBookManager.isBookValid(bookFilePath) == false)
			{
				if(buildBook == false)
				{
					getImportElement().setStatus(4);
					processingStatus = PROCESS_FAILED_INVALID_BOOK;
					throw new Exception("Invalid Book");	
				}
				
				BookBuilder builder = new BookBuilder();
				try 
				{
					bookDirPath =
						builder.buildBook(
							bookFilePath, tmpBookDirectory);
					tmpBookPath = bookDirPath;
				} catch (Exception e) 
				{
					e.printStackTrace();
					debugOut(
						"Error in book processing for "
							+ bookFilePath
							+ " - "
							+ e.toString());
					getImportElement().setStatus(4);
						
					processingStatus = PROCESS_FAILED_BUILD_BOOK;
					
					throw new Exception("Book building failed");
				}
				
				debugOut("is book, " + bookDirPath + " valid ? ="+LunaBookManager.isBookValid(bookDirPath));
		
				
				if(LunaBookManager.isBookValid(bookDirPath))
				{
					// The builder's bmp folder is left out of the list, so its files are not
					// copied.
					List skip = new ArrayList(0);
					skip.add(builder.getBmpFolderName());	
					internalFilePaths = getBookFilePaths(bookDirPath, skip);
					setBookName();
				}
			}
			MultimediaResolution mmRes =
				new MultimediaResolution(7);
			String outputSrcDir = destDirectory
				+ File.separator
				+ mmRes.getRelativeDirectoryPath()
				+ File.separator
				+ lpsPath.replace('/', File.separatorChar)
				+ File.separator
				+ bookName;
			String outputFilePath = outputSrcDir;
			debugOut("Output file path: \"" + outputFilePath + "\"");
	
	
			boolean copySuccess = false;
	
			// ensure output dirs exist
			new File(outputSrcDir).mkdirs();
	
			debugOut(
				"Copying source "
					+ MediaFileMetadata
						.getMediaTypeName(7)
					+ " file to destination.");
			
			try{
			// Each file keeps its path relative to the book folder: with bookDirPath /books/b1,
			// the file /books/b1/images/p1.jpg becomes outputSrcDir plus /images/p1.jpg. Missing
			// files are skipped, and the first copy that throws ends the method with status 3; the
			// finally block still runs.
			for(int i=internalFilePaths.size(); i>0; i--)
			{
				outputFilePath = InsightUtilities.concatFilepath(outputSrcDir, ((String)internalFilePaths.get(i-1)).substring(bookDirPath.length()));
				File eachBookFile = new File((String)internalFilePaths.get(i-1));
				debugOut("eachBookFile = " + (String)internalFilePaths.get(i-1));
				if(eachBookFile.exists() == false)
					continue;
				try 
				{	
					if(eachBookFile.isDirectory())
					{
						FileUtils.copyDirectoryToDirectory(eachBookFile, new File(outputFilePath));
						copySuccess = true;
						debugOut("copying dir to directory = " + outputFilePath);
					}
					else
					{
						FileUtils.copyFile(eachBookFile, new File(outputFilePath));
						copySuccess = true;
						debugOut("copying file to directory = " + outputFilePath);
					}
				}
				catch(Exception e)
				{
					copySuccess = false;	
					debugOut("Failed to copy the book files");
				}
			 	
				if (copySuccess == false)
				{
					srcResults.setStatus(3);
					return srcResults;
				}
				
				srcResults.addInternalMediaFilePath(outputFilePath);
				processedList.add(srcResults);
			}		
		}
		finally
		{
			//cleaning the temp directory after copying
			debugOut("Cleaning the book temp directory after copying");
			// Runs on both the early return and normal exit, and deletes only a folder produced by
			// BookBuilder.
			if(tmpBookPath != null)
			CoreUtilities.cleanDirectory(tmpBookPath, true, true, true);
		}
				
			// A failed copy has already returned, so this is true only if at least one file was
			// copied; if every file was missing, no images are generated.
			if (copySuccess)
			{
				debugOut(
					"Successfully copied file \""
						+ sourcePath
						+ "\" to \""
						+ outputFilePath
						+ "\".");
	
				// pass the image directory in book for s/m/l/decomp generation
				results = generateThumbnail(bookFilePath + File.separator + "images", outputSrcDir);
			} else
			{
				debugOut(
					"Failed to copy src file \""
						+ sourcePath
						+ "\" to \""
						+ outputFilePath
						+ "\".");
			}
		}
		else
		{
			ArchiveBookManager archManager = new ArchiveBookManager();
				
			try
			{
				// A false return leaves results null, so only the base results are returned.
				if(archManager.processArchiveBook(getImportElement().getFullPath(), tmpBookDirectory, true))
				{
					if(archManager.getBookThumbnailImagePath().endsWith(".jp2"))
					{
						String jp2kImage = archManager.getBookThumbnailImagePath();	
						String op = jp2kImage.substring(0, archManager.getBookThumbnailImagePath().lastIndexOf(".")) + ".jpg";
						
						// convert the jp2k thumbnail to a jpg of the given size
						convertJP2KImage(jp2kImage, op, new Dimension(archManager.getBookThumbnailImageWidth(), archManager.getBookThumbnailImageHeight()));
						sourcePath = op;
					}
					else
						sourcePath = archManager.getBookThumbnailImagePath();
						
					bookName = archManager.getBookName();
					results = generateImages(2, 1);	
				}
			}
			catch(Exception e)
			{
					debugOut("Exception while processing the archive book " + getImportElement().getFullPath() + " - " + InsightUtilities.getStackTrace(e));
					throw e;
			}
		}
			
		// results is null when copying found nothing, generateThumbnail failed, or the archive was
		// not processed. In that case srcResults keeps status 1 and no thumbnail is set.
		if(results != null)
		{
			srcResults.addGeneratedResolution(results.getGeneratedResolution(0), 0);
			srcResults.addGeneratedResolution(results.getGeneratedResolution(1), 1);
			srcResults.addGeneratedResolution(results.getGeneratedResolution(2), 2);
			srcResults.setStatus(2);
			
			String thumbPath = results.getGeneratedResolution(0).generatedFilepath;

			synchronized (IMAGE_LOADER_LOCK)
			{
				thumbnailImage = new ImageIcon(CoreUtilities.importFileBytes(thumbPath), getImportElement().getMediaBatchElement().getSourceFilename());
			}
			getImportElement().getMediaBatchElement().setThumbnailImage(thumbnailImage);
		
		}
		
		return srcResults;
	}

	/**
	 * Makes one page image of the copied book the sourcePath, then calls generateImages(2, 1). The
	 * page is taken from bookImagesDir if a matching file exists; otherwise it is extracted from
	 * the book's zip, and JPEG 2000 pages are converted to JPEG. Every exception and error is
	 * swallowed and null is returned.
	 */
	private ProcessedMediaResults generateThumbnail(String bookImagesDir, String bookDir)
	{
		ProcessedMediaResults results = null;
		
		try{

			debugOut("Initializing bookManager");
			LunaBookManager bManager = new LunaBookManager(bookDir);
			
			File[] files = null;
			
			int pageOfNumber = 0;
		
			// For a path ending in book$$lunaThumbnail=12, the text after the first '=' that
			// follows the marker is parsed as leaf 12. Without the marker, the title page leaf is
			// used.
			if(getImportElement().getFullPath().indexOf("$$lunaThumbnail") != -1) //page leaf given in the import path
				pageOfNumber = Integer.parseInt(getImportElement().getFullPath().substring(getImportElement().getFullPath().indexOf("=", getImportElement().getFullPath().indexOf("$$lunaThumbnail"))+1));
			else
				pageOfNumber = bManager.getTitlePageLeaf();

			String pagefileName =
				bManager.getPageFileName(pageOfNumber);
			
			// Base name without extension, e.g. 0005.jp2 gives 0005. Any file whose name starts
			// with it matches, whatever its extension.
			final String imageNamePrefix = pagefileName.substring(0, pagefileName.lastIndexOf(".")); 

			files = (new File(bookImagesDir)).listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String filename)
				{
					return 
						filename.startsWith(imageNamePrefix);
				}
			});
			
			if(files != null && files.length > 0)
			{
				// The first file listFiles returns is copied into bookDir under a name prefixed by
				// the book name.
				String thumbSourcePath = bookDir + File.separator + bookName + "_" + (files[0].getName()); 
				CoreUtilities.copyFileBytes(files[0].getPath(), thumbSourcePath);
				sourcePath = thumbSourcePath;

			}
			else
				// no matching image file; extract the page from the book's zip
			{	
				String zipFileName = bManager.getZipFileName();
			
				// bookName is still null when no _meta.xml file was found, so the manager's name
				// is used for the prefix.
				if(bookName == null)
					bookName = bManager.getBookName();
	
				ZipFileReader zipReader = new ZipFileReader(bookDir + File.separator + zipFileName);
				
				InputStream fileStream = zipReader.getInternalFile(pagefileName);
				
				String pageFilePath = bookDir + File.separator + bookName + "_" + pagefileName;
				
				File pageFile = new File(pageFilePath);

				FileOutputStream fo = null;
	
				byte[] imageBytes = new byte[1024];
				int bytesRead = 0;
				try
				{
					fo = new FileOutputStream(pageFile);
					// Copies the zip entry in 1 KB chunks until read returns -1; the finally block
					// closes both streams even if a write throws.
					while((bytesRead = fileStream.read(imageBytes,0,1024)) > -1)
					{
						fo.write(imageBytes,0, bytesRead);
					}
					fo.flush();
				}
				finally
				{
					if(fo != null)
					{
						fo.close();
						fo = null;
					};
					if(fileStream != null)
					{
						fileStream.close();
						fileStream = null;
					}
				}
				
				if (pagefileName.toLowerCase().endsWith(".jp2") == true ||
		 			pagefileName.toLowerCase().endsWith(".jpx") == true)
				{
					Dimension dimension = bManager.getPageDimensionByLeaf(pageOfNumber);
					String jp2kImage = pageFilePath;
					String op = jp2kImage.substring(0, jp2kImage.lastIndexOf(".")) + ".jpg";
					
					// convert the jp2k page to a jpg of the page size
					convertJP2KImage(jp2kImage, op, dimension);
					sourcePath = op;
				}
				else
					sourcePath = pageFilePath;
			 }
			 results = generateImages(2, 1);
		}catch(Exception e)
		{
			e.printStackTrace();	
			debugOut("Error while generating the thumbnail images for the book " + e.toString());
		
		}
		catch(Throwable t)
		{
			// errors leave the results as they are
		}
		return results;
	}

	/**
	 * Decodes a JPEG 2000 file at reduction factor 0 over the region {0,0},{height,width}, with
	 * height written before width. Errors are logged and rethrown.
	 */
	private void convertJP2KImage(String jp2kImage, String outputImagePath, Dimension dim)throws Exception
	{
		//configure jp2k codec
		JPEG2KCodec.configure(); //initialise

		//create a command string for jpx->jpg operations
		try
		{
			int reductionLevel = 0;
			String extractArea = "{"+0+","+0+"},{"+(int)dim.getHeight()+","+(int)dim.getWidth()+"}";
		
			//Prepare the decoding parameters.
			IJPEG2KDecodeParam decParam = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
			decParam.setLevelReductionFactor(reductionLevel);
			decParam.setRegion(extractArea);

			JPEG2KExtract.extractImage(jp2kImage, outputImagePath, decParam, false);
		}catch(Exception e)
		{
			debugOut("Error while generating the thumbnail images for the book " + e.toString());
			throw e;
		}
	}
	/**
	 * Returns the bookName.
	 * @return String
	 */
	public String getBookName()
	{
		return bookName;
	}

	/**
	 * Scans internalFilePaths from the end and keeps the first name ending in _meta.xml, in any
	 * case; /books/b1/b1_meta.xml gives b1. An existing bookName is never replaced, and
	 * internalFilePaths must be non-null.
	 */
	public void setBookName()
	{
		for(int i = internalFilePaths.size(); bookName == null && i > 0; i--)
		{
			if(((String)internalFilePaths.get(i-1)).toLowerCase().endsWith("_meta.xml"))
				bookName = ((String)internalFilePaths.get(i-1)).substring(((String)internalFilePaths.get(i-1)).lastIndexOf(File.separator)+1, ((String)internalFilePaths.get(i-1)).lastIndexOf("_meta.xml"));
		}
		
	}

	/**
	 * Recursively collects regular files, taking each folder's children in reverse listing order
	 * and not entering subfolders named in folderSkip. Returns null for an empty or unreadable
	 * folder, so empty subfolders add nothing.
	 */
	private List getBookFilePaths(String folderPath, List folderSkip)
	{
		File f = new File(folderPath);
		File[] allChildren = f.listFiles();
		
		List allFilePaths = null;
		
		if(allChildren != null && allChildren.length > 0)
		{
			allFilePaths = new ArrayList();
			for(int i=allChildren.length; i>0; i--)
			{
				if(allChildren[i-1].isDirectory() == false)
				{
					allFilePaths.add(allChildren[i-1].getPath());
				}
				else
				{
					if(folderSkip == null || folderSkip.contains(allChildren[i-1].getName()) == false)
					{
						List tmpList = getBookFilePaths(allChildren[i-1].getPath(), folderSkip);
						if(tmpList != null)
							allFilePaths.addAll(tmpList);
					}
				}
			}
		}
		
		return allFilePaths;
	}
	
}
