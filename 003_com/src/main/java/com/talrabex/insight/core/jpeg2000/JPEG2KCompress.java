/*
 * Command-line JPEG 2000 compressor: main turns the arguments into an encode request and runs it
 * through JPEG2KCodec. Any help request, or no arguments at all, prints usage and ends the
 * process. A first pass over the arguments reads -installdir and -debug, because the properties
 * path and the license path must be known before JPEG2KCodec.configure runs and the license is
 * checked. A second pass starts from the codec's default encode parameters and applies each option
 * through its setter. If no input was given, a file dialog asks for one, and then compressImage
 * builds an encoder bound to the output path and encodes the input. The static DEBUG_MODE is the
 * one piece of state shared between setDebugLevel and main.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.FileDialog;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * 
 * <p><b>Title:</b> JPEG2KCompress </p>
 *
 * <p><b>Description:</b>
 * Main class for launching an executable Java Jpeg2000 encoder.  This class
 * reads parameters from the InsightJPEG2Compression.dat file (optionally
 * located in the installation directory), lets command line options override
 * them and uses them during image compression.
 * </p>
 *
 */
public class JPEG2KCompress
{
  // Debug options
  protected static final int HIGH   = 3;
  protected static final int MEDIUM = 2;
  protected static final int LOW    = 1;
  protected static final int OFF    = 0;
  /**
   * Shared by every static method here and starts at OFF; only setDebugLevel changes it, and only
   * to a value from OFF to HIGH.
   */
  protected static       int DEBUG_MODE = OFF;

  // Sets the debug level for this class and maps it onto the CoreUtilities debug level.
  public static void setDebugLevel(int mode) 
  {
    // A value outside 0..3 leaves DEBUG_MODE as it was, but the switch below still runs, so the
    // current level is re-applied; for example setDebugLevel(7) while DEBUG_MODE is 2 sets
    // CoreUtilities to DEBUG_MEDIUM again.
    if (mode >= OFF && mode <= HIGH) {
      DEBUG_MODE = mode;
    }
    // DEBUG_MODE is always 0..3 at this point, so exactly one case runs and CoreUtilities always
    // receives a level.
    switch (DEBUG_MODE) {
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
    }
  }

  // Logs the encode parameters.
  public static void debugOut(IJPEG2KEncodeParam  params)
  {
    // params must not be null, since toString and every getter are called on it; compressImage
    // checks for null before calling this.
    CoreUtilities.logInfo("----------------------------------------");
    CoreUtilities.logInfo("Debug - params Object: "  +  params.toString());
    CoreUtilities.logInfo("Debug - Slope: "          +  params.getSlope());
    CoreUtilities.logInfo("Debug - Levels: "         +  params.getLevels());
    CoreUtilities.logInfo("Debug - Layers: "         +  params.getLayers());
    CoreUtilities.logInfo("Debug - Use Reversible?: "+  params.getUseReversible()); 
    CoreUtilities.logInfo("Debug - Precincts: "      +  params.getPrecincts());
    CoreUtilities.logInfo("Debug - Packet Division: "+  params.getPacketDivision());
    CoreUtilities.logInfo("Debug - Code Block Size: "+  params.getCodeBlockSize());
    CoreUtilities.logInfo("Debug - Progression Order: "+params.getProgressionOrder());
    CoreUtilities.logInfo("Debug - Insert PLT?: "    +  params.getInsertPLT());
    CoreUtilities.logInfo("----------------------------------------");
  }
    
