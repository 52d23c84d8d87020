// Stand-in for InsightMIP.JtipTile of the UC Berkeley MIP library (not served by any registry):
// one tile of a tiled (JTIP) image level; the fields the Insight server copies.
package InsightMIP;

import java.awt.Rectangle;

public class JtipTile
{
	public String strImageID;
	public int nLevel;
	public int nRow;
	public int nColumn;
	public Rectangle rectCoverage;
	public byte[] jpegData;

	public JtipTile(String imageID, int level, int row, int column, Rectangle coverage)
	{
		strImageID = imageID;
		nLevel = level;
		nRow = row;
		nColumn = column;
		rectCoverage = coverage;
	}
}
