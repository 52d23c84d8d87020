/*
 * Carries out the installer API's abort request by calling Installer.exit, passing the given code
 * through unchanged.
 */
package unnamed;

import com.zerog.ia.api.pub.InstallerControl;
import com.zerog.ia.installer.Installer;

public class InstallerControlImpl
implements InstallerControl
{
   private Installer installer;

   public InstallerControlImpl(Installer installer)
   {
      this.installer = installer;
   }

   public void abortInstallation(int i)
   {
      installer.exit(i);
   }
}
