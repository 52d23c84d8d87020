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

/**
 * <p>An implementation of {@link IJPEG2KImageDecoder} that represents a decoder
 * that can extract a desired rectangular region of a JPEG 2000 compressed
 * image. Extraction is based on a set of parameters passed to the
 * decoder by the means of an implementation of {@link IJPEG2KDecodeParam}.</p>
 */
public class JPEG2KImageDecoderKDU implements IJPEG2KImageDecoder
{
    private String        sourceFile;
    private IJPEG2KDecodeParam currentParam = null;
    private Jp2_family_src familySource = null;


	/**
	 * <p>Constructs a JPEG2KImageDecoderKDU Object that extracts from a file a 
	 * desired rectangular region of a JPEG 2000 compressed image.</p>
	 *
	 * @param fileName the name of the file that holds the JPEG 2000 compressed 
	 * image.
	 */
	public JPEG2KImageDecoderKDU (String fileName)
	{
		sourceFile = fileName;
	}


	/**
	 * <p>Constructs a JPEG2KImageDecoderKDU Object that extracts from a file a 
	 * desired rectangular region of a JPEG 2000 compressed image.</p>
	 *
	 * @param sourceFile the name of the file that holds the JPEG 2000 compressed 
	 * image.
	 *
	 * @param params an implementation of {@link IJPEG2KDecodeParam} that holds 
	 * the necessary parameters to extract a desired rectangular region of a 
	 * JPEG 2000 compressed image.
	 */
	public JPEG2KImageDecoderKDU (String sourceFile, IJPEG2KDecodeParam params)
	{
		this(sourceFile);
		currentParam = params;
	}


	public IJPEG2KDecodeParam getJPEG2KDecodeParam() { return currentParam; }



	public void setJPEG2KDecodeParam (IJPEG2KDecodeParam params) { currentParam = params; }
	
    /**
     * Not supported by this decoder.
     *
     * @return always <code>null</code>
     */
	public Raster decodeAsRaster() throws IOException, JPEG2KException
	{
	    return null;
	}


    /**
	 * <p>Returns a <code>BufferedImage</code> corresponding to the desired
	 * region of the given JPEG 2000 compressed image, using the
	 * previously set decoding parameters.</p>
	 *
	 * @return a <code>BufferedImage</code> corresponding to the desired
	 * region of the given JPEG 2000 compressed image, using the
	 * previously set decoding parameters.
     */
	public BufferedImage decodeAsBufferedImage () throws IOException, JPEG2KException
	{
		//These are the default values
		boolean isIntRegionRequested = false;
		int left 			= 	192;
		int top				= 	0;
		int width			=	192;
		int height			=	153;

		boolean isFloatRegionRequested = false;
		float leftFloat 	= 0.0f;
		float topFloat		= 0.0f;
		float widthFloat	= 1.0f;
		float heightFloat	= 1.0f;
		
		try
		{
			// The fractional region wins over the integer region when both are set. With neither
			// set, the 192/0/192/153 defaults are not applied, and the whole image is decoded.
			if(currentParam.getRegionbyFloat() != null)
			{
				String regionVal = currentParam.getRegionbyFloat();

				// The region string is parsed as "{top,left},{height,width}", for example
				// "{0.25,0.5},{0.5,0.5}". A missing comma or brace throws and surfaces as a
				// JPEG2KException.
				String val = regionVal.substring(1, regionVal.indexOf(','));
				topFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf(',')+1);
				val = regionVal.substring(0, regionVal.indexOf('}'));
				leftFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf('{')+1);
				val = regionVal.substring(0, regionVal.indexOf(','));
				heightFloat = Float.parseFloat(val);
				regionVal = regionVal.substring(regionVal.indexOf(',')+1);
				val = regionVal.substring(0, regionVal.indexOf('}'));
				widthFloat = Float.parseFloat(val);
				
				//use the fractional region
				isFloatRegionRequested = true;
				CoreUtilities.logInfo("topFloat="+topFloat);
				CoreUtilities.logInfo("leftFloat="+leftFloat);
				CoreUtilities.logInfo("heightFloat="+heightFloat);
				CoreUtilities.logInfo("widthFloat="+widthFloat);
					
			}
			else if(currentParam.getRegion() != null)
				{
					String regionVal = currentParam.getRegion();

					String val = regionVal.substring(1, regionVal.indexOf(','));
					top = Integer.parseInt(val);
					regionVal = regionVal.substring(regionVal.indexOf(',')+1);
					val = regionVal.substring(0, regionVal.indexOf('}'));
					left = Integer.parseInt(val);
					regionVal = regionVal.substring(regionVal.indexOf('{')+1);
					val = regionVal.substring(0, regionVal.indexOf(','));
					height = Integer.parseInt(val);
					regionVal = regionVal.substring(regionVal.indexOf(',')+1);
					val = regionVal.substring(0, regionVal.indexOf('}'));
					width = Integer.parseInt(val);
					
					//use the integer region
					isIntRegionRequested = true;
					CoreUtilities.logInfo("top="+top);
					CoreUtilities.logInfo("left="+left);
					CoreUtilities.logInfo("height="+height);
					CoreUtilities.logInfo("width="+width);		
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JPEG2KException(e);
		}

