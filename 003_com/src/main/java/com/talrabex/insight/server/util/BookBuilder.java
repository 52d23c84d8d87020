/*
 * Turns a folder of scanned page images into either JPEG files or JPEG 2000 files, where each JPEG
 * 2000 file is made from a temporary BMP. While converting, it records each image's width and
 * height. buildBook is the main path: it loads book.properties, clears or creates the destination
 * folder, converts the images, removes temporary output, then writes scandata.xml and an empty
 * metadata file, and copies loose source files. processImages must run before generateScanData or
 * generateImageZip, because it fills imageDimensionMap, sets processedImageFolder and imageFormat,
 * and puts startLeafNumber into bookProperties.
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

/**
 * Instance state carries over between calls: bookProperties keeps keys loaded by earlier buildBook
 * calls, while processImages replaces imageDimensionMap each time it finds files.
 */
public class BookBuilder
{

    /**
     * Raw list of Dimension objects, one per image that opened, in processing order. Entry i
     * describes leaf startLeafNumber + i in generateScanData, and entry i is read as the dimension
     * of the i-th name in generateJpeg2KImages. It stays null until processImages finds files.
     */
    private List imageDimensionMap = null;


    /**
     * Set by processImages to dest/JP2K or dest/jpeg; generateImageZip zips the contents of this
     * folder.
     */
    private String processedImageFolder = null;

    /**
     * "jp2" or "jpeg" after processImages, used in zip names. If processImages throws before
     * setting it, names built from it contain the text null.
     */
    private String            imageFormat = null;

    /**
     * Holds keys from book.properties (Title, ThumbnailImage, BookIdentifier) plus
     * startLeafNumber, which processImages adds.
     */
    private Properties bookProperties     = new Properties();

    private final String jpegFolderName     = "jpeg";

    private final String jp2kFolderName     = "JP2K";

    private final String bmpFolderName      = "bmp";

    /**
     * File name looked up inside the source folder by loadBookProperties.
     */
    private final String bookPropertiesFile = "book.properties";

    private final String scanDataFile       = "scandata.xml";


    /**
     * Converts the sorted, visible regular files of bookSrcPath. The first sorted name without its
     * extension becomes startLeafNumber, e.g. "0007.tif" gives "0007", which generateScanData
     * later parses to 7. Every name must contain a dot, since substring(0, lastIndexOf("."))
     * throws when the dot is absent.
     */
    public void processImages(String bookSrcPath, String bookDestPath) throws Exception
    {

        String[] fileNames = getFileNames(bookSrcPath);
        // getFileNames returns null when the path is missing or not a directory; that case and an
        // empty folder both reach the exception below.
        if (fileNames != null && fileNames.length > 0)
        {
            bookProperties.put("startLeafNumber",fileNames[0].substring(0, fileNames[0].lastIndexOf(".")));
            // The argument is only an initial capacity; the list starts empty and grows one entry
            // per opened image.
            imageDimensionMap = new ArrayList(fileNames.length);
            if (JPegConverter.isJpeg2000Enabled())
            {
                String bmpDestPath = new StringBuffer().append(bookDestPath)
                .append(File.separator).append(bmpFolderName).toString();
                File dirToCreated = new File(bmpDestPath);
                if (!dirToCreated.exists())
                    dirToCreated.mkdirs();
                String jp2kDestPath = new StringBuffer().append(bookDestPath)
                                        .append(File.separator).append(jp2kFolderName).toString();
                dirToCreated = new File(jp2kDestPath);
                if(!dirToCreated.exists())
                    dirToCreated.mkdirs();
                dirToCreated = null;
                // Each file is taken to BMP and then to JP2. generateJpeg2KImage deletes each BMP
                // right after converting it, so the bmp folder should end up empty.
                for(int i = 0; i < fileNames.length; i++)
                {
                    // generateBmpFile adds an entry only when the image opens, so the newest
                    // entry describes this file.
                    if(generateBmpFile(bookSrcPath, fileNames[i], bmpDestPath) != null)
                        generateJpeg2KImage(bmpDestPath, new StringBuffer().append(fileNames[i].substring(0,fileNames[i].lastIndexOf(".")))
                                            .append(".bmp").toString(), (Dimension)imageDimensionMap.get(imageDimensionMap.size() - 1), jp2kDestPath);
                }

                // File.delete on a directory succeeds only when it is empty and returns false
                // otherwise without throwing; buildBook's cleanup removes the folder anyway.
                try
                {
                    // Remove the bmp folder
                    (new File(bmpDestPath)).delete();
                }
                catch(Exception e){}

                processedImageFolder = new StringBuffer().append(bookDestPath)
                .append(File.separator).append(jp2kFolderName).toString();
                imageFormat = "jp2";
            }
            else
            {
                String jpegDestPath = new StringBuffer().append(bookDestPath)
                                    .append(File.separator).append(jpegFolderName).toString();
                // This path does not reuse fileNames: generateJpegFiles lists the folder again,
                // hidden files included. A hidden image that opens therefore also adds a dimension
                // entry.
                generateJpegFiles(bookSrcPath, jpegDestPath);
                processedImageFolder = new StringBuffer().append(bookDestPath)
                                                .append(File.separator).append(jpegFolderName).toString();
                imageFormat = "jpeg";
            }
        }
        else
        {
            // Raised for a missing, non-directory or empty source folder.
            throw new Exception("Book folder is invalid");
        }
    }

