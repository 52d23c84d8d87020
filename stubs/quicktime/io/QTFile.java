/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.io.QTFile.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.io;

import java.io.File;

/** A file as QuickTime names it: a plain java.io.File. */
public class QTFile extends File
{
	public QTFile(File file)
	{
		super(file.getPath());
	}
}
