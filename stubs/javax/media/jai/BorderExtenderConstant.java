/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

/** Fills border pixels with constants, one a band (the last one for further bands). */
public class BorderExtenderConstant extends BorderExtender
{
	protected double[] constants;

	public BorderExtenderConstant(double[] constants)
	{
		this.constants = constants;
	}

	public double[] getConstants()
	{
		return constants;
	}

	double getValue(int band)
	{
		return constants[Math.min(band, constants.length - 1)];
	}
}
