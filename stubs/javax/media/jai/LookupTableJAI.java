/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no registry serves: only the
 * members the project calls. Images are held whole as BufferedImages and every operation
 * runs at once with Java 2D and javax.imageio.
 */
package javax.media.jai;

import java.awt.image.ByteLookupTable;

/** A table mapping each 8-bit sample value to a new one. */
public class LookupTableJAI
{
	protected byte[] data;

	public LookupTableJAI(byte[] data)
	{
		this.data = data;
	}

	public byte[] getByteData()
	{
		return data;
	}

	/** @return the table for the given number of bands */
	ByteLookupTable toByteLookupTable(int numBands)
	{
		byte[][] tables = new byte[numBands][];
		for (int i = 0; i < numBands; i++)
			tables[i] = data;
		return new ByteLookupTable(0, tables);
	}
}
