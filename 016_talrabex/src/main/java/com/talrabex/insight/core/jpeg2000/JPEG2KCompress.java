/*
 * Command-line JPEG2000 compressor. main scans the arguments in three passes. The first handles
 * help. The second reads -installdir and -debug, which must take effect before
 * JPEG2KCodec.configure loads the properties file and libraries and before the encoder license
 * check. The third lays the remaining options over encode parameters built from those properties.
 * If no input was given, a file dialog supplies one. compressImage then drives a KDU encoder, and
 * the process always ends through System.exit: status 1 after a compression failure, status 0
 * otherwise.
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
 * Command line JPEG2000 compressor.
 */

public class JPEG2KCompress
{
	/**
	 * <b>Use intensive debugging of compress routines</b>
	 */
	protected final static int HIGH = 3;

	/**
	 * <b>Use moderately intensive debugging of compress routines</b>
	 */
	protected final static int MEDIUM = 2;

	/**
	 * <b>Use minor debugging of compress routines</b>
	 */
	protected final static int LOW = 1;

	/**
	 * <b>Turn off all debugging</b>
	 */
	protected final static int OFF = 0;

	/**
	 * <b>Current debug mode</b>
	 */
	protected static int DEBUG_MODE = 0;

	/**
	 * <b>This method allows us to turn on the debugging</b>
	 */
	public static void setDebugLevel(int mode)
	{

		// A value outside 0..3 leaves DEBUG_MODE unchanged, but the switch still reapplies the
		// current mode; for example, setDebugLevel(7) with DEBUG_MODE at 2 sets DEBUG_MEDIUM
		// again.
		if (mode >= OFF && mode <= HIGH)
		{
			DEBUG_MODE = mode;
		}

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

			// Reached only if DEBUG_MODE was assigned directly to a value outside 0..3, in which
			// case the CoreUtilities level is left as it was.
			default:
				break;
		}

	}

	/**
	 * Calls params.toString() and the getters directly, so params must be non-null; compressImage
	 * checks for null before calling this.
	 */
	public static void debugOut(IJPEG2KEncodeParam params)
	{

		CoreUtilities.logInfo("----------------------------------------");
		CoreUtilities.logInfo("Debug - params Object: " + params.toString());
		CoreUtilities.logInfo("Debug - Slope: " + params.getSlope());
		CoreUtilities.logInfo("Debug - Levels: " + params.getLevels());
		CoreUtilities.logInfo("Debug - Layers: " + params.getLayers());
		CoreUtilities.logInfo("Debug - Use Reversible?: " +
			params.getUseReversible());
		CoreUtilities.logInfo("Debug - Precincts: " + params.getPrecincts());
		CoreUtilities.logInfo("Debug - Packet Division: " +
			params.getPacketDivision());
		CoreUtilities.logInfo("Debug - Code Block Size: " +
			params.getCodeBlockSize());
		CoreUtilities.logInfo("Debug - Progression Order: " +
			params.getProgressionOrder());
		CoreUtilities.logInfo("Debug - Insert PLT?: " + params.getInsertPLT());
		CoreUtilities.logInfo("----------------------------------------");

	}

	/**
	 * Ends the JVM with status 0 after printing, so a caller never continues past this call; main
	 * relies on that for -h and for an empty argument list.
	 */
	public static void showHelp()
	{

		CoreUtilities.logAlways("\nLuna Jpeg 2000 Compressor\n");
		CoreUtilities.logAlways(
			"The Jpeg2000 compressor normally reads its configuration\n" +
			"information from a file named InsightJPEG2Compression.dat.\n" +
			"However, you may override the options specified in that file by\n" +
			"using the following command line options.");

		CoreUtilities.logAlways(
			"\nOptions (Summary):" +

			"\n\n   -i <input>" +
			"\n   -o <output>" +
			"\n   [-installdir <path to installation directory>]" +
			"\n   [-debug <0|1|2|3>]" +
			"\n   [-slope <slope1,slope2,...>]" +
			"\n   [-Clayers <Clayers>]" +
			"\n   [-Clevels <Clevels>]" +
			"\n   [-Creversible <yes|no>]" +
			"\n   [-Cprecincts <{int1a,int1b},...>]" +
			"\n   [-Corder <LRCP|RLCP|RPCL|PCRL|CPRL>]" +
			"\n   [-ORGgen_plt <yes|no>]" +
			"\n   [-ORGtparts <R|L|C>]" +
			"\n   [-Cblk <{w,h}>]");

		CoreUtilities.logAlways(
			"\n\nOptions (Details):" +
			"\n\n   -i <input>" +
			"\n      Path to source input files. Currently accepted image file formats include" +
			"\n      TIFF, JPEG, BMP." +
			"\n\n   -o <compressed file -- raw code-stream, JP2 or JPX file>" +
			"\n      Name of file to receive the compressed code-stream." +
			"\n\n   -installdir <path to installation directory>" +
			"\n      File path of the base installation directory for the Encoder" +
			"\n      application." +
			"\n\n   -debug <0|1|2|3>" +
			"\n      Enables debug output during image processing; 0 = off, 3 = high." +
			"\n\n      Default: debug = 0" +

			"\n\n   -slope <layer slope>,<layer slope>,...\n" +
			"       This argument provides rate control information directly in\n" +
			"       terms of distortion-length slope values, overriding any information.\n" +
			"       The number of layer slopes defined must be equal to that of Qlayers.\n" +
			"       Slopes are inversely related to bit-rate, so the slopes should decrease\n" +
			"       from layer to layer.\n\n" +

			"       The program automatically sorts slopes into decreasing order so you need\n" +
			"       not worry about getting the order right.  For reference we note that a\n" +
			"       slope value of 0 means that all compressed bits will be included by the\n" +
			"       end of the relevant layer, while a slope value of 65535 means that no\n" +
			"       compressed bits will be included in the  layer.\n" +

			"\n       * Use 0 for truly lossless compression, ensure Clayers is set to 1." +
			"\n       * Use [51651,51337,51186,50804,50548,50232] for standard compression\n" +
			"         (~20 to 1 compression ratio with 6 quality layers)" +

			"\n\n       ** Quick Reference Guide for Slope to Compression Ration **" +
			"\n       Exact compression ration will vary depending on detail in source image.\n" +
			"      0     = ~ 2   / 1 (lossless)\n" +
			"      50000 = ~ 11  / 1\n" +
			"      50125 = ~ 13  / 1\n" +
			"      50250 = ~ 15  / 1\n" +
			"      50500 = ~ 20  / 1\n" +
			"      51000 = ~ 32  / 1\n" +
			"      52000 = ~ 115 / 1\n" +

			"\n      Default: slope = 51651,51337,51186,50804,50548,50232" +

			"\n\n   -Clayers <Clayers>\n" +
			"      Number of quality layers. May not exceed 16384.\n" +
			"\n      Default: Clayers = 6" +

			"\n\n   -Clevels <Clevels>\n" +
			"      Number of wavelet decomposition levels, or stages.  May not exceed 32.\n" +
			"      Value of 0 indicates that Insight should determine the number of\n" +
			"      decomposition levels using the Insight 96 pixel factor.\n" +
			"\n      Default: Clevels = 0" +

			"\n\n   -Creversible <yes|no>\n" +
			"      Determine the wavelet to apply during compression.\n" +
			"      Yes, uses a wavelet transform that is mathematically reversible.\n" +
			"      The W5X3 wavelet kernel is used for reversible compression.\n" +
			"\n      Default: Creversible = yes" +

			"\n\n   -Cprecincts <{int1a,int1b},...>" +
			"\n      Precinct dimensions (must be powers of 2). Multiple records may be" +
			"\n      supplied, in which case the first record refers to the highest" +
			"\n      resolution level and subsequent records to lower resolution levels. The" +
			"\n      last specified record is used for any remaining lower resolution" +
			"\n      levels. Inside each record, vertical coordinates appear first." +

			"\n\n      Default: Cprecincts = {256,256},{256,256},{128,128}" +

			"\n\n   -Corder <LRCP|RLCP|RPCL|PCRL|CPRL>]" +
			"\n      Default progression order.  " +
			"The four character identifiers have the\n" +
			"      following interpretation: L=layer; R=resolution; C=component; P=position.\n" +
			"      The first character in the identifier refers to the index which\n" +
			"      progresses most slowly, while the last refers to the index which\n" +
			"      progresses most quickly." +
			"\n\n      Default: Corder = RPCL" +

			"\n\n   -ORGgen_plt <yes|no>]\n" +
			"      Requests the insertion of packet length information in the header of all\n" +
			"      tile-parts associated with tiles for which this attribute is turned on\n" +
			"      (has a value of 'yes')." +
			"\n\n      Default: ORGgen_plt = yes" +

			"\n\n   -ORGtparts <R|L|C>" +
			"\n      Controls the division of each tile's packets into tile-parts.  The" +
			"\n      attribute consists of one or more of the flags, `R', `L' and `C'," +
			"\n      separated by the vertical bar character, `|'. If the `R' flag is" +
			"\n      supplied, tile-parts will be introduced as necessary to ensure that each" +
			"\n      tile-part consists of packets from only one resolution level.  If `L' is" +
			"\n      supplied, tile-parts are introduced as necessary to ensure that each" +
			"\n      tile-part consists of packets from only one quality layer.  Similarly, if" +
			"\n      the `C' flag is supplied, each tile-part will consist of packets from" +
			"\n      only one component." +
			"\n\n      Default: ORGtparts = R" +

			"\n\n    -Cblk <{w,h}>" +
			"\n      Defines the size of each code block.  Vertical coordinates appear first." +
			"\n\n      Default:         Cblk = {32,32}" +

			"\n\n\nExamples:" +
			"\n\n  a) JPEG2KCompress -i image.tif -o out.jp2 -Clayers 6" +
			"\n     -slope 51651,51337,51186,50804,50548,50232" +
			"\n\n     -- reversible compression to a 6 layer code-stream (6 embedded slopes)" +
			"\n     -- Provides a relative compression ratio based on quality, target" +
			"\n        compression ratio at 20 to 1." +
			"\n     -- Visually lossless up to 3.5 x" +
			"\n\n  b) JPEG2KCompress -i image.tif -o out.jp2 -slope 0, -Clayers 1" +
			"\n\n     -- reversible lossless compression" +
			"\n     -- Provides truly lossless compression at around 2 to 1 compression ratio.");

		System.exit(0);
	}

	/*
	 * Compresses an image with encode parameters
	 *
	 */

	public static void compressImage(String input, String output, IJPEG2KEncodeParam params)
		throws JPEG2KException, IOException
	{
		// The KDU encoder depends on the native libraries that JPEG2KCodec.configure tries to
		// load, so configure should run before this.
		IJPEG2KImageEncoder encoder = JPEG2KCodec.createJPEG2KEncoder(output);

		CoreUtilities.logInfo("Debug - Buffer Image source: " + input);

		// A null params only skips the logging; the null is still handed to encode.
		if (params != null)
		{
			debugOut(params);
		}

		encoder.encode(input, params);
	}

	/*
	 * Compresses an image
	 *
	 */

	public static void compressImage(String input, String output)
		throws IOException, JPEG2KException
	{
		// Unlike the three-argument overload, no parameter object is passed or logged.
		IJPEG2KImageEncoder encoder = JPEG2KCodec.createJPEG2KEncoder(output);

		CoreUtilities.logInfo("Debug - Buffer Image source: " + input);

		encoder.encode(input);
	}

	/**
	 *
	 * @param args String[]
	 */

	public static void main(String[] args)
	{

		// show help and die
		if (args.length == 0)
		{
			// With no arguments, help is printed and the process exits here.
			showHelp();
		}

		// One index is shared by all three passes, and each loop resets it to 0.
		int argPosition = 0;

		// fail immediately if there is any help asked.
		for (argPosition = 0; argPosition < args.length; argPosition++)
		{
			// Help anywhere in the arguments wins before any configuration, library loading or
			// license check happens.
			if (args[argPosition].equalsIgnoreCase("-h") ||
				args[argPosition].equalsIgnoreCase("-help"))
			{
				showHelp();
			}
		}

		// DEBUG_MODE starts at 0, so debugging is OFF until a -debug argument is parsed.
		int debugLevel = DEBUG_MODE;

		setDebugLevel(debugLevel);

		String propsFilename = "InsightJPEG2Compression.dat";
		String installationPath = null;

		// Only -installdir and -debug are read here. In the third pass these two flags are not
		// recognised, so their values are scanned as flags and ignored unless a value happens to
		// equal an option name.
		for (argPosition = 0; argPosition < args.length; argPosition++)
		{
			if (args[argPosition].equalsIgnoreCase("-installdir"))
			{
				// The length check stops an index overflow, so a flag given as the last argument
				// is silently ignored.
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					installationPath = args[++argPosition];
					CoreUtilities.logInfo("Setting Installation directory to " + installationPath);
					// The properties file is looked up under the install directory instead of the
					// working directory; for -installdir /opt/x it becomes
					// InsightJPEG2Compression.dat joined onto /opt/x.
					propsFilename = CoreUtilities.concatFilepath(installationPath, propsFilename);
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-debug"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// DEBUG OUTPUT
					argPosition++;
					try
					{
						// A non-numeric value is logged and ignored. A number outside 0..3 is
						// ignored by setDebugLevel. When -debug repeats, the last valid value
						// wins.
						debugLevel = Integer.parseInt(args[argPosition]);
						setDebugLevel(debugLevel);
					}
					catch (NumberFormatException nfexc)
					{
						CoreUtilities.logAlways(
							"Error parsing <-debug>; Ignored. " +
							nfexc);
					}
				}
			}
		}

		//SETUP THE COMPRESSOR
		JPEG2KCodec.configure(propsFilename);

		//TEST TO SEE IF WE HAVE A LICENSE
		InsightLicenseClientManager licenseManager = new InsightLicenseClientManager(
			JPEG2KCodec.getLicenseFilePath(installationPath));

		// lets check the Jpeg2000
		boolean LICENSED_JP2K_ENCODER = licenseManager.checkInsightJp2kEncoderLicense(
			false);

		// The license path is the LicenseFilePath property if set, otherwise License-Files under
		// the install directory. An unlicensed run exits with status 0, not an error status.
		if (!LICENSED_JP2K_ENCODER)
		{
			CoreUtilities.logAlways("\nExiting due to invalid Jpeg2000 Encoder license\n");
			System.exit(0);
		}

		// A null input here triggers the file dialog after argument parsing.
		String input = null;
		String output = "result.jp2"; // if nothing is included in args

		// get a general default param before setting it all
		IJPEG2KEncodeParam params = JPEG2KCodec.getDefaultJPEG2KEncodeParam();

		// Each option overwrites the default from the properties file, and a repeated flag
		// overwrites its earlier value. Each option consumes the following argument.
		for (argPosition = 0; argPosition < args.length; argPosition++)
		{
			// show help will always dictate
			if (args[argPosition].equalsIgnoreCase("-h") ||
				args[argPosition].equalsIgnoreCase("-help"))
			{
				showHelp();
			}
			else if (args[argPosition].equalsIgnoreCase("-i"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// INPUT FILE(S)
					input = args[++argPosition];
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-o"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// OUTPUT FILE(S)
					output = args[++argPosition];
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-rate"))
			{
				// The rate, slope, precinct, order, tile-part and code-block values are passed on
				// as raw strings; parsing and validation happen inside the params object.
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE RATES IN THE PARAMS
					params.setRate(args[++argPosition]);
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-slope"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE SLOPE IN THE PARAMS
					params.setSlope(args[++argPosition]);
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-Clayers"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// WRITE LAYERS IN THE PARAMS
					argPosition++;
					try
					{
						// No range check is done here; a non-integer keeps the value loaded from
						// the properties file.
						int layers = Integer.parseInt(args[argPosition]);
						params.setLayers(layers);
					}
					catch (NumberFormatException nfexc)
					{
						CoreUtilities.logAlways(
							"Error parsing <-Clayers>; Ignored. " +
							nfexc);
					}
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-Clevels"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// WRITE LEVELS IN THE PARAMS
					argPosition++;
					try
					{
						// The value is stored as given. The help text describes 0 as automatic,
						// but no level computation is done in this method.
						int levels = Integer.parseInt(args[argPosition]);

						params.setLevels(levels);
					}
					catch (NumberFormatException nfexc)
					{
						CoreUtilities.logAlways(
							"Error parsing <-Clevels>; Ignored. " +
							nfexc);
					}
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-Creversible"))
			{
				// Only "yes", in any case, enables reversible; any other word, for example "true",
				// disables it.
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE REVERSIBLE IN THE PARAMS
					if (args[++argPosition].equalsIgnoreCase("yes"))
					{
						params.setUseReversible(true);
					}
					else
					{
						params.setUseReversible(false);
					}
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-Cprecincts"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE PRECINCTS IN THE PARAMS
					params.setPrecincts(args[++argPosition]);
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-Corder"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE PROGRESSION ORDER IN THE PARAMS
					params.setProgressionOrder(args[++argPosition]);
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-ORGgen_plt"))
			{
				// Same rule as -Creversible: only "yes" turns PLT insertion on.
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE PLT INSERTION IN THE PARAMS
					if (args[++argPosition].equalsIgnoreCase("yes"))
					{
						params.setInsertPLT(true);
					}
					else
					{
						params.setInsertPLT(false);
					}
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-ORGtparts"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE PACKET DIVISION IN THE PARAMS
					params.setPacketDivision(args[++argPosition]);
				}
			}
			else if (args[argPosition].equalsIgnoreCase("-Cblk"))
			{
				if (args.length > argPosition + 1 && args[argPosition + 1] != null)
				{
					// SET THE CODE BLOCK SIZE
					params.setCodeBlockSize(args[++argPosition]);
				}
			}
		} // end for each argument

		//GET THE IMAGE SOURCE TO COMPRESS
		// let the user pick an image....
		if (input == null)
		{
			// Graphical fallback: an empty file name from the dialog, or a headless environment,
			// ends the process with status 0.
			try
			{
				JFrame parent = new JFrame();
				FileDialog fileDialog = new FileDialog(parent,
					"Select an image file to convert..");
				fileDialog.setMode(FileDialog.LOAD);
				// FileDialog is modal, so show() blocks until the user picks a file or cancels.
				fileDialog.show();
				if (CoreUtilities.isEmpty(fileDialog.getFile()))
				{
					System.exit(0);
				}
				File file = new File(fileDialog.getDirectory() +
					fileDialog.getFile());
				input = file.getAbsolutePath();
				CoreUtilities.logInfo("Chose file: " + input);
			}
			catch (HeadlessException e)
			{
				System.exit(0);
			}
		}

		try
		{
			// Elapsed milliseconds become seconds; for example, 2500 ms logs 2.5 seconds.
			long x = System.currentTimeMillis();
			compressImage(input, output, params);
			long y = System.currentTimeMillis();
			CoreUtilities.logInfo("Total Time to Compress:            " +
				((y - x) / 1000.0) + " seconds");
		}
		catch (Exception e)
		{
			// Any failure, whether JPEG2KException, IOException or a runtime error, is logged with
			// its stack trace and exits with status 1.
			CoreUtilities.logError("Error in CompressImage " + e);
			e.printStackTrace();
			System.exit(1);
		}

		// An explicit exit ends the JVM even if the JFrame created for the dialog has started the
		// AWT event thread.
		System.exit(0);
	}
}
