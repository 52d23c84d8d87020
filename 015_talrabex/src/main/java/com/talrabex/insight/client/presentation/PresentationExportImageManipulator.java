package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.media.Jp2URL;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.SidURL;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * Convenience object providing methods to crop, scale and save the images of presentation slides as JPEG files
 * for HTML output.  Scaling is done either with the AWT ("fast scaling"), with JAI, or with ImageJ for large
 * maximized images.
 */
public class PresentationExportImageManipulator {

    /**
     * Messages logged through this overload use debug level 2.
     */
    public static void debugOut(String msg) { debugOut(msg, 2); }
    public static void debugOut(String msg, int debugLevel) {
      Debug.debugOut("PresentationExportImageManipulator: " + msg, debugLevel);
    }


    /** Prefix to attach to the generated filename **/
    private static final String DEST_FILENAME_PREFIX = "i";

    /** Separator to place between parts (ie: Resolution, X-value, etc.) of the generated filename **/
    private static final String DEST_FILENAME_SEPARATOR = "-";

    /** Extension to attach to the end of the filename */
    protected static final String DEST_FILENAME_EXTENSION = ".jpg";

    /** color to fill in any wasted edge space **/
    private static final double EDGE_COLOR = 0.0; // black

    /** Border extender with specified color to fill edges **/
    private static final BorderExtenderConstant BORDER = new BorderExtenderConstant(new double[] { EDGE_COLOR });


    /**
     * Uses the AWT getScaledInstance method to resize a given PlanarImage, which bundles an image and
     * various pieces of associated metadata.
     * @param pImage planer image to scale
     * @param targetMax the largest dimension we are scaling to
     * @return the scaled image as a PlanarImage
     */
    private static PlanarImage scaleImageFS(PlanarImage pImage, Dimension targetMax) {
        // get start time to track image generation time
        long attemptStart = System.currentTimeMillis();

        int oWidth = pImage.getWidth();
        int oHeight = pImage.getHeight();

        // determine the scale factor to maintain aspect ratio of original image
        float swi = (float)targetMax.width / oWidth;
        float shi = (float)targetMax.height / oHeight;
        // The smaller of the two ratios is used so that both sides fit inside targetMax. For
        // example, 2000x1000 into 800x600 gives swi 0.4 and shi 0.6, so scale is 0.4 and the
        // result is 800x400.
        float scale = (swi<=shi) ? swi : shi;

        // if scaling up (returning at this point may result in some jagged edges)
        if (scale > 1.0) {
          // The image is never enlarged. When it already fits, the same PlanarImage is returned,
          // so the caller can get back the object it passed in.
          return pImage;
        }

        // add a border around all edges of the image
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(pImage);
        // A 2-pixel border is added on each side and filled with EDGE_COLOR. The scaled size below
        // is still computed from the unpadded oWidth and oHeight, so the padding is squeezed into
        // that size.
        pb.add(2); // border sizes
        pb.add(2);
        pb.add(2);
        pb.add(2);
        pb.add(BORDER);   // border extender to use
        pb.add(EDGE_COLOR);   // fill value for new edges
        PlanarImage paddedImage = JAI.create("border", pb);

        // scale the padded image
        Image scaledImage = paddedImage.getAsBufferedImage().getScaledInstance(
                new Float(oWidth*scale).intValue(), new Float(oHeight*scale).intValue(),
                Image.SCALE_FAST);

        // convert the scaled image back to a PlanarImage
        pb = new ParameterBlock();
        // The "awtImage" operation takes the AWT image as a parameter, not as a source.
        pb.add(scaledImage);

        RenderedOp renderedOp = JAI.create("awtImage", pb);

        // time diff calculations
        long timeDiff = System.currentTimeMillis() - attemptStart;
        debugOut("image conversion time(FAST): " + timeDiff + " ms.");

        // The result wraps an AWT image produced with SCALE_FAST, which trades smoothness for
        // speed.
        return renderedOp;
    }


