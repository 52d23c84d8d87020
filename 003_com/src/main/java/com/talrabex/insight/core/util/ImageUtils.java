/*
 * Opens image files and converts them to sRGB, using either the JAI library or ImageJ. The JAI
 * routes either return a colour-convert operation or a BufferedImage copied from the loaded
 * raster. The ImageJ routes return an ImagePlus, and both pass it through convertImagePlusToRGB,
 * which swaps in an image converted to sRGB by convert. No state is shared between calls. Several
 * methods log an exception and return null instead of throwing.
 */
package com.talrabex.insight.core.util;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.Opener;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.Hashtable;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import net.sf.ij.jaiio.BufferedImageCreator;
import net.sf.ij.jaiio.JAIReader;

public class ImageUtils
{
	//opens an image converted to sRGB
	public static RenderedOp openRGBRenderedOp(String sourcePath)
	{
		// load the image into memory as a planar image
		PlanarImage img = (PlanarImage)JAI.create("fileload", sourcePath);

		ParameterBlock pbRGB = new ParameterBlock();

		// Target model for the conversion: three 8-bit sRGB bands, no alpha, opaque, byte storage.
		ComponentColorModel RGB_model =
			new ComponentColorModel(ICC_ColorSpace.getInstance(ICC_ColorSpace.CS_sRGB),
									new int[] {8,8,8},
									false,
									false,
									Transparency.OPAQUE,
									DataBuffer.TYPE_BYTE);

		pbRGB.addSource(img);
		pbRGB.add(RGB_model);

		// Returns the operation node itself rather than a copied raster.
		return JAI.create("colorconvert", pbRGB);
	}

	public static BufferedImage openRBGJAI(String sourcePath)
	{
		PlanarImage img = (PlanarImage)JAI.create("fileload", sourcePath);
		ColorModel cm = img.getColorModel();
		// Requests every tile so that copyData works on fully computed data.
		img.getTiles();
		WritableRaster imgRaster = img.copyData();

		try
		{
			// Reuses the loaded colour model and its premultiplied-alpha flag; if the model
			// rejects the raster, the error is logged and null is returned.
			return new BufferedImage (cm, imgRaster, cm.isAlphaPremultiplied(), new Hashtable());
		}
		catch ( Exception e )
		{
			CoreUtilities.logException ("ImageUtils", e);
			return (null);
		}

	}

	public static ImagePlus openRGBImagePlus(String sourcePath)
	{
		Opener opener = new Opener();
		ImagePlus imp = opener.openImage(sourcePath);
		return convertImagePlusToRGB(imp);
	}

	public static ImagePlus openRGBImageJAI(String sourcePath)
	{
		try
		{
			File f = new File(sourcePath);
			// Only the first image read from the file is used; if none is read, the exception is
			// caught and null is returned.
			ImagePlus imp = JAIReader.read(f)[0];

			// When the image has no original file info, the directory and file name are filled in
			// from the source path.
			if( imp.getOriginalFileInfo() == null)
			{
				FileInfo info = imp.getFileInfo();
				info.directory = f.getParent();
				info.fileName = f.getName();
				imp.setFileInfo(info);
			}

			return convertImagePlusToRGB(imp);
		}
		catch ( Exception e )
		{
			CoreUtilities.logException ("ImageUtils", e);
			return (null);
		}
	}

	public static ImagePlus convertImagePlusToRGB(ImagePlus imp)
	{
		try
		{
			//create a java bufferedImage with it first
			BufferedImage bi = BufferedImageCreator.create(imp, 0);
			// Returns null if building or converting the image fails; in that case the ImagePlus
			// keeps its old image.
			bi = convert(bi, ICC_ColorSpace.getInstance(ICC_ColorSpace.CS_sRGB));

			//now use this bufferedImage with the imageplus afterwards
			imp.setImage (bi);
			return imp;
		}
		catch ( Exception e )
		{
			CoreUtilities.logException ("ImageUtils", e);
			return (null);
		}
	}

	public static BufferedImage convert(BufferedImage source, ColorSpace colorSpace)
	{
		ColorConvertOp op = new ColorConvertOp(colorSpace, null);
		// The destination always uses int RGB storage at the source's size, so any alpha band is
		// dropped.
		BufferedImage dest = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
		op.filter(source, dest);

		return dest;
	}

	public static BufferedImage convertViaCIE(BufferedImage source, ColorSpace colorSpace)
	{
		RenderingHints hints = new RenderingHints(
						RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

		hints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);
		ColorSpace srcSpace = source.getColorModel().getColorSpace();
		ColorConvertOp op = new ColorConvertOp(colorSpace, null);
		BufferedImage dest = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
		WritableRaster raster = source.getRaster();
		WritableRaster destRaster = dest.getRaster();

		// Iterate through pixels
		for (int i = 0; i < source.getHeight(); i++)
		{
			for (int j = 0; j < source.getWidth(); j++)
			{
				//get pixel that's to be transformed to the CIE
			    float[] ret = raster.getPixel(j, i, new float[3]);
			    // Scales each sample to 0..1 by its bit depth, e.g. an 8-bit value of 128 becomes
			    // 128/255 ≈ 0.502.
			    for (int k = 0; k < raster.getNumBands(); k++)
			    	ret[k] /= (1 << raster.getSampleModel().getSampleSize(k)) - 1;

			    //import pixel to CIE, first
			    float[] trans = srcSpace.toCIEXYZ(ret);

			    //convert from XYZ to the new space, then to sRGB for the destination
			    float[] mutated = colorSpace.toRGB(colorSpace.fromCIEXYZ(trans));
			    // Scales back with 0.5 added so that truncation rounds: 0.502 × 255 + 0.5 ≈ 128.5,
			    // which is stored as 128.
			    for (int k = 0; k < mutated.length; k++)
			    	mutated[k] = mutated[k] * ((1 << destRaster.getSampleModel().getSampleSize(k)) - 1) + 0.5f;
			    destRaster.setPixel(j, i, mutated);
			}
		}

		// The finished pixels go through the colour-convert operation once more, in place.
		return op.filter(dest, dest);
	}
}// end of ImageUtils
