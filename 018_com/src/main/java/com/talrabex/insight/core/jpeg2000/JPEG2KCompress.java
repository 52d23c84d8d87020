package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.FileDialog;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * This class provides a stand-alone command line program for manually compressing source
 * image files to JPEG2000 formatted output. Accepted source image formats include TIFF,
 * JPEG, and BMP. This utility can compress source images to JPEG2000 using encoding
 * parameters specified by the user, or can use default compression settings.
 */
public class JPEG2KCompress {

    /**
     * Constant (0) representing the debugging level where debug output messages are turned
     * off (lowest debugging level).
     */
    protected final static int OFF = 0;

    /**
     * Constant (1) representing the low debugging level for outputting debugging messages.
     */
    protected final static int LOW = 1;

    /**
     * Constant (2) representing the medium debugging level for outputting debugging
     * messages.
     */
    protected final static int MEDIUM = 2;

    /**
     * Constant (3) representing the highest debugging level for outputting debugging
     * messages.
     */
    protected final static int HIGH = 3;

    /**
     * Current debugging level of this application.
     */
    protected static int DEBUG_MODE = OFF;

    /**
     * Sets the debugging mode for this application (JPEG2KCompress)
     *
     * @param debugLevel Constant representing the debugging level desired:
     *                   JPEG2KCompress.OFF, JPEG2KCompress.LOW,
     *                   JPEG2KCompress.MEDIUM, JPEG2KCompress.HIGH.
     */
    public static void setDebugLevel(int debugLevel)
    {
        // Values outside 0..3 are ignored, but the mapping below still runs so CoreUtilities is
        // re-synced with the current DEBUG_MODE.
        if ((debugLevel < 0) || (debugLevel > 3))
        {
            // leave the current debug mode as is..
        }
        else
        {
            DEBUG_MODE = debugLevel;
        }

        // map to the corresponding CoreUtilities debug level
        switch (DEBUG_MODE)
        {
            case OFF: 
                CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_OFF);
                break;
            case LOW: 
                CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_INFO);
                break;
            case MEDIUM: 
                CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_MEDIUM);
                break;
            case HIGH: 
                CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_HIGH);
                break;
            default: 
                break;
        }
    }


    /**
     * Write out the debug string of the encoding parameters passed.
     *
     * @param params encoding parameters currently assigned
     */
    public static void debugOut(IJPEG2KEncodeParam params)  {
        // This method is called only with non-null params, because compressImage checks for null
        // first. Every getter is read, so a null params would throw NullPointerException.
        CoreUtilities.logInfo("----------------------------------------");
        CoreUtilities.logInfo("Debug - params Object: " + params.toString());
        CoreUtilities.logInfo("Debug - Slope: " + params.getSlope());
        CoreUtilities.logInfo("Debug - Levels: " + params.getLevels());
        CoreUtilities.logInfo("Debug - Layers: " + params.getLayers());
        CoreUtilities.logInfo("Debug - Use Reversible?: " + params.getUseReversible());
        CoreUtilities.logInfo("Debug - Precincts: " + params.getPrecincts());
        CoreUtilities.logInfo("Debug - Packet Division: " +  params.getPacketDivision());
        CoreUtilities.logInfo("Debug - Code Block Size: " + params.getCodeBlockSize());
        CoreUtilities.logInfo("Debug - Progression Order: " + params.getProgressionOrder());
        CoreUtilities.logInfo("Debug - Insert PLT?: " + params.getInsertPLT());
        CoreUtilities.logInfo("----------------------------------------");
    }

    /**
     * This method prints usage and then terminates the JVM, so no caller ever gets control back
     * after calling it.
     */
    public static void showHelp() {

      CoreUtilities.logAlways("\nLuna Jpeg 2000 Compressor\n");

      CoreUtilities.logAlways("The Jpeg2000 compressor normally reads its configuration"
      + "\ninformation from a file named " + JPEG2KConstants.DEFAULT_JPEG2K_PROP_FILENAME + "."
      + "\nHowever, you may override the options specified in that file by"
      + "\nusing the following command line options.");


      // The summary lists -installdir and -debug, which main reads in a pass of their own before
      // the license check. It does not list -rate, which main still accepts.
      CoreUtilities.logAlways("\nOptions (Summary):\n"
        +"\n   -i <input>"
        +"\n   -o <output>"
        +"\n   [-installdir <path to installation directory>]"
        +"\n   [-debug <0|1|2|3>]"
        +"\n   [-slope <slope1,slope2,...>]"
        +"\n   [-Clayers <Clayers>]"
        +"\n   [-Clevels <Clevels>]"
        +"\n   [-Creversible <yes|no>]"
        +"\n   [-Cprecincts <{int1a,int1b},...>]"
        +"\n   [-Corder <LRCP|RLCP|RPCL|PCRL|CPRL>]"
        +"\n   [-ORGgen_plt <yes|no>]"
        +"\n   [-ORGtparts <R|L|C>]"
        +"\n   [-Cblk <{w,h}>]"
      );
      

      CoreUtilities.logAlways("\n\nOptions (Details):\n"
        + "\n   -i <input>"
        + "\n      Path to source input files. Currently accepted image file formats include"
        + "\n      TIFF, JPEG, BMP."
        + "\n"
        + "\n   -o <compressed file -- raw code-stream, JP2 or JPX file>"
        + "\n      Name of file to receive the compressed code-stream."
        + "\n"
        + "\n   -installdir <path to installation directory>"
        + "\n      File path of the base installation directory for the Encoder"
        + "\n      application."
        + "\n"
        + "\n   -debug <0|1|2|3>"
        + "\n      Enables debug output during image processing; 0 = off, 3 = high."
        + "\n"
        + "\n      Default: debug = 0"
        + "\n"
        + "\n   -slope <layer slope>,<layer slope>,..."
        + "\n       This argument provides rate control information directly in"
        + "\n       terms of distortion-length slope values, overriding any information."
        + "\n       The number of layer slopes defined must be equal to that of Qlayers."
        + "\n       Slopes are inversely related to bit-rate, so the slopes should decrease"
        + "\n       from layer to layer."
        + "\n"
        + "\n       The program automatically sorts slopes into decreasing order so you need"
        + "\n       not worry about getting the order right.  For reference we note that a"
        + "\n       slope value of 0 means that all compressed bits will be included by the"
        + "\n       end of the relevant layer, while a slope value of 65535 means that no"
        + "\n       compressed bits will be included in the  layer."
        + "\n"
        + "\n       * Use 0 for truly lossless compression, ensure Clayers is set to 1."
        + "\n       * Use [51651,51337,51186,50804,50548,50232] for standard compression"
        + "\n         (~20 to 1 compression ratio with 6 quality layers)"
        + "\n"
        + "\n       ** Quick Reference Guide for Slope to Compression Ration **"
        + "\n       Exact compression ration will vary depending on detail in source image."
        + "\n      0     = ~ 2   / 1 (lossless)"
        + "\n      50000 = ~ 11  / 1"
        + "\n      50125 = ~ 13  / 1"
        + "\n      50250 = ~ 15  / 1"
        + "\n      50500 = ~ 20  / 1"
        + "\n      51000 = ~ 32  / 1"
        + "\n      52000 = ~ 115 / 1"
        + "\n"
        + "\n      Default: slope = " + JPEG2KConstants.DEFAULT_RATE_DISTORTION_SLOPE + ""
        + "\n"
        + "\n   -Clayers <Clayers>"
        + "\n      Number of quality layers. May not exceed 16384."
        + "\n"
        + "\n      Default: Clayers = " + JPEG2KConstants.DEFAULT_QUALITY_LAYERS + ""
        + "\n"
        + "\n   -Clevels <Clevels>"
        + "\n      Number of wavelet decomposition levels, or stages.  May not exceed 32."
        + "\n      Value of 0 indicates that Insight should determine the number of"
        + "\n      decomposition levels using the Insight 96 pixel factor."
        + "\n"
        + "\n      Default: Clevels = " + JPEG2KConstants.DEFAULT_RESOLUTION_LEVELS + ""
        + "\n"
        + "\n   -Creversible <yes|no>"
        + "\n      Determine the wavelet to apply during compression."
        + "\n      Yes, uses a wavelet transform that is mathematically reversible."
        + "\n      The W5X3 wavelet kernel is used for reversible compression."
        + "\n"
        + "\n      Default: Creversible = " + ((JPEG2KConstants.DEFAULT_USE_REVERSIBLE_WAVELET)?"yes":"no") + ""
        + "\n"
        + "\n   -Cprecincts <{int1a,int1b},...>"
        + "\n      Precinct dimensions (must be powers of 2). Multiple records may be"
        + "\n      supplied, in which case the first record refers to the highest"
        + "\n      resolution level and subsequent records to lower resolution levels. The"
        + "\n      last specified record is used for any remaining lower resolution"
        + "\n      levels. Inside each record, vertical coordinates appear first."
        + "\n"
        + "\n      Default: Cprecincts = " + JPEG2KConstants.DEFAULT_PRECINCT_DIMENSIONS + ""
        + "\n"
        + "\n   -Corder <LRCP|RLCP|RPCL|PCRL|CPRL>]"
        + "\n      Default progression order.  The four character identifiers have the"
        + "\n      following interpretation: L=layer; R=resolution; C=component; P=position."
        + "\n      The first character in the identifier refers to the index which"
        + "\n      progresses most slowly, while the last refers to the index which"
        + "\n      progresses most quickly."
        + "\n"
        + "\n      Default: Corder = " + JPEG2KConstants.DEFAULT_PROGRESSION_ORDER + ""
        + "\n"
        + "\n   -ORGgen_plt <yes|no>]"
        + "\n      Requests the insertion of packet length information in the header of all"
        + "\n      tile-parts associated with tiles for which this attribute is turned on"
        + "\n      (has a value of 'yes')."
        + "\n"
        + "\n      Default: ORGgen_plt = " + ((JPEG2KConstants.DEFAULT_INSERT_TILE_PACKETS)?"yes":"no") + ""
        + "\n"
        + "\n   -ORGtparts <R|L|C>"
        + "\n      Controls the division of each tile's packets into tile-parts.  The"
        + "\n      attribute consists of one or more of the flags, `R', `L' and `C',"
        + "\n      separated by the vertical bar character, `|'. If the `R' flag is"
        + "\n      supplied, tile-parts will be introduced as necessary to ensure that each"
        + "\n      tile-part consists of packets from only one resolution level.  If `L' is"
        + "\n      supplied, tile-parts are introduced as necessary to ensure that each"
        + "\n      tile-part consists of packets from only one quality layer.  Similarly, if"
        + "\n      the `C' flag is supplied, each tile-part will consist of packets from"
        + "\n      only one component."
        + "\n"
        + "\n      Default: ORGtparts = " + JPEG2KConstants.DEFAULT_TILE_PACKET_DIVISION + ""
        + "\n"
        + "\n    -Cblk <{w,h}>"
        + "\n      Defines the size of each code block.  Vertical coordinates appear first."
        + "\n"
        + "\n      Default:         Cblk = " + JPEG2KConstants.DEFAULT_CODEBLOCK_DIMENSIONS + ""
        + "\n\n\nExamples:\n"
        + "\n  a) JPEG2KCompress -i image.tif -o out.jp2 -Clayers 6"
        + "\n     -slope 51651,51337,51186,50804,50548,50232"
        + "\n"
        + "\n     -- reversible compression to a 6 layer code-stream (6 embedded slopes)"
        + "\n     -- Provides a relative compression ratio based on quality, target"
        + "\n        compression ratio at 20 to 1."
        + "\n     -- Visually lossless up to 3.5 x"
        + "\n"
        + "\n  b) JPEG2KCompress -i image.tif -o out.jp2 -slope 0, -Clayers 1"
        + "\n"
        + "\n     -- reversible lossless compression"
        + "\n     -- Provides truly lossless compression at around 2 to 1 compression ratio."
      );

      // Exiting here is what stops main when there are no arguments or when -h is given. Without
      // it, main would carry on into configuration and compression.
      System.exit(0);
    }
    

    /**
     * Compresses the passed source image into JPEG2000 format using the passed parameters
     * to determine the encoding parameters for compression.
     *
     * @param srcFilename source image file to compress
     * @param destFilename Filename to save the JPEG2000 image output to
     * @param params JPEG2000 compression parameters
     * @exception JPEG2KException If an error occurs during compression.
     * @exception IOException Thrown when unable to read or write the image files
     */
    public static void compressImage(String srcFilename, String destFilename,
      IJPEG2KEncodeParam params) throws JPEG2KException, IOException
    {
      // The encoder is bound to the destination at creation time, so the output path is fixed
      // before the source is read.
      IJPEG2KImageEncoder encoder = JPEG2KCodec.createJPEG2KEncoder(destFilename);

      CoreUtilities.logInfo("Debug - Buffer Image source: " + srcFilename);

      // params may be null here. It is then passed on to encode as is, and the encoder decides how
      // to handle a null.
      if (params != null)
          debugOut(params);

      encoder.encode(srcFilename, params);
    }


    /**
     * Compresses the passed source image into JPEG2000 format using the encoder's default
     * encoding parameters.
     *
     * @param srcFilename source image file to compress
     * @param destFilename Filename to save the JPEG2000 image output to
     * @exception JPEG2KException If an error occurs during compression.
     * @exception IOException Thrown when unable to read or write the image files
     */
    public static void compressImage(String srcFilename, String destFilename)
        throws IOException, JPEG2KException
    {
        // This overload passes no parameters, so the encoder's own defaults apply rather than the
        // command-line defaults.
        IJPEG2KImageEncoder encoder = JPEG2KCodec.createJPEG2KEncoder(destFilename);

        CoreUtilities.logInfo("Debug - Buffer Image source: " + srcFilename);

        encoder.encode(srcFilename);
    }


    /**
     * Static entry point for command line compression of source images to JPEG2000
     * format.
     *
     * @param args arguments passed to this class
     */
    public static void main(String[] args)
    {
      // With no arguments there is no input or output, so help is shown and showHelp exits the
      // process.
      if ( args.length == 0 )
      {
        showHelp();
      }
               
      // Help is checked before configuration and licensing so that -h works even without a valid
      // install or license.
      for (int i = 0; i < args.length; i++)
      {
        if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-help"))
        {
          showHelp();
        }  
      }

      // Determine debug mode before anything else.
      setDebugLevel(DEBUG_MODE);

      // The configuration file defaults to a bare filename that resolves against the working
      // directory unless -installdir is given.
      String config    = JPEG2KConstants.DEFAULT_JPEG2K_PROP_FILENAME;
      String installDir = null;

      // walk through the arguments until we find the installdir and debug mode
      for (int i = 0; i < args.length; i++)
      {
        // This pre-pass reads only -installdir and -debug, because both must take effect before
        // configure and the license check. All other options are parsed after licensing.
        if (args[i].equalsIgnoreCase("-installdir"))
        {
          // A flag given as the last argument with no value is silently ignored.
          if (args.length > i + 1 && args[i + 1] != null)
          {
              // The pre-increment consumes the value, so it is not examined again as a flag in
              // this pass.
              installDir = args[++i];
              CoreUtilities.logInfo("Setting Installation directory to " + installDir);
              // If -installdir is given twice, the second path is joined onto the already joined
              // config path, not onto the bare filename.
              config = CoreUtilities.concatFilepath(installDir, config);
          }
        }
        else if (args[i].equalsIgnoreCase("-debug"))
        {
          if (args.length > i + 1 && args[i + 1] != null)
          {
            String debugVal = args[++i];

            // Out-of-range integers are ignored inside setDebugLevel. Text that is not a number is
            // logged and ignored here.
            try
            { setDebugLevel(Integer.parseInt(debugVal));}
            catch (NumberFormatException nfe)
            {
              CoreUtilities.logAlways("Error parsing <-debug>; Ignored. " + nfe);
            }
          }
        }
      } 

      // Configure the JPEG2K Encoder
      JPEG2KCodec.configure(config);

      // installDir may still be null when -installdir is absent. How the license path resolves
      // from null is left to JPEG2KCodec.
      InsightLicenseClientManager licenseManager = new InsightLicenseClientManager(JPEG2KCodec.getLicenseFilePath(installDir));
      boolean licensed = licenseManager.checkInsightJp2kEncoderLicense(false);

      // Are we licensed? Exit if not.
      if ( !licensed )
      {
        CoreUtilities.logAlways("\nExiting due to invalid Jpeg2000 Encoder license\n");  
        // Exit status is 0 even on a license failure, so a caller cannot tell it apart from
        // success by the exit code.
        System.exit(0); 
      }

      // acquire and parse the command line arguments --
      // shall we get a filename from the user?
      String sourceFilename = null;
      // Without -o, the output goes to result.jp2 in the working directory.
      String destFilename   = "result.jp2";


      // Initialize to default options..
      IJPEG2KEncodeParam currParams = JPEG2KCodec.getDefaultJPEG2KEncodeParam(); 

      // This second pass sees -installdir and -debug again. Their values are not consumed here, so
      // each value is checked against the flags; a value like "-i" would be treated as a flag.
      for (int i = 0; i < args.length; i++)
      {
        // This is reached only if the first help scan missed, which it cannot. It is kept for
        // parity with the flag list.
        if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-help"))
        {
          showHelp();
        }
        else if (args[i].equalsIgnoreCase("-i"))
        {
          // A later duplicate flag overrides an earlier one, because each match simply reassigns.
          if (args.length > i + 1 && args[i + 1] != null)  sourceFilename = args[++i];
        }
        else if (args[i].equalsIgnoreCase("-o"))
        {
          if (args.length > i + 1 && args[i + 1] != null)  destFilename = args[++i];
        }
        else if (args[i].equalsIgnoreCase("-rate"))
        {
          // -rate is accepted here but is not shown in the help text.
          if (args.length > i + 1 && args[i + 1] != null)  currParams.setRate(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-slope"))
        {
          // The slope string is stored unchecked. Its count is meant to match Clayers, but nothing
          // here enforces that.
          if (args.length > i + 1 && args[i + 1] != null)  currParams.setSlope(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-Clayers"))
        {
          if (args.length > i + 1 && args[i + 1] != null)
          {
            String layers = args[++i];
            // A non-numeric value keeps the previous layer count, from defaults or the config
            // file, and parsing continues.
            try
            { currParams.setLayers(Integer.parseInt(layers));}
            catch (NumberFormatException nfe)
            {
              CoreUtilities.logAlways("Error parsing <-Clayers>; Ignored. " + nfe);
            }
          }
        }
        else if (args[i].equalsIgnoreCase("-Clevels"))
        {
          if (args.length > i + 1 && args[i + 1] != null)
          {
            String levels = args[++i];
            // A value of 0 is allowed through. By the field documentation, it asks for levels to
            // be derived automatically.
            try
            { currParams.setLevels(Integer.parseInt(levels));}
            catch (NumberFormatException nfe)
            {
              CoreUtilities.logAlways("Error parsing <-Clevels>; Ignored. " + nfe);
            }
          }
        }
        else if (args[i].equalsIgnoreCase("-Creversible"))
        {
          if (args.length > i + 1 && args[i + 1] != null)
          {
            // Any value other than "yes" (case-insensitive), including a typo, turns reversible
            // off.
            if (args[++i].equalsIgnoreCase("yes"))
            { currParams.setUseReversible(true);}
            else
            { currParams.setUseReversible(false);}
          }
        }
        else if (args[i].equalsIgnoreCase("-Cprecincts"))
        {
          if (args.length > i + 1 && args[i + 1] != null)  currParams.setPrecincts(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-Corder"))
        {
          if (args.length > i + 1 && args[i + 1] != null)  currParams.setProgressionOrder(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-ORGgen_plt"))
        {
          if (args.length > i + 1 && args[i + 1] != null)
          {
            // Any value other than "yes" (case-insensitive) disables PLT insertion.
            if (args[++i].equalsIgnoreCase("yes"))
            { currParams.setInsertPLT(true);}
            else
            { currParams.setInsertPLT(false);}
          }
        }
        else if (args[i].equalsIgnoreCase("-ORGtparts"))
        {
          if (args.length > i + 1 && args[i + 1] != null)  currParams.setPacketDivision(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-Cblk"))
        {
          if (args.length > i + 1 && args[i + 1] != null)  currParams.setCodeBlockSize(args[++i]);
        }
      }

      // The dialog needs a display. On a headless system HeadlessException leads to a silent exit.
      if (sourceFilename == null)
      {    // A valid source filename was not provided, ask user
              try 
              {
                  JFrame parent = new JFrame();
                  // The frame is never shown or disposed. It only serves as the dialog parent, and
                  // System.exit later tears it down.
                  FileDialog fd = new FileDialog(parent, "Select an image file to convert..");

                  fd.setMode(FileDialog.LOAD);
                  // show() blocks until the user picks a file or cancels.
                  fd.show();
                  // A cancelled dialog returns no file, so the program exits with nothing to
                  // compress.
                  if (CoreUtilities.isEmpty(fd.getFile()))
                  {
                      System.exit(0);
                  }
                  // getDirectory() is used with a trailing separator and simply concatenated with
                  // the filename.
                  File sourceFile = new File(fd.getDirectory() + fd.getFile());
                  sourceFilename = sourceFile.getAbsolutePath();
                  CoreUtilities.logInfo("Chose file: " + sourceFilename);
              } catch (HeadlessException e)
              { 
                  System.exit(0);
              }
      }
        
      try
      {
        // Wall-clock timing covers only compressImage, not configuration or license checks.
        long startTime = System.currentTimeMillis();
        
        //compress the image to the file
        compressImage(sourceFilename, destFilename, currParams);

        // Time how long it takes to compress the image
        long endTime = System.currentTimeMillis();
        // Milliseconds are divided by 1000.0 to give fractional seconds, for example 2500 ms gives
        // 2.5 seconds.
        CoreUtilities.logInfo("Total Time to Compress:            " + (endTime - startTime)/1000.0 + " seconds");
      }
      catch (Exception e)
      {
        // this is a command-line program so the error has to be sent to command line
        // rather than popping up an alert window.
        CoreUtilities.logError("Error in CompressImage " + e);
        // Failures are logged and the process exits with status 1.
        e.printStackTrace();
        System.exit(1);
      }

      // Exiting explicitly ends the JVM even though the AWT frame made for the file dialog may
      // still be alive.
      System.exit(0);
  }

}
