/*
 * Serves the installer API's resource calls. Resources are looked up through the system class
 * loader, and URL contents are copied into numbered files in the installer's temporary directory.
 */
package unnamed;

import com.zerog.ia.api.pub.ResourceAccess;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ResourceAccessImpl
implements ResourceAccess
{
    private int tempFileCounter = 0;
    private final byte[] buffer = new byte[32768];

    public URL getResource(String strResourceName)
    {
        @SuppressWarnings("unused") ClassLoader cl = getClass().getClassLoader();
        URL urlOfResource = ClassLoader.getSystemResource(strResourceName);

        if (null == urlOfResource)      // try alternative name
        {
            // If the name as given is not found, the name from InstallerUtil.alternateResourceName
            // is tried, and null is returned if both lookups fail.
            urlOfResource = ClassLoader.getSystemResource(InstallerUtil.alternateResourceName(strResourceName, null));
        }

        return urlOfResource;
    }

    public File getTempDirectory() throws IOException
    {
        return TempFiles.getTempDirectory();
    }

    public File saveURLContentToFile(URL url) throws IOException
    {
        final String name = "savedURL";
        if (null == url)
        {
            throw new IOException("url == null");
        }
        final InputStream is = url.openStream();

        final File tempDir = getTempDirectory();

        // Names count up per instance, so successive saves produce savedURL.0, savedURL.1 and so
        // on.
        final InstallerFile temp = new InstallerFile(tempDir, name + '.' + (tempFileCounter++));
        final OutputStream os = new BufferedOutputStream(new FileOutputStream(temp),32768);
        InstallerUtil.copyStream(is,os,buffer);
        is.close();
        os.flush();
        os.close();
        // The caller gets a plain File for the same absolute path rather than the InstallerFile.
        final File retVal = new File(temp.getAbsolutePath());

        return retVal;
    }
}
