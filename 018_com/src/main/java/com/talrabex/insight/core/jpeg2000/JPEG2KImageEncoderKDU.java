package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreUtilities;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.FileSaver;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;

import net.sf.ij.jaiio.JAIReader;
import net.sf.ij.jaiio.JAIWriter;

public class JPEG2KImageEncoderKDU implements IJPEG2KImageEncoder
{

	/**
	 * print memory usage
	 */
	public static void debugMemory(String message)
	{
		// Reports used heap (total minus free) in decimal megabytes, e.g. 52,000,000 bytes in use
		// is logged as 52Mb.
		CoreUtilities.logInfo("Memory Usage: " + message +" = "+
							(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1000000+"Mb");
	}

	/**
	 *  The path of the destination JPEG2000 file.
	 */
	private String destPath = null;
	/**
	 *  The JPEG2000 encoding parameters for the current image encoding operation.
	 */
	private IJPEG2KEncodeParam currentParam = null;

	protected static final int	COLOR_TYPE_GRAY		= 0;
	protected static final int	COLOR_TYPE_RGB		= 1;
	protected static final int	COLOR_TYPE_BITONAL	= 2;

    public JPEG2KImageEncoderKDU(String dest)
    {
    	destPath = dest;
	}

    public JPEG2KImageEncoderKDU(String dest, IJPEG2KEncodeParam params)
	{
		 destPath = dest;
    	// The parameters are cloned so later changes by the caller do not affect this encoder, and
    	// so setLevels/setLayers here do not leak back to the caller.
    	currentParam = (params == null ? null : (IJPEG2KEncodeParam) params.clone());
	}


    /**
     * Sets the JPEG2KEncodeParam object that this encoder is configured
     * to use for image encoding operations.  If null, the codec will
     * use default encoding parameters (see getDefaultJPEG2KEncodeParam())
     */
    public void setJPEG2KEncodeParam(IJPEG2KEncodeParam params)
    {
		// Passing the object already held keeps that same instance instead of cloning it again.
		if (params != currentParam)
		{
			currentParam = (params == null ? null : (IJPEG2KEncodeParam) params.clone());
		}
    }

    /**
     * Retrieves the JPEG2KEncodeParam object that this encoder is configured
     * to use for image encoding operations.  If null, the codec will
     * use default encoding parameters (see getDefaultJPEG2KEncodeParam())
     *
     * @return the JPEG2KEncodeParam object that this encoder is configured to use.
     */
    public IJPEG2KEncodeParam getJPEG2KEncodeParam()
    {
		// Returns a copy, so changing the result does not change this encoder's settings.
		return (currentParam == null ? null : (IJPEG2KEncodeParam) currentParam.clone());
    }


    /**
     * Retrieves the default JPEG2KEncodeParam object
     *
     * @return the default JPEG2KEncodeParam object
     */
    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam()
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam();
    }