    /**
     * Uses JAI methods to resize a given PlanarImage.
     * @param pImage planer image to scale
     * @param targetMax the largest dimension we are scaling to
     * @return the scaled image as a PlanarImage
     */
    private static PlanarImage scaleImageJAI(PlanarImage pImage, Dimension targetMax) {
        // get start time to track image generation time
        long attemptStart = System.currentTimeMillis();

        int oWidth = pImage.getWidth();
        int oHeight = pImage.getHeight();

        // determine the scale factor to maintain aspect ratio of original image
        float swi = (float)targetMax.width / oWidth;
        float shi = (float)targetMax.height / oHeight;
        // The scale is chosen as in scaleImageFS, so the result keeps the source aspect ratio and
        // fits inside targetMax.
        float scale = (swi<=shi) ? swi : shi;

        // if scaling up (returning at this point may result in some jagged edges)
        if (scale > 1.0) {
          // As in the fast path, images that already fit come back unscaled and as the same
          // object.
          return pImage;
        }

        // create kernel to smooth edges
        float sFactor = 1f / scale; // find scale factor
        // The box filter size grows with the reduction factor so that more source pixels are
        // averaged before subsampling. For scale 0.25, sFactor is 4, kSize is 5, then 3 (3.75
        // truncated). For scale 0.6, sFactor is 1.67, kSize is 2, then 1, which is a one-pixel box
        // that leaves the image as it is.
        int kSize = (int)sFactor + 1;
        kSize = (int)((float)kSize * (0.75f));

        // The key point kSize/2 centres the kernel on each output pixel, so the filtered image
        // does not shift.
        PlanarImage firstScaled = JAI.create("boxfilter", pImage, kSize, kSize, kSize/2, kSize/2);

        ParameterBlock pb = new ParameterBlock();

        pb.addSource(firstScaled);
        pb.add(scale); // xScale
        pb.add(scale); // yScale
        pb.add(0.0F); // xTrans
        pb.add(0.0F); // yTrans
        pb.add(Interpolation.getInstance(Interpolation.INTERP_BICUBIC)); // Bicubic interpolation

        // The bicubic scale runs on the box-filtered image. The pre-blur limits aliasing from the
        // large reduction, and bicubic keeps the edges smooth.
        RenderedOp renderedOp = JAI.create("scale", pb, null);

        // time diff calculations
        long timeDiff = System.currentTimeMillis() - attemptStart;
        debugOut("image conversion time(JAI): " + timeDiff + " ms.");

        return renderedOp;
    }


    /**
     * Uses the image processing methods provided by ImageJ to scaled a given AWT image.
     * @param image AWT image to scale
     * @param targetMax the largest dimension we are scaling to
     * @return the scaled image as a BufferedImage
     */
    private static BufferedImage scaleImageIJ(Image image, Dimension targetMax) {
        // get start time to track image generation time
        long attemptStart = System.currentTimeMillis();

        ImagePlus ip = null;
        BufferedImage oroot = null;
        ImageProcessor overrideProc = null;

        // get the java Image object and start running stuff with it
        try {
          // The AWT image is wrapped in an ImageJ ImagePlus so that its processor can smooth and
          // resize it.
          ip = new ImagePlus(null, image);

          if (ip == null) {
            debugOut("scaleImageIJ(): Unable to load source image");
            return null;
          }

          overrideProc = ip.getProcessor();
        }
        catch(Throwable e) {
          // Any Throwable while loading, including errors, is logged and turned into a null
          // result.
          debugOut("Caught exception while loading source image: " + e);

          if (ip != null) {
            ip.flush();
            ip = null;
          }

          return null;
        }


        int oWidth = overrideProc.getWidth();
        int oHeight = overrideProc.getHeight();

        // determine the scale factor to maintain aspect ratio of original image
        float swi = (float)targetMax.width / oWidth;
        float shi = (float)targetMax.height / oHeight;
        // Unlike the two JAI-based paths, there is no early return when scale is above 1, so this
        // path can enlarge the image.
        float scale = (swi <= shi) ? swi : shi;

        if (InsightConstants.RESAMPLE_DURING_RESIZE) {
          debugOut("Starting the smoothing process");
          // Smoothing runs only when the InsightConstants.RESAMPLE_DURING_RESIZE switch is on. It
          // changes the processor's pixels in place before the resize.
          overrideProc.smooth();
          debugOut("Completed the smoothing process");
        }


        overrideProc.setInterpolate(true);
        // Interpolation must be turned on before resize, or the resize uses nearest-neighbour
        // sampling. Target sizes are rounded, so 1999 * 0.4 = 799.6 becomes 800.
        ImageProcessor nres = overrideProc.resize(Math.round(scale*(overrideProc.getWidth())), Math.round(scale*(overrideProc.getHeight())));


        // create a buffered Image from our scaled ImagePlus
        int width_ = nres.getWidth();
        int height_ = nres.getHeight();

        // TYPE_INT_RGB has no alpha channel, so any transparency in the resized image is drawn
        // onto an opaque raster.
        BufferedImage newRootImage = new BufferedImage(width_, height_, BufferedImage.TYPE_INT_RGB);
        Graphics gc = newRootImage.createGraphics();
        Image awtImage = nres.createImage();
        gc.drawImage(awtImage, 0, 0, null);
        gc.dispose();
        oroot = null;

        // time diff calculations
        long timeDiff = System.currentTimeMillis() - attemptStart;
        debugOut("image conversion time(IJ): " + timeDiff + " ms.");

        // Flushing the ImagePlus releases its pixel data once the copy into newRootImage exists.
        if (ip != null) {
            ip.flush();
            ip = null;
        }

        return newRootImage;
    }