    /**
     * Same conversion as processImages, but it lists every name (hidden ones included, unsorted),
     * and dimensions follow that listing. It does nothing when bookSrcPath does not exist.
     */
    public void processImagesTemp(String bookSrcPath, String bookDestPath) throws Exception
    {
        File    bookSrcFolder = new File(bookSrcPath);
        Date startTime = new Date();
        // The destination defaults to a "dest" subfolder of the source; e.g. "/books/a" becomes
        // "/books/a/dest". The match against the source ignores case.
        if (bookDestPath == null || bookDestPath.equals("") || bookDestPath.equalsIgnoreCase(bookSrcPath))
            bookDestPath = bookSrcPath.concat(File.separator.concat("dest"));
        String bmpDestPath = new StringBuffer().append(bookDestPath)
            .append(File.separator).append(bmpFolderName).toString();
        String jp2kDestPath = new StringBuffer().append(bookDestPath)
                                .append(File.separator).append(jp2kFolderName).toString();
        String jpegDestPath = new StringBuffer().append(bookDestPath)
                            .append(File.separator).append(jpegFolderName).toString();
        if (bookSrcFolder.exists())
        {
            File bookDestFolder = new File(bookDestPath);

            // mkdir creates only the last level, so the parent of bookDestPath must already exist.
            if (!bookDestFolder.exists() && !bookDestFolder.mkdir())
                throw new Exception("Dest folder could not be created");

            if (JPegConverter.isJpeg2000Enabled())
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
            // This listing can include the "dest" subfolder itself when the default destination
            // was used; generateBmpFile skips it because it is not a regular file.
            String fileNames[] = bookSrcFolder.list();
            debugOut(new StringBuffer().append("Total free memory1 - ").append(IJ.freeMemory()).toString());
            if(fileNames !=null && fileNames.length > 0)
            {
                int totalImages = fileNames.length;
                imageDimensionMap = new ArrayList(totalImages);
                if(JPegConverter.isJpeg2000Enabled())
                {
                    for(int i = 0; i < totalImages; i++)
                    {
                        String eachFileName = fileNames[i];
                        debugOut(new StringBuffer().append("Total free memory2 - ").append(eachFileName).append("    -    ")
                                .append(IJ.freeMemory()).toString());
                        String bmpFileName = generateBmpFile(bookSrcPath, eachFileName, bmpDestPath);
                        if (bmpFileName != null)
                        {
                            // generateBmpFile appended this image's dimension last, so the final
                            // entry belongs to bmpFileName.
                            generateJpeg2KImage(bmpDestPath, bmpFileName, (Dimension)imageDimensionMap.get(imageDimensionMap.size() - 1), jp2kDestPath);
                            deleteObsoleteFile(bmpDestPath, bmpFileName);
                        }
                    }
                }
                else
                    generateJpegFiles(bookSrcPath, jpegDestPath);
            }

            debugOut("Successfully converted files");
            debugOut(new StringBuffer().append("Total Time for conversion - ").append(new Date().getTime()
                    -startTime.getTime()).toString());

        }

    }


