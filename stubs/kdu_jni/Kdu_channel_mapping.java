/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

/** Which code-stream components make the colour channels: 0,1,2 for colour, 0 for grey. */
public class Kdu_channel_mapping
{
	protected int numChannels = 0;

	public boolean Configure(Kdu_codestream codestream) throws KduException
	{
		numChannels = (codestream.Get_num_components() >= 3) ? 3 : 1;
		return true;
	}

	public boolean Configure(Jp2_source source, boolean ignore_alpha) throws KduException
	{
		// ignore_alpha and the JP2 colour boxes are ignored here.
		Kdu_codestream codestream = new Kdu_codestream();
		codestream.Create(source);
		return Configure(codestream);
	}

	public int Get_num_channels()
	{
		return numChannels;
	}

	public int Get_source_component(int channel)
	{
		return channel;
	}
}