  // Show help for runtime environment.
  public static void showHelp()
  {
    // logAlways is used for all of the help text, so it is printed whatever debug level has been
    // set.
    CoreUtilities.logAlways("\nLuna Jpeg 2000 Compressor\n");
    CoreUtilities.logAlways(
        "The Jpeg2000 compressor normally reads its configuration\n"+
        "information from a file named InsightJPEG2Compression.dat.\n"+
        "However, you may override the options specified in that file by\n"+
        "using the following command line options.");

    CoreUtilities.logAlways(
        "\nOptions (Summary):\n\n" +
        "   -i <input>\n" +
        "   -o <output>\n" +
        "   [-installdir <path to installation directory>]\n" +
        "   [-debug <0|1|2|3>]\n" +
        "   [-slope <slope1,slope2,...>]\n"+
        "   [-Clayers <Clayers>]\n"+
        "   [-Clevels <Clevels>]\n"+
        "   [-Creversible <yes|no>]\n" +
        "   [-Cprecincts <{int1a,int1b},...>]\n"+
        "   [-Corder <LRCP|RLCP|RPCL|PCRL|CPRL>]\n"+
        "   [-ORGgen_plt <yes|no>]\n"+
        "   [-ORGtparts <R|L|C>]\n"+
        "   [-Cblk <{w,h}>]");

    CoreUtilities.logAlways(
        "\n\nOptions (Details):\n\n"+
        "   -i <input>\n" +
        "      Path to source input files. Currently accepted image file formats include\n"+
        "      TIFF, JPEG, BMP.\n\n" +

        "   -o <compressed file -- raw code-stream, JP2 or JPX file>\n" +
        "      Name of file to receive the compressed code-stream.\n\n"+

        "   -installdir <path to installation directory>\n" +
        "      File path of the base installation directory for the Encoder\n" +
        "      application.\n\n" +

        "   -debug <0|1|2|3>\n" +
        "      Enables debug output during image processing; 0 = off, 3 = high.\n\n" +
        "      Default: debug = 0\n\n" +

        "   -slope <layer slope>,<layer slope>,...\n" +
        "       This argument provides rate control information directly in\n" +
        "       terms of distortion-length slope values, overriding any information.\n" +
        "       The number of layer slopes defined must be equal to that of Qlayers.\n" +
        "       Slopes are inversely related to bit-rate, so the slopes should decrease\n" +
        "       from layer to layer.\n\n" +

        "       The program automatically sorts slopes into decreasing order so you need\n" +
        "       not worry about getting the order right.  For reference we note that a\n" +
        "       slope value of 0 means that all compressed bits will be included by the\n" +
        "       end of the relevant layer, while a slope value of 65535 means that no\n" +
        "       compressed bits will be included in the  layer.\n\n" +

        "       * Use 0 for truly lossless compression, ensure Clayers is set to 1.\n" +
        "       * Use [51651,51337,51186,50804,50548,50232] for standard compression\n" +
        "         (~20 to 1 compression ratio with 6 quality layers)\n\n" +
        "       ** Quick Reference Guide for Slope to Compression Ration **\n" +
        "       Exact compression ration will vary depending on detail in source image.\n" +
        "      0     = ~ 2   / 1 (lossless)\n"   +
        "      50000 = ~ 11  / 1\n"    +
        "      50125 = ~ 13  / 1\n"    +
        "      50250 = ~ 15  / 1\n"    +
        "      50500 = ~ 20  / 1\n"    +
        "      51000 = ~ 32  / 1\n" +
        "      52000 = ~ 115 / 1\n\n"  +
        "      Default: slope = 51651,51337,51186,50804,50548,50232\n\n" +

        "   -Clayers <Clayers>\n" +
        "      Number of quality layers. May not exceed 16384.\n\n" +
        "      Default: Clayers = 6\n\n" +

        "   -Clevels <Clevels>\n" +
        "      Number of wavelet decomposition levels, or stages.  May not exceed 32.\n" +
        "      Value of 0 indicates that Insight should determine the number of\n" +
        "      decomposition levels using the Insight 96 pixel factor.\n\n" +
        "      Default: Clevels = 0\n\n" +

        "   -Creversible <yes|no>\n" +
        "      Determine the wavelet to apply during compression.\n" +
        "      Yes, uses a wavelet transform that is mathematically reversible.\n" +
        "      The W5X3 wavelet kernel is used for reversible compression.\n\n" +
        "      Default: Creversible = yes\n\n" +

        "   -Cprecincts <{int1a,int1b},...>\n" +
        "      Precinct dimensions (must be powers of 2). Multiple records may be\n" +
        "      supplied, in which case the first record refers to the highest\n" +
        "      resolution level and subsequent records to lower resolution levels. The\n" +
        "      last specified record is used for any remaining lower resolution\n" +
        "      levels. Inside each record, vertical coordinates appear first.\n\n" +
        "      Default: Cprecincts = {256,256},{256,256},{128,128}\n\n" +

        "   -Corder <LRCP|RLCP|RPCL|PCRL|CPRL>]\n" +
        "      Default progression order.  The four character identifiers have the\n" +
        "      following interpretation: L=layer; R=resolution; C=component; P=position.\n" +
        "      The first character in the identifier refers to the index which\n" +
        "      progresses most slowly, while the last refers to the index which\n" +
        "      progresses most quickly.\n\n" +
        "      Default: Corder = RPCL\n\n" +

        "   -ORGgen_plt <yes|no>]\n" +
        "      Requests the insertion of packet length information in the header of all\n" +
        "      tile-parts associated with tiles for which this attribute is turned on\n" +
        "      (has a value of 'yes').\n\n" +
        "      Default: ORGgen_plt = yes\n\n" +

        "   -ORGtparts <R|L|C>\n" +
        "      Controls the division of each tile's packets into tile-parts.  The\n" +
        "      attribute consists of one or more of the flags, `R', `L' and `C',\n" +
        "      separated by the vertical bar character, `|'. If the `R' flag is\n" +
        "      supplied, tile-parts will be introduced as necessary to ensure that each\n" +
        "      tile-part consists of packets from only one resolution level.  If `L' is\n" +
        "      supplied, tile-parts are introduced as necessary to ensure that each\n" +
        "      tile-part consists of packets from only one quality layer.  Similarly, if\n" +
        "      the `C' flag is supplied, each tile-part will consist of packets from\n" +
        "      only one component.\n\n" +
        "      Default: ORGtparts = R\n\n" +

        "    -Cblk <{w,h}>\n" +
        "      Defines the size of each code block.  Vertical coordinates appear first.\n\n" +
        "      Default:         Cblk = {32,32}\n\n" +

        "\nExamples:\n\n"+
        "  a) JPEG2KCompress -i image.tif -o out.jp2 -Clayers 6\n" + 
        "     -slope 51651,51337,51186,50804,50548,50232\n\n"+
        "     -- reversible compression to a 6 layer code-stream (6 embedded slopes)\n"+
        "     -- Provides a relative compression ratio based on quality, target\n"+
        "        compression ratio at 20 to 1.\n"+
        "     -- Visually lossless up to 3.5 x\n\n"+
        "  b) JPEG2KCompress -i image.tif -o out.jp2 -slope 0, -Clayers 1\n\n"+
        "     -- reversible lossless compression\n"+
        "     -- Provides truly lossless compression at around 2 to 1 compression ratio.");
    // Ends the process with status 0, so a call to showHelp never returns; main relies on this to
    // stop before configuration, the license check or compression.
    System.exit(0);
  }

