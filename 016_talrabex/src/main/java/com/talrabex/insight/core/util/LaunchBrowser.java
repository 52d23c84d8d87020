package com.talrabex.insight.core.util;

/**
 * LaunchBrowser launches OS-specific Web handling clients/plugins.<br>
 * Only Mac OS X is supported: there the argument is passed to<br>
 * open [url]<br>
 * on the command line.<br>
 */
class LaunchBrowser {


/**
 * Open the argument with the OS handler if the os supports it; otherwise a CoreException is thrown.
 */
  public static void launch(String argument)  throws CoreException
  {
    if ( (argument.trim().toLowerCase().startsWith("http://")) == true ||
         (argument.trim().toLowerCase().startsWith("file://")) == true) {
      launch(argument, true);
    }
    else {
      launch(argument, false);
    }
  }




/**
 * Open the argument with the OS handler if the os supports it; otherwise a CoreException is thrown.
 */
  private static void launch(String argument, boolean isURL) throws CoreException
  {
    if (!isURL) {
      if (CoreConstants.EXECUTING_ON_MAC_OS_X == true) {
        try {
          CoreUtilities.logInfo("*** executing cmd=open "+argument);
          // The array form of exec passes the argument as a single word, so spaces in it are not
          // split.
          Runtime.getRuntime().exec(new String[] {"open", argument});
        }
        catch (Exception e) {
          throw new CoreException("Could not launch " + argument);
        }
      }
      else {
        // On other systems non-URL arguments fail with this message whether or not the file
        // exists.
        throw new CoreException("The file " + argument + " does not exist in this directory");
      }
    }
    else {
      if (CoreConstants.EXECUTING_ON_MAC_OS_X == true) {
        try {
          CoreUtilities.logInfo("*** executing cmd=open "+argument);
          Runtime.getRuntime().exec(new String[] {"open", argument});
        }
        catch (Exception e) {
          throw new CoreException("Could not launch " + argument);
        }
      }
      else {
        throw new CoreException("Could not launch " + argument);
      }
    }
  }


}
