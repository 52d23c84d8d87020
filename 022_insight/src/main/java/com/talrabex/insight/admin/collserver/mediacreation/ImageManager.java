package com.talrabex.insight.admin.collserver.mediacreation;

import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_ProfileGray;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Comparator;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.TileCache;
import javax.media.jai.TiledImage;
import javax.media.jai.operator.MedianFilterDescriptor;
import javax.media.jai.operator.TransposeDescriptor;

/**
 * Singleton wrapper around one JAI instance and its tile cache; every TileCache method delegates
 * to that shared cache, and all settings are static, so changes affect every caller.
 */
public class ImageManager
	implements TileCache
	{

	/**
	 * Brightness is an offset added to each 0..255 sample, bounded by
	 * BRIGHTNESS_LOW..BRIGHTNESS_HIGH; contrast is the upper end of the rescale range, where 256
	 * leaves values unchanged.
	 */
	public static final int DEFAULT_BRIGHTNESS = 0;
	public static final int DEFAULT_CONTRAST = 256;
	public static final int BRIGHTNESS_HIGH = 256;
	public static final int BRIGHTNESS_LOW = -256;
	public static final int CONTRAST_HIGH = 512;
	public static final int CONTRAST_LOW = 0;
	public static final int STEP_VALUE = 10;
	public static final int DEFAULT_NO_CONTRAST = -1;
	public static final int DEFAULT_NO_BRIGHTNESS = (int)-2;

	/** flip vertically */
	public static final int FLIP_VERTICAL = 0;
	/** flip horizontally */
	public static final int FLIP_HORIZONTAL = 1;
	/** flip diagonally */
	public static final int FLIP_DIAGONAL = 2;
	/** flip antidiagonally */
	public static final int FLIP_ANTIDIAGONAL = 3;
	/** rotate 90 degrees */
	public static final int ROTATE_90 = 4;
	/** rotate 180 degrees */
	public static final int ROTATE_180 = 5;
	/** rotate 270 degrees */
	public static final int ROTATE_270 = 6;

	/** Median filter with mask shape MEDIAN_MASK_SQUARE */
	public static final int MEDIAN_SQUARE = 30;
	/** Median filter with mask shape MEDIAN_MASK_X */
	public static final int MEDIAN_X = 31;
	/** Median filter with mask shape MEDIAN_MASK_PLUS */
	public static final int MEDIAN_PLUS = 32;
	/** Median filter with mask shape MEDIAN_MASK_SQUARE_SEPARABLE */
	public static final int MEDIAN_SEPARABLE = 33;

	/** Low Pass (averaging) filter 3x3 */
	public static final int LOW_PASS = 10;
	/** High Pass filter 3x3 */
	public static final int HIGH_PASS = 11;
	/** Laplacian filter 3x3 */
	public static final int LAPLACIAN = 12;

	static final float[] lowPassData = {
		1.0f/9.0f, 1.0f/9.0f, 1.0f/9.0f,
		1.0f/9.0f, 1.0f/9.0f, 1.0f/9.0f,
		1.0f/9.0f, 1.0f/9.0f, 1.0f/9.0f
	};

	static final float[] highPassData = {
		-1f, -1f, -1f,
		-1f,  9f, -1f,
		-1f, -1f, -1f
	};

	static final float[] laplacianData = {
		1f,  2f, 1f,
		-2f,  5f, -2f,
		1f, -2f, 1f
	};

	/** RenderingHints used by most operations. */
	private static RenderingHints mRenderHints;

	/** Used when saving a JPEG image. */
	private static float mfSaveQuality;

	/** mask size used by ImageManager.medianFilter */
	private static int miMedianMaskSize;

	/** interpolation used by ImageManager.scale */
	private static Interpolation mInterpolation;

	/** The TileCache used by this JAI instance */
	private static TileCache mTileCache;

	/** The JAI instance whose tile cache is used */
	private static JAI mJAI;

	/**
	 * Create an ImageManager instance that can cache using the mTileCache. JAI is then initialized
	 * to use this cache.
	 */
	private ImageManager()
		{
		init();
		}

	/**
	 * Built during class initialisation; the constructor's init() assigns all the static settings,
	 * so they are set before getInstance can return.
	 */
	private static ImageManager mSingleInstance = new ImageManager();

	/**
	 * Get a single ImageManager instance.
	 * Only one instance is created so that it can efficiently manage the tile cache.
	 * @return a single ImageManager
	 */
	public static ImageManager getInstance()
		{
		return mSingleInstance;
		}

	/**
	 * Initialize the ImageManager. Setup the mTileCache with the following parameters:
	 * 		MemoryCapacity 		48M
	 * 		TileCapacity		10 tiles
	 * 		RenderingHints		no hints
	 * 		JPEG save Quality   75%
	 * 		MedianFilter mask   3x3
	 * 		Interpolation       BILINEAR
	 */
	private void init()
		{
		mRenderHints = null;
		mfSaveQuality = .75f;
		miMedianMaskSize = 3;
		mInterpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
		mJAI = new JAI();
		mTileCache = mJAI.getTileCache();
		// 48 MB: 1024 * 1024 * 48 = 50331648 bytes.
		mTileCache.setMemoryCapacity(1024L * 1024L * 48L);
		mTileCache.setTileCapacity(10);
		mJAI.setTileCache(mTileCache);
		}

	/**
	 * Get the TileCache used by this library
	 * @return the TileCache
	 */
	public static TileCache getTileCache()
		{
		return mTileCache;
		}

	/**
	 * Set the tile capacity. See TileCache.setTileCapacity()
	 * @param iTileCapacity the maximum number of tiles this cache is allowed to hold.
	 */
	public void setTileCapacity(int iTileCapacity)
		{
		mTileCache.setTileCapacity(iTileCapacity);
		}

	/**
	 * Get the tile capacity. See TileCache.getTileCapacity()
	 * @return the tile capacity of this cache.
	 */
	public int getTileCapacity()
		{
		return mTileCache.getTileCapacity();
		}

	/**
	 * Add the given PlanarImage to the cache.
	 * Equivalent to getTileCache().add( tImage, tImage.getMinX(), tImage.getMinY(), tImage.getData() )
	 * @param tImage
	 */
	public static void add(PlanarImage tImage)
		{
		mTileCache.add(tImage, tImage.getMinX(), tImage.getMinY(), tImage.getData());
		}

	/**
	 * Add the Raster to this ImageManager's cache, associated with the given OpImage, tileX, tileY, and cacheKey Object.
	 * Calls TileCache.add().
	 *
	 * @param owner the OpImage which owns the tile.
	 * @param tileX the horizontal index of the tile.
	 * @param tileY the vertical index of the tile.
	 * @param data the Raster to be associated with the OpImage, tileX, and tileY.
	 * @param cacheKey the Object key used to add the Raster to the cache
	 */
	public void add(RenderedImage owner, int tileX, int tileY, Raster data, Object cacheKey)
		{
		mTileCache.add(owner, tileX, tileY, data, cacheKey);
		}

	/**
	 * Get all the cached tiles owned by a particular OpImage.
	 * @param ri the OpImage owner whose cached tiles are of interest.
	 */
	public Raster[] getTiles(java.awt.image.RenderedImage ri)
		{
		return mTileCache.getTiles(ri);
		}

	/**
	 * Add the Raster tiles to this ImageManager's cache, associated with the Point[] indices and
	 * the Object cache Key.
	 * Calls TileCache.addTiles().
	 *
	 * @param owner the RenderedImage which owns the tile.
	 * @param tiles the Raster to be associated with the RenderedImage.
	 * @param tileIndices the Point[] corresponding to the indices of the Raster[] tiles
	 * @param cacheKey the Object key used to add the Raster to the cache
	 */
	public void addTiles(RenderedImage owner, Point[] tileIndices, Raster[] tiles, Object cacheKey)
		{
		mTileCache.addTiles(owner, tileIndices, tiles, cacheKey);
		}

    /**
     * Get the tiles Raster[] corresponding to the given indices of the current tile cache.
     * @param ri the image whose tiles are of interest
     * @param tileIndices the indices of the cached tiles for the given image
     */
	public Raster[] getTiles(java.awt.image.RenderedImage ri, Point[] tileIndices)
		{
		return mTileCache.getTiles(ri, tileIndices);
		}

	/**
	 * Flush the tiles by forcing the cache into a low-memory state.
	 * This ensures that it conforms to the memory configuration criteria (memoryThreshold,
	 * memoryCapacity and tileCapacity).
	 */
	public void memoryControl()
		{
		mTileCache.memoryControl();
		}

	/**
	 * Set the memory threshold
	 * See TileCache.setMemoryThreshold()
	 * @param f a percentage value indicating when to clear memory (perc. of memory capacity allocated)
	 */
	public void setMemoryThreshold(float f)
		{
		mTileCache.setMemoryThreshold(f);
		}

	/**
	 * Return this cache's memory threshold
	 * @return the memory threshold
	 */
	public float getMemoryThreshold()
		{
		return mTileCache.getMemoryThreshold();
		}

	/**
	 * Associates a Comparator with the owner OpImage, to be used in the removal of tiles from the cache when the memory capacity is exceeded.
	 * The comparator should impose an ordering on objects of type Raster.
	 * @param c the tile Comparator to be associated with the OpImage.
	 */
	public void setTileComparator(Comparator c)
		{
		mTileCache.setTileComparator(c);
		}

	/**
	 * Return the TileCache's tileComparator
	 * @return the tile Comparator associated with the cache.
	 */
	public Comparator getTileComparator()
		{
		return mTileCache.getTileComparator();
		}

	/**
	 * Add the Raster to this ImageManager's cache, associated with the given OpImage RenderedImage, tileX, tileY, and and the
	 * tile Raster itself.
	 * Calls TileCache.add().
	 *
	 * @param owner the OpImage RenderedImage which owns the tile.
	 * @param tileX the horizontal index of the tile.
	 * @param tileY the vertical index of the tile.
	 * @param data the Raster to be associated with the OpImage, tileX, and tileY.
	 */
	public void add(RenderedImage owner, int tileX, int tileY, Raster data)
		{
		mTileCache.add(owner, tileX, tileY, data);
		}

	/**Flush all tiles out of the cache. */
	public void flush()
		{
		mTileCache.flush();
		}

	/** Return this cache's memory capacity. See TileCache.getMemoryCapacity() */
	public long getMemoryCapacity()
		{
		return mTileCache.getMemoryCapacity();
		}

	/**
	 * Get the Raster tile at the given tileXIndex and tileYIndex from the cached OpImage image.
	 * @param image the image whose tile is of interest
	 * @param tileXIndex the tile's index along the x-axis
	 * @param tileYIndex the tile's index along the y-axis
	 */
	public Raster getTile(RenderedImage image, int tileXIndex, int tileYIndex)
		{
		return mTileCache.getTile(image, tileXIndex, tileYIndex);
		}

	/**
	 * Remove the Raster associated with the given OpImage owner, tileX, tileY.
	 * Calls TileCache.remove().
	 *
	 * @param owner  the OpImage RenderedImage which owns the tile.
	 * @param tileX  the horizontal index of the tile.
	 * @param tileY  the vertical index of the tile.
	 */
	public void remove(RenderedImage owner, int tileX, int tileY)
		{
		mTileCache.remove(owner, tileX, tileY);
		}

	/**
	 * Remove all tiles belonging to a given OpImage.
	 * Calls the equivalent method of TileCache.
	 *
	 * @param owner  the OpImage RenderedImage whose tiles are to be removed.
	 */
	public void removeTiles(RenderedImage owner)
		{
		mTileCache.removeTiles(owner);
		}

	/**
	 * Set the maximum memory capacity for this cache.
	 * @param iMemoryCapacity
	 */
	public void setMemoryCapacity(long iMemoryCapacity)
		{
		mTileCache.setMemoryCapacity(iMemoryCapacity);
		}

	/**
	 * Save with the default JPEG quality.
	 * @see #save(javax.media.jai.RenderedOp, java.lang.String, float)
	 */
	public void save(RenderedOp tRenderedOp, String sFileName)
		{
		// Uses the quality last set by setSaveQuality, 0.75 by default.
		save(tRenderedOp, sFileName, mfSaveQuality);
		JPEGEncodeParam jepEncParam = null;
		}

	/**
	 * Save the RenderedOp image as a jpeg with given quality.
	 * @param tRenderedOp image to save
	 * @param sFileName name of the resulting file
	 * @param fQuality JPEG quality, from 0.0 to 1.00
	 */
	public void save(RenderedOp tRenderedOp, String sFileName, float fQuality)
		{
		JPEGEncodeParam jepEncParam = new JPEGEncodeParam();
		jepEncParam.setQuality(fQuality);

		// The "filestore" operation encodes and writes the file as JPEG when created, using the
		// given quality from 0.0 to 1.0.
		mJAI.create("filestore", tRenderedOp.createInstance(), sFileName, "JPEG", jepEncParam );
		tRenderedOp = null;
		jepEncParam = null;
		}

	public void save(PlanarImage tPlanarImage, String sFileName, float fQuality)
		{
		JPEGEncodeParam jepEncParam = new JPEGEncodeParam();
		jepEncParam.setQuality(fQuality);

		mJAI.create("filestore", tPlanarImage, sFileName, "JPEG", jepEncParam );
		// The source is disposed after writing, so callers must not use tPlanarImage after this
		// call.
		tPlanarImage.dispose();
		tPlanarImage = null;
		jepEncParam = null;
		}

	/**
	 * Rotate or flip a rendered image.
	 * @param tRenderedOp
	 * @param iTransformType use FLIP_VERTICAL, etc
	 * @return the resulting RenderedOp
	 */
	public RenderedOp transpose(RenderedOp tRenderedOp, int iTransformType)
		{
		return transpose((PlanarImage)tRenderedOp.createInstance(), iTransformType);
		}

	/** @see #transpose(javax.media.jai.RenderedOp, int) */
	public synchronized RenderedOp transpose(PlanarImage tPlanarImage, int iTransformType)
		{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(tPlanarImage);

		switch(iTransformType)
			{
			case FLIP_VERTICAL:
				pb.add(TransposeDescriptor.FLIP_VERTICAL);
				break;
			case FLIP_HORIZONTAL:
				pb.add(TransposeDescriptor.FLIP_HORIZONTAL);
				break;
			case FLIP_ANTIDIAGONAL:
				pb.add(TransposeDescriptor.FLIP_ANTIDIAGONAL);
				break;
			case FLIP_DIAGONAL:
				pb.add(TransposeDescriptor.FLIP_DIAGONAL);
				break;
			case ROTATE_90:
				pb.add(TransposeDescriptor.ROTATE_90);
				break;
			case ROTATE_180:
				pb.add(TransposeDescriptor.ROTATE_180);
				break;
			case ROTATE_270:
				pb.add(TransposeDescriptor.ROTATE_270);
				break;
			// Unknown transform codes fall back to a horizontal flip rather than failing.
			default:
				pb.add(TransposeDescriptor.FLIP_HORIZONTAL);
			}

		return mJAI.create("transpose", pb, mRenderHints);
		}

	/**
	 * Blur the RenderedOp by the kernel size defined with the given x and y sizes. The originally RenderedOp image
	 * is discarded.
	 * @param tRenderedOp the image to blur
	 * @param xKernelSize the x size of the blur kernel
	 * @param yKernelSize the y size of the blur kernel
	 * @return the resulting blured Rendered op
	 */
	public RenderedOp blur(RenderedOp tRenderedOp, int xKernelSize, int yKernelSize)
		{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(tRenderedOp.createInstance());
		pb.add(xKernelSize);
		pb.add(yKernelSize);

		RenderedOp ropResult = mJAI.create("BoxFilter", pb, mRenderHints);
		tRenderedOp = null;
		pb = null;
		return ropResult;
		}

	/**
	 * Apply a median filter with the given mask shape and the current median mask size.
	 * @param tRenderedOp the image to filter
	 * @param iMaskType use MEDIAN_SQUARE, etc
	 * @return the resulting RenderedOp
	 */
	public RenderedOp medianFilter(RenderedOp tRenderedOp, int iMaskType)
		{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(tRenderedOp.createInstance());

		switch(iMaskType)
			{
			case MEDIAN_SQUARE:
				pb.add(MedianFilterDescriptor.MEDIAN_MASK_SQUARE); break;
			case MEDIAN_X:
				pb.add(MedianFilterDescriptor.MEDIAN_MASK_X); break;
			case MEDIAN_PLUS:
				pb.add(MedianFilterDescriptor.MEDIAN_MASK_PLUS); break;
			case MEDIAN_SEPARABLE:
				pb.add(MedianFilterDescriptor.MEDIAN_MASK_SQUARE_SEPARABLE); break;
			// Unknown mask codes fall back to the square mask.
			default:
				pb.add(MedianFilterDescriptor.MEDIAN_MASK_SQUARE);
			}
		// The mask size comes from setMedianMaskSize and is 3 by default.
		pb.add(miMedianMaskSize);

		RenderedOp ropResult = mJAI.create("medianfilter", pb, mRenderHints);
		tRenderedOp = null;
		pb = null;
		return ropResult;
		}

	/**
	 * Increase to the given threshold. All data points below the threshold will be set to 0.
	 * @param tPlanarImage image to threshold.
	 * @param iThreshold threshold value
	 * @return resulting RenderedOp image
	 */
	public RenderedOp increaseThreshold(PlanarImage tPlanarImage, int iThreshold)
		{

		// Single-element arrays; the threshold operation applies the same range to every band.
		double[] low = new double[1];
		double[] high = new double[1];
		double[] constants = new double[1];
		low[0] = 0;
		high[0] = 0;
		constants[0] = iThreshold;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(tPlanarImage);
		pb.add(low);
		pb.add(constants);
		pb.add(high);

		return mJAI.create("threshold", pb, mRenderHints);
		}

    /** Set near-white values (253-255) to 0 in every band except the last. */
    public RenderedOp convertWhiteToBlack(PlanarImage tPlanarImage) {

	// The last band gets an empty range, so a single-band image has no band changed.
	int iNumBands = tPlanarImage.getSampleModel().getNumBands() - 1;
        double[] low = new double[iNumBands + 1];
        double[] high = new double[iNumBands + 1];
        double[] constants = new double[iNumBands + 1];
	low[iNumBands] = 1;
	high[iNumBands] = 0;

	for (int i=0; i < iNumBands; i++) {
	    low[i] = 253;
	    high[i] = 255;
	    constants[i] = 0;
	}

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(tPlanarImage);
        pb.add(low);
	pb.add(high);
        pb.add(constants);

        return mJAI.create("threshold", pb, mRenderHints);
    }

	/**
	 * Decrease to the given threshold. All data points up to the threshold will be set to 255.
	 * @param tPlanarImage image to threshold.
	 * @param iThreshold threshold value
	 * @return resulting RenderedOp image
	 */
	public RenderedOp decreaseThreshold(PlanarImage tPlanarImage, int iThreshold)
		{
		double[] low = new double[1];
		double[] high = new double[1];
		double[] constants = new double[1];
		low[0] = 0.0;
		high[0] = 255.0;
		constants[0] = iThreshold;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(tPlanarImage);
		pb.add(low);
		pb.add(constants);
		pb.add(high);

		return mJAI.create("threshold", pb, mRenderHints);
		}

	public synchronized PlanarImage adjustBrightness(PlanarImage tPlanarImage, int iBrightness)
		{
		// One entry per 8-bit input value; results are clamped to 0..255. For example, with
		// brightness 20, input 250 gives 270, which is stored as 255.
		byte[] brighten = new byte[256];
		int j = 0;

		for (int i = 0; i < 256; i++)
			{
			j = i + iBrightness;
			brighten[i] = clampByte(j);
			}

		//create a lookup table JAI object
		LookupTableJAI lookup = new LookupTableJAI(brighten);

		//create a ParameterBlock object to hold parameter
		ParameterBlock pb = new ParameterBlock();

		//add source image to the ParameterBlock
		pb.addSource(tPlanarImage);

		//add lookup element to the ParameterBlock
		pb.add(lookup);
		RenderedOp ropResult = mJAI.create("lookup", pb, null);

		// The source's cached tiles are removed and the source is disposed after building the
		// lookup, so the caller's image is unusable afterwards.
		mTileCache.removeTiles(tPlanarImage);
		tPlanarImage.dispose();
		tPlanarImage = null;
		pb = null;
		lookup = null;
		brighten = null;

		return ropResult;

		}

	public synchronized int getClampedBrightness(double iBrightness)
		{
		// Maps the internal brightness scale, where 256 is full, to percent. For example, 128
		// gives 128*100/256 = 50.
		iBrightness = Math.round(((float)iBrightness * 100) / (float)DEFAULT_CONTRAST);
		return (int)iBrightness;
		}

	public synchronized double unclampBrightness(int iBrightness)
		{
		// Inverse of getClampedBrightness; 50 gives 50*256/100 = 128.0.
		return iBrightness * (double)DEFAULT_CONTRAST / 100.0;
		}

	public synchronized int getClampedRealBrightness(int iBrightness)
		{
		//get the clamped brightness value for a particular brightness value
		if (getClampedBrightness(iBrightness)%10 == 0)
			{
			// The result is always non-negative: negative input is returned as its magnitude, here
			// and below.
			return Math.abs(iBrightness);
			}

		if (iBrightness < 0)
			{
			iBrightness = Math.abs(iBrightness);
			}

		/********
		* start with the brightness
		* find the normalized (0-100) value for that brightness
		* step the brightness down or up, toward the nearer multiple of 10,
		* until the normalized value is divisible by 10
		********/
		int iClampedBrightness = getClampedBrightness(iBrightness);
		// Steps the raw value down until the percent is a multiple of 10. For example, 30 gives
		// 11.7, which rounds to 12, so it steps down to 26, where 10.2 rounds to 10.
		if ((iClampedBrightness%10) < 5)
			{
			iClampedBrightness = getClampedBrightness(iBrightness);
			while(iClampedBrightness%10!=0)
				{
				iBrightness--;
				iClampedBrightness = getClampedBrightness(iBrightness);
				}
			return iBrightness;
			}
		else
			{
			iClampedBrightness = getClampedBrightness(iBrightness);
			while(iClampedBrightness%10!=0)
				{
				iBrightness++;
				iClampedBrightness = getClampedBrightness(iBrightness);
				}
			return iBrightness;
			}
		}

	public synchronized int getClampedContrast(double iContrast)
		{
		// 256 maps to 0 percent, 512 to 100 and 0 to -100. For example, 300 gives 117.2 - 100,
		// which rounds to 17.
		iContrast = Math.round(((float)iContrast * 100.0f) / (float)DEFAULT_CONTRAST - 100.0f);
		return (int)iContrast;
		}

	public synchronized double unclampContrast(int iContrast)
		{
		// Inverse of getClampedContrast; 17 gives 117*256/100 = 299.52.
		double dContrast = ( ((double)iContrast)+100.0 )*256.0 / 100.0;
		return (double)dContrast;
		}

	public synchronized int getClampedRealContrast(int iContrast)
		{
		//get the clamped contrast value for a particular contrast value
		int iClampedContrast = getClampedContrast(iContrast);
		int iToCheck = Math.abs(iClampedContrast)%10;

		if (iToCheck == 0)
			{
			return iContrast;
			}

		/********
		* start with the contrast
		* find the normalized value for that contrast
		* step the contrast toward the nearer multiple of 10 of the normalized value
		* (or up when the ones digit is 5 or more)
		* repeat until it is divisible by 10
		********/
		iClampedContrast = getClampedContrast(iContrast);

		// The sign of the remainder decides the direction: a negative remainder steps the value
		// up, a positive one steps it down, and both move the percent toward zero in its ones
		// digit.
		iToCheck = Math.abs(iClampedContrast%10);

		if (iToCheck < 5)
			{
			iClampedContrast = getClampedContrast(iContrast);
			while( (iClampedContrast%10) !=0 )
				{
				if ( (iClampedContrast%10) < 0)
					{
					iContrast = iContrast + 1;
					}
				else
					{
					iContrast = iContrast - 1;
					}

				iClampedContrast = getClampedContrast(iContrast);
				}
			return iContrast;
			}
		else
			{
			iClampedContrast = getClampedContrast(iContrast);

			// A remainder of 5 to 9 in magnitude comes only from a positive percent here, so
			// stepping up reaches the next multiple of 10.
			while((iClampedContrast%10)!=0)
				{
				iContrast = iContrast + 1;
				iClampedContrast = getClampedContrast(iContrast);
				}
			return iContrast;
			}
		}


	/**
     * @param x - to compare
     * @param y - to compare
     * @return the greater of x,y
     */
	private final int maxInt(int x, int y)
		{
		return ((x>y)?x : y);
		}

	/**
     * @param x - to compare
     * @param y - to compare
     * @return the lesser of x,y
     */
	private final int minInt(int x, int y)
		{
		return ((x<=y)?x : y);
		}

	/**
    * Clamps x to 255 if x > 255 or x to 0 if x < 0
    * @param x - to compare
    * @return a byte
    */
	private final byte clampByte(int x)
		{
		//assume returning the byte value 0 is black
		return (x > 255) ? (byte)0xff : ((x < 0) ? (byte)0x0 : (byte)x);
		}

	/** Adjust the contrast by rescaling the image values from 0 to dContrast (clamped to CONTRAST_LOW..CONTRAST_HIGH). */
	public static final synchronized PlanarImage adjustContrast(PlanarImage tPlanarImage, double dContrast)
		{
		// Clamped to 0..512 before rescaling.
		if(dContrast>CONTRAST_HIGH)
			dContrast = CONTRAST_HIGH;
		else if(dContrast<CONTRAST_LOW)
			dContrast = CONTRAST_LOW;

		return getRescaledImage(tPlanarImage, 0, dContrast);
		}

	public static final PlanarImage getRescaledImage(PlanarImage tPlanarImage, double dMinValue, double dMaxValue)
		{
		if (tPlanarImage == null)
			return null;

		RenderedOp tRenderedOp = null;

		int iNumBands = tPlanarImage.getSampleModel().getNumBands();
		int iDataType = tPlanarImage.getSampleModel().getDataType();

		if (iDataType == DataBuffer.TYPE_BYTE)
			{
			double dScaleFactor = 0.0;
			double dTransFactor = 0.0;
			if (dMaxValue != dMinValue)
				{
				// The linear map sends dMaxValue to 256 and dMinValue to 0. For example, min 0 and
				// max 512 give scale 0.5, so input 200 maps to 100. When min equals max, both
				// factors stay 0.
				dScaleFactor = 256.0 / (dMaxValue - dMinValue);
				dTransFactor = 256.0 - dScaleFactor*dMaxValue;
				}

			byte lookup[][] = new byte[iNumBands][256];
			for (int from=0; from<256; from++)
				{
				for (int band=0; band<iNumBands; band++)
					{
					int to = (int)(dScaleFactor * from + dTransFactor);
					byte toByte;
					// Results below 0 become 0 and results above 255 become 255.
					if (to < 0) toByte = (byte)0;
					else if (to > 255) toByte = ((byte)0xff);
					else toByte = (byte)(to & 0xff);
					lookup[band][from] = toByte;
					}
				}


			LookupTableJAI lookupJAI = new LookupTableJAI(lookup);
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(tPlanarImage);
			pb.add(lookupJAI);
			tRenderedOp = mJAI.create("lookup", pb, null);
			}
		else if (iDataType == DataBuffer.TYPE_SHORT || iDataType == DataBuffer.TYPE_USHORT)
			{


			double dScaleFactor = 0.0;
			double dTransFactor = 0.0;
			if (dMaxValue != dMinValue)
				{
				dScaleFactor = 256.0 / (dMaxValue - dMinValue);
				dTransFactor = 256.0 - dScaleFactor*dMaxValue;
				}

			// 65536 entries cover every 16-bit code; the lookup is about 64 KB for each band.
			int iOffset = (iDataType == DataBuffer.TYPE_SHORT) ? Short.MIN_VALUE : 0;
			byte lookup[][] = new byte[iNumBands][65536];
			for (int from=0; from<65536; from++)
				{
				for (int band=0; band<iNumBands; band++)
					{
						int to = (int)(dScaleFactor * (from + iOffset) + dTransFactor);
						// Only USHORT results are masked to 16 bits; SHORT keeps its sign for the
						// clamp tests.
						if (iDataType == DataBuffer.TYPE_USHORT) to &= 0xffff;
						byte toByte;
						if (to < (int)dMinValue) toByte = (byte)0;
						else if (to > (int)dMaxValue) toByte = ((byte)0xff);
						else toByte = (byte)(to & 0xff);
						lookup[band][from] = toByte;
					}
				}

			LookupTableJAI lookupJAI = new LookupTableJAI(lookup, iOffset);
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(tPlanarImage);
			pb.add(lookupJAI);

			tRenderedOp = mJAI.create("lookup", pb, null);
			}
		else if (iDataType == DataBuffer.TYPE_INT || iDataType == DataBuffer.TYPE_FLOAT || iDataType == DataBuffer.TYPE_DOUBLE)
			{

			double dScaleFactor = 0.0;
			double dTransFactor = 0.0;

			if (dMaxValue != dMinValue)
				{
				dScaleFactor = 256.0 / (dMaxValue - dMinValue);
				dTransFactor = 256.0 - dScaleFactor*dMaxValue;
				}

			ParameterBlock pb = new ParameterBlock();

			pb.addSource(tPlanarImage);
			pb.add(new double[] { dScaleFactor });
			pb.add(new double[] { dTransFactor });

			// For wide types, rescale uses the same factors and is then formatted to byte (type
			// 0), which JPEG saving needs.
			tRenderedOp = mJAI.create("rescale", pb, null);

			/*
			* convert the rescaled image to byte data so that it can be saved as a JPEG.
			*/
			ParameterBlock bformat = new ParameterBlock();

			bformat.addSource(tRenderedOp);
			bformat.add(0); //DataBuffer.TYPE_BYTE

			tRenderedOp = mJAI.create("format", bformat, null);
			}

		// Disposes the input, including when the data type matched no branch and the method
		// returns null.
		tPlanarImage.dispose();
		tPlanarImage = null;

		return tRenderedOp;
		}

	/**
	 * @see #scale(javax.media.jai.PlanarImage, java.awt.Dimension)
	 */
	public RenderedOp scale(RenderedOp tRenderedOp, Dimension tDimension)
		{
		return scale((PlanarImage)tRenderedOp.createInstance(), tDimension);
		}

	/**
	 * Scale the image to ensure the larger length is tDimension.width and maintain the aspect ratio.
	 * Example: starting image 80 x 60 scaled to 160 requires x,y scaling of 2.0f and resulting
	 * image of 160 x 120.
	 * Example2: starting of 40 x 80 and scaled to 160 requires x,y scaling of 2.0f and resulting
	 * image of 80 x 160.
	 *
	 * @param tPlanarImage the image to scale
	 * @param tDimension the width to which the image should be scaled
	 * @return the resulting scaled image.
	 */
	public RenderedOp scale(PlanarImage tPlanarImage, Dimension tDimension)
		{
    	float fXScale = 0f;
    	float fYScale = 0f;

		// The longer side is scaled to tDimension.width; height is never read. Square images take
		// the else branch.
		if( tPlanarImage.getWidth() > tPlanarImage.getHeight() )
			{
			fXScale = tDimension.width / (float)tPlanarImage.getWidth();
			fYScale = fXScale;
			}
		else
			{
				fYScale = tDimension.width / (float)tPlanarImage.getHeight();
				fXScale = fYScale;
			}

    	ParameterBlock pb = new ParameterBlock();

    	pb.addSource(tPlanarImage);

    	//set the scale factor
    	pb.add(fXScale);
    	pb.add(fYScale);

    	//Set the translation to 0.0F.
    	pb.add(0.0F);
    	pb.add(0.0F);

    	//add interpolation method
    	pb.add(mInterpolation);

    	//scale the image and return the result
    	RenderedOp tRenderedOp = mJAI.create("scale", pb, mRenderHints);

    	// The source is disposed, so callers must not reuse it.
    	mTileCache.removeTiles(tPlanarImage);
    	tPlanarImage.dispose();
    	tPlanarImage = null;


    	pb = null;
    	return tRenderedOp;
		}

	/**
	 * Convolve the given PlanarImage using the given filter. Use this method
	 * to remap the color values individually based on the filterStrength.
	 * <p>
	 * @param tPlanarImage image to convolve
	 * @param iFilter the filter to use when convolving (i.e. HIGH_PASS, LOW_PASS etc),
	 * or the filter strength when bWeighted is true
	 * @param bWeighted if true, weights are calculated based on the filter strength and
	 * the new value = [(neighbor*weight of neighbor)] / [sum of weights]
	 * @return the resulting RenderedOp
	 * @see ImageManager#LOW_PASS
	 */
	public RenderedOp convolve(PlanarImage tPlanarImage, int iFilter, boolean bWeighted)
		{
		if (bWeighted == false)
			{
			switch (iFilter)
				{
				case LOW_PASS:
					return mJAI.create("convolve", tPlanarImage, new KernelJAI(3, 3, lowPassData), mRenderHints);
				case HIGH_PASS:
					return mJAI.create("convolve", tPlanarImage, new KernelJAI(3, 3, highPassData), mRenderHints);
				case LAPLACIAN:
					return mJAI.create("convolve", tPlanarImage, new KernelJAI(3, 3, laplacianData), mRenderHints);
				default:
					return mJAI.create("convolve", tPlanarImage, new KernelJAI(3, 3, lowPassData), mRenderHints);
				}
			}

		//Calculate the weights based on the given iFilter value
		float[] afWeights = new float[9];
		float fMiddle;

		// Centre weight: iFilter 150 gives 1.0 (identity), 300 gives 7.0, 75 gives 0.5. The eight
		// neighbours share 1 - centre, so the weights always sum to 1.
		if( iFilter > 150 )
			fMiddle = (iFilter - 125f) / 25F;
		else
			fMiddle = (float)iFilter / 150F;

		float fPerimeter = (1F - fMiddle) / 8f;

		for (int i = 0; i < 9; i++)
			{
			afWeights[i] = fPerimeter;
			}
		afWeights[4] = fMiddle;

		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, afWeights);
		return mJAI.create("convolve", tPlanarImage, kernel, mRenderHints);
		}

	/**
	 * Get a single banded ICC grayscale image.
	 * Any alpha in tPlanarImage is ignored.
	 * @see #getCombinedGrayscale(javax.media.jai.PlanarImage)
	 */
	public TiledImage getICCSingleBandedGrayscale(PlanarImage tPlanarImage)
		{
		int iWidth = tPlanarImage.getWidth();
		int iHeight = tPlanarImage.getHeight();
		ICC_ProfileGray tICC_ProfileGray = (ICC_ProfileGray)ICC_ProfileGray.getInstance(ColorSpace.CS_GRAY);
		ColorSpace tColorSpace = new ICC_ColorSpace(tICC_ProfileGray);

		int[] aiBits = new int[1];
		aiBits[0] = 8;

		ColorModel tColorModel = new ComponentColorModel(
					tColorSpace, aiBits, false, false, tPlanarImage.getColorModel().getTransparency(), DataBuffer.TYPE_BYTE);

		WritableRaster tWritableRaster = tColorModel.createCompatibleWritableRaster(iWidth, iHeight);

		// Assumes the source has a single band compatible with the one-band 8-bit raster.
		tWritableRaster = tPlanarImage.copyData(tWritableRaster);

		BufferedImage tBufferedImage = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_BYTE_GRAY);
		tBufferedImage.setData(tWritableRaster);
		TiledImage tTiledImage = new TiledImage(tBufferedImage, false);

		return tTiledImage;
		}

	/**
	 * Converts the tImage to grayscale and returns a single banded image.
	 * This method combines the colored bands into a single grayscaled band.
	 * <p>
	 * @param tImage image to manipulate
	 * @return the resulting grayscale image
	 */
	public PlanarImage getCombinedGrayscale(PlanarImage tImage)
		{
		PlanarImage tPlanarImage = tImage.createSnapshot();
		// Matrix size comes from the band count, but indices 0..3 are written, so fewer than 3
		// bands throws ArrayIndexOutOfBoundsException, and with more than 3 bands the extra
		// weights and the constant stay 0. Band order is taken as blue, green, red.
		double[][] dMatrix = new double[1][tImage.getSampleModel().getNumBands() + 1]; // one output band: a weight per source band plus a constant

		dMatrix[0][0] = 0.114; // blue
		dMatrix[0][1] = 0.587; // green
		dMatrix[0][2] = 0.299; // red
		dMatrix[0][3] = 0;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(tPlanarImage);
		pb.add(dMatrix);

		return mJAI.create("bandcombine", pb, mRenderHints);
		}

	/**
	 * Append a rendering hint
	 * @param tKey the hint key
	 * @param oValue the hint value
	 */
	public final void addRenderingHint(RenderingHints.Key tKey, Object oValue)
		{
		// The hints are shared by every operation that passes mRenderHints.
		if(mRenderHints==null)
			mRenderHints = new RenderingHints(tKey, oValue);
		else
			mRenderHints.add(new RenderingHints(tKey, oValue));
		}

	/**
	 * Remove/unset the given RenderingHint and associated value from the ImageManager
	 * that has same key as the given parameter.
	 * @param tKey an object used to accesses the value.
	 */
	public final void removeRenderingHint(Object tKey)
		{
		if(mRenderHints!=null) mRenderHints.remove(tKey);
		}

	/**
	 * Remove all rendering hints.
	 */
	public void clearRenderingHints()
		{
		if(mRenderHints!=null) mRenderHints.clear();
		}

	/**
	 * Set the interpolation method
	 * @see ImageManager#scale(javax.media.jai.PlanarImage, java.awt.Dimension)
	 * @see javax.media.jai.Interpolation#getInstance(int)
	 * @param iInterp
	 */
	public void setInterpolation(Interpolation iInterp)
		{
		mInterpolation = iInterp;
		}

	/**
	 * Return the interpolation used by ImageManager.scale
	 * @see ImageManager#scale(javax.media.jai.PlanarImage, java.awt.Dimension)
	 */
	public Interpolation getInterpolation()
		{
		return mInterpolation;
		}

	public void setSaveQuality(float fSaveQuality)
		{
		mfSaveQuality = fSaveQuality;
		}

	/**
	 * The size to use with median filter masks. Default is 3.
	 * This size determines the neighbor N x N filter size.
	 * It should should always be 3,5,7,9 etc.
	 * @param iSize M x M mask size for use with filters
	 * @see ImageManager#medianFilter(javax.media.jai.RenderedOp, int)
	 */
	public void setMedianMaskSize(int iSize)
		{
		miMedianMaskSize = iSize;
		}

	}
