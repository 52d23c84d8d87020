/*
 * Encodes an image to JPEG 2000 by running an external kdu_compress program from the current
 * working directory. The public encode methods either open a path through JPEG2KCodec.openImageJ
 * or take a caller's ImagePlus, then pass it to encodeKduSimpleCompress. That method fills in
 * default options and resolution levels and stores them as currentParam. If the source is not
 * already a BMP file, it first writes a temporary BMP next to destPath. execKduCompress then
 * validates the slope list, defaults the layer count, builds the argument list from currentParam,
 * runs the process, relays its output and fails on a nonzero exit status.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreUtilities;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.FileSaver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class JPEG2KImageEncoderKDU implements IJPEG2KImageEncoder
{
    /**
     * Logs heap in use (total minus free) divided by 1,000,000 and truncated, so 52,400,000 bytes
     * logs as "52Mb".
     */
    public static void debugMemory(String message)
    {
        CoreUtilities.logInfo("Memory Usage: " + message + " = "
                + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1000000 + "Mb");
    }

    /**
     * Output file given to kdu_compress as -o, and also the base name of the temporary BMP.
     */
    private String destPath = null;
    /**
     * Private copy of the encoding options; execKduCompress reads its options from here rather
     * than from its own argument, and may set the layer count on it.
     */
    private IJPEG2KEncodeParam currentParam = null;

    protected static final int COLOR_TYPE_GRAY = 0;
    protected static final int COLOR_TYPE_RGB = 1;
    protected static final int COLOR_TYPE_BITONAL = 2;

    public JPEG2KImageEncoderKDU(String inDestPath)
    {
        destPath = inDestPath;
    }

    public JPEG2KImageEncoderKDU(String inDestPath, IJPEG2KEncodeParam inParam)
    {
        destPath = inDestPath;
        // Cloning keeps later changes to the caller's object from reaching this encoder; null
        // leaves no options, and encoding then falls back to defaults.
        currentParam = inParam != null ? (IJPEG2KEncodeParam) inParam.clone() : null;
    }

    public void setJPEG2KEncodeParam(IJPEG2KEncodeParam inParam)
    {
        // Passing the stored object back in keeps it without cloning again, which is what happens
        // when encode(String) hands over currentParam itself.
        if (inParam != currentParam) {
            currentParam = inParam != null ? (IJPEG2KEncodeParam) inParam.clone() : null;
        }
    }

    public IJPEG2KEncodeParam getJPEG2KEncodeParam()
    {
        // A clone is returned so callers cannot alter the stored options.
        return currentParam != null ? (IJPEG2KEncodeParam) currentParam.clone() : null;
    }

    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam()
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam();
    }

    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(BufferedImage inImage)
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam(inImage);
    }

    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String inPath) throws IOException, IOException
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam(inPath);
    }

    public void encode(String inPath) throws IOException, JPEG2KException
    {
        encode(inPath, currentParam);
    }

    public void encode(String inPath, IJPEG2KEncodeParam inParam) throws IOException, JPEG2KException
    {
        // The image opened here belongs to this encoder, so true lets it be flushed once its
        // pixels are no longer needed.
        encodeKduSimpleCompress(JPEG2KCodec.openImageJ(inPath), inParam, true);
    }

    public void encode(ImagePlus inImg, IJPEG2KEncodeParam inParam) throws IOException, JPEG2KException
    {
        // The caller keeps ownership of this ImagePlus, so false stops it from being flushed.
        encodeKduSimpleCompress(inImg, inParam, false);
    }

    // launches kdu_compress on the image, writing a temporary BMP first if the source is not one
    private void encodeKduSimpleCompress(ImagePlus inImg, IJPEG2KEncodeParam inParam, boolean isSourceImgManaged)
                                                                                                    throws JPEG2KException
    {
        int imgWidth = inImg.getWidth();
        int imgHeight = inImg.getHeight();

        if (inParam == null) {
            inParam = getDefaultJPEG2KEncodeParam();
        }

        //callers not required to pass levels (num resolutions)
        if (inParam.getLevels() == 0) {
            // Clones before setting levels so the caller's object keeps its zero; the level count
            // is derived from the image width and height by JPEG2KCodec.determineResolution.
            inParam = (IJPEG2KEncodeParam) inParam.clone();
            inParam.setLevels(JPEG2KCodec.determineResolution(imgWidth, imgHeight));
        }

        // Stores the chosen options as currentParam, since execKduCompress reads that field and
        // not the argument it is passed.
        setJPEG2KEncodeParam(inParam);

        // Original file info describes the file the image was read from; an image with none falls
        // back to getFileInfo.
        FileInfo fileInfo = inImg.getOriginalFileInfo();
        if (fileInfo == null) {
            fileInfo = inImg.getFileInfo();
        }

        // Only a BMP source is handed to kdu_compress as is; any other format is first saved as
        // BMP.
        if (fileInfo.fileFormat != fileInfo.BMP) {

            JPEG2KImageEncoderKDU.debugMemory("before before kdu_compress invoke");

            // A destPath of "out.jp2" gives the temporary file "out.jp2.bmp".
            String tmpFilePath = destPath + ".bmp";
            try {
                try {
                    FileSaver fs = new FileSaver(inImg);
                    fs.saveAsBmp(tmpFilePath);
                }
                catch (Exception ioe) {
                    CoreUtilities.logException("exception generating bitmap input file for kdu_compress", ioe);
                    throw new JPEG2KException(ioe);
                }
                // Frees the managed image's pixel memory before the external process runs, since
                // only the BMP on disk is needed from here on.
                if (isSourceImgManaged && inImg != null) {
                    inImg.flush();inImg =
                    null;
                }
                execKduCompress(tmpFilePath, currentParam);
            }
            finally {
                // Runs whether saving, compressing or neither failed, so the temporary BMP is
                // removed in every case.
                new File(tmpFilePath).delete();
            }
        }
        else {
            JPEG2KImageEncoderKDU.debugMemory("before before kdu_compress invoke");
            if (isSourceImgManaged && inImg != null) {
                inImg.flush();inImg =
                null;
            }
            // The existing BMP is read in place, its path rebuilt from the directory and file name
            // of the file info.
            execKduCompress(fileInfo.directory + fileInfo.fileName, currentParam);
        }
    }

    // calls the kdu_compress command line
    private void execKduCompress(String srcImgPath, IJPEG2KEncodeParam encodeParam) throws JPEG2KException
    {
        String decodePath = destPath;

        // validate slope string (if not null)
        String slopeString = null;
        int layerSlopes[] = null;
        // The slope string is a comma list such as "51000,50000,49500"; each entry is parsed and
        // checked. A non-numeric entry makes parseInt throw NumberFormatException, which passes
        // out of this method unwrapped.
        if (currentParam.getSlope() != null) {
            StringTokenizer st = new StringTokenizer(currentParam.getSlope(), ",");
            int countTokens = st.countTokens();

            CoreUtilities.logInfo("numSlopes=" + countTokens);
            layerSlopes = new int[countTokens];

            for (int i = 0; i < layerSlopes.length; ++i) {
                layerSlopes[i] = Integer.parseInt(st.nextToken());

                //kdu_compress emits an error message when the slope values are not
                //sorted in decreasing order. I'll throw an exception here.
                if (i > 0 && layerSlopes[i] > layerSlopes[i - 1]) {
                    throw new JPEG2KException("The list of integer distortion-length slope "
                            + "values must be in decreasing sort order.");
                }
                if (layerSlopes[i] < 0 || layerSlopes[i] > 65535) {
                    throw new JPEG2KException("Each of integer distortion-length slope values "
                            + "must be in the range 0 to 65535, inclusive.");
                }
                CoreUtilities.logInfo("layerSlopes[" + i + "]=" + layerSlopes[i]);
            }

            int slopeValToUse = layerSlopes[layerSlopes.length - 1];

            //require number specified in param and num entries in str to match
            if (currentParam.getLayers() > 0 && currentParam.getLayers() != layerSlopes.length) {
                throw new JPEG2KException("Number of slopes do not match the specified Quality Layers.");
            }
        }

        //kdu_compress requires at least one layer
        if (currentParam.getLayers() == 0) {
            if (layerSlopes != null && layerSlopes.length > 0)
                currentParam.setLayers(layerSlopes.length);
            else
                currentParam.setLayers(1);
            CoreUtilities.logInfo("Number of Layers set to: " + currentParam.getLayers());
        }

        //generate command line

        String cmdString = new StringBuilder().append(" -i ").append(srcImgPath).append(" -o ")
                .append(decodePath).append(" ").append(currentParam.toKduCompressArgs())
                .append(" Cband_weights:C0={0.0901},{0.2758},{0.2758},{0.7018},{0.8378},{0.8378},{1}")
                .append(" Cband_weights:C1={0.0263},{0.0863},{0.0863},{0.1362},{0.2564},{0.2564},"
                        + "{0.3346},{0.4691},{0.4691},{0.5444},{0.6523},{0.6523},{0.7078},{0.7797},"
                        + "{0.7797},{1}")
                .append(" Cband_weights:C2={0.0773},{0.1835},{0.1835},{0.2598},{0.4130},{0.4130},"
                        + "{0.5040},{0.6464},{0.6464},{0.7220},{0.8254},{0.8254},{0.8769},{0.9424},"
                        + "{0.9424},{1}").toString();

        String fullKduCmd = "." + File.separatorChar + "kdu_compress" + cmdString;

        CoreUtilities.logInfo("kdu_compress command line is:  " + fullKduCmd);
        CoreUtilities.logInfo("Note:  this command line is not actually executed, "
                + "and is given only for information purposes.");
        CoreUtilities.logInfo("       Executing this command line may require proper quoting.");

        try {
            // The executed command is built as separate arguments so paths need no quoting; it
            // carries no Cband_weights settings, unlike the logged line.
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("." + File.separator + "kdu_compress");

            cmdList.add("-i");
            cmdList.add(srcImgPath);

            cmdList.add("-o");
            cmdList.add(decodePath);

            // The raw slope string, already validated above, is passed through unchanged.
            if (currentParam.getSlope() != null) {
                cmdList.add("-slope");
                cmdList.add(currentParam.getSlope());
            }

            cmdList.add("Clayers=" + currentParam.getLayers());
            cmdList.add("Corder=" + currentParam.getProgressionOrder());
            cmdList.add("Clevels=" + currentParam.getLevels());
            cmdList.add("Creversible=" + (currentParam.getUseReversible() ? "yes" : "no"));
            cmdList.add("Cprecincts=" + currentParam.getPrecincts());
            cmdList.add("Cblk=" + currentParam.getCodeBlockSize());

            cmdList.add("ORGtparts=" + currentParam.getPacketDivision());
            cmdList.add("ORGgen_plt=" + (currentParam.getInsertPLT() ? "yes" : "no"));

            String args[] = new String[cmdList.size()];
            args = cmdList.toArray(args);
            Process p = Runtime.getRuntime().exec(args);
            //forward kdu_compress messages to stderr / stdout
            InputStream err = p.getErrorStream();
            InputStream out = p.getInputStream();
            Thread errThrd = null;
            Thread outThrd = null;

            class SubStream implements Runnable
            {
                InputStreamReader in;
                PrintStream out;

                public SubStream(InputStream is, PrintStream out)
                {
                    in = new InputStreamReader(is);
                    this.out = out;
                }

                public void run()
                {
                    // Copies text in chunks of up to 256 characters until end of stream; a read
                    // error simply ends the copy.
                    char cbuf[] = new char[256];
                    try {
                        int count;
                        while ((count = in.read(cbuf)) != -1) {
                            out.print(new String(cbuf, 0, count));
                        }
                    }
                    catch (IOException ioe) {
                    }
                }
            }

            if (err != null) {
                errThrd = new Thread(new SubStream(err, System.err));
                errThrd.start();
            }

            if (out != null) {
                outThrd = new Thread(new SubStream(out, System.out));
                outThrd.start();
            }

            // Joining both reader threads before waitFor ensures all process output is printed
            // before the exit status is checked.
            try {
                errThrd.join();
            }
            catch (InterruptedException ignore) {
            }
            try {
                outThrd.join();
            }
            catch (InterruptedException ignore) {
            }

            // Any nonzero exit status is treated as failure; a partly written destination file is
            // left in place.
            if (p.waitFor() != 0) {
                throw new JPEG2KException("Error generating JPEG2000 file");
            }
        }
        catch (Exception e) {
            // Every failure from this block is rewrapped in a new JPEG2KException, including the
            // one thrown for a nonzero exit status.
            throw new JPEG2KException(e);
        }
    }
}
