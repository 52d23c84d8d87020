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
import javax.media.jai.TileCache;

import net.sf.ij.jaiio.JAIReader;
import net.sf.ij.jaiio.JAIWriter;

/**
 * This class implement the JPEG2000 encoder using the binary
 * kdu_compress.
 * 
 * It implements the IJPEG2KImageEncoder interface, and uses
 * the IJPEG2KEncodeParam interface to set the encoding options.
 * 
 * @see com.talrabex.insight.core.jpeg2000.JPEG2KCodec
 * @see com.talrabex.insight.core.jpeg2000.IJPEG2KImageEncoder
 * @see com.talrabex.insight.core.jpeg2000.IJPEG2KEncodeParam
 */

public class JPEG2KImageEncoderKDU implements IJPEG2KImageEncoder
{
    private String                destPath = null;
    private IJPEG2KEncodeParam    currentParam = null;
    
    protected final static int COLOR_TYPE_GRAY  = 0;
    protected final static int COLOR_TYPE_RGB   = 1;
    protected final static int COLOR_TYPE_BITONAL = 2;
    
    /**
     * Reports used heap in decimal megabytes, for example 52,000,000 bytes logs as 52Mb.
     */
    public static void debugMemory(String msg) {
	CoreUtilities.logInfo("Memory Usage: " + msg + " = " + 
		((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/(1000*1000))+"Mb");
    }
    
    /**
     * Create a new kdu encoder.
     * 
     * @param   destPath    Output file.
     */
    
    public JPEG2KImageEncoderKDU(String destPath)
    {
        this.destPath = destPath;
    }
    
    /**
     * Create a new kdu encoder.
     * 
     * @param   destPath    Output file.
     * @param   params      Encoding options.
     */
    public JPEG2KImageEncoderKDU(String destPath, IJPEG2KEncodeParam params)
    {
        this.destPath = destPath;
        // Params are cloned on the way in and on the way out, so callers cannot change the encoder
        // state through a reference they hold.
        currentParam = (params != null) ? (IJPEG2KEncodeParam) params.clone() : null;
    }
    
    /**
     * Set the current encoding options.
     * 
     * @param       params      Encoding options.
     */
    @Override
    public void setJPEG2KEncodeParam(IJPEG2KEncodeParam params)
    {
        // An identity check only; an equal but distinct object is still cloned.
        if (params != currentParam)
        {
            currentParam = (params != null) ? (IJPEG2KEncodeParam) params.clone() : null;
        }
    }
    
    /**
     * Get the current encoding options.
     * 
     * @return  Encoding options.
     */
    @Override
    public IJPEG2KEncodeParam getJPEG2KEncodeParam()
    {
        return (currentParam != null) ? (IJPEG2KEncodeParam) currentParam.clone() : null;
    }
    
    /**
     * Get the default encoding options.
     * 
     * @return  Default encoding options.
     * @see com.talrabex.insight.core.jpeg2000.JPEG2KCodec.getDefaultJPEG2KEncodeParam
     */
    @Override
    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam()
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam();
    }
    /**
     * Get the default encoding options with respect to source Image
     * 
     * @param bi BufferedImage source image for encoding
     * @return  Default encoding options.
     * @see com.talrabex.insight.core.jpeg2000.JPEG2KCodec.getDefaultJPEG2KEncodeParam
     */
    @Override
    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(BufferedImage bi)
    {
        return JPEG2KCodec.getDefaultJPEG2KEncodeParam(bi);
    }
    
    
    /**
     * Get the default encoding options with respect to source Image
     *
     * @param sourcePath String Path for source image to be encoded
     * @return  Default encoding options.
     * @see com.talrabex.insight.core.jpeg2000.JPEG2KCodec.getDefaultJPEG2KEncodeParam
     */
    @Override
    public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String sourcePath)
    throws IOException
    {
      return JPEG2KCodec.getDefaultJPEG2KEncodeParam(sourcePath);
    }
    
    
    
    /**
     * Encode an image with the current encoding options.
     * 
     * @param       sourcePath  Source image file.
     * @throws      IOException if the origin file is not found.
     * @throws      JPEG2KException if the external functions can't be
     *                      executed or they generate a wrong output.
     */
    @Override
    public void encode(String sourcePath)
        throws IOException, JPEG2KException
    {
        encode(sourcePath, currentParam);
    }
    
    /**
     * Encode an image.
     * 
     * @param       sourcePath  Source image file.
     * @param       params      JPEG2000 encoding options
     * @throws      IOException if the origin file is not found.
     * @throws      JPEG2KException if the external functions can't be
     *                      executed or they generate a wrong output.
     */
    @Override
    public void encode(String sourcePath, IJPEG2KEncodeParam params)
        throws IOException, JPEG2KException
    {
        ImagePlus img = JPEG2KCodec.openImageJ(sourcePath);
        
        encodeKduSimpleCompress(img, params, true);
    }
    
    /**
     * Encode an image.
     * 
     * @param       img      Source image.
     * @param       params      JPEG2000 encoding options
     * @throws      JPEG2KException if the external functions can't be
     *                      executed or they generate a wrong output.
     */
    @Override
    public void encode(ImagePlus img, IJPEG2KEncodeParam params)
        throws IOException, JPEG2KException
    {
		encodeKduSimpleCompress(img, params, false);
    }
    
    
    /**
     * Encode an image file.
     * 
     * @param       sourceImageFile   Source image file.
     * @param	    params			  Encode parameters.
     * @throws      JPEG2KException   if the external functions can't be
     *                                executed or they generate a wrong output.
     */
	@Override
	public void encode(File sourceImageFile, IJPEG2KEncodeParam params) throws IOException, JPEG2KException {
		encodeKduSimpleCompress(sourceImageFile, params, null, true);
	}
	
	/**
	 * Encode an image file whose dimension may already be known.
	 * 
	 * @param sourceImageFile Source image file.
	 * @param params Encode parameters.
	 * @param imageDimension Image size used to compute the levels, or null to read it from the file.
	 * @throws JPEG2KException if the external functions can't be
	 *                         executed or they generate a wrong output.
	 */
	@Override
	public void encode(File sourceImageFile, IJPEG2KEncodeParam params, Dimension imageDimension)
				throws IOException, JPEG2KException {
		encodeKduSimpleCompress(sourceImageFile, params, imageDimension, true);
	}
	
	private void encodeKduSimpleCompress(File inputImageFile, IJPEG2KEncodeParam params,
			Dimension imageDimension, boolean cleanup) throws JPEG2KException {
		String outputFileName = inputImageFile.getName();
		File tmpBmpFile = null;
		int width = 0, height = 0;
		
		if (params == null)
			params = getDefaultJPEG2KEncodeParam();
		
		// Input other than .bmp is first converted to a uniquely named .bmp written next to the
		// source file. That file is deleted when cleanup is requested or compression fails. A name
		// with no dot makes lastIndexOf return -1, and substring then throws.
		if (!outputFileName.toLowerCase().endsWith(".bmp")) {
			outputFileName = outputFileName.substring(0,
					outputFileName.lastIndexOf("."))
					+ ".bmp";
			
			try {
				BufferedImage image = null;
				
				// Read failures are swallowed on purpose so that a null image selects the JAI
				// fallback below.
				try {
					image = ImageIO.read(inputImageFile);
				} catch (Exception e) {
				}
				
				System.err.println(new Date().getTime() + " - image read");
				
				tmpBmpFile = File.createTempFile("kdu_", "_" + outputFileName,
						inputImageFile.getParentFile());
				
				if (image != null) {
					ImageIO.write(image, "bmp", tmpBmpFile);
					System.err.println(new Date().getTime()
							+ " - image written");
					
					width = image.getWidth();
					height = image.getHeight();
				} else {
					// fall back to the JAI reader
					ImagePlus[] imps = JAIReader.read(inputImageFile);
					TileCache cache = JAI.getDefaultInstance().getTileCache();
					// The JAI tile cache is capped at 32 * 1024 * 1024 = 33554432 bytes before the
					// JAI write. This changes the shared default instance for the whole JVM.
					long size = 32 * 1024 * 1024; // 32 MB
					cache.setMemoryCapacity(size);
					JAIWriter writer = new JAIWriter();
					
					// Only the first image returned by JAIReader is used; an empty array throws
					// here.
					height = imps[0].getHeight();
					width = imps[0].getWidth();
					writer.write(tmpBmpFile.getPath(), imps[0]);
				}
			} catch (Exception e) {
				if (tmpBmpFile != null)
					tmpBmpFile.delete();
				CoreUtilities.logException("exception generating bitmap input file for kdu_compress", e);
				throw new JPEG2KException(e);
			}
			
			System.err.println(new Date().getTime() + " - bmp created");
			
			// A level count of 0 means "derive from the image size". Because params is the
			// caller's object, the computed value is written back into it.
			if (params.getLevels() == 0) {
				// Lets recalculate the dimensions of the image to set level properly
				params.setLevels(JPEG2KCodec.determineResolution(width,
						height));
			}
			System.err.println(" params.get Levels = " + params.getLevels());
			
			// Stores a clone; execKduCompress reads currentParam and may change its layer count,
			// and that change does not reach the caller's params.
			setJPEG2KEncodeParam(params);
			
			System.err.println(new Date().getTime()
					+ " - going to compress");
			
			boolean compressed = false;
			try {
				execKduCompress(tmpBmpFile.getPath(), currentParam);
				compressed = true;
			} finally {
				if (cleanup || !compressed)
					tmpBmpFile.delete();
			}
		} else {
			if (params.getLevels() == 0) {
				try {
					// Levels come from the supplied dimension when one is given, so the file does
					// not have to be decoded. Otherwise ImageIO reads the whole image, and a null
					// result throws inside the try.
					if (imageDimension == null) {
						BufferedImage image = ImageIO.read(inputImageFile);
						width = image.getWidth();
						height = image.getHeight();
					} else {
						width = (int) imageDimension.getWidth();
						height = (int) imageDimension.getHeight();
					}
					params.setLevels(JPEG2KCodec.determineResolution(width,
							height));
				} catch (Exception e) {
					CoreUtilities.logException("exception generating bitmap input file for kdu_compress", e);
					throw new JPEG2KException(e);
				}
			}
			setJPEG2KEncodeParam(params);
			execKduCompress(inputImageFile.getPath(), currentParam);
		}
	}
	
	private void encodeKduSimpleCompress(ImagePlus img,
			IJPEG2KEncodeParam params, boolean cleanup)
    	throws JPEG2KException
    {
		int width = img.getWidth(), height = img.getHeight();
		
		if (params == null)
			params = getDefaultJPEG2KEncodeParam();
		
		if (params.getLevels() == 0) {
			// Lets recalculate the dimensions of the image to set level properly
			params.setLevels(JPEG2KCodec.determineResolution(width, height));
		}
		
		setJPEG2KEncodeParam(params);
		
		// The original file info is preferred so that an unchanged on-disk file can be handed to
		// kdu_compress without rewriting it.
		FileInfo fileInfo = img.getOriginalFileInfo();
		if (fileInfo == null)
			fileInfo = img.getFileInfo();

		// only files of format code 5 are passed to kdu_compress directly;
		// anything else is first written to a temporary TIFF
		if (fileInfo.fileFormat != 5) {

	    	debugMemory("before before kdu_compress invoke");
			// The temporary TIFF sits beside the output path and is deleted in the finally block,
			// even when compression fails.
			String tmpTiffFilepath = destPath + ".tiff";

			try {
			    try {
		    	    new FileSaver(img).saveAsTiff(tmpTiffFilepath);
			    } catch (Exception e) {
					CoreUtilities.logException("exception generating bitmap input file for kdu_compress", e);
				    throw new JPEG2KException(e);
			    }
			    
			    // When cleanup is set, the image is flushed before the external encoder runs to
			    // release its pixel memory; callers that pass their own ImagePlus use
			    // cleanup=false so it stays usable.
			    if (cleanup && img != null) {
		        	img.flush();
		        	img = null;
			    }
			    
			    execKduCompress(tmpTiffFilepath, currentParam);
			} finally {
			    new File(tmpTiffFilepath).delete();
			}
	    } else {
	    	debugMemory("before before kdu_compress invoke");
		    if (cleanup && img != null) {
	        	img.flush();
	        	img = null;
		    }
		    execKduCompress(fileInfo.directory + fileInfo.fileName, currentParam);
		}
    }
	
    private void execKduCompress(String tmpBitmapFilepath, IJPEG2KEncodeParam params)
		throws JPEG2KException
    {
		String ofname = destPath;
		long[] layerSizes = null;
		// calculate layer slopes.
		int numSlopes = 0;
		int slope[] = null;
		int minSlopeThreshold = 0;
	    if( currentParam.getSlope() != null ){
			StringTokenizer stk = 
			new StringTokenizer(currentParam.getSlope(),",");
			numSlopes = stk.countTokens();
			CoreUtilities.logInfo("numSlopes="+numSlopes);
			slope = new int[numSlopes];
			for(int i = 0; i<numSlopes;i++){
			     String tmp = stk.nextToken();
		        slope[i] = Integer.parseInt(tmp);
		        //      validate
			    if( i>0 && slope[i] > slope[i-1] ){
			        throw new JPEG2KException("The list of integer distortion-length slope values must be in decreasing sort order.");
			    }
				// Each slope must lie in 0..65535 inclusive, and each must be no larger than the
				// one before it, so a list such as "51000,50000,49000" is accepted and
				// "50000,51000" is rejected. The order check runs before the range check, so an
				// out-of-range value that also breaks the order is reported as an order error.
				if( slope[i] < 0 || slope[i] > 65535  ){ 
			        throw new JPEG2KException("Each of integer distortion-length slope values must be in the range 0 to 65535, inclusive.");
				}
			    CoreUtilities.logInfo("layerSlopes["+i+"]="+slope[i]);
			}
			minSlopeThreshold = slope[numSlopes-1];
			// When a layer count is already set it must equal the number of slopes; a layer count
			// of 0 is filled in below from the slope count, or 1 if there are no slopes.
			if( currentParam.getLayers() > 0 && currentParam.getLayers() != numSlopes ){
			    throw new JPEG2KException("Number of slopes do not match the specified Quality Layers.");
			}
	    }
	    if( currentParam.getLayers() == 0  ){
			if( numSlopes > 0 ){ 
			    currentParam.setLayers(numSlopes);
			}else{
			    currentParam.setLayers(1);
			}
		    CoreUtilities.logInfo("Number of Layers set to: " + currentParam.getLayers());
	    }
	    // argValues and cmdArgs are only built as strings here; the process is started from
	    // cmdList, so the band weights never reach kdu_compress.
	    String argValues =  " -i " + tmpBitmapFilepath + " -o " + ofname
				+ " " + currentParam.toKduCompressArgs()
				+ " Cband_weights:C0={0.0901},{0.2758},{0.2758},{0.7018},{0.8378},{0.8378},{1}"
				+ " Cband_weights:C1={0.0263},{0.0863},{0.0863},{0.1362},{0.2564},{0.2564},{0.3346},{0.4691},{0.4691},{0.5444},{0.6523},{0.6523},{0.7078},{0.7797},{0.7797},{1}"
				+ " Cband_weights:C2={0.0773},{0.1835},{0.1835},{0.2598},{0.4130},{0.4130},{0.5040},{0.6464},{0.6464},{0.7220},{0.8254},{0.8254},{0.8769},{0.9424},{0.9424},{1}";
	    String cmdArgs = "." + File.separatorChar + "kdu_compress" + argValues;
	    try
		{
	    	// Each argument is a separate array element, so paths containing spaces reach the
	    	// process as single arguments without quoting. The executable is resolved against the
	    	// working directory.
	    	List cmdList = new ArrayList();
	    	cmdList.add("." + File.separator + "kdu_compress");
	    	cmdList.add("-i");
	    	cmdList.add(tmpBitmapFilepath);
	    	cmdList.add("-o");
	    	cmdList.add(ofname);
	    	cmdList.add("-rate");
	    	cmdList.add(currentParam.getRate());
	    	if (slope != null) {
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
	    	
	    	CoreUtilities.logInfo("kdu_compress command line  argument :  " + cmdList.toString());
	    	
		    Process kdu_compress = Runtime.getRuntime().exec((String[]) 
		    		cmdList.toArray(new String[0]));
		    InputStream kdu_err = kdu_compress.getErrorStream();
		    InputStream kdu_out = kdu_compress.getInputStream();
		    Thread t1=null, t2=null;
		    // copies the process output to the given stream
		    class SubStream implements Runnable {
		        InputStreamReader in;
		        PrintStream out;
		        public SubStream(InputStream i, PrintStream o) {
	                in = new InputStreamReader(i);
	                out = o;
		        }
		        @Override
		        public void run() {
		            char[] buf = new char[256];
		            int i;
		            try {
		                while (true) {
		                i = in.read(buf);
		                if (i == -1)
		                    return;
			            out.print(new String(buf, 0, i));
		                }
		            } catch (IOException ec) {
		            }
		        }
		    }
		    if (kdu_err != null) {
		        t1 = new Thread(new SubStream(kdu_err, System.err));
		        t1.start();
		    }
		    if (kdu_out != null) {
		        t2 = new Thread(new SubStream(kdu_out, System.out));
		        t2.start();
		    }
		    // Both output streams are drained on their own threads before waitFor, so a full pipe
		    // buffer cannot block the child. t1 and t2 are dereferenced without a null check.
		    try {
		        t1.join();
		    } catch (InterruptedException ec) {}
		    try {
		        t2.join();
		    } catch (InterruptedException ec) {}
		    // Any nonzero exit code becomes a JPEG2KException; every other exception, including
		    // this one, is wrapped again by the catch below.
		    if (kdu_compress.waitFor() != 0)
		        throw new JPEG2KException("Error generating JPEG2000 file");
		}
		catch(Exception e)
		{
		    throw new JPEG2KException(e);
		}
    }
}
