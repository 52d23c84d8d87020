// Stand-in for InsightMIP.JtipLevelDescriptor of the UC Berkeley MIP library (not served by any
// registry): one level of a tiled (JTIP) image and its tiles.
package InsightMIP;

import java.awt.Dimension;

public class JtipLevelDescriptor
{
	public String strImageID;
	public int nLevel;
	public int nRows;
	public int nColumns;
	public Dimension rectSize;
	public JtipTile[][] tiles;
}