    /*
    Generates BMP files of the named images in the passed in folder
    */
    private boolean generateBmpFiles(String srcPath, String srcFileNames [], String destPath) throws Exception
    {
        // Returns true whenever the name array is non-empty, even if none of the names is a
        // regular file; false only for null or empty input.
        boolean   isBmpGenerated = false;

        File bookDestFolder = new File(destPath);
        if(!bookDestFolder.exists() && !bookDestFolder.mkdir())
                throw new Exception("Dest folder could not be created");
        bookDestFolder = null;
        if (srcFileNames != null && srcFileNames.length > 0)
        {
            ImagePlus imp = null;

            for (int i = 0; i < srcFileNames.length; i++)
            {
                File tempFile =  new File(srcPath, srcFileNames[i]);
                if(tempFile.isFile())
                {
                    debugOut(new StringBuffer().append("Free memmory    - ").append(IJ.freeMemory()).toString());
                    imp = IJ.openImage(new StringBuffer().append(srcPath).append(File.separator).append(srcFileNames[i]).toString());
                    // One entry is appended per regular file, in array order, before the BMP is
                    // saved.
                    imageDimensionMap.add(new Dimension(imp.getWidth(), imp.getHeight()));
                    debugOut(new StringBuffer().append("Free memory after     - ").append(IJ.freeMemory()).toString());
                    // ImageJ's IJ.save chooses the format from the ".bmp" extension; e.g.
                    // "p001.tif" becomes destPath/p001.bmp.
                    IJ.save(imp, new StringBuffer().append(destPath).append(File.separator)
                            .append(srcFileNames[i].substring(0, srcFileNames[i].lastIndexOf(".")))
                            .append(".bmp").toString());
                    debugOut(new StringBuffer().append("Free memory after ").append(srcFileNames[i]).append("    - ")
                            .append(IJ.freeMemory()).toString());
                    // flush releases the image's pixel data before the next file is opened, which
                    // keeps memory bounded across large books.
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
    Generates a BMP file of the image in the passed in folder and returns the name of the generated File.
    */
    private String generateBmpFile(String srcPath, String srcFileName, String destPath) throws Exception
    {
        // Stays null when the path is not a regular file or ImageJ cannot open it; callers treat
        // null as "skip this file", and in that case no dimension is appended.
        String bmpFileName = null;

        File tempFile =  new File(srcPath, srcFileName);
        if(tempFile.isFile())
        {
            ImagePlus imp = null;
            debugOut(new StringBuffer().append("Free memmory    - ").append(IJ.freeMemory()).toString());
            imp = IJ.openImage(new StringBuffer().append(srcPath).append(File.separator).append(srcFileName).toString());
            if(imp != null)
            {
                imageDimensionMap.add(new Dimension(imp.getWidth(), imp.getHeight()));
                debugOut(new StringBuffer().append("Free memory after     - ").append(IJ.freeMemory()).toString());
                // Only the last extension is replaced: "scan.01.tif" becomes "scan.01.bmp".
                bmpFileName = new StringBuffer().append(srcFileName.substring(0, srcFileName.lastIndexOf("."))).append(".bmp").toString();
                IJ.save(imp, new StringBuffer().append(destPath).append(File.separator).append(bmpFileName).toString());
                debugOut(new StringBuffer().append("Free memory after ").append(srcFileName).append("    - ")
                        .append(IJ.freeMemory()).toString());
                imp.flush();
                imp = null;
            }
        }

        return bmpFileName;
    }



    /**
     * Returns null for a missing path or non-directory. Otherwise it returns visible regular files
     * only, sorted by String order, so "10.tif" precedes "9.tif"; zero-padded names keep page
     * order.
     */
    private String[] getFileNames(String srcDirectory)
    {
        File srcFolder = new File(srcDirectory);
        String[] fileNames = null;
        if (srcFolder.exists() && srcFolder.isDirectory())
        {
            fileNames = srcFolder.list(new FilenameFilter(){
                public boolean accept(File dir, String name)
                {
                    File thisFile = new File(new StringBuffer().append(dir.getPath())
                                        .append(File.separator).append(name).toString());
                    // The filter rebuilds the full path because accept receives the folder and the
                    // bare name separately.
                    return thisFile.isFile() && !thisFile.isHidden();
                }
            });
            Arrays.sort(fileNames);
        }

        return fileNames;
    }

    /**
     * Writes name.jpg for each source file that opens, appending dimensions in ascending name
     * order. Names must contain a dot.
     */
    private boolean generateJpegFiles(String srcPath, String destPath) throws Exception
    {
        boolean   isJpegGenerated = false;

        File bookSrcFolder = new File(srcPath);

        File bookDestFolder = new File(destPath);
        if(!bookDestFolder.exists() && !bookDestFolder.mkdir())
                throw new Exception("Dest folder could not be created");
        // Unlike getFileNames, this listing keeps hidden files and subfolders; subfolders are
        // dropped by the isFile check below.
        String srcFileNames[] = bookSrcFolder.list();
        if (srcFileNames != null && srcFileNames.length > 0)
        {
            // Sorting makes the appended dimensions follow the same name order that getFileNames
            // would give, for the visible files.
            Arrays.sort(srcFileNames);
            ImagePlus imp = null;

            for (int i = 0; i < srcFileNames.length; i++)
            {
                File tempFile =  new File(srcPath, srcFileNames[i]);
                if(tempFile.isFile())
                {
                    debugOut(new StringBuffer().append("Free memmory    - ").append(IJ.freeMemory()).toString());
                    imp = IJ.openImage(new StringBuffer().append(srcPath).append(File.separator).append(srcFileNames[i]).toString());
                    // IJ.openImage returns null for files it cannot read; such files get no JPEG
                    // and no dimension entry.
                    if (imp != null)
                    {
                        imageDimensionMap.add(new Dimension(imp.getWidth(), imp.getHeight()));
                        debugOut(new StringBuffer().append("Free memory after     - ").append(IJ.freeMemory()).toString());
                        FileSaver fs = new FileSaver(imp);
                        fs.saveAsJpeg(new StringBuffer().append(destPath).append(File.separator)
                            .append(srcFileNames[i].substring(0, srcFileNames[i].lastIndexOf(".")))
                                .append(".jpg").toString());
                        fs = null;
                        debugOut(new StringBuffer().append("Free memmory    - ").append(IJ.freeMemory()).toString());
                        imp.flush();
                        imp = null;
                    }
                }
                tempFile = null;
            }
            // True whenever the listing was non-empty, even if no file converted.
            isJpegGenerated = true;
        }
        return isJpegGenerated;
    }
    /*
     *Generate jp2k images for the given images
     *@param  bmpSrcPath   Directory containing the bmp files
     *@param  fileNames    Array of  names of the files for which the jp2k files are to be generated
     *@param  destPath     Directory where the resultant jp2k files are to be created
     */
    private boolean generateJpeg2KImages(String bmpSrcPath, String fileNames [], String destPath)
                                            throws Exception
    {
        // Pairs fileNames[i] with imageDimensionMap entry i, so fileNames must be the same names,
        // in the same order, that filled the list.
        boolean   isJp2KGenerated = false;

        File bookSrcFolder = new File(bmpSrcPath);

        File bookDestFolder = new File(destPath);
        if(!bookDestFolder.exists())
                bookDestFolder.mkdir();
        int totalImages = fileNames.length;

        String eachFileName;

        //start the jp2k conversion
        for(int i = 0; i < totalImages; i++)
        {
            eachFileName = fileNames[i];
            debugOut(new StringBuffer().append("********************** ").append(eachFileName).append("*******").toString());
            // Each source name's extension is swapped for ".bmp" to find the intermediate file,
            // which is deleted right after its JP2 is made.
            JPegConverter.convertToJpeg2000(bmpSrcPath,new StringBuffer().append(eachFileName.substring(0, eachFileName.lastIndexOf("."))).
                append(".bmp").toString(), destPath, (Dimension)imageDimensionMap.get(i));
            // Remove the obsolete file
            deleteObsoleteFile(bmpSrcPath, new StringBuffer().append(eachFileName.substring(0, eachFileName.lastIndexOf("."))).
                append(".bmp").toString());
        }

        // Reaching here means every conversion returned without throwing.
        isJp2KGenerated = true;
        return isJp2KGenerated;
    }

    /*
     *Generate jp2k images for a given image
     *@param  bmpSrcPath   Directory containing the bmp files
     *@param  bmpFileName Name of the bmp file for which the jp2k file is to be generated
     *@param  destPath     Directory where the resultant jp2k files are to be created
     */
    private boolean generateJpeg2KImage(String bmpSrcPath, String bmpFileName, Dimension imageDimension, String destPath)
                                            throws Exception
    {
        // True once the conversion returns; the outcome of the following BMP deletion does not
        // affect the result.
        boolean   isJp2KGenerated = false;

        debugOut(new StringBuffer().append("********************** ").append(bmpSrcPath).append("*******").toString());
        // The dimension comes from the caller, normally the newest imageDimensionMap entry.
        JPegConverter.convertToJpeg2000(bmpSrcPath,bmpFileName, destPath, imageDimension);
        // Remove the obsolete file
        deleteObsoleteFile(bmpSrcPath, bmpFileName);

        isJp2KGenerated = true;
        return isJp2KGenerated;
    }

    /*
     * Deletes the obsolete image file
     *@param fileFolder Directory where the file being deleted is present
     *@param fileName   File that is to be deleted
     */
    private boolean deleteObsoleteFile(String fileFolder, String fileName)
    {
        // Returns false, without throwing, when the file is missing or cannot be removed.
        return (new File(fileFolder, fileName)).delete();
    }


    /**
     * Zips every entry of processedImageFolder into destinationFolder/<last folder
     * name>_<format>.zip. Each source file is deleted once its entry is written. IOExceptions are
     * rethrown unchecked, and a partial zip may remain.
     */
    private void generateImageZip(String  destinationFolder)
    {
        try
        {
            // The zip name uses the last path segment: "/out/book1" with format "jp2" gives
            // "book1_jp2.zip".
            String outFileName = new StringBuffer()
                .append(destinationFolder.substring(destinationFolder.lastIndexOf(File.separator)+1))
                .append("_").append(imageFormat).append(".zip").toString();

            File imagesFolder = new File(processedImageFolder);
            // The entries must be regular files: opening a directory throws FileNotFoundException,
            // which the catch below rethrows unchecked.
            String[] filenames = imagesFolder.list();

            // Create a buffer for reading the files
            byte[] buf = new byte[1024];

            // The zip is created in destinationFolder rather than in processedImageFolder, so the
            // listing taken above never contains it.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new StringBuffer()
                .append(destinationFolder).append(File.separator).append(outFileName).toString()));

            // Compress the files
            for (int i=0; i<filenames.length; i++)
            {
                File internalFile = new File(new StringBuffer().append(processedImageFolder).append(File.separator).append(filenames[i]).toString());

                FileInputStream in = new FileInputStream(internalFile);

                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(filenames[i]));

                // Transfer bytes from the file to the ZIP file
                int len;
                // read returns -1 at end of file, which ends the copy loop.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }

                // Complete the entry
                out.closeEntry();
                in.close();

                // The source file is deleted only after its entry is closed, so its bytes are
                // already in the stream.
                internalFile.delete();
            }

            // Complete the ZIP file
            out.close();

        }
        catch (IOException e)
        {
            throw new RuntimeException("Image zip could not be written", e);
        }

    }

    /**
     * Writes destnFolder/scanDataFile from imageDimensionMap and bookProperties. startLeafNumber
     * must parse as an int, otherwise parseInt throws NumberFormatException; ThumbnailImage is
     * optional and names the title leaf.
     */
    private void generateScanData(String srcFolder, String destnFolder, String scanDataFile) throws Exception
    {
        String bookTitleImage = null;
        int bookTitlePage =0;

        bookTitleImage = bookProperties.getProperty("ThumbnailImage");
        if(bookTitleImage!=null)
           bookTitlePage = Integer.parseInt(bookTitleImage);

        int startingLeafNumber = Integer.parseInt(bookProperties.getProperty("startLeafNumber")) ;
        String bookTitle = (String)bookProperties.getProperty("Title");
        if (bookTitle == null)
        {
            // Without a Title, the last path segment is used with its leading separator kept,
            // because the substring starts at the separator: "/out/book1" gives "/book1".
            bookTitle = destnFolder.substring(destnFolder.lastIndexOf(File.separator));
        }

        Writer fileWriter = new FileWriter(new File(destnFolder, scanDataFile));
        XMLWriter xmlOutput = new XMLWriter(fileWriter, null, null, "");

        xmlOutput.appendElement("Book");

        xmlOutput.appendElement("bookData");

        xmlOutput.appendAndCloseElement("bookTitle", bookTitle);


        // leafCount is the number of images that opened, which can be fewer than the number of
        // files listed.
        int totalPages = imageDimensionMap.size();
        xmlOutput.appendAndCloseElement("leafCount", String.valueOf(totalPages));

        xmlOutput.appendAndCloseElement("startLeafNumber", startingLeafNumber);

        xmlOutput.closeElement("bookData");

        xmlOutput.appendElement("pageData");

        for (int i = 0; i < totalPages; i++)
        {
            xmlOutput.appendElement("page",
                new String[] {"leafNum"},
                new String[] {String.valueOf(startingLeafNumber + i)},
                null, false);

            // Example: startLeafNumber 7 and ThumbnailImage 9 mark the page at i = 2 as the title
            // page. With no ThumbnailImage the value stays 0 and matches only a leaf numbered 0.
            if(bookTitlePage == startingLeafNumber + i )
            {
               xmlOutput.appendAndCloseElement("pageType", "Title");
            }
            xmlOutput.appendAndCloseElement("origWidth", String.valueOf((int) ((Dimension)imageDimensionMap.get(i)).getWidth()));

            xmlOutput.appendAndCloseElement("origHeight", String.valueOf( (int ) ((Dimension)imageDimensionMap.get(i)).getHeight()));

            xmlOutput.closeElement("page");
        }

        xmlOutput.closeElement("pageData");

        xmlOutput.closeElement("Book");

        // The XML is flushed before the underlying writer is closed.
        xmlOutput.flush();
        fileWriter.close();

    }

    /**
     * Creates an empty "<last segment>_meta.xml", e.g. "book1_meta.xml" for "/out/book1"; an
     * existing file is left untouched.
     */
    private void generateMetaData(String destnFolder) throws IOException
    {

        String outFileName = new StringBuffer()
            .append(destnFolder.substring(destnFolder.lastIndexOf(File.separator)+1))
            .append("_meta.xml").toString();

        File metaFile = new File(destnFolder, outFileName);
        if(!metaFile.exists())
            metaFile.createNewFile();

    }

    /**
     * Deletes everything beneath destnFolder, but not destnFolder itself, except entries whose
     * simple name is in filesToBeIgnored. The ignore list is checked again at every nested level,
     * and a null list removes everything.
     */
    private void removeTmpFolders(String destnFolder, List filesToBeIgnored)
    {
        File  destDir = new File(destnFolder);
        if(destDir.isDirectory())
        {
            File [] destnDirFiles = destDir.listFiles();
            if (destnDirFiles != null && destnDirFiles.length != 0)
            {
                for (int i = destnDirFiles.length ; i >  0 ; --i)
                {
                    if(filesToBeIgnored ==null || !filesToBeIgnored.contains(destnDirFiles[i-1].getName()))
                    {
                        // Contents are removed first because File.delete fails on a non-empty
                        // directory; list() returning null means the directory could not be read,
                        // so only a direct delete is tried.
                        if(destnDirFiles[i-1].isDirectory() && destnDirFiles[i-1].list() != null)
                        {
                            removeTmpFolders(destnDirFiles[i-1].getPath(), filesToBeIgnored);
                            // If a kept name exists inside this folder, the folder is still
                            // non-empty and this delete returns false.
                            destnDirFiles[i-1].delete();
                        }
                        else
                            destnDirFiles[i-1].delete();
                    }
                }
            }
        }
    }

   /**
    * Copies only top-level, non-hidden regular files from srcFolder into destnFolder, overwriting
    * files of the same name. Subfolders such as "images" are skipped, while book.properties, if
    * present, is copied.
    */
   private void copyMiscFiles(String srcFolder, String destnFolder) throws Exception
   {
        File  srcDir = new File(srcFolder);
        if(srcDir.isDirectory())
        {
            File [] srcFiles = srcDir.listFiles();
            if (srcFiles != null && srcFiles.length != 0)
            {
                for (int i = srcFiles.length ; i >  0 ; --i)
                {
                    // Copy only files Ignore directories
                    if(!srcFiles[i-1].isDirectory() && !srcFiles[i-1].isHidden())
                    {
                       InputStream in = new FileInputStream(srcFiles[i-1]);
                       OutputStream out = new FileOutputStream(new StringBuffer()
                            .append(destnFolder)
                            .append(File.separator)
                            .append(srcFiles[i-1].getName())
                            .toString());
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
   }

    /**
     * A missing book.properties leaves bookProperties unchanged; loaded keys overwrite earlier
     * values of the same keys.
     */
    private void loadBookProperties(String srcFolder) throws IOException
    {
        // The local variable shadows the field, so this. is needed to reach the file name.
        File bookPropertiesFile = new File(srcFolder, this.bookPropertiesFile);
        if(bookPropertiesFile.exists())
            bookProperties.load(new FileInputStream(bookPropertiesFile));
    }

   /**
    * Returns the path of the per-book destination folder. Images are read from srcFolder/images,
    * and every output is written under destnFolder/<identifier>.
    */
   public String buildBook(String srcFolder, String destnFolder) throws Exception
   {
     try
     {
        debugOut(new StringBuffer().append("Book src dir = ").append(srcFolder).toString());
        loadBookProperties(srcFolder);

        // Without a BookIdentifier, the last segment of srcFolder is used; spaces become
        // underscores, so "/scans/My Book" gives "My_Book".
        String bookIdentifier = (String)bookProperties.get("BookIdentifier");

        if(bookIdentifier == null)
        {
          int index = srcFolder.lastIndexOf(File.separator);
          bookIdentifier = srcFolder.substring(index+1);
        }

        //replace the white spaces with '_'
        bookIdentifier = bookIdentifier.replace(' ','_');

        destnFolder = new StringBuffer().append(destnFolder)
            .append(File.separator).append(bookIdentifier).toString();

        File  destDir = new File(destnFolder);
        debugOut(new StringBuffer().append("Book dir  ").append(destDir.getPath()).
                        append(" exists? = ").append(destDir.exists()).toString());

        // An existing book folder is emptied completely, so each build starts from an empty
        // folder.
        if (!destDir.exists())
        {
          if(!destDir.mkdirs())
            throw new Exception(new StringBuffer().append("Dest folder could not be created -").append(destnFolder).toString());
        }
        else
        {
          // Remove all the files/ folders from the tmp folder
          removeTmpFolders(destnFolder, null);
          debugOut(new StringBuffer().append("Book temp dir  ").append(destDir.getPath()).append(" is cleared").toString());
        }

        try
        {
          processImages(new StringBuffer().append(srcFolder).append(File.separator).append("images").toString(), destnFolder);
          debugOut("processed images");

          // create place holder for zip file from image folder
          File emptyZip = new File(new StringBuffer().append(destnFolder).append(File.separator).
            append(destnFolder.substring(destnFolder.lastIndexOf(File.separator)+1)).append("_")
            .append(imageFormat).append(".zip").toString());
          // createNewFile creates the empty zip only if none exists.
          emptyZip.createNewFile();
        }
        finally
        {
          // The cleanup runs even when conversion fails. It keeps JP2K, jpeg and the placeholder
          // zip, and removes the bmp folder along with anything else.
          List filesToBeIgnored = new ArrayList(2);
          // These names are kept at every level during cleanup, while the bmp folder is removed.
          filesToBeIgnored.add(jp2kFolderName);
          filesToBeIgnored.add(jpegFolderName);
          filesToBeIgnored.add(new StringBuffer().append(destnFolder.substring(destnFolder.lastIndexOf(File.separator)+1)).
                append("_").append(imageFormat).append(".zip").toString());
          removeTmpFolders(destnFolder, filesToBeIgnored);
        }

        //generate scandata
        generateScanData(srcFolder, destnFolder, scanDataFile);

        generateMetaData(destnFolder);
        copyMiscFiles(srcFolder, destnFolder);

        debugOut("Book processing complete");
        // Errors are printed, logged and rethrown, so callers still see the failure.
        return destDir.getPath();
     }
     catch(Exception e)
     {
      e.printStackTrace();
      debugOut(e.toString());
      throw e;
     }
   }



   /**
    * Expects three arguments: the image folder, a title, and the destination. Fewer than three
    * throw ArrayIndexOutOfBoundsException before the try block. book.properties is never loaded
    * here, so scan data falls back to the folder-name title and has no title page.
    */
   public static void main(String [] args)
    {
        String bookSrcFolder = args[0];
        String bookTitle = args[1];
        String destinationFolder = args[2];

        BookBuilder builder = new BookBuilder();
        long startTime = (new Date()).getTime();
        long endTime1, endTime2;
        try
        {
            builder.processImages(bookSrcFolder, destinationFolder);
            endTime1 = (new Date()).getTime();
            builder.generateImageZip(destinationFolder);
            endTime2 = (new Date()).getTime();
            // Here scandata.xml is written straight into destinationFolder, alongside the zip made
            // from the processed images.
            builder.generateScanData(bookSrcFolder, destinationFolder, "scandata.xml");
            builder.generateMetaData(destinationFolder);
            debugOut(new StringBuffer().append("Total time for jp conversion- ").append(endTime1-startTime).toString());
            debugOut(new StringBuffer().append("Total time for  zip - ").append(endTime2-endTime1).toString());
            debugOut("*************************************************************************************");
        }
        catch (Exception e)
        {
            // Every exception, including the unchecked one from generateImageZip, is only logged
            // here; main then returns normally.
            debugOut(new StringBuffer().append("Exception while processing the images - ").append(e.toString()).toString());
        }
        
    }

    public String getBmpFolderName()
    {
        return bmpFolderName;
    }
    /**
     * Logs at level 0.
     */
    public static void debugOut(String s)
    {
        debugOut(s, 0);
    }

    public static void debugOut(String s, int level)
    {
       // Each message is prefixed with "BookBuilder: " before being handed to Debug.
       Debug.debugOut(new StringBuffer("BookBuilder: ").append(s).toString(),level);
    }
}
