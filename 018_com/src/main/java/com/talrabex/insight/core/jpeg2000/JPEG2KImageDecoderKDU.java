/*
 * Decodes a JPEG 2000 file, or a crop of it, into an RGB BufferedImage through the kdu_jni
 * bindings. decodeAsBufferedImage first parses an optional region from the decode parameters,
 * given either as fractions of the image or as pixel values. It then opens the file as a
 * JP2-family source or as a raw code-stream, chosen by its file-name suffix, and builds a channel
 * mapping and an expansion factor from component subsampling. It checks the requested area against
 * the rendered size and pulls decoded strips into the image row by row. Native objects are
 * released both on success and in the finally block.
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
    * Path given at construction; every decode reopens this file by name.
    */
   private String sourceFile = null;
   /**
    * Must be set, through the two-argument constructor or the setter, before
    * decodeAsBufferedImage, which reads it without a null check.
    */
   private IJPEG2KDecodeParam currentParam   = null;

   public JPEG2KImageDecoderKDU( String inputFilename ) {
      sourceFile = inputFilename;
   }
   
   public JPEG2KImageDecoderKDU( String inputFilename, IJPEG2KDecodeParam decodeParams ) {
      this(inputFilename);
      currentParam = decodeParams;
   }
   
   
   public IJPEG2KDecodeParam getJPEG2KDecodeParam() {
      return currentParam;
   }


   public void setJPEG2KDecodeParam( IJPEG2KDecodeParam params ) {
      currentParam = params;
   }

   public Raster decodeAsRaster() throws IOException, JPEG2KException {
      return null;
   }
   
   
   public BufferedImage decodeAsBufferedImage()
         throws IOException, JPEG2KException
   {

      
      // These values matter only after a region flag is set, and each branch that sets a flag
      // first overwrites all four, so the literals never reach the decoder.
      boolean intRegion = false;
      int left = 192;
      int top = 0;
      int width = 192;
      int height = 153;
      
      boolean floatRegion = false;
      float topFloat = 0;
      float leftFloat = 0;
      float heightFloat = 1;
      float widthFloat = 1;

      try {
         // Region strings have the form {top,left}{height,width}
         if ( currentParam.getRegionbyFloat() != null ) {

            // The fractional region is tested first, so it wins when both region strings are
            // present.
            String regionString = currentParam.getRegionbyFloat();

            // Worked parse of "{0.25,0.5}{0.5,0.75}": top 0.25, left 0.5, then the text after the
            // next '{' gives height 0.5 and width 0.75.
            topFloat = Float.parseFloat(regionString.substring(1, regionString.indexOf(',')));
            String rest = regionString.substring(regionString.indexOf(',') + 1);
            leftFloat = Float.parseFloat(rest.substring(0, rest.indexOf('}')));
            rest = rest.substring(rest.indexOf('{') + 1);
            heightFloat = Float.parseFloat(rest.substring(0, rest.indexOf(',')));
            rest = rest.substring(rest.indexOf(',') + 1);
            widthFloat = Float.parseFloat(rest.substring(0, rest.indexOf('}')));
            
            floatRegion = true;
            
            CoreUtilities.logInfo("topFloat=" + topFloat);
            CoreUtilities.logInfo("leftFloat=" + leftFloat);
            CoreUtilities.logInfo("heightFloat=" + heightFloat);
            CoreUtilities.logInfo("widthFloat=" + widthFloat);
         }
         else if ( currentParam.getRegion() != null ) {

            String regionString = currentParam.getRegion();

            // Same layout in whole pixels: "{10,20}{100,200}" yields top 10, left 20, height 100,
            // width 200.
            top = Integer.parseInt(regionString.substring(1, regionString.indexOf(',')));
            String rest = regionString.substring(regionString.indexOf(',') + 1);
            left = Integer.parseInt(rest.substring(0, rest.indexOf('}')));
            rest = rest.substring(rest.indexOf('{') + 1);
            height = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
            rest = rest.substring(rest.indexOf(',') + 1);
            width = Integer.parseInt(rest.substring(0, rest.indexOf('}')));
            
            intRegion = true;
            
            CoreUtilities.logInfo("top=" + top);
            CoreUtilities.logInfo("left=" + left);
            CoreUtilities.logInfo("height=" + height);
            CoreUtilities.logInfo("width=" + width);
         }
      }
      catch(Exception e) {
         e.printStackTrace();
         // A malformed string, such as one missing a comma or holding a non-number, fails here as
         // a parse or index exception and reaches the caller wrapped in JPEG2KException.
         throw new JPEG2KException( e );
      }

      Kdu_codestream codestream = null;
      Kdu_compressed_source inputFile = null;
      Kdu_region_decompressor decom = null;
      // Created outside the try so the finally block can close it whatever path the decode takes.
      Jp2_family_src familySrc = new Jp2_family_src();
      try {
         File sourceFileTest = new File( sourceFile );
         // Checked up front so a missing file reports its path instead of failing inside native
         // open calls.
         if( !sourceFileTest.exists() ) {
            throw new FileNotFoundException("Unable to locate " + sourceFile);
         }

         Jp2_source inputSource              = new Jp2_source();
         Jp2_locator locator                 = null;
         Kdu_simple_file_source sourceBytes  = new Kdu_simple_file_source();
         Jp2_source jp2Src                   = new Jp2_source ();

         
         // Names ending in JP2 or JPX are read through the JP2 box structure after its header;
         // anything else is treated as a bare code-stream.
         if( check_jp2_compatible_suffix( sourceFile ) ) {
            locator = new Jp2_locator();
            familySrc.Open( sourceFile, true );
            jp2Src.Open( familySrc, locator );
            jp2Src.Read_header();
            inputFile = jp2Src;
         } else {
            sourceBytes.Open( sourceFile, true );
            inputFile = sourceBytes;
         }
         
         
         Kdu_codestream newCodestream = new Kdu_codestream();
         newCodestream.Create( inputFile );
         codestream = newCodestream;
         Kdu_channel_mapping channels = new Kdu_channel_mapping();
         // jp2Src is only opened for JP2-family files; raw codestreams configure channels from
         // the codestream.
         if( jp2Src.Exists() ) {
            CoreUtilities.logInfo("InputSource exists: TRUE");
            channels.Configure( jp2Src, false );
         } else {
            CoreUtilities.logInfo("InputSource exists: FALSE");
            channels.Configure( codestream );
         }

         // Assign first image source component
         int comp_idx = channels.Get_source_component(0);
         // Decoding is sized around the first channel's source component, and the expansion scales
         // it up to the finest-sampled component in use.
         Kdu_coords expansion = determine_reference_expansion( comp_idx, channels, codestream );
         Kdu_dims region = new Kdu_dims();
         // Starts from the component's full extent; a region request replaces it below.
         codestream.Get_dims( comp_idx, region );
         Kdu_coords region_size = region.Access_size();
         Kdu_coords region_offset = region.Access_pos();

         if( floatRegion ) {
            // Fractions are scaled by the full component size: with a 1000x800 image at offset 0
            // and "{0.25,0.5}{0.5,0.75}", left = 500, top = 200, width = 750, height = 400.
            left   = Math.round(region_offset.Get_x() + (leftFloat * region_size.Get_x()));
            top    = Math.round(region_offset.Get_y() + (topFloat  * region_size.Get_y()));
            width  = Math.round(widthFloat  * region_size.Get_x());
            height = Math.round(heightFloat * region_size.Get_y());
         }        
         
         if( intRegion || floatRegion ) {
            region_size.Set_x(width);
            region_size.Set_y(height);
            region_offset.Set_x(left);
            region_offset.Set_y(top);
         }

         int reduce_factor = 1 << currentParam.getLevelReductionFactor();
         // Size is multiplied by the expansion but not divided by the reduction factor, so the
         // buffer and output image keep the requested size in expanded component units.
         region_size.Set_x(region_size.Get_x()*expansion.Get_x());
         CoreUtilities.logInfo("ImageSize: x = " + region_size.Get_x());
         region_size.Set_y(region_size.Get_y()*expansion.Get_y());
         CoreUtilities.logInfo("ImageSize: y = " + region_size.Get_y());

	      // Adjust region offset dimensions
         region_offset.Set_x(region_offset.Get_x()*expansion.Get_x()/reduce_factor -
                             (((expansion.Get_x()/reduce_factor) - 1)/2));
	      CoreUtilities.logInfo("Image Position: x = " + region_offset.Get_x());
         // Offsets are scaled by expansion over the reduction factor with integer division: at
         // expansion 1 and level 2, the factor is 4, x = 500 becomes 500*1/4 - ((0 - 1)/2) = 125 -
         // 0 = 125.
         region_offset.Set_y(region_offset.Get_y()*expansion.Get_y()/reduce_factor -
                             (((expansion.Get_y()/reduce_factor) - 1)/2));
	      CoreUtilities.logInfo("Image Position: y = " + region_offset.Get_y());

	      CoreUtilities.logInfo("x=" + region.Access_pos().Get_x() + ",y=" + region.Access_pos().Get_y());
	      CoreUtilities.logInfo("width=" + region.Access_size().Get_x() + ",height=" + region.Access_size().Get_y());
         
	      CoreUtilities.logInfo("LevelReductionFactor=" + currentParam.getLevelReductionFactor());

         
         Kdu_dims region_off = new Kdu_dims();
         region_off.Assign( region );
         region_off.Access_size().Set_x( region_size.Get_x() );
         region_off.Access_size().Set_y( region_size.Get_y() );

         // One int per output pixel, holding packed RGB as written by Process; a large region can
         // make this allocation sizable.
         int size = region_size.Get_x() * region_size.Get_y();
         int[] pixels = new int[ size ];
         decom = new Kdu_region_decompressor();

         Kdu_dims dims;
         // Size of the whole image as rendered at this reduction level and expansion, used only
         // for the bounds test below.
         dims = decom.Get_rendered_image_dims( codestream, channels, -1,
               currentParam.getLevelReductionFactor(),
               expansion, new Kdu_coords(1,1) );
         
         // A request running past the rendered right or bottom edge is rejected before decoding
         // starts; the KduException is caught below and rethrown as JPEG2KException.
         if( ( (region_size.Get_x() + region_offset.Get_x()) > dims.Access_size().Get_x()) ||
             ( (region_size.Get_y() + region_offset.Get_y()) > dims.Access_size().Get_y()) ) {
            
            CoreUtilities.logInfo("Actual image width " + dims.Access_size().Get_x());
            CoreUtilities.logInfo("Actual image height " + dims.Access_size().Get_y());
            throw new KduException("Image request out of bounds.");
         }
         

         decom.Start( codestream, channels, -1,
                      currentParam.getLevelReductionFactor(),
                      16384,
                      region,
                      expansion, new Kdu_coords(1,1) );


         Kdu_dims new_region = new Kdu_dims();
         Kdu_dims region_used = new Kdu_dims();

         new_region.Assign( region );

         BufferedImage tmpRaster = new BufferedImage( region_size.Get_x(), region_size.Get_y(),
                                                      BufferedImage.TYPE_INT_RGB );

         // Each Process call fills pixels with one decoded strip, reports its placement in
         // region_used, and returns false once the whole region is done.
         while( decom.Process( pixels, region.Access_pos(), 0, 0, size,
                               new_region, region_used ) ) {

            // Row offset of this strip relative to the region top, so strips land in order inside
            // the output image.
            int h_off = region_used.Access_pos().Minus( region.Access_pos() ).Get_y();

            // The scan size is the full region width, matching how Process lays rows into the
            // buffer.
            tmpRaster.setRGB( 0, h_off, region_used.Access_size().Get_x(), region_used.Access_size().Get_y(),
                              pixels, 0, region_size.Get_x() );

         }
         // Fields are nulled after release so the finally block does not release them a second
         // time.
         decom.Finish();
         decom = null;
         codestream.Destroy();
         codestream = null;
         inputFile.Close();
         inputFile = null;
         
         return( tmpRaster );
      }
      catch ( KduException ke ) {
         ke.printStackTrace();
         throw new JPEG2KException( ke );
      }
      catch ( Exception e ) {
         e.printStackTrace();
         throw new JPEG2KException( e );
      }
      finally {
         // A failed decode releases the decompressor, the code-stream and its source too; the JP2
         // family source is closed after every decode.
         try {
            // Runs on every exit; only objects still non-null are released, and close errors are
            // logged rather than thrown so they cannot hide the original exception.
            if( decom != null )
               decom.Finish();
            if( codestream != null )
               codestream.Destroy();
            if( inputFile != null )
               inputFile.Close();
            familySrc.Close();
         }
         catch ( KduException ke ) {
            ke.printStackTrace();
         }
      }
   }


   /**
    * Opens the given Jp2_source or a raw file source by the same suffix rule as
    * decodeAsBufferedImage and returns whichever was opened.
    */
   private Kdu_compressed_source readSource( Jp2_source inputSource ) 
         throws KduException 
   {
      Kdu_compressed_source  inputFile    = null;
      Kdu_simple_file_source sourceBytes  = new Kdu_simple_file_source();
      Jp2_family_src familySrc            = new Jp2_family_src();
      Jp2_source jp2Src                   = inputSource;
      Jp2_locator locator                 = null;

      if( check_jp2_compatible_suffix( sourceFile ) ) {
         locator = new Jp2_locator();
         familySrc.Open( sourceFile, true );
         jp2Src.Open( familySrc, locator );
         jp2Src.Read_header();
         inputFile = jp2Src;
      } else {
         sourceBytes.Open( sourceFile, true );
         inputFile = sourceBytes;
      }

      return inputFile;
   }


   /**
    * Case-insensitive test of the last three letters only: "scan.jp2" and "SCAN.JPX" pass,
    * "scan.j2k" does not, and a name such as "fooJP2" with no dot also passes.
    */
   private static boolean check_jp2_compatible_suffix( String filename ) {
		filename = filename.toUpperCase();
		if (filename.endsWith("JP2") || filename.endsWith("JPX")) {
			return true;
		} else {
			return false;
		}
   }

   /**
    * Returns how much the chosen component must be upsampled to reach the finest subsampling among
    * the mapped channels; if subsampling factors don't divide evenly, it reconfigures the
    * codestream and channels and returns (1,1).
    */
   private static Kdu_coords determine_reference_expansion( int comp_idx,
                                                            Kdu_channel_mapping channels,
                                                            Kdu_codestream codestream )
       throws KduException
   {
      Kdu_coords comp_subs = new Kdu_coords();
      Kdu_coords ref_subs = new Kdu_coords();

      codestream.Get_subsampling( comp_idx, comp_subs );

      Kdu_coords min_subs = new Kdu_coords();
      min_subs.Assign( comp_subs );

      for( int i = 0; i < channels.Get_num_channels(); i++ ) {
         codestream.Get_subsampling( channels.Get_source_component( i ), ref_subs );
         if( ref_subs.Get_x() < min_subs.Get_x() ) {
            min_subs.Set_x( ref_subs.Get_x() );
         }
         if( ref_subs.Get_y() < min_subs.Get_y() ) {
            min_subs.Set_y( ref_subs.Get_y() );
         }
      }

      CoreUtilities.logInfo( comp_subs.Get_x() + " / " + min_subs.Get_x());

      Kdu_coords min_expansion = new Kdu_coords();
      // Example: the chosen component subsampled (2,2) and another channel at (1,1) give min_subs
      // (1,1) and an expansion of (2,2).
      min_expansion.Set_x( comp_subs.Get_x() / min_subs.Get_x() );
      min_expansion.Set_y( comp_subs.Get_y() / min_subs.Get_y() );

      for( int i = 0; i < channels.Get_num_channels(); i++ ) {
         codestream.Get_subsampling( channels.Get_source_component( i ), ref_subs );
         // Every channel's subsampling times the expansion must be a whole multiple of the chosen
         // component's; otherwise an error is printed, input is restricted, channels come straight
         // from the code-stream, and the expansion drops to (1,1).
         if( ((ref_subs.Get_x()*min_expansion.Get_x()) % comp_subs.Get_x()) != 0 ||
             ((ref_subs.Get_y()*min_expansion.Get_y()) % comp_subs.Get_y()) != 0 )
         {
            Kdu_global.Kdu_print_error("The supplied JP2 file contains colour channels " +
                                       "whose sub-sampling factors are not integer " +
                                       "multiples of one another.");
            codestream.Apply_input_restrictions( 0, 1, 0, 0, null );
            channels.Configure( codestream );
            min_expansion = new Kdu_coords( 1, 1 );
         }
      }

      return min_expansion;
   }

}
