/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

public class Kdu_coords
{
	protected int x;
	protected int y;

	public Kdu_coords()
	{
	}

	public Kdu_coords(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int Get_x()
	{
		return x;
	}

	public int Get_y()
	{
		return y;
	}

	public void Set_x(int x)
	{
		this.x = x;
	}

	public void Set_y(int y)
	{
		this.y = y;
	}

	public void Assign(Kdu_coords src)
	{
		x = src.x;
		y = src.y;
	}

	public Kdu_coords Minus(Kdu_coords other)
	{
		return new Kdu_coords(x - other.x, y - other.y);
	}
}
