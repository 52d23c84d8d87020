/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

/** The tile cache of a JAI instance; images are held whole here, so only its size setting is kept. */
public interface TileCache
{
	public void setMemoryCapacity(long memoryCapacity);

	public long getMemoryCapacity();
}
