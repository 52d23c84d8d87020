/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/** An image held whole in one tile. */
public class PlanarImage implements RenderedImage
{
	protected BufferedImage image;

	protected PlanarImage(BufferedImage image)
	{
		this.image = image;
	}

	/**
	 * Hands out the held image itself, so changes to it show in this PlanarImage, unlike JAI,
	 * whose getAsBufferedImage returns a copy of the image data.
	 */
	public BufferedImage getAsBufferedImage()
	{
		return image;
	}

	public WritableRaster copyData()
	{
		return image.copyData(null);
	}

	public Raster[] getTiles()
	{
		return new Raster[] { image.getRaster() };
	}

	public void dispose()
	{
		image.flush();
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public int getMinX()
	{
		return 0;
	}

	public int getMinY()
	{
		return 0;
	}

	public ColorModel getColorModel()
	{
		return image.getColorModel();
	}

	public SampleModel getSampleModel()
	{
		return image.getSampleModel();
	}

	public Vector<RenderedImage> getSources()
	{
		return null;
	}

	public Object getProperty(String name)
	{
		return image.getProperty(name);
	}

	public String[] getPropertyNames()
	{
		return image.getPropertyNames();
	}

	public int getNumXTiles()
	{
		return 1;
	}

	public int getNumYTiles()
	{
		return 1;
	}

	public int getMinTileX()
	{
		return 0;
	}

	public int getMinTileY()
	{
		return 0;
	}

	public int getTileWidth()
	{
		return image.getWidth();
	}

	public int getTileHeight()
	{
		return image.getHeight();
	}

	public int getTileGridXOffset()
	{
		return 0;
	}

	public int getTileGridYOffset()
	{
		return 0;
	}

	public Raster getTile(int tileX, int tileY)
	{
		return image.getRaster();
	}

	public Raster getData()
	{
		return image.getData();
	}

	public Raster getData(Rectangle rect)
	{
		return image.getData(rect);
	}

	public WritableRaster copyData(WritableRaster raster)
	{
		return image.copyData(raster);
	}
}
