/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.LookupOp;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

/**
 * Runs the operations "fileload", "awtImage", "colorconvert", "crop", "scale", "boxfilter",
 * "lookup", "border", "format", "encode" and "filestore".
 */
public final class JAI
{
	private static final JAI defaultInstance = new JAI();

	/**
	 * The capacity is only stored and read back: no tiles are cached here, unlike JAI's tile
	 * cache, which holds computed tiles up to this size.
	 */
	private TileCache tileCache = new TileCache()
	{
		private long memoryCapacity = 16L * 1024L * 1024L;

		public void setMemoryCapacity(long memoryCapacity)
		{
			this.memoryCapacity = memoryCapacity;
		}

		public long getMemoryCapacity()
		{
			return memoryCapacity;
		}
	};

	public static JAI getDefaultInstance()
	{
		return defaultInstance;
	}

	public TileCache getTileCache()
	{
		return tileCache;
	}

	public void setTileCache(TileCache tileCache)
	{
		this.tileCache = tileCache;
	}

	public static RenderedOp create(String opName, Object param)
	{
		return create(opName, new ParameterBlock().add(param), null);
	}

	public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2)
	{
		return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2), null);
	}

	public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2, Object param3)
	{
		return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2).add(param3), null);
	}

	public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2,
		Object param3, Object param4)
	{
		return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2).add(param3).add(param4), null);
	}

	public static RenderedOp create(String opName, ParameterBlock args)
	{
		return create(opName, args, null);
	}

	public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints)
	{
		String op = opName.toLowerCase();
		try
		{
			BufferedImage result;
			if (op.equals("fileload"))
				result = load((String)args.getObjectParameter(0));
			else if (op.equals("awtimage"))
				result = fromAwtImage((Image)args.getObjectParameter(0));
			else
			{
				BufferedImage src = toBufferedImage((RenderedImage)args.getSource(0));
				// Crop copies the region into a new image whose origin is (0, 0), unlike JAI's
				// crop, which keeps the region at its source coordinates.
				if (op.equals("colorconvert"))
					result = colorConvert(src, (ColorModel)args.getObjectParameter(0));
				else if (op.equals("crop"))
					result = copy(src.getSubimage(Math.round(args.getFloatParameter(0)), Math.round(args.getFloatParameter(1)),
						Math.round(args.getFloatParameter(2)), Math.round(args.getFloatParameter(3))));
				else if (op.equals("scale"))
					result = scale(src, args.getFloatParameter(0), args.getFloatParameter(1),
						(Interpolation)args.getObjectParameter(4));
				else if (op.equals("boxfilter"))
					result = boxFilter(src, args);
				else if (op.equals("lookup"))
					result = lookup(src, (LookupTableJAI)args.getObjectParameter(0));
				else if (op.equals("border"))
					result = border(src, args.getIntParameter(0), args.getIntParameter(1), args.getIntParameter(2),
						args.getIntParameter(3), (BorderExtender)args.getObjectParameter(4));
				else if (op.equals("format"))
					result = format(src, args.getIntParameter(0));
				else if (op.equals("encode"))
					result = encode(src, (OutputStream)args.getObjectParameter(0), (String)args.getObjectParameter(1),
						args.getNumParameters() > 2 ? args.getObjectParameter(2) : null);
				else if (op.equals("filestore"))
				{
					OutputStream out = new FileOutputStream((String)args.getObjectParameter(0));
					try
					{
						result = encode(src, out, (String)args.getObjectParameter(1),
							args.getNumParameters() > 2 ? args.getObjectParameter(2) : null);
					}
					finally
					{
						out.close();
					}
				}
				else
					throw new IllegalArgumentException("Operation \"" + opName + "\" is not supported by this stand-in.");
			}
			return new RenderedOp(opName, result);
		}
		catch (IOException e)
		{
			throw new RuntimeException("JAI operation \"" + opName + "\" failed: " + e, e);
		}
	}

	/** Reads an image file; indexed-colour images are turned into RGB. */
	static BufferedImage load(String fileName) throws IOException
	{
		BufferedImage image = ImageIO.read(new File(fileName));
		if (image == null)
			throw new IOException("Unable to decode the image file " + fileName);
		if (image.getColorModel() instanceof IndexColorModel)
			image = redraw(image, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		return image;
	}

	static BufferedImage fromAwtImage(Image image)
	{
		if (image instanceof BufferedImage)
			return (BufferedImage)image;
		// waits until the image is loaded
		image = new ImageIcon(image).getImage();
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	static BufferedImage toBufferedImage(RenderedImage image)
	{
		if (image instanceof PlanarImage)
			return ((PlanarImage)image).getAsBufferedImage();
		if (image instanceof BufferedImage)
			return (BufferedImage)image;
		ColorModel cm = image.getColorModel();
		WritableRaster raster = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
		image.copyData(raster);
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), new Hashtable());
	}

	static BufferedImage copy(BufferedImage image)
	{
		ColorModel cm = image.getColorModel();
		return new BufferedImage(cm, image.copyData(null).createWritableTranslatedChild(0, 0), cm.isAlphaPremultiplied(), null);
	}

	static BufferedImage redraw(BufferedImage image, int type)
	{
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	static BufferedImage colorConvert(BufferedImage src, ColorModel cm)
	{
		BufferedImage dest = new BufferedImage(cm, cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight()),
			cm.isAlphaPremultiplied(), null);
		new ColorConvertOp(null).filter(src, dest);
		return dest;
	}

	/**
	 * Only the scale factors and the interpolation reach here. The translations (parameters 2 and
	 * 3) are ignored, unlike JAI's scale, which shifts the result by them.
	 */
	static BufferedImage scale(BufferedImage src, float xScale, float yScale, Interpolation interpolation)
	{
		int width = Math.max(1, Math.round(src.getWidth() * xScale));
		int height = Math.max(1, Math.round(src.getHeight() * yScale));
		int type = (src.getType() == BufferedImage.TYPE_CUSTOM)
			? (src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB) : src.getType();
		BufferedImage dest = new BufferedImage(width, height, type);
		Graphics2D g = dest.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation == null
			? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : interpolation.getRenderingHint());
		g.drawImage(src, 0, 0, width, height, null);
		g.dispose();
		return dest;
	}

	/**
	 * Each sample becomes the mean of the width x height box whose key element (xKey, yKey) it is;
	 * at the edges only the samples inside the image are averaged.
	 */
	static BufferedImage boxFilter(BufferedImage src, ParameterBlock args)
	{
		// The result keeps the source size, and edge samples average only the part of the box
		// inside the image. Without a border extender hint, JAI instead gives an image smaller by
		// the box's margins.
		int boxWidth = args.getNumParameters() > 0 ? args.getIntParameter(0) : 3;
		int boxHeight = args.getNumParameters() > 1 ? args.getIntParameter(1) : boxWidth;
		int xKey = args.getNumParameters() > 2 ? args.getIntParameter(2) : boxWidth / 2;
		int yKey = args.getNumParameters() > 3 ? args.getIntParameter(3) : boxHeight / 2;
		BufferedImage dest = copy(src);
		if (boxWidth <= 1 && boxHeight <= 1)
			return dest;
		Raster in = src.getRaster();
		WritableRaster out = dest.getRaster();
		int w = src.getWidth(), h = src.getHeight();
		double[] row = new double[w];
		double[][] sums = new double[h][w];
		for (int b = 0; b < in.getNumBands(); b++)
		{
			// horizontal sums, then vertical sums of those
			for (int y = 0; y < h; y++)
			{
				in.getSamples(0, y, w, 1, b, row);
				for (int x = 0; x < w; x++)
				{
					double sum = 0;
					for (int i = Math.max(0, x - xKey); i < Math.min(w, x - xKey + boxWidth); i++)
						sum += row[i];
					sums[y][x] = sum;
				}
			}
			for (int y = 0; y < h; y++)
			{
				int top = Math.max(0, y - yKey), bottom = Math.min(h, y - yKey + boxHeight);
				for (int x = 0; x < w; x++)
				{
					double sum = 0;
					for (int j = top; j < bottom; j++)
						sum += sums[j][x];
					int count = (bottom - top) * (Math.min(w, x - xKey + boxWidth) - Math.max(0, x - xKey));
					row[x] = Math.round(sum / count);
				}
				out.setSamples(0, y, w, 1, b, row);
			}
		}
		return dest;
	}

	static BufferedImage lookup(BufferedImage src, LookupTableJAI table)
	{
		ColorModel cm = src.getColorModel();
		return new LookupOp(table.toByteLookupTable(cm.getNumColorComponents()), null).filter(src, null);
	}

	/**
	 * The padded image starts at (0, 0), so the source lies at (left, top). JAI's border instead
	 * puts the new pixels at negative coordinates and leaves the source where it was.
	 */
	static BufferedImage border(BufferedImage src, int left, int right, int top, int bottom, BorderExtender extender)
	{
		ColorModel cm = src.getColorModel();
		int w = src.getWidth() + left + right, h = src.getHeight() + top + bottom;
		WritableRaster raster = cm.createCompatibleWritableRaster(w, h);
		double[] samples = new double[w * h];
		for (int b = 0; b < raster.getNumBands(); b++)
		{
			java.util.Arrays.fill(samples, extender == null ? 0 : extender.getValue(b));
			raster.setSamples(0, 0, w, h, b, samples);
		}
		raster.setRect(left, top, src.getRaster());
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}

	/** Casts the samples to the data type: only DataBuffer.TYPE_BYTE changes an image here. */
	static BufferedImage format(BufferedImage src, int dataType)
	{
		if (dataType != DataBuffer.TYPE_BYTE || src.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE)
			return src;
		// Drawing into a byte image rescales the samples to 8 bits, whereas JAI's format clamps
		// each value to the range of the target type.
		ColorModel cm = src.getColorModel();
		if (cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY)
			return redraw(src, BufferedImage.TYPE_BYTE_GRAY);
		return redraw(src, cm.hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
	}

	/** Writes the image in the format; JPEG with the quality of the JPEGEncodeParam. */
	static BufferedImage encode(BufferedImage src, OutputStream out, String format, Object param) throws IOException
	{
		if (format.equalsIgnoreCase("JPEG") || format.equalsIgnoreCase("JPG"))
		{
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			com.sun.image.codec.jpeg.JPEGEncodeParam jpegParam = encoder.getDefaultJPEGEncodeParam(src);
			if (param instanceof JPEGEncodeParam)
				jpegParam.setQuality(((JPEGEncodeParam)param).getQuality(), true);
			encoder.encode(src, jpegParam);
		}
		else if (!ImageIO.write(src, format, out))
			throw new IOException("No writer for the format " + format);
		return src;
	}
}