		Kdu_compressed_source input = null;
		Kdu_codestream codestream = null;
		Kdu_region_decompressor decompressor = null;
		try
		{

			File inputFile = new File(sourceFile);
			if (!inputFile.exists())
			  throw new FileNotFoundException("Unable to locate " + sourceFile);


			// dealing with Kakadu SDK now

			Jp2_source			inputSource 	= new Jp2_source(); 
			input = null;
			Kdu_simple_file_source	file_in = new Kdu_simple_file_source();
			Jp2_family_src		jp2_family_in = new Jp2_family_src();
			Jp2_source 			jp2_in = new Jp2_source();
			input = readSource(jp2_in);
			codestream = new Kdu_codestream();
      		codestream.Create(input);


			/*	Objects to deal with colour space management, if a JP2 file needs
				to be interpreted. */

			Kdu_channel_mapping		channels = new Kdu_channel_mapping(); 
		
			// jp2_in is opened only for JP2 or JPX files, so other files take their channel
			// mapping from the codestream branch.
			if (jp2_in.Exists())
			{
				CoreUtilities.logInfo("InputSource exists: TRUE");
				channels.Configure(jp2_in,false);
			}
			else
			{
				CoreUtilities.logInfo("InputSource exists: FALSE");
				channels.Configure(codestream);
			}

			// now we need the metadata
			// get reference dimensions and expansion factor
			int ref_component = channels.Get_source_component(0);
			Kdu_coords ref_expansion =
					determine_reference_expansion(ref_component,channels,codestream);
	  		Kdu_dims image_dims = new Kdu_dims();
      		codestream.Get_dims(ref_component,image_dims);

			//convert float region to int region
			Kdu_coords imageSize=image_dims.Access_size();
			Kdu_coords imagePosition =image_dims.Access_pos();
			if(isFloatRegionRequested)
			{
				// Fractions become pixels of the reference component. For a 1000x800 image at the
				// origin, left 0.5 gives 500 and height 0.5 gives 400.
				left = Math.round(imagePosition.Get_x() + leftFloat * imageSize.Get_x());
				top = Math.round(imagePosition.Get_y() + topFloat * imageSize.Get_y());
				width = Math.round(widthFloat * imageSize.Get_x());
				height = Math.round(heightFloat * imageSize.Get_y());
			}
			//set the region parameters
			if(isIntRegionRequested || isFloatRegionRequested)
			{
				// The requested region replaces the image size and position in place, because
				// imageSize and imagePosition are views into image_dims, not copies; later steps
				// read image_dims again.
				imageSize.Set_x(width);
				imageSize.Set_y(height);
				imagePosition.Set_x(left);
				imagePosition.Set_y(top);
			}

			//dealing with resolution reduction
			int downscaleForLevelReduction=1<<currentParam.getLevelReductionFactor();
			// if 3 levels of reductions are asked for, downscaleForLevelReduction will be 8
			imageSize.Set_x(imageSize.Get_x()*ref_expansion.Get_x());
			CoreUtilities.logInfo("ImageSize: x = "+imageSize.Get_x());
			imageSize.Set_y(imageSize.Get_y()*ref_expansion.Get_y());
			CoreUtilities.logInfo("ImageSize: y = "+imageSize.Get_y());


			// set the position
			imagePosition.Set_x(imagePosition.Get_x()*ref_expansion.Get_x()/downscaleForLevelReduction-(ref_expansion.Get_x()/downscaleForLevelReduction-1)/2);
			CoreUtilities.logInfo("Image Position: x = "+imagePosition.Get_x());
			imagePosition.Set_y(imagePosition.Get_y()*ref_expansion.Get_y()/downscaleForLevelReduction-(ref_expansion.Get_y()/downscaleForLevelReduction-1)/2);
			CoreUtilities.logInfo("Image Position: y = "+imagePosition.Get_y());


			// some commandline output
			CoreUtilities.logInfo("x="+image_dims.Access_pos().Get_x()+",y="
									+image_dims.Access_pos().Get_y());
			CoreUtilities.logInfo("width="+image_dims.Access_size().Get_x()
								+",height="+image_dims.Access_size().Get_y());
			CoreUtilities.logInfo("LevelReductionFactor="+currentParam.getLevelReductionFactor());


			/*	Set up region of interest, now that all metadata is processed. */

			Kdu_dims view_dims = new Kdu_dims();				  
			view_dims.Assign(image_dims);
			view_dims.Access_size().Set_x(imageSize.Get_x());
			view_dims.Access_size().Set_y(imageSize.Get_y());
			// The buffer holds one packed RGB int per output pixel, so its width times its height
			// must fit in an int.
			int region_buf_size = imageSize.Get_x()*imageSize.Get_y();
			int[] region_buf = new int[region_buf_size];
			// create region for performing decompression

			decompressor = new Kdu_region_decompressor();


		

			// before decompressing, check that the requested region lies
			// within the rendered image
			Kdu_dims actual_dims = decompressor.Get_rendered_image_dims(codestream,channels,
													-1,// All quality layers up to the last one; 
													currentParam.getLevelReductionFactor(),
													ref_expansion,new Kdu_coords(1,1));
			// The request is checked against the rendered dimensions at the same reduction and
			// expansion, so an out-of-bounds region fails early as a KduException rather than
			// inside Process.
			if( imageSize.Get_x() + imagePosition.Get_x() > actual_dims.Access_size().Get_x() ||
				imageSize.Get_y() + imagePosition.Get_y() > actual_dims.Access_size().Get_y())
			{
				CoreUtilities.logInfo("Actual image width "+actual_dims.Access_size().Get_x());
				CoreUtilities.logInfo("Actual image height "+actual_dims.Access_size().Get_y());
				throw new KduException("Image request out of bounds.");
			}
			// start region to decompress

	         decompressor.Start(codestream,
				  channels,
				-1,									// All quality layers.
				currentParam.getLevelReductionFactor(),				// Discarded levels
				16*1024,							// Max tile samples
				image_dims,
				ref_expansion,
				new Kdu_coords(1,1));

			Kdu_dims new_region = new Kdu_dims();
			Kdu_dims incomplete_region = new Kdu_dims();
			incomplete_region.Assign(image_dims);


			// Create BufferedImage
			BufferedImage image = new BufferedImage(imageSize.Get_x(),imageSize.Get_y(),BufferedImage.TYPE_INT_RGB);
			// Process fills region_buf with rows that start at the buffer origin, with a row
			// stride equal to the output width. Each returned strip is copied to its row offset
			// within the image.
			while (decompressor.Process(region_buf,
										image_dims.Access_pos(),
										0,
										0,
										region_buf_size,
										incomplete_region,
										new_region))
			{
				// Get the offset of new_region relative to the full image
				Kdu_coords offset = new_region.Access_pos().Minus(image_dims.Access_pos());

				image.setRGB(0,offset.Get_y(),
							 new_region.Access_size().Get_x(),new_region.Access_size().Get_y(),
							 region_buf,0, imageSize.Get_x());
			}
			decompressor.Finish();

			// The codestream is destroyed before the source is closed; the finally block below
			// repeats this cleanup when an exception interrupts decoding.
			codestream.Destroy();
			input.Close();

			return (image);
		}
		catch (KduException ke)
		{
			ke.printStackTrace();
			throw new JPEG2KException(ke);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JPEG2KException(e);
		}
		finally
		{
			try
			{
				if (decompressor != null) decompressor.Native_destroy();
				if (codestream != null && codestream.Exists()) codestream.Destroy();
				if (input != null) input.Close();
				if (familySource != null) familySource.Close();
			}
			catch (KduException ke)
			{
				ke.printStackTrace();
			}
			familySource = null;
		}
	}


	/**
	 * The caller's jp2_in is opened in place when the suffix is JP2 or JPX, and it becomes the
	 * returned source.
	 */
	private Kdu_compressed_source readSource(Jp2_source jp2_in) throws KduException
	{

		Kdu_compressed_source input = null;
		  // Files ending in JP2 or JPX are opened through `jp2_in'; anything else is
		  // opened as a raw code-stream with a `Kdu_simple_file_source'.
		Kdu_simple_file_source	file_in = new Kdu_simple_file_source();
		Jp2_family_src		jp2_family_in = new Jp2_family_src();
		
		if (check_jp2_compatible_suffix(sourceFile))
		{ 
			Jp2_locator loc = new Jp2_locator();
			familySource = jp2_family_in;
			jp2_family_in.Open(sourceFile,true); 
			jp2_in.Open(jp2_family_in,loc); 
			jp2_in.Read_header(); 
			input = jp2_in;
		}
		else
		{  
			file_in.Open(sourceFile,true); 
			input = file_in; 
		}
		return (input);
	}


	/**
	 * Returns true if the supplied filename ends with 'JP2' or 'JPX', ignoring case.
	 */
	private static boolean check_jp2_compatible_suffix(String fname)
	{
	  // Only the name's ending is tested, so "foojp2" also matches because no dot is required.
	  String upper = fname.toUpperCase();
	  if ((!upper.endsWith("JP2")) && (!upper.endsWith("JPX"))) return false;
	  return true;
	}
	

	/**
	 * Returns the "reference_expansion" value, which determines how the image
	 * must be expanded to bring all image components to a common reference resolution.
	 * If any component sub-sampling factors are not integer multiples of one another,
	 * an error is printed, the `codestream' is restricted to its first component,
	 * the `channels' mapping is reconfigured and the expansion is (1,1).
	 */ 
	private static Kdu_coords
	determine_reference_expansion(int reference_component,
							   Kdu_channel_mapping channels,
							   Kdu_codestream codestream) throws KduException
	{
	  Kdu_coords ref_subs = new Kdu_coords();
	  Kdu_coords subs = new Kdu_coords();
	  codestream.Get_subsampling(reference_component,ref_subs);
	  Kdu_coords min_subs = new Kdu_coords();
	  min_subs.Assign(ref_subs);
	  int c;
	  // The smallest sub-sampling across all mapped channels sets the finest resolution. Expansion
	  // is the reference sub-sampling divided by that minimum, for example 2/1 = 2.
	  for (c=0; c < channels.Get_num_channels(); c++)
		{ 
		  codestream.Get_subsampling(channels.Get_source_component(c),subs);
		  if (subs.Get_x() < min_subs.Get_x()) min_subs.Set_x(subs.Get_x());
		  if (subs.Get_y() < min_subs.Get_y()) min_subs.Set_y(subs.Get_y());
		}
		CoreUtilities.logInfo(ref_subs.Get_x() + " / " + min_subs.Get_x());

		Kdu_coords expansion = new Kdu_coords();
	  expansion.Set_x(ref_subs.Get_x() / min_subs.Get_x());
	  expansion.Set_y(ref_subs.Get_y() / min_subs.Get_y());
	  for (c=0; c < channels.Get_num_channels(); c++)
		{ 
		  codestream.Get_subsampling(channels.Get_source_component(c),subs);
		  // Every channel must land on the common grid. If any one fails, decoding falls back to
		  // the first component only with no expansion.
		  if (((subs.Get_x()*expansion.Get_x()) % ref_subs.Get_x()) != 0 ||
			  ((subs.Get_y()*expansion.Get_y()) % ref_subs.Get_y()) != 0)
			{
			  Kdu_global.Kdu_print_error("The supplied JP2 file contains colour channels "+
										 "whose sub-sampling factors are not integer multiples "+
										 "of one another.");
			  codestream.Apply_input_restrictions(0,1,0,0,null);
			  channels.Configure(codestream);
			  expansion = new Kdu_coords(1,1);
			}
		}
	  return expansion;
	}

}