    /**
     * Retrieves the default JPEG2KEncodeParam object for the given image
     *
     * @return the default JPEG2KEncodeParam object
     */
    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(java.awt.image.BufferedImage image)
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam(image);
    }


    /**
     * Retrieves the JPEG2KEncodeParam object for the image file path
     * specified
     *
     * @param imagePath The path to the file or to parse encoding parameters for
     * @return the JPEG2KEncodeParam object parsed from the properties specified by the imagePath
     */
    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String imagePath)
    	throws IOException, java.io.IOException
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam(imagePath);
    }



	/**
	 * Encodes the imagePath source image file as JPEG2000 image and writes the
	 * image our to the outputPath destination JPEG2000 file.
	 */
	public void encode (String imagePath)
		throws java.io.IOException, JPEG2KException
	{
		encode(imagePath, currentParam);
	}

	/**
	 * Encodes the imagePath source image file as JPEG2000 image and writes the
	 * image our to the outputPath destination JPEG2000 file.
	 */
	public void encode(String imagePath, IJPEG2KEncodeParam params)
		throws java.io.IOException, JPEG2KException
	{
		ImagePlus inputPlus = JPEG2KCodec.openImageJ(imagePath);
		encodeKduSimpleCompress (inputPlus, params, true);
	}



	/**
	 * Encodes the imagePlus ImagePlus image and writes the
	 * image our to the outputPath destination JPEG2000 file.
	 */
	public void encode(ImagePlus imagePlus, IJPEG2KEncodeParam params)
		throws java.io.IOException, JPEG2KException
	{
		encodeKduSimpleCompress (imagePlus, params, false);
	}

		/**
	 * Encodes the imagePath source image file as JPEG2000 image and writes the
	 * image our to the outputPath destination JPEG2000 file.
	 */
	public void encode (File imageFile, IJPEG2KEncodeParam params)
		throws java.io.IOException, JPEG2KException
	{
		encodeKduSimpleCompress (imageFile, params, null, true);
	}

	public void encode (File imageFile, IJPEG2KEncodeParam params, Dimension imageDimension)
		throws java.io.IOException, JPEG2KException
	{
		encodeKduSimpleCompress (imageFile, params, imageDimension, true);
	}


	/**
	 * Encodes the imagePath source image file as JPEG2000 image and writes the
	 * image our to the outputPath destination JPEG2000 file.
	 */
	private void encodeKduSimpleCompress (
		File imageFile, IJPEG2KEncodeParam params, Dimension imageDimension, boolean dispose)
			throws JPEG2KException
	{

		String filename = imageFile.getName();
		ImagePlus inputPlus = null;
		int resol = 0;
		int h = 0;
		int w = 0;
		int k = 0;

		// A missing params object is replaced by the codec defaults, and Levels 0 is then resolved
		// from the image size.
		if(params==null)params = getDefaultJPEG2KEncodeParam();

		if (!filename.toLowerCase().endsWith(".bmp"))
		{
			// Assumes the name contains a dot; without one, lastIndexOf returns -1 and substring
			// throws.
			String outfilename = filename.substring (0, filename.lastIndexOf(".")) + ".bmp";
	    	File outfile = null;
			try
			{
				BufferedImage bufferedImage = null;

				// An ImageIO read failure is swallowed on purpose, so the JAI path below is tried
				// whenever bufferedImage is still null.
				try
				{
					bufferedImage = ImageIO.read(imageFile);
				}
				catch(Exception exp)
				{

				}

				System.err.println(new Date().getTime() + " - image read");
				// A uniquely named temporary BMP beside the source, deleted after compression, so
				// no file of the source's base name is overwritten or left behind.
				outfile = File.createTempFile("kdu_", "_" + outfilename, imageFile.getParentFile());


				if(bufferedImage != null)
				{
					ImageIO.write(bufferedImage, "bmp", outfile);
					System.err.println(new Date().getTime() + " - image written");
					w = bufferedImage.getWidth();
					h = bufferedImage.getHeight();
				}
				else
				{

					ImagePlus myImages[] = JAIReader.read(imageFile);
		        	JAI jaiInstance = JAI.getDefaultInstance();
			        // Caps the JAI tile cache at 32 MiB (32 * 1024 * 1024 = 33554432 bytes) while
			        // the fallback reader decodes the image.
			        jaiInstance.getTileCache().setMemoryCapacity(32 * 1024 * 1024);
					JAIWriter   writer = new JAIWriter();

					h = myImages[0].getHeight();
					w = myImages[0].getWidth();
					writer.write(outfile.getPath(),myImages[0]);

				}

				bufferedImage = null;

			}
			catch(Exception exp)
			{
				if(outfile != null)
					outfile.delete();
				CoreUtilities.logException("exception generating bitmap input file for kdu_compress", exp);
				throw new JPEG2KException(exp);
			}

			System.err.println(new Date().getTime() + " - bmp created");

			if (params.getLevels() == 0)
			{
				params = (IJPEG2KEncodeParam) params.clone();
				resol = JPEG2KCodec.determineResolution (w, h);
				params.setLevels(resol);
			}

			System.err.println(" params.get Levels = " + params.getLevels());
			// The params are cloned into currentParam here, after Levels is set, and
			// execKduCompress reads only currentParam.
			setJPEG2KEncodeParam (params);

			System.err.println(new Date().getTime() + " - going to compress");
			try
			{
				execKduCompress(outfile.getPath(), currentParam);
			}
			finally
			{
				outfile.delete();
			}
		}
		else
		{
			if (params.getLevels() == 0)
			{
				try
				{
					// When the caller already knows the dimension, the image is not decoded just
					// to measure it.
					if(imageDimension == null)
					{
						BufferedImage image = ImageIO.read(imageFile);
						w = image.getWidth();
						h = image.getHeight();

					}
					else
					{
						w = (int) imageDimension.getWidth();
						h = (int) imageDimension.getHeight();
					}

					resol = JPEG2KCodec.determineResolution (w, h);
					params = (IJPEG2KEncodeParam) params.clone();
					params.setLevels(resol);
				}
				catch(Exception exp)
				{
					CoreUtilities.logException("exception generating bitmap input file for kdu_compress", exp);
					throw new JPEG2KException(exp);
				}
			}

			setJPEG2KEncodeParam (params);
			execKduCompress(imageFile.getPath(), currentParam);
		}

	}


	private void encodeKduSimpleCompress (ImagePlus imagePlus, IJPEG2KEncodeParam params, boolean dispose)
			throws JPEG2KException
	{

		// h holds the width and w the height, but they are passed to determineResolution in that
		// swapped order, so the call gets (width, height).
		int h = imagePlus.getWidth();
		int w = imagePlus.getHeight();

		if(params==null)params = getDefaultJPEG2KEncodeParam();
		if (params.getLevels() == 0)
		{
			params = (IJPEG2KEncodeParam) params.clone();
			params.setLevels(JPEG2KCodec.determineResolution (h, w));
		}
		setJPEG2KEncodeParam (params);

		//check if we originally read this from a file
		FileInfo fileInfo = imagePlus.getOriginalFileInfo();
		if (fileInfo == null)
		{
			fileInfo = imagePlus.getFileInfo();
		}



		//anything that is not already a BMP file is first saved as a temporary BMP
		if (fileInfo.fileFormat != FileInfo.BMP)
		{
			debugMemory ("before before kdu_compress invoke");
			// The temporary BMP sits at destPath + ".bmp", e.g. "out.jp2" gives "out.jp2.bmp", and
			// the finally block deletes it even when compression fails.
			String outfilename = destPath + ".bmp";

			try
			{
				try
				{
					FileSaver imageSaver = new FileSaver(imagePlus);
					imageSaver.saveAsBmp(outfilename);
					imageSaver = null;
				}
				catch(Exception exp)
				{
					CoreUtilities.logException("exception generating bitmap input file for kdu_compress", exp);
					throw new JPEG2KException(exp);
				}


				//only flush images that this encoder opened itself; a caller's
				//ImagePlus must stay usable after encoding
				if(dispose)
				{
					if (imagePlus != null)
					{
						imagePlus.flush();
						imagePlus = null;
					}
				}

				// Compression runs after the flush, so the pixel memory is freed before the
				// external tool starts; it reads only the BMP on disk.
				execKduCompress(outfilename, currentParam);
			}
			finally
			{
				(new File(outfilename)).delete();
			}
		}
		else
		{
			debugMemory ("before before kdu_compress invoke");

			if(dispose)
			{
				if (imagePlus != null)
				{
					imagePlus.flush();
					imagePlus = null;
				}
			}
			// Uses the file the image was originally loaded from; fileInfo.directory is expected
			// to end with a separator.
			execKduCompress(fileInfo.directory + fileInfo.fileName, currentParam);
		}
	}


	/**
	 * Validates the comma-separated slope list: each value must be within 0..65535 and no larger
	 * than the one before it, e.g. "50000,45000,40000" passes and "40000,45000" is rejected. A
	 * non-numeric token makes Integer.parseInt throw NumberFormatException out of this method.
	 */
	private void execKduCompress(String inputFile, IJPEG2KEncodeParam params)
		throws JPEG2KException
	{
		String newFile = destPath;
		int numSlopes = 0;
		int[] layerSlopes = null;
		int lastSlope = 0;


		//if the slopes are non-null, then need to go through the whole rigmarole
		if (currentParam.getSlope() != null)
		{

			StringTokenizer str = new StringTokenizer(currentParam.getSlope(), ",");
			numSlopes = str.countTokens();

			CoreUtilities.logInfo("numSlopes=" + numSlopes);
			layerSlopes = new int[numSlopes];
			for (int ii = 0; ii < numSlopes; ii++)
			{
				layerSlopes[ii] = Integer.parseInt(str.nextToken());
				if (ii > 0)
				{
					if (layerSlopes[ii] > layerSlopes[ii - 1])
					{
						throw new JPEG2KException("The list of integer distortion-length slope values must be in decreasing sort order.");
					}
				}
				if ((layerSlopes[ii] < 0) || (layerSlopes[ii] > 65535))
				{
					throw new JPEG2KException("Each of integer distortion-length slope values must be in the range 0 to 65535, inclusive.");
				}

				CoreUtilities.logInfo("layerSlopes["+ii+"]=" + layerSlopes[ii]);
			}

			lastSlope = layerSlopes[numSlopes-1];

			// An explicit layer count greater than zero must equal the number of slopes; a count
			// of 0 means it is derived just below.
			if( (currentParam.getLayers() > 0) && ( currentParam.getLayers() != numSlopes) )
			{
				throw new JPEG2KException("Number of slopes do not match the specified Quality Layers.");
			}

		}

		//if the Quality Layers was not set, then we need to
		//use the number of slopes, or 1 if there are none.
		if (currentParam.getLayers() == 0)
		{

			// Layers left at 0 become the slope count, or 1 when no slopes were given, so Clayers
			// is always at least 1 on the command line.
			if (numSlopes > 0)
			{

				currentParam.setLayers(numSlopes);

			}
			else
			{
				currentParam.setLayers(1);
			}

			CoreUtilities.logInfo("Number of Layers set to: " + currentParam.getLayers());

		}


		//compose original parameters of kdu_compress
		String argsAsString =
			" -i " + inputFile +
			" -o " + newFile +
			" " + currentParam.toKduCompressArgs()
			+ " Cband_weights:C0={0.0901},{0.2758},{0.2758},{0.7018},{0.8378},{0.8378},{1}"
			+ " Cband_weights:C1={0.0263},{0.0863},{0.0863},{0.1362},{0.2564},{0.2564},{0.3346},{0.4691},{0.4691},{0.5444},{0.6523},{0.6523},{0.7078},{0.7797},{0.7797},{1}"
			+ " Cband_weights:C2={0.0773},{0.1835},{0.1835},{0.2598},{0.4130},{0.4130},{0.5040},{0.6464},{0.6464},{0.7220},{0.8254},{0.8254},{0.8769},{0.9424},{0.9424},{1}"
			;

		String logEntry =
			"." + File.separatorChar + "kdu_compress" +
			argsAsString;

		CoreUtilities.logInfo("kdu_compress command line is:  " + logEntry);
		CoreUtilities.logInfo("Note:  this command line is not actually executed, and is given only for information purposes.");
		CoreUtilities.logInfo("       Executing this command line may require proper quoting.");

		try
		{
			List<String> commandAndArgsList = new ArrayList<String>();
			commandAndArgsList.add("." + java.io.File.separator + "kdu_compress");
			commandAndArgsList.add("-i");
			commandAndArgsList.add(inputFile);
			commandAndArgsList.add("-o");
			commandAndArgsList.add(newFile);
			// The slope value is passed as it stands, and only when getSlope() returned a value.
			if (currentParam.getSlope() != null)
			{
				commandAndArgsList.add("-slope");
				commandAndArgsList.add(currentParam.getSlope());
			}
			commandAndArgsList.add("Clayers=" + currentParam.getLayers());
			commandAndArgsList.add("Corder=" + currentParam.getProgressionOrder());
			commandAndArgsList.add("Clevels=" + currentParam.getLevels());
			commandAndArgsList.add("Creversible=" + (currentParam.getUseReversible() ? "yes" : "no"));
			commandAndArgsList.add("Cprecincts=" + currentParam.getPrecincts());
			commandAndArgsList.add("Cblk=" + currentParam.getCodeBlockSize());
			commandAndArgsList.add("ORGtparts=" + currentParam.getPacketDivision());
			commandAndArgsList.add("ORGgen_plt=" + (currentParam.getInsertPLT() ? "yes" : "no"));

			String[] commandAndArgs = commandAndArgsList.toArray(new String[0]);

			// The tool is started relative to the working directory, so kdu_compress must sit in
			// the directory the JVM was launched from.
			Process p = Runtime.getRuntime().exec(commandAndArgs);

			InputStream errorStream = p.getErrorStream();
			InputStream outputStream = p.getInputStream();
			Thread stdErrThread = null;
			Thread stdOutThread = null;

			//copies a process stream to a print stream
			class SubStream implements Runnable
			{
				InputStreamReader in;
				PrintStream out;

				public SubStream(InputStream i, PrintStream o)
				{
					in = new InputStreamReader(i);
					out = o;
				}

				public void run()
				{
					int k;
					char[] buffer = new char[256];

					try
					{
						while ((k = in.read(buffer)) != -1)
						{
							out.print(new String(buffer, 0, k));
						}
					}
					catch (IOException e)
					{
						//no more to read
					}
				}
			}

			// Both output streams are drained on their own threads so the child process cannot
			// block on a full pipe buffer before waitFor returns.
			if (errorStream != null)
			{
				stdErrThread = new Thread(new SubStream(errorStream, System.err));
				stdErrThread.start();
			}

			if (outputStream != null)
			{
				stdOutThread = new Thread(new SubStream(outputStream, System.out));
				stdOutThread.start();
			}

			// Joining both drain threads before waitFor makes sure all tool output has been echoed
			// before the exit code is checked.
			try
			{
				stdErrThread.join();
			}
			catch (InterruptedException ignored){}
			try
			{
				stdOutThread.join();
			}
			catch (InterruptedException ignored){}


			int rc = p.waitFor();
			// A nonzero exit code is the only failure signal; the error text itself only reaches
			// System.err.
			if (rc != 0)
			{
				throw new JPEG2KException("Error generating JPEG2000 file");
			}
		}
		catch (Exception ex)
		{
			throw new JPEG2KException(ex);
		}
	}

}