    /**
     * Crops, resizes, and saves a given ImageSeriesSlide's image as a JPEG image.
     * @param pImSeriesSlide The image to crop and resize.
     * @param originalScreenDim The screen size presented by the original eCard.
     * @param targetDim The screen size to scale the image to.
     * @param fileName The path to save the new image under.
     * @return The dimsions of the newly saved image.
     */
    public static Dimension processImageForHtml(ImageSeriesSlide pImSeriesSlide, Dimension originalScreenDim, Dimension targetDim, String fileName) {
        // A null slide, missing image details or an empty imageFiles list all give a null result,
        // with nothing written.
        if ((pImSeriesSlide == null) || (pImSeriesSlide.getImageDetails() == null) ||
            InsightUtilities.isEmpty(pImSeriesSlide.getImageDetails().imageFiles)) {
          return null;
        }

        // default to JAI scaling
        boolean fastScale = Insight.properties.getBooleanProperty("UseFastScaling", false);

        debugOut("Generating image for slide(@" + pImSeriesSlide.hashCode() + ") ->" +
        		"\nImageID: " + pImSeriesSlide.getImageID() +
        		"\nisMaximized(): " + pImSeriesSlide.isMaximized() +
          	"\nViewpoint: " + pImSeriesSlide.getViewportPosition() +
          	"\nWindow rect: " + pImSeriesSlide.getWindowRectangle() +
          	"\nTotal image size: " + pImSeriesSlide.getTotalSize() +
          	"\nResolution: " + pImSeriesSlide.getResolution() +
          	"\nfastScale: " + fastScale);

        // The code below reads imageFiles by index as resolution levels. When nothing else
        // applies, the last entry is the fallback.
        List curImageFiles = pImSeriesSlide.getImageDetails().imageFiles;
        ImageFile bestImage = null;

        // find the size of image that we want to request from the server
        // reasoning: this limits the source image size, but is larger than
        // our final requested size to allow for some visible clarity
        boolean largerViewScreen = ((originalScreenDim.width > targetDim.width) &&
                                    (originalScreenDim.height > targetDim.height));

        debugOut("authorScreenSize: " + originalScreenDim);
        debugOut("targetScreenSize: " + targetDim);
        debugOut("isAuthorSizeLarger: " + largerViewScreen);

        if (pImSeriesSlide.isMaximized()) {
          /* image is going to be max size, so we will want something a little larger than the final eCard page
           * size so that the image will look good for smaller screens
           */


          for(int i = 0; i < curImageFiles.size(); i++) {
            // For maximized slides the loop takes the first file in list order whose width or
            // height reaches the target. If none does, the last file stays selected. Because the
            // list is non-empty, bestImage is never null after this loop.
            bestImage = (ImageFile)curImageFiles.get(i);

            if ((bestImage.getImageSize().width >= targetDim.width) || (bestImage.getImageSize().height >= targetDim.height)) {
              break;
            }
          }
        }
        else { // image isn't maximized
          // The slide's resolution is used as an index. Values past the end of the list fall back
          // to the last file.
          bestImage = (pImSeriesSlide.getResolution() < curImageFiles.size()) ?
                      (ImageFile)curImageFiles.get(pImSeriesSlide.getResolution()) :
                      (ImageFile)curImageFiles.get(curImageFiles.size()-1);
        }

        // check that we found an image
        if (bestImage == null) {
          // This repeats the non-maximized choice as a fallback when no file was chosen above.
          bestImage = (pImSeriesSlide.getResolution() < curImageFiles.size()) ?
                      (ImageFile)curImageFiles.get(pImSeriesSlide.getResolution()) :
                      (ImageFile)curImageFiles.get(curImageFiles.size()-1);
        }

        debugOut("Using image file-" +
                 "\nResolution: " + bestImage.getResolution() +
                 "\nImage size: " + bestImage.getImageSize() +
                 "\nFormat: " + ImageFile.getFormatTypeToString(bestImage.getFormat()) +
                 "\nURL: " + bestImage.getUrl());

        Rectangle cutRect = new Rectangle(); // size of the region to cut from the source image

        // The whole image is requested when the slide is maximized or when the slide's total size
        // differs from this file's size, because the viewport coordinates only match a file of the
        // same size.
        if (pImSeriesSlide.isMaximized() || (pImSeriesSlide.getTotalSize().width != bestImage.getImageSize().width) ||
            (pImSeriesSlide.getTotalSize().height != bestImage.getImageSize().height)) {

          cutRect.setLocation(0, 0);
          cutRect.setSize(bestImage.getImageSize());
        }
        else {
          // The author's screen size is used for translation only when it is larger than the
          // target in both dimensions.
          cutRect = getCropRectangle(pImSeriesSlide, (largerViewScreen ? originalScreenDim : targetDim), bestImage.getImageSize());
        }

        debugOut("Getting source with crop rect: " + cutRect);

        // grab the source image
        Image sourceImage = getSourceImage(bestImage, pImSeriesSlide.getImageID(), cutRect, curImageFiles.size(), pImSeriesSlide);

        boolean doImageJ = false;

        // ImageJ is used only for maximized slides at resolution 5 or higher with a side over 1536
        // pixels. All other slides take the JAI path.
        if (pImSeriesSlide.isMaximized() && (bestImage.getResolution() >= 5) &&
              ((bestImage.getImageSize().width > 1536) || (bestImage.getImageSize().height > 1536))) {
          doImageJ = true;
        }


        // PlanarImage uses jai processing, Imageplus uses IJ processing
        if (doImageJ) {
          // do the ImageJ version of the scaling
          debugOut("Processing with IJ.");
          BufferedImage newRootImage = null;
          // try to scale the image
          newRootImage = scaleImageIJ(sourceImage, targetDim);

          // If IJ scaling fails, the source image is released and nothing is written.
          if (newRootImage == null) {
            if (sourceImage != null) {
              sourceImage.flush();
              sourceImage = null;
            }
            return null;
          }

          // create the finalImageFile object
  				File iFile = new File(fileName);
  				FileOutputStream finalImageFile = null;

          // delete old file if it already exists
          if (iFile.exists()) {
            // Any existing file is deleted first so that a stale image is not left behind.
            iFile.delete();
          }

          iFile = null;

          // load in the final JPEG file for writing
  				try {
  				  // create FileOutputStream for image
  					finalImageFile = new FileOutputStream(fileName);
  				}
  				catch(FileNotFoundException fNFE) {  // if specified file directory doesn't exist
  					// On the first failure the parent directories are created, and opening the
  					// stream is tried once more.
  					File pFile = new File(new File(fileName).getParent());  // create the necessary directories for this path

  					pFile.mkdirs();
  					try {
  					  finalImageFile = new FileOutputStream(fileName); // try to create FileOutputStream again
  					}
  					catch(FileNotFoundException fNFE2) {
              debugOut("processJpegImageForHtml(): FileNotFoundException creating FileOutputStream: \n" +
                  InsightUtilities.getStackTrace(fNFE2));
              return null;  // can't save if there is no FileOutputStream
            }
  				}


          // buffer the final jpeg file output stream
          BufferedOutputStream buffStr = new BufferedOutputStream(finalImageFile);

          // compress the image and write it out to file
          debugOut("Encoding and saving final image.");

          // With 15/100 the value is 0.15. It falls in neither bound branch, so the quality
          // becomes 1 - 0.15 = 0.85.
          float quality = ((float)15/(float)100);

          if (quality < 0) {
            quality = 0.0f;
          }
          else if (quality > 100) {
            quality = 1.0f;
          }
          else {
    				quality = 1 - quality;
          }


          JPEGImageEncoder encoder = com.sun.image.codec.jpeg.JPEGCodec.createJPEGEncoder(buffStr);
          JPEGEncodeParam imageParams = encoder.getDefaultJPEGEncodeParam(newRootImage);

  	  	  // Passing true makes the quality setting also rebuild the encoder's quantization tables.
  	  	  imageParams.setQuality(quality, true);
          boolean successFull = false;

  		  	try {
              encoder.encode(newRootImage, imageParams);
              successFull = true;
  		  	}
  		  	catch(Exception eX) {
  		  		debugOut("processJpegImageForHtml(): Exception while encoding to JPEG: \n" +
                InsightUtilities.getStackTrace(eX));
  		  	}


        // get final image size
        Dimension finalImageDim = new Dimension(newRootImage.getWidth(), newRootImage.getHeight());

        // dispose of the scaled image
        newRootImage.flush();
        newRootImage = null;

        try {
          buffStr.close();
        }
        catch(Exception fE) {
          debugOut("processJpegImageForHtml(): Exception closing BufferedOutputStream: \n" +
              InsightUtilities.getStackTrace(fE));
        }

        buffStr = null;

        try {
          finalImageFile.close();
        }
        catch(Exception fE) {
          debugOut("processJpegImageForHtml(): Exception closing FileOutputStream: \n" +
              InsightUtilities.getStackTrace(fE));
        }

        finalImageFile = null;

				if (sourceImage != null) {
          sourceImage.flush();
          sourceImage = null;
        }

				debugOut("Final image size: " + finalImageDim);

        // A failed encode returns null, even though the output file has already been created.
        if (successFull) {
          return finalImageDim;
        }
        else {
          return null;
        }
      } // end ImageJ version of scaling
      else {
        // do the jai version of the scaling

        // SID (1) and JPEG 2000 (13) sources are requested already cropped
        boolean alreadyCropped = (((bestImage.getFormat() == 1) ||
                                   (bestImage.getFormat() == 13)) && ((cutRect.x > 0) || (cutRect.y > 0) ||
                                  (cutRect.width < bestImage.getImageSize().width) || (cutRect.height < bestImage.getImageSize().height)));

        // True only for SID or JPEG 2000 sources whose cut rectangle is smaller than the file.
        // Those were fetched as the cropped region, so cropping them again would cut the wrong
        // area.
        debugOut("Already cropped: " + alreadyCropped);

        PlanarImage sourceImg = null; // source image
        PlanarImage scaledImg = null; // image scaled down from the sourceImg
        PlanarImage novaluImg = null;
        PlanarImage newRootImage = null;

        int origX = -1;  // dimensions
        int origY = -1;

        try {  // load source image
          ParameterBlock pb = new ParameterBlock();
          pb.add(sourceImage);
          // The AWT image becomes a JAI source here. A failure while loading releases everything
          // and returns null.
          sourceImg = JAI.create("awtImage", pb);
          origX = sourceImg.getWidth();
          origY = sourceImg.getHeight();
        }
        catch(Exception eX) {
          debugOut("processImageForHtml(): Exception while loading image: " + InsightUtilities.getStackTrace(eX));

          if (sourceImage != null) {
            sourceImage.flush();
            sourceImage = null;
          }

          if (sourceImg != null) {
            sourceImg.dispose();
            sourceImg = null;
          }

          return null;
        }

        // start timer to track image generation time
        long attemptStart = System.currentTimeMillis(); // do this the JAI version

        // try to resize/crop the images (same format as original)
        if (pImSeriesSlide.isMaximized()) {
          // Maximized slides are scaled whole to the target size, with no crop.
          newRootImage = (fastScale) ? scaleImageFS(sourceImg, targetDim) : scaleImageJAI(sourceImg, targetDim);
        }
        else {
          debugOut("Slide is not maximized.");
          // When the slide's total size already covers the source in both dimensions, no scaling
          // is done and scaledImg is the same object as sourceImg.
          if ((pImSeriesSlide.getTotalSize().width >= origX) && (pImSeriesSlide.getTotalSize().height >= origY)) {
            scaledImg = sourceImg;
          }
          else {
            scaledImg = (fastScale) ? scaleImageFS(sourceImg, pImSeriesSlide.getTotalSize()) :
                                      scaleImageJAI(sourceImg, pImSeriesSlide.getTotalSize());
          }
          // If no crop happens, the scaled image is the final image.
          newRootImage = scaledImg;

          if (!alreadyCropped) {
            // crop region off of image rectangle to get only our viewable screen portion
            attemptStart = System.currentTimeMillis();

            debugOut("Image-to-crop size: [" + scaledImg.getWidth() + ", " + scaledImg.getHeight() + "]");

            // The crop rectangle is recomputed against the scaled image's size, because the
            // viewport refers to the slide's total size, not to the source file.
            cutRect = getCropRectangle(pImSeriesSlide, (largerViewScreen ? originalScreenDim : targetDim), new Dimension(scaledImg.getWidth(), scaledImg.getHeight()));

            debugOut("Crop region: " + cutRect);

            // crop the scaled image
            if ((cutRect.width > 0) && (cutRect.height > 0)) {
              debugOut("Cropping...");

              float xPoff = (float)cutRect.x;
              float yPoff = (float)cutRect.y;
              float wPx = (float)cutRect.width;
              float hPx = (float)cutRect.height;

              ParameterBlock pb = new ParameterBlock();
              pb.addSource(scaledImg);
              pb.add(xPoff);
              pb.add(yPoff);
              pb.add(wPx);
              pb.add(hPx);

              newRootImage = JAI.create("crop", pb, null);
            }
          }

          // scale the image back down
          if (largerViewScreen) {
            // When the author's screen was larger, the cropped section is scaled again to the
            // window size translated to the target screen.
            Dimension newSize = new Dimension(ImageSeries.translateToScreen(pImSeriesSlide.getWindowRectangle().width, targetDim.width),
                                              ImageSeries.translateToScreen(pImSeriesSlide.getWindowRectangle().height, targetDim.height));

            debugOut("Scaling down crop section\n" +
                     "FROM: [" + newRootImage.getWidth() + ", " + newRootImage.getHeight() + "]\n" +
                     "TO: [" + newSize.width + ", " + newSize.height + "]");

            // The crop result replaces newRootImage, so the crop result is used only as an input
            // to this scale.
            newRootImage = (fastScale) ? scaleImageFS(newRootImage, newSize) : scaleImageJAI(newRootImage, newSize);
          }

          // final image time diff calculations
          long timeDiff = System.currentTimeMillis() - attemptStart;
          debugOut("image scaling time: " + timeDiff + "ms.");
        }

      	// create the finalImageFile object
    		File iFile = new File(fileName);
    		FileOutputStream finalImageFile = null;

        // delete old file if it already exists
        if (iFile.exists()) {
          iFile.delete();
        }

        iFile = null;

        // load in the final JPEG file for writing
    		try {
    			// create FileOutputStream for image
    			finalImageFile = new FileOutputStream(fileName);
    		}
    		catch(FileNotFoundException fNFE) {  // if specified file directory doesn't exist
    			File pFile = new File(new File(fileName).getParent());  // create the necessary directories for this path

    			pFile.mkdirs();
    			try {
    				finalImageFile = new FileOutputStream(fileName); // try to create FileOutputStream again
    			}
    			catch(FileNotFoundException fNFE2) {
            debugOut("processJpegImageForHtml(): FileNotFoundException creating FileOutputStream: \n" +
                InsightUtilities.getStackTrace(fNFE2));
            return null;  // can't save if there is no FileOutputStream
          }
    		}


        // compress the image and write it out to file
        debugOut("Encoding and saving final image.");

        // Determine the JPEG compression quality
        float jpegQuality = 1.0f;

          // get how long conversion took
          long convertStart = System.currentTimeMillis();

          // convert to BYTE format
          ParameterBlock pb = new ParameterBlock();
          pb.addSource(newRootImage);
          // The image is converted to 8-bit samples before JPEG encoding.
          pb.add(DataBuffer.TYPE_BYTE);
          RenderedOp destination = JAI.create("format", pb);

          debugOut("format: " + (System.currentTimeMillis() - convertStart) + "ms.");

          // write out to JPEG
          float quality = jpegQuality;
          com.sun.media.jai.codec.JPEGEncodeParam param = new com.sun.media.jai.codec.JPEGEncodeParam();

          // The quality is set from jpegQuality, which is 1.0 here, the top of the 0 to 1 scale.
          param.setQuality(quality);

          // save to file
          JAI.create("encode", destination, finalImageFile, "JPEG", param);

        // get final image size
        Dimension finalImageDim = new Dimension((int)newRootImage.getWidth(), (int)newRootImage.getHeight());

        // close the fileout stream
        try {
          finalImageFile.close();
        }
        catch(Exception fE) {
          debugOut("processJpegImageForHtml(): Exception closing FileOutputStream: \n" +
              InsightUtilities.getStackTrace(fE));
        }

        finalImageFile = null;

				// dispose of our display image
				if (sourceImage != null) {
          sourceImage.flush();
          sourceImage = null;
        }

        // dispose of all planer images we used to crop/scale/transform ect. the original
        if (sourceImg != null) {
          // The planar images are disposed only after encoding has finished, since JAI operations
          // are evaluated when the data is pulled.
          sourceImg.dispose();
          sourceImg = null;
        }

        if (scaledImg != null) {
          scaledImg.dispose();
          scaledImg = null;
        }

        if (newRootImage != null) {
          newRootImage.dispose();
          newRootImage = null;
        }

        if (destination != null) {
          destination.dispose();
          destination = null;
        }

				debugOut("Final image size: " + finalImageDim);

        return finalImageDim;
      }
    }


