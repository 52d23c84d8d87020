/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;

/**
 * Renders a region of a code-stream at a reduced resolution: discarding n levels divides
 * the size by 2^n. Region coordinates are those of the rendered image.
 */
public class Kdu_region_decompressor
{
	protected Kdu_codestream codestream = null;
	protected int discardLevels = 0;
	protected Kdu_coords expansion = new Kdu_coords(1, 1);

	public Kdu_dims Get_rendered_image_dims(Kdu_codestream codestream, Kdu_channel_mapping mapping,
		int single_component, int discard_levels, Kdu_coords expand_numerator,
		Kdu_coords expand_denominator) throws KduException
	{
		int reduce = 1 << discard_levels;
		Kdu_dims dims = new Kdu_dims();
		dims.Access_size().Set_x((codestream.width + reduce - 1) / reduce
			* expand_numerator.Get_x() / expand_denominator.Get_x());
		dims.Access_size().Set_y((codestream.height + reduce - 1) / reduce
			* expand_numerator.Get_y() / expand_denominator.Get_y());
		return dims;
	}

	/**
	 * Ignores mapping, single_component and max_layers and truncates each expansion ratio to a
	 * whole number; Kakadu honours them all.
	 */
	public boolean Start(Kdu_codestream codestream, Kdu_channel_mapping mapping, int single_component,
		int discard_levels, int max_layers, Kdu_dims region, Kdu_coords expand_numerator,
		Kdu_coords expand_denominator) throws KduException
	{
		this.codestream = codestream;
		this.discardLevels = discard_levels;
		this.expansion = new Kdu_coords(expand_numerator.Get_x() / expand_denominator.Get_x(),
			expand_numerator.Get_y() / expand_denominator.Get_y());
		return true;
	}

	/**
	 * Decodes what is left of incomplete_region in one pass: writes it into buffer as
	 * 0xAARRGGBB pixels, pixel (x,y) at (y - buffer_origin.y) * row_gap + (x - buffer_origin.x)
	 * (row_gap 0: the region width), sets new_region to it and empties incomplete_region.
	 *
	 * @return false when incomplete_region was already empty
	 */
	public boolean Process(int[] buffer, Kdu_coords buffer_origin, int row_gap, int suggested_increment,
		int max_region_pixels, Kdu_dims incomplete_region, Kdu_dims new_region) throws KduException
	{
		// Ignores suggested_increment and decodes the whole region at once; Kakadu may need
		// several calls for it.
		int width = incomplete_region.Access_size().Get_x();
		int height = incomplete_region.Access_size().Get_y();
		if (codestream == null || width <= 0 || height <= 0)
			return false;
		if ((long)width * height > max_region_pixels)
			throw new KduException("Region of " + width + "x" + height + " exceeds " + max_region_pixels + " pixels.");

		int reduce = 1 << discardLevels;
		int left = incomplete_region.Access_pos().Get_x();
		int top = incomplete_region.Access_pos().Get_y();
		BufferedImage image;
		ImageReader reader = Kdu_codestream.openReader(codestream.fileName);
		try
		{
			ImageReadParam param = reader.getDefaultReadParam();
			Rectangle source = new Rectangle(left * reduce / expansion.Get_x(), top * reduce / expansion.Get_y(),
				width * reduce / expansion.Get_x(), height * reduce / expansion.Get_y())
				.intersection(new Rectangle(0, 0, codestream.width, codestream.height));
			if (source.isEmpty())
				throw new KduException("Region lies outside the image.");
			param.setSourceRegion(source);
			param.setSourceSubsampling(reduce, reduce, 0, 0);
			image = reader.read(0, param);
		}
		catch (IOException e)
		{
			throw new KduException("Unable to decode " + codestream.fileName + ": " + e);
		}
		finally
		{
			Kdu_codestream.closeReader(reader);
		}

		int gap = (row_gap == 0) ? width : row_gap;
		for (int y = 0; y < height; y++)
		{
			int sy = Math.min(y / expansion.Get_y(), image.getHeight() - 1);
			int offset = (top + y - buffer_origin.Get_y()) * gap - buffer_origin.Get_x() + left;
			for (int x = 0; x < width; x++)
				buffer[offset + x] = 0xFF000000 | image.getRGB(Math.min(x / expansion.Get_x(), image.getWidth() - 1), sy);
		}

		new_region.Assign(incomplete_region);
		incomplete_region.Access_size().Set_x(0);
		incomplete_region.Access_size().Set_y(0);
		return true;
	}

	public boolean Finish() throws KduException
	{
		codestream = null;
		return true;
	}
}
