/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

/** A rectangle: Access_pos() and Access_size() hand out the held coordinates themselves. */
public class Kdu_dims
{
	protected Kdu_coords pos = new Kdu_coords();
	protected Kdu_coords size = new Kdu_coords();

	public Kdu_coords Access_pos()
	{
		return pos;
	}

	public Kdu_coords Access_size()
	{
		return size;
	}

	public void Assign(Kdu_dims src)
	{
		pos.Assign(src.pos);
		size.Assign(src.size);
	}
}
