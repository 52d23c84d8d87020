/*
 * Decodes a JPEG 2000 file into an RGB BufferedImage with the kdu_jni bindings, using an optional
 * region, a resolution-level reduction and a target size taken from an IJPEG2KDecodeParam.
 * decodeAsBufferedImage first parses the region strings. It then opens the file either as a
 * JP2-family container or as a bare codestream, depending on its suffix, and configures the
 * channel mapping. determine_reference_expansion then supplies the upsampling needed for chroma
 * sub-sampling. When a result dimension is given, it picks a reduction level and writes it back
 * into the shared decode parameters before the decompressor starts. Decoded rectangles are copied
 * into the image as each Process call returns, and the native objects are released in the finally
 * block.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kdu_jni.Jp2_family_src;
import kdu_jni.Jp2_locator;
import kdu_jni.Jp2_source;
import kdu_jni.KduException;
import kdu_jni.Kdu_channel_mapping;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_compressed_source;
import kdu_jni.Kdu_coords;
import kdu_jni.Kdu_dims;
import kdu_jni.Kdu_global;
import kdu_jni.Kdu_region_decompressor;
import kdu_jni.Kdu_simple_file_source;

public class JPEG2KImageDecoderKDU implements IJPEG2KImageDecoder {

	/**
	 * Path of the image to decode; its suffix chooses between JP2-family and bare codestream
	 * handling.
	 */
	private String sourceFile;

	/**
	 * Decode parameters, both read and written by decodeAsBufferedImage: a result dimension
	 * overwrites their level reduction factor. They must be non-null before decoding.
	 */
	private IJPEG2KDecodeParam currentParam = null;

	/**
	 * Leaves the parameters null, so setJPEG2KDecodeParam has to be called before
	 * decodeAsBufferedImage.
	 */
	public JPEG2KImageDecoderKDU(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public JPEG2KImageDecoderKDU(String sourceFile, IJPEG2KDecodeParam params) {
		this(sourceFile);
		currentParam = params;
	}

	@Override
	public IJPEG2KDecodeParam getJPEG2KDecodeParam() {
		return this.currentParam;
	}

	@Override
	public void setJPEG2KDecodeParam(IJPEG2KDecodeParam params) {
		this.currentParam = params;
	}

	@Override
	public Raster decodeAsRaster() throws IOException, JPEG2KException {
		return null;
	}

	@Override
	public BufferedImage decodeAsBufferedImage() throws IOException, JPEG2KException {
		// The float region wins over the integer one when both are set. Both strings have the form
		// {top,left}{height,width}: the float one holds fractions of the image size and the
		// integer one holds pixels.
		boolean isIntRegionRequested = false;
		int left = 192;
		int top = 0;
		int width = 192;
		int height = 153;
		boolean isFloatRegionRequested = false;
		float leftFloat = 0;
		float topFloat = 0;
		float widthFloat = 1;
		float heightFloat = 1;
		boolean precise = false;
		int accessMode = 0;
		String regionVal;
		String val;
		try {
			if (currentParam.getRegionbyFloat() != null) {
				regionVal = currentParam.getRegionbyFloat();
				// Trace for {0.1,0.2}{0.5,0.4}: the text up to the first comma gives 0.1 (top) and
				// the text after it up to } gives 0.2 (left). After the next { come 0.5 (height)
				// and 0.4 (width).
				val = regionVal.substring(1, regionVal.indexOf(','));
				topFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf(',') + 1);
				val = regionVal.substring(0, regionVal.indexOf('}'));
				leftFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf('{') + 1);
				val = regionVal.substring(0, regionVal.indexOf(','));
				heightFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf(',') + 1);
				val = regionVal.substring(0, regionVal.indexOf('}'));
				widthFloat = Float.parseFloat(val);
				isFloatRegionRequested = true;
				CoreUtilities.logInfo("topFloat=" + topFloat);
				CoreUtilities.logInfo("leftFloat=" + leftFloat);
				CoreUtilities.logInfo("heightFloat=" + heightFloat);
				CoreUtilities.logInfo("widthFloat=" + widthFloat);
			} else if (currentParam.getRegion() != null) {
				// In an integer region each number is parsed both as int and as float. A value
				// such as 1.5 makes parseInt throw, and that becomes a JPEG2KException below.
				regionVal = currentParam.getRegion();
				val = regionVal.substring(1, regionVal.indexOf(','));
				top = Integer.parseInt(val);
				topFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf(',') + 1);
				val = regionVal.substring(0, regionVal.indexOf('}'));
				left = Integer.parseInt(val);
				leftFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf('{') + 1);
				val = regionVal.substring(0, regionVal.indexOf(','));
				height = Integer.parseInt(val);
				heightFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf(',') + 1);
				val = regionVal.substring(0, regionVal.indexOf('}'));
				width = Integer.parseInt(val);
				widthFloat = Float.parseFloat(val);
				isIntRegionRequested = true;

				CoreUtilities.logInfo("top=" + top);
				CoreUtilities.logInfo("left=" + left);
				CoreUtilities.logInfo("height=" + height);
				CoreUtilities.logInfo("width=" + width);

			}
		} catch (Exception e) {
			// Any parse failure, including a missing comma or brace or null parameters, is
			// rethrown as JPEG2KException before any file is opened.
			e.printStackTrace();
			throw new JPEG2KException(e);
		}
		Kdu_codestream codestream = null;
		Kdu_region_decompressor decompressor = null;
		Jp2_family_src jp2_family_in = null;
		Kdu_compressed_source compressedSource = null;
		try {
			// A missing file skips all native setup and throws FileNotFoundException, which the
			// generic catch wraps in JPEG2KException.
			if (new File(sourceFile).exists()) {
				Jp2_source inputSource = new Jp2_source();
				Kdu_compressed_source input = null;
				Kdu_simple_file_source file_in = new Kdu_simple_file_source();
				jp2_family_in = new Jp2_family_src();
				Jp2_source jp2_in = new Jp2_source();
				// Files ending in jp2 or jpx, in any case, are read through the JP2 container so
				// its header is parsed. Anything else is opened as a bare codestream file.
				if (check_jp2_compatible_suffix(sourceFile)) {
					Jp2_locator loc = new Jp2_locator();
					jp2_family_in.Open(sourceFile, false);
					jp2_in.Open(jp2_family_in, loc);
					jp2_in.Read_header();
					compressedSource = jp2_in;
				} else {
					file_in.Open(sourceFile, false);
					compressedSource = file_in;
				}

				codestream = new Kdu_codestream();
				codestream.Create(compressedSource);

				Kdu_channel_mapping channels = new Kdu_channel_mapping();
				// jp2_in is only opened for JP2-family files; raw codestreams configure channels
				// from the codestream.
				if (jp2_in.Exists()) {
					CoreUtilities.logInfo("InputSource exists: TRUE");
					channels.Configure(jp2_in, false);
				} else {
					CoreUtilities.logInfo("InputSource exists: FALSE");
					channels.Configure(codestream);
				}

				CoreUtilities.logInfo("$$$$>>>Memory Before>>>>>free = " + Runtime.getRuntime().freeMemory() + " | total = " + Runtime.getRuntime().totalMemory());
				// The first channel's source component is the reference: its dimensions define the
				// grid for the region, the size and the expansion below.
				int ref_component = channels.Get_source_component(0);
				Kdu_coords ref_expansion = determine_reference_expansion(ref_component, channels, codestream);
				Kdu_dims image_dims = new Kdu_dims();
				codestream.Get_dims(ref_component, image_dims);

				Kdu_coords imageSize = image_dims.Access_size();
				Kdu_coords imagePosition = image_dims.Access_pos();
				CoreUtilities.logInfo("image dim = " + imageSize.Get_x() + " , " + imageSize.Get_y());

				if (isFloatRegionRequested) {
					// Fractions become pixels on the reference grid. For example, a 2000x1000
					// image at origin 0 with {0.1,0.2}{0.5,0.4} gives top 100, left 400, height
					// 500 and width 800.
					left = Math.round((float) imagePosition.Get_x() + ((leftFloat) * (float) imageSize.Get_x()));
					top = Math.round((float) imagePosition.Get_y() + ((topFloat) * (float) imageSize.Get_y()));
					width = Math.round(((widthFloat) * (float) imageSize.Get_x()));
					height = Math.round(((heightFloat) * (float) imageSize.Get_y()));
				}

				String resultDim = currentParam.getResultDimension();
				CoreUtilities.logInfo("result image Dimension = " + resultDim);
				int resultHeight;
				int resultWidth;
				boolean isIIIFRequest = false;
				// A result dimension {height,width} switches to sized output. A part that fails to
				// parse stays 0, and a non-zero width is preferred when choosing the ratio.
				if (resultDim != null) {
					resultHeight = 0;
					resultWidth = 0;
					try {
						val = resultDim.substring(1, resultDim.indexOf(','));
						resultHeight = Integer.parseInt(val);
					} catch (Exception e) {
					}
					try {
						resultDim = resultDim.substring(resultDim.indexOf(',') + 1);
						val = resultDim.substring(0, resultDim.indexOf('}'));
						resultWidth = Integer.parseInt(val);
					} catch (Exception e) {
					}
					// Without a region, the whole image extent is the starting size for the ratio.
					if (!isIntRegionRequested && !isFloatRegionRequested) {
						width = imageSize.Get_x();
						height = imageSize.Get_y();
					}
					float ratio;
					int scale = 0;
					// Integer division runs before the value is stored as a float, e.g. width 1000
					// with result width 300 gives 3. That is rounded up to the next power of two,
					// here 4, with reduction level 2. Ratios above 16 use level 5, with divisor
					// 32.
					if (resultWidth > 0)
						ratio = (width / resultWidth);
					else
						ratio = (height / resultHeight);
					// If both result parts were 0, the division above throws ArithmeticException
					// and the request ends as a JPEG2KException.
					if (ratio <= 1) {
						scale = 0;
						ratio = 1;
					} else if (ratio <= 2) {
						scale = 1;
						ratio = 2;
					} else if (ratio <= 4) {
						scale = 2;
						ratio = 4;
					} else if (ratio <= 8) {
						scale = 3;
						ratio = 8;
					} else if (ratio <= 16) {
						scale = 4;
						ratio = 16;
					} else {
						scale = 5;
						ratio = 32;
					}
					// Width and height shrink by the same power of two, e.g. 1000x600 with ratio 4
					// gives 250x150. The chosen level is stored in the shared parameters, so the
					// later Start call decodes at that level.
					width = (int) (width / ratio);
					height = (int) (height / ratio);
					this.currentParam.setLevelReductionFactor(scale);
					CoreUtilities.logInfo("height= " + height + " , width = " + width + " , ratio = " + ratio);
					isIIIFRequest = true;
				}

				if (isIntRegionRequested || isFloatRegionRequested) {
					imageSize.Set_x(width);
					imageSize.Set_y(height);
					imagePosition.Set_x(left);
					imagePosition.Set_y(top);
				}
				// Level reduction factor n divides the full-resolution grid by 2^n, e.g. n=2 gives
				// 4.
				int downscaleForLevelReduction = 1 << currentParam.getLevelReductionFactor();
				imageSize.Set_x(imageSize.Get_x() * ref_expansion.Get_x());
				CoreUtilities.logInfo("ImageSize: x = " + imageSize.Get_x());
				imageSize.Set_y(imageSize.Get_y() * ref_expansion.Get_y());
				CoreUtilities.logInfo("ImageSize: y = " + imageSize.Get_y());

				CoreUtilities.logInfo("ImagePos: X = " + imagePosition.Get_x() + " , ref_Exp: X = " + ref_expansion.Get_x() + " , downscaleForLevelReduction = " + downscaleForLevelReduction);
				CoreUtilities.logInfo("ImagePos: Y = " + imagePosition.Get_y() + " , ref_Exp: Y = " + ref_expansion.Get_y() + " , downscaleForLevelReduction = " + downscaleForLevelReduction);
				// Maps the position onto the reduced, expanded grid. With expansion 1 and divisor
				// 4, x=400 gives 400/4 - ((1/4)-1)/2 = 100 - (-1/2) = 100, since Java integer
				// division truncates toward zero.
				imagePosition.Set_x((imagePosition.Get_x() * ref_expansion.Get_x()) / downscaleForLevelReduction - ((ref_expansion.Get_x() / downscaleForLevelReduction) - 1) / 2);
				CoreUtilities.logInfo("Image Position: x = " + imagePosition.Get_x());
				imagePosition.Set_y((imagePosition.Get_y() * ref_expansion.Get_y()) / downscaleForLevelReduction - ((ref_expansion.Get_y() / downscaleForLevelReduction) - 1) / 2);
				CoreUtilities.logInfo("Image Position: y = " + imagePosition.Get_y());

				CoreUtilities.logInfo("x=" + image_dims.Access_pos().Get_x() + ",y=" + image_dims.Access_pos().Get_y());
				CoreUtilities.logInfo("width=" + image_dims.Access_size().Get_x() + ",height=" + image_dims.Access_size().Get_y());
				CoreUtilities.logInfo("LevelReductionFactor=" + currentParam.getLevelReductionFactor());
				Kdu_dims view_dims = new Kdu_dims();
				view_dims.Assign(image_dims);
				view_dims.Access_size().Set_x(imageSize.Get_x());
				view_dims.Access_size().Set_y(imageSize.Get_y());

				decompressor = new Kdu_region_decompressor();

				// Gets the rendered size at the chosen reduction level. It is compared to the
				// requested extent on the same reduced grid.
				Kdu_dims actual_dims = decompressor.Get_rendered_image_dims(codestream, channels, -1, currentParam.getLevelReductionFactor(), ref_expansion, new Kdu_coords(1, 1), accessMode);

				CoreUtilities.logInfo("imageSize.Get_x()= " + imageSize.Get_x() + " ,  imagePosition.Get_x() = " + imagePosition.Get_x());
				CoreUtilities.logInfo("imageSize.Get_y()= " + imageSize.Get_y() + " ,  imagePosition.Get_y() = " + imagePosition.Get_y());
				CoreUtilities.logInfo("Actual image width= " + actual_dims.Access_size().Get_x() + " ,  Actual image height = " + actual_dims.Access_size().Get_y());

				// The requested extent, position plus size, is checked against the rendered size
				// at this level. A plain region request is rejected, while a sized request is
				// clipped to fit: position 100 and size 300 against a rendered width of 350
				// becomes size 250.
				if ((imageSize.Get_x() + imagePosition.Get_x()) > actual_dims.Access_size().Get_x() || (imageSize.Get_y() + imagePosition.Get_y()) > actual_dims.Access_size().Get_y()) {
					CoreUtilities.logInfo("requested image width " + ((imageSize.Get_x() + imagePosition.Get_x()) * Math.pow(2, currentParam.getLevelReductionFactor())));
					CoreUtilities.logInfo("requested image height " + ((imageSize.Get_y() + imagePosition.Get_y()) * Math.pow(2, currentParam.getLevelReductionFactor())));

					if (!isIIIFRequest){
						throw new KduException("Image request out of bounds.");
					} else {
						if ((imageSize.Get_x() + imagePosition.Get_x()) > actual_dims.Access_size().Get_x()) {
							imageSize.Set_x(actual_dims.Access_size().Get_x() - imagePosition.Get_x());
						}
						if ((imageSize.Get_y() + imagePosition.Get_y()) > actual_dims.Access_size().Get_y()) {
							imageSize.Set_y(actual_dims.Access_size().Get_y() - imagePosition.Get_y());
						}
					}
				}

				// The product is computed in long so a huge region cannot overflow. Sizes that are
				// zero or negative after clipping, larger than the rendered image, or over
				// Integer.MAX_VALUE pixels are rejected, because the int buffer and the image need
				// a positive int size.
				long regionPixels = (long) imageSize.Get_x() * (long) imageSize.Get_y();
				if (imageSize.Get_x() <= 0 || imageSize.Get_y() <= 0
						|| imageSize.Get_x() > actual_dims.Access_size().Get_x()
						|| imageSize.Get_y() > actual_dims.Access_size().Get_y()
						|| regionPixels > Integer.MAX_VALUE) {
					throw new KduException("Image request out of bounds.");
				}
				int region_buf_size = (int) regionPixels;
				int[] region_buf = new int[region_buf_size];

				// Start is handed image_dims, the object whose Access_pos and Access_size supplied
				// imagePosition and imageSize above, together with the chosen reduction level and
				// expansion.
				decompressor.Start(codestream, channels, -1, currentParam.getLevelReductionFactor(), 16384, image_dims, ref_expansion, new Kdu_coords(1, 1), precise, accessMode);
				CoreUtilities.logInfo("Started kakadu process");
				Kdu_dims new_region = new Kdu_dims();
				Kdu_dims incomplete_region = new Kdu_dims();
				incomplete_region.Assign(image_dims);
				CoreUtilities.logInfo("$$$$>>>Memory Before Process>>>>>free = " + Runtime.getRuntime().freeMemory() + " | total = " + Runtime.getRuntime().totalMemory());
				// setRGB reads region_buf as packed ARGB ints, and this image type keeps only
				// their RGB part.
				BufferedImage image = new BufferedImage(imageSize.Get_x(), imageSize.Get_y(), BufferedImage.TYPE_INT_RGB);
				// Each call writes at most region_buf_size pixels, and the loop ends when Process
				// returns false.
				while (decompressor.Process(region_buf, image_dims.Access_pos(), 0, 0, region_buf_size, incomplete_region, new_region)) {
					// Access the newly decompressed region (which is returned by reference in `new_region')
					// and copy it into the image.
					Kdu_coords offset = new_region.Access_pos().Minus(image_dims.Access_pos());
					// Rows always start at x = 0 and are placed at the rectangle's vertical offset
					// from the region origin, with imageSize.Get_x() as the row stride of the
					// buffer.
					image.setRGB(0, offset.Get_y(), new_region.Access_size().Get_x(), new_region.Access_size().Get_y(), region_buf, 0, imageSize.Get_x());
				}
				CoreUtilities.logInfo("$$$$$>>>Memory After Process>>>>>free = " + Runtime.getRuntime().freeMemory() + " | total = " + Runtime.getRuntime().totalMemory());

				// Normal teardown: each object is nulled once it is closed, so the finally block
				// does not release it a second time. The decompressor is left for Native_destroy
				// in the finally block.
				decompressor.Finish();
				codestream.Destroy();
				codestream = null;
				compressedSource.Close();
				compressedSource = null;
				input = null;
				jp2_family_in.Close();
				jp2_family_in = null;
				CoreUtilities.logInfo("$$$$$>>>Memory Release>>>>>free = " + Runtime.getRuntime().freeMemory() + " | total = " + Runtime.getRuntime().totalMemory());
				return image;
			} else {
				throw new FileNotFoundException("Unable to locate " + sourceFile);
			}
		} catch (KduException e) {
			e.printStackTrace();
			throw new JPEG2KException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JPEG2KException(e);
		} finally {
			// Runs on success and failure alike. A KduException raised while releasing is only
			// printed, so it cannot replace the returned image or the exception already thrown.
			CoreUtilities.logInfo("$$$$$>>>Memory Finally at the end>>>>>free = " + Runtime.getRuntime().freeMemory() + " | total = " + Runtime.getRuntime().totalMemory());
			try {
				if (decompressor != null)
					decompressor.Native_destroy();
				if (codestream != null && codestream.Exists())
					codestream.Destroy();
				if (compressedSource != null)
					compressedSource.Close();
				if (jp2_family_in != null)
					jp2_family_in.Close();
			} catch (KduException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens sourceFile the same way decodeAsBufferedImage does, through the JP2 container for jp2
	 * or jpx names and as a plain file otherwise, and returns the opened source. The JP2 branch
	 * fills the caller's jp2_in.
	 */
	private Kdu_compressed_source readSource(Jp2_source jp2_in) throws KduException {
		Kdu_compressed_source input = null;
		Kdu_simple_file_source file_in = new Kdu_simple_file_source();
		Jp2_family_src jp2_family_in = new Jp2_family_src();
		Kdu_compressed_source compressedSource;
		if (check_jp2_compatible_suffix(sourceFile)) {
			Jp2_locator loc = new Jp2_locator();
			jp2_family_in.Open(sourceFile, true);
			jp2_in.Open(jp2_family_in, loc);
			jp2_in.Read_header();
			compressedSource = jp2_in;
		} else {
			file_in.Open(sourceFile, true);
			compressedSource = file_in;
		}
		return compressedSource;
	}

	/**
	 * Case-insensitive suffix test: scan.jpx and scan.JP2 pass, scan.j2k does not.
	 */
	private static boolean check_jp2_compatible_suffix(String fname) {
		String upper = fname.toUpperCase();
		if (!(upper.endsWith("JP2") || (upper.endsWith("JPX"))))
			return false;
		return true;
	}

	/**
	 * Returns how much the reference component must be upsampled to match the finest-sampled
	 * mapped channel. For example, reference sub-sampling (2,2) with a channel at (1,1) gives
	 * (2,2).
	 */
	private static Kdu_coords determine_reference_expansion(int reference_component, Kdu_channel_mapping channels, Kdu_codestream codestream) throws KduException {
		// Begin by finding the sub-sampling parameters of the codestream component
		Kdu_coords ref_subs = new Kdu_coords();
		Kdu_coords subs = new Kdu_coords();
		codestream.Get_subsampling(reference_component, ref_subs);

		// Now find the minimum actual sub-sampling factors of the mapped channels
		Kdu_coords min_subs = new Kdu_coords();
		min_subs.Assign(ref_subs);
		int accessMode = 1;
		for (int c = 0; c < channels.Get_num_channels(); c++) {
			codestream.Get_subsampling(channels.Get_source_component(c), subs);
			if (subs.Get_x() < min_subs.Get_x())
				min_subs.Set_x(subs.Get_x());
			if (subs.Get_y() < min_subs.Get_y())
				min_subs.Set_y(subs.Get_y());
		}

		//Figure out how much to expand the first channel to get to 1:1
		//with the reference component
		CoreUtilities.logInfo(ref_subs.Get_x() + " / " + min_subs.Get_x());
		Kdu_coords expansion = new Kdu_coords();
		// Integer division. min_subs starts at ref_subs and only decreases, so each factor is at
		// least 1.
		expansion.Set_x(ref_subs.Get_x() / min_subs.Get_x());
		expansion.Set_y(ref_subs.Get_y() / min_subs.Get_y());

		// Check that all colour channels have sub-sampling factors which
		// are related to one another by integers; otherwise fall back to
		// no expansion.
		for (int c = 0; c < channels.Get_num_channels(); c++) {
			codestream.Get_subsampling(channels.Get_source_component(c), subs);
			// Each channel's sub-sampling times the expansion must be a multiple of the reference
			// sub-sampling. With reference 3 and a channel at 2, min is 2, expansion is 3/2 = 1,
			// and 2*1 % 3 = 2, so the check fails. The input restrictions are then reapplied, the
			// channels are configured from the codestream alone, and the expansion falls back to
			// (1,1).
			if ((subs.Get_x() * expansion.Get_x()) % ref_subs.Get_x() != 0 || (subs.Get_y() * expansion.Get_y()) % ref_subs.Get_y() != 0) {
				Kdu_global.Kdu_print_error("The supplied JP2 file contains colour channels whose sub-sampling " + "factors are not integer multiples of one another.");
				codestream.Apply_input_restrictions(0, 1, 0, 0, null, accessMode);
				channels.Configure(codestream);
				expansion = new Kdu_coords(1, 1);
			}
		}

		return expansion;
	}

}
