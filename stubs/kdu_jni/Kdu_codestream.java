/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The header of a JPEG 2000 code-stream: image size and number of components. */
public class Kdu_codestream
{
	protected String fileName = null;
	protected int width;
	protected int height;
	protected int numComponents;

	public void Create(Kdu_compressed_source source) throws KduException
	{
		if (source.fileName == null)
			throw new KduException("Compressed source is not open.");
		fileName = source.fileName;
		ImageReader reader = openReader(fileName);
		try
		{
			width = reader.getWidth(0);
			height = reader.getHeight(0);
			numComponents = reader.getImageTypes(0).next().getNumBands();
		}
		catch (IOException e)
		{
			throw new KduException("Unable to read the code-stream header of " + fileName + ": " + e);
		}
		finally
		{
			closeReader(reader);
		}
	}

	/** Opens a JPEG 2000 reader on the file. */
	static ImageReader openReader(String fileName) throws KduException
	{
		try
		{
			ImageInputStream in = ImageIO.createImageInputStream(new File(fileName));
			Iterator readers = ImageIO.getImageReaders(in);
			if (readers.hasNext())
			{
				ImageReader reader = (ImageReader)readers.next();
				reader.setInput(in, true);
				return reader;
			}
			in.close();
		}
		catch (IOException e)
		{
			throw new KduException("Unable to open " + fileName + ": " + e);
		}
		throw new KduException("Not a JPEG 2000 file (or no JPEG 2000 reader): " + fileName);
	}

	static void closeReader(ImageReader reader)
	{
		try
		{
			((ImageInputStream)reader.getInput()).close();
		}
		catch (IOException e)
		{
		}
		reader.dispose();
	}

	/** Sets dims to the position and size of the component (all components are full size). */
	public void Get_dims(int comp_idx, Kdu_dims dims) throws KduException
	{
		// The origin is always 0,0, where Kakadu gives the canvas position.
		dims.Access_pos().Set_x(0);
		dims.Access_pos().Set_y(0);
		dims.Access_size().Set_x(width);
		dims.Access_size().Set_y(height);
	}

	/** Sets subs to the sub-sampling of the component: 1,1 as the reader hands out full-size components. */
	public void Get_subsampling(int comp_idx, Kdu_coords subs) throws KduException
	{
		subs.Set_x(1);
		subs.Set_y(1);
	}

	/** Keeps only the components first_component .. first_component + max_components - 1 (0: all). */
	public void Apply_input_restrictions(int first_component, int max_components,
		int discard_levels, int max_layers, Kdu_dims region_of_interest) throws KduException
	{
		// discard_levels, max_layers and the region are ignored; Kakadu would shrink Get_dims by
		// the discarded levels.
		if (max_components > 0)
			numComponents = Math.min(numComponents - first_component, max_components);
	}

	public int Get_num_components()
	{
		return numComponents;
	}

	public void Destroy() throws KduException
	{
		fileName = null;
	}
}
