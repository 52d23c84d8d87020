/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

/** The result of a JAI operation. */
public class RenderedOp extends PlanarImage
{
	protected String operationName;

	protected RenderedOp(String operationName, BufferedImage image)
	{
		super(image);
		this.operationName = operationName;
	}

	public String getOperationName()
	{
		return operationName;
	}

	/** @return the rendered image */
	public PlanarImage createInstance()
	{
		// Shares this op's BufferedImage; nothing is rendered anew.
		return new PlanarImage(image);
	}
}
