/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class Interpolation
{
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC = 2;
	public static final int INTERP_BICUBIC_2 = 3;

	protected int type;

	protected Interpolation(int type)
	{
		this.type = type;
	}

	public static Interpolation getInstance(int type)
	{
		if (type < INTERP_NEAREST || type > INTERP_BICUBIC_2)
			throw new IllegalArgumentException("Unknown interpolation type " + type);
		return new Interpolation(type);
	}

	/** @return the Java 2D interpolation hint of this type */
	Object getRenderingHint()
	{
		switch (type)
		{
			case INTERP_NEAREST:
				return RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
			case INTERP_BILINEAR:
				return RenderingHints.VALUE_INTERPOLATION_BILINEAR;
			default:
				// Both bicubic types give Java 2D bicubic here, where JAI uses two different
				// kernels.
				return RenderingHints.VALUE_INTERPOLATION_BICUBIC;
		}
	}
}