  public static void compressImage(String input, String output, IJPEG2KEncodeParam params) throws JPEG2KException, IOException
  {
    // The encoder is bound to the output path before anything else happens, so a failure to create
    // it is thrown before any parameters are logged.
    IJPEG2KImageEncoder encoder = JPEG2KCodec.createJPEG2KEncoder(output);
    CoreUtilities.logInfo("Debug - Buffer Image source: "   + input);
    // A null params skips the debug dump, but null is still passed on to encode.
    if (params != null) {
      debugOut(params);
    }
    encoder.encode(input, params);
  }

  /**
   * Compresses an image file using the encoder's default parameters.
   * 
   * @param input path of the source image file.
   * @param output path of the file to receive the compressed code-stream.
   * @throws IOException
   * @throws JPEG2KException
   */
  public static void compressImage(String input, String output) throws IOException, JPEG2KException
  {
    // The same steps as the overload above, but encode is called without a parameter object and
    // nothing is dumped.
    IJPEG2KImageEncoder encoder = JPEG2KCodec.createJPEG2KEncoder(output);
    CoreUtilities.logInfo("Debug - Buffer Image source: "   + input);
    encoder.encode(input);
  }


  public static void main(String[] args)
  {
    // With no arguments the help text is shown and the process exits inside showHelp.
    if (args.length == 0) {
      showHelp();
    }
    // Help is checked before any other work, so -h or -help anywhere on the line wins over every
    // other option, and no configuration or license check happens.
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equalsIgnoreCase( "-h") ||
          args[i].equalsIgnoreCase("-help") )
      {
        showHelp();
      }
    }

    // Set the debugging level
    int debugLevel = DEBUG_MODE;
    // Applies the starting level (OFF unless changed earlier) so CoreUtilities has a known level
    // before any -debug option is read.
    setDebugLevel(debugLevel);
 
    // A bare file name, resolved against the working directory unless -installdir supplies a base
    // directory.
    String propsFilename = "InsightJPEG2Compression.dat";
    String installationPath = null;
    // First pass: only -installdir and -debug are handled here. All other options are skipped and
    // read in the second pass; in that pass these two flags and their values match no branch and
    // are passed over.
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equalsIgnoreCase("-installdir")) {
        // A flag given as the last argument has no value and is ignored; the same bounds check
        // guards every option that takes a value.
        if (args.length > i + 1 && args[i+1] != null) {
          // The pre-increment consumes the value, so the loop does not examine it again as a flag;
          // every option with a value follows this pattern.
          installationPath = args[++i];
          CoreUtilities.logInfo("Setting Installation directory to " + installationPath);
          // installationPath stays null when -installdir is absent, and that null is what
          // getLicenseFilePath receives below.
          propsFilename = CoreUtilities.concatFilepath(installationPath, propsFilename);
        }
      }
      else if (args[i].equalsIgnoreCase("-debug")) {
        if (args.length > i + 1 && args[i+1] != null) {
          try {
            // A later -debug replaces an earlier one. A non-numeric value is logged and the
            // previous level is kept, and a number outside 0..3 is rejected by setDebugLevel; for
            // example "-debug 9" keeps the level already set.
            debugLevel = Integer.parseInt(args[++i]);
            setDebugLevel(debugLevel);
          }
          catch (NumberFormatException nfexc) {
            CoreUtilities.logAlways("Error parsing <-debug>; Ignored. " + nfexc);
          }
        }
      }
    }

    // Load the codec configuration from the properties file.
    JPEG2KCodec.configure(propsFilename);
    
    // verify the license
    InsightLicenseClientManager licenseManager = new InsightLicenseClientManager(JPEG2KCodec.getLicenseFilePath(installationPath)); 
    // The license file path comes from the same installationPath that was used to find the
    // properties file.
    boolean LICENSED_JP2K_ENCODER = licenseManager.checkInsightJp2kEncoderLicense(false);
    
    if (!LICENSED_JP2K_ENCODER) {
      CoreUtilities.logAlways("\nExiting due to invalid Jpeg2000 Encoder license\n");
      // Exits with status 0 before any encode option is parsed or any file is touched.
      System.exit(0);
    }
 
    String input  = null;
    // Without -o the result is written to result.jp2, relative to the working directory.
    String output = "result.jp2";
    // Start from the default encode parameters and override them with
    // command line parameters if available.
    IJPEG2KEncodeParam params = JPEG2KCodec.getDefaultJPEG2KEncodeParam();

    // Second pass: the options are applied in command-line order, so a repeated option calls its
    // setter again after the earlier occurrence. An option that is not recognised is skipped, and
    // its value is then examined as if it were a flag.
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equalsIgnoreCase( "-h") ||
          args[i].equalsIgnoreCase("-help") )
      {
        showHelp();
      }
      else if (args[i].equalsIgnoreCase("-i")) {
        if (args.length > i + 1 && args[i+1] != null) {
          input = args[++i];
        }
      }
      else if (args[i].equalsIgnoreCase("-o")) {
        if (args.length > i + 1 && args[i+1] != null) {
          output = args[++i];
        }
      }
      else if (args[i].equalsIgnoreCase("-rate")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // -rate is accepted here and passed to setRate as the raw string, although the help text
          // does not list it.
          params.setRate(args[++i]);
        }
      }
      else if (args[i].equalsIgnoreCase("-slope")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // The slope list is handed over unparsed, for example "51651,51337,51186"; any splitting
          // or sorting happens in setSlope.
          params.setSlope(args[++i]);
        }
      }        
      else if (args[i].equalsIgnoreCase("-Clayers")) {
        if (args.length > i + 1 && args[i+1] != null) {
          try {
            // A non-numeric layer count is logged and ignored, so the value from
            // getDefaultJPEG2KEncodeParam stays in effect.
            int layers = Integer.parseInt(args[++i]);
            params.setLayers(layers);
          }
          catch (NumberFormatException nfexc) {
            CoreUtilities.logAlways("Error parsing <-Clayers>; Ignored. " + nfexc);
          }
        }
      }
      else if (args[i].equalsIgnoreCase("-Clevels")) {
        if (args.length > i + 1 && args[i+1] != null) {
          try {
            int levels = Integer.parseInt(args[++i]);
            // Like -Clayers, a bad number leaves the default level count; any range check belongs
            // to setLevels.
            params.setLevels(levels);
          }
          catch ( NumberFormatException nfexc) {
            CoreUtilities.logAlways("Error parsing <-Clevels>; Ignored. " + nfexc);
          }
        }
      }
      else if (args[i].equalsIgnoreCase("-Creversible")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // Only "yes", in any case, enables the reversible transform; every other value, typos
          // included, selects false.
          if (args[++i].equalsIgnoreCase("yes")) {
            params.setUseReversible(true);
          }
          else  // assume they meant 'no'
            params.setUseReversible(false);
        }
      }
      else if (args[i].equalsIgnoreCase("-Cprecincts")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // The precinct records, for example "{256,256},{128,128}", are passed to setPrecincts as
          // one raw string.
          params.setPrecincts(args[++i]);
        }
      }
      else if (args[i].equalsIgnoreCase("-Corder")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // The progression order string is passed through unchecked here.
          params.setProgressionOrder(args[++i]);
        }
      }
      else if (args[i].equalsIgnoreCase("-ORGgen_plt")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // As with -Creversible, anything other than "yes" turns PLT insertion off.
          if (args[++i].equalsIgnoreCase("yes")) {
            params.setInsertPLT(true);
          }
          else {  // assume they meant 'no'
            params.setInsertPLT(false);
          }
        }
      }
      else if (args[i].equalsIgnoreCase("-ORGtparts")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // The tile-part division flags, for example "R|L", are passed to setPacketDivision as
          // given.
          params.setPacketDivision(args[++i]);
        }
      }
      else if (args[i].equalsIgnoreCase("-Cblk")) {
        if (args.length > i + 1 && args[i+1] != null) {
          // The code-block size, for example "{32,32}", is passed to setCodeBlockSize as a raw
          // string.
          params.setCodeBlockSize(args[++i]);
        }
      }
    }

    // If an input source has not been provided on the command line, prompt the user with
    // a file dialog box to select the input source.
    if (input == null) {
      try {
        // The frame only serves as the dialog's owner and is never shown; creating it throws
        // HeadlessException where no display exists, and the catch below handles that.
        JFrame parent = new JFrame();
        FileDialog fileDialog = new FileDialog(parent, "Select an image file to convert..");
        fileDialog.setMode(FileDialog.LOAD);
        // FileDialog is modal, so this call blocks until the user picks a file or cancels.
        fileDialog.show();
        // When no file name comes back, the process exits with status 0 without compressing.
        if (CoreUtilities.isEmpty(fileDialog.getFile())) {
          System.exit(0);
        }
        // Directory and file name are joined by plain concatenation and then made absolute, so
        // input holds a full path.
        File file = new File(fileDialog.getDirectory() + fileDialog.getFile());
        input = file.getAbsolutePath();
        CoreUtilities.logInfo("Chose file: " + input);
      }
      catch ( HeadlessException e ) {
        // No display available to prompt for an input file.
        System.exit(0);
      }
    }

    try {
      // Only compressImage is timed; configuration, the license check and the dialog are outside
      // the measured interval.
      long x = System.currentTimeMillis();   
      compressImage(input, output, params);
      long y = System.currentTimeMillis();
      // Dividing by 1000.0 gives fractional seconds; for example 2345 ms is logged as 2.345
      // seconds.
      CoreUtilities.logInfo("Total Time to Compress:            "  + ((y - x) / 1000.0) + " seconds");
    } 
    catch (Exception e) {
      // Failures are logged, the stack trace is printed and the process exits with status 1.
      CoreUtilities.logError("Error in CompressImage "  + e);
      e.printStackTrace();
      // Any exception from encoder creation or encoding, checked or unchecked, ends the process
      // with status 1, which tells a failure apart from the status 0 used on every other exit
      // path.
      System.exit(1);
    }
    System.exit(0);   	// Ends the VM even if GUI threads are still alive.
  }
    
}