  /**
   * Computes the region of the image visible in the slide's window, kept within the image bounds.
   * @param pImSeriesSlide ImageSeriesSlide
   * @param screenSize screen size used to translate the slide's window size
   * @param totalSize size of the image to crop from
   * @return Rectangle
   */
  protected static Rectangle getCropRectangle(ImageSeriesSlide pImSeriesSlide, Dimension screenSize, Dimension totalSize) {
    // The rectangle starts at the viewport position, with the window size translated to
    // screenSize.
    Rectangle cutRect = new Rectangle(pImSeriesSlide.getViewportPosition().x,
                                      pImSeriesSlide.getViewportPosition().y,
                                      ImageSeries.translateToScreen(pImSeriesSlide.getWindowRectangle().width, screenSize.width),
                                      ImageSeries.translateToScreen(pImSeriesSlide.getWindowRectangle().height, screenSize.height));

    // make sure region doesn't end up out of image bounds
    if ((cutRect.x + cutRect.width) > totalSize.width) {
      // If the region runs past the right edge, it is shifted left to end at the edge. For total
      // 1000, x 900 and width 300, x becomes 700.
      cutRect.x = totalSize.width - cutRect.width;

      if (cutRect.x < 0) {
        cutRect.x = 0;
        // If the region is wider than the image, it covers the whole width instead. For total 1000
        // and width 1200, x would be -200, so it becomes x 0 and width 1000.
        cutRect.width = totalSize.width;
      }

      debugOut("Crop region x-position adjusted to stay within image bounds. New x-pos: " + cutRect.x);
    }

    if ((cutRect.y + cutRect.height) > totalSize.height) {
      // The same rule is applied vertically.
      cutRect.y = totalSize.height - cutRect.height;

      if (cutRect.y < 0) {
        cutRect.y = 0;
        cutRect.height = totalSize.height;
      }

      debugOut("Crop region y-position adjusted to stay within image bounds. New y-pos: " + cutRect.y);
    }

    // clamp to non-negative values
    if (cutRect.x < 0) {
      cutRect.x = 0;
    }

    if (cutRect.y < 0) {
      cutRect.y = 0;
    }

    if (cutRect.width < 0) {
      cutRect.width = 0;
    }

    if (cutRect.height < 0) {
      cutRect.height = 0;
    }

    return cutRect;
  }


