/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

/** How the pixels added around an image by the "border" operation are filled. */
public abstract class BorderExtender
{
	/** @return the value of band b of a border pixel */
	abstract double getValue(int band);
}