  /**
   * Loads the source image for the given image file, requesting only the cut region for SID and JPEG 2000 images.
   * @param bestImage ImageFile
   * @param imageID image id used when the image file has none
   * @param cutRect region to request
   * @param count number of available resolutions
   * @param collectionKey collection key used for loading
   * @return Image, or null on failure
   */
  protected static Image getSourceImage(ImageFile bestImage, long imageID, Rectangle cutRect, int count, CollectionKey collectionKey) {
    MediaLoadManager imageLoader = null;
    Image outImage = null;

    try {
      if (bestImage.getFormat() == 13) { // JPEG 2000
        // The server counts resolution levels from the opposite end of this list. With count 6 and
        // resolution 4, level 1 is requested.
        int jResVal = count - 1 - bestImage.getResolution();

        String reqJp2Url = Jp2URL.generateJp2URL(bestImage.URL, jResVal, cutRect.x, cutRect.y, cutRect.width, cutRect.height);
        long imID = (bestImage.getImageID() == 0) ? imageID : bestImage.getImageID();
        // The cache name includes the crop values so that different regions of the same image and
        // resolution do not share a cached entry.
        String imageName = DEST_FILENAME_PREFIX + imID + DEST_FILENAME_SEPARATOR + bestImage.getResolution()
            + DEST_FILENAME_SEPARATOR + InsightUtilities.cleanFilename(collectionKey.getInstitutionID(), true)
            + DEST_FILENAME_SEPARATOR + collectionKey.getCollectionID()
            + DEST_FILENAME_SEPARATOR + cutRect.x + DEST_FILENAME_SEPARATOR + cutRect.y
            + DEST_FILENAME_SEPARATOR + cutRect.width + DEST_FILENAME_SEPARATOR + cutRect.height;

        imageLoader = new MediaLoadManager();
        outImage = imageLoader.getImage(imageName, InsightUtilities.getUrl(reqJp2Url), null, true, collectionKey, false);

        imageLoader = null;
      }
      else if (bestImage.getFormat() == 1) { // SID
        // The SID path uses the same inverted level numbering as JPEG 2000.
        int jResVal = count - 1 - bestImage.getResolution();

        String reqJp2Url = SidURL.generateSidURL(bestImage.URL, jResVal, cutRect.x, cutRect.y, cutRect.width, cutRect.height);
        long imID = (bestImage.getImageID() == 0) ? imageID : bestImage.getImageID();
        String imageName = DEST_FILENAME_PREFIX + imID + DEST_FILENAME_SEPARATOR + bestImage.getResolution()
            + DEST_FILENAME_SEPARATOR + InsightUtilities.cleanFilename(collectionKey.getInstitutionID(), true)
            + DEST_FILENAME_SEPARATOR + collectionKey.getCollectionID()
            + DEST_FILENAME_SEPARATOR + cutRect.x + DEST_FILENAME_SEPARATOR + cutRect.y
            + DEST_FILENAME_SEPARATOR + cutRect.width + DEST_FILENAME_SEPARATOR + cutRect.height;

        imageLoader = new MediaLoadManager();
        outImage = imageLoader.getImage(imageName, InsightUtilities.getUrl(reqJp2Url), null, true, collectionKey, false);

        imageLoader = null;
      }
      else {
        // Other formats are fetched whole, so their name holds no crop values.
        long imID = (bestImage.getImageID() == 0) ? imageID : bestImage.getImageID();
        String imageName = DEST_FILENAME_PREFIX + imID + DEST_FILENAME_SEPARATOR + bestImage.getResolution()
            + DEST_FILENAME_SEPARATOR + InsightUtilities.cleanFilename(collectionKey.getInstitutionID(), true)
            + DEST_FILENAME_SEPARATOR + collectionKey.getCollectionID();

        imageLoader = new MediaLoadManager();
        // This call passes true as the last argument, where the region requests pass false.
        outImage = imageLoader.getImage(imageName, InsightUtilities.getUrl(bestImage.URL), null, true, collectionKey, true);
        imageLoader = null;
      }
    }
    catch(Exception eX) {
      debugOut("Exception in getSourceImage(): \n" +
          InsightUtilities.getStackTrace(eX));
      // Any load failure gives null, which the caller passes on to the scaling step.
      outImage = null;
    }

    return outImage;
  }
}
