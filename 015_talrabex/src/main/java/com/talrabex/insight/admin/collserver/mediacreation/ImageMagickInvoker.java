package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileWriter;

/**
 *Class for invoking ImageMagick's convert program.<br>
 *Formatting and logic for invoking ImageMagick's convert program as a spawned process<br>
 *with the input and output paths for the file to be scaled, as well as the filter<br>
 *and scaling to be used on that image.<br>
 *Note: All methods in this class are static.<br>
 */
public class ImageMagickInvoker
{
  /** the name of the file which is used to encapsulate the ImageMagick convert program paramaters and invocation */
  public static final String IM_INVOKER = "imagemagickinvoke.bat";
  /** a boolean flag used to indicate whether the invoker file has been written this session */
  protected static boolean   IM_INVOKER_CREATED = false;
  /** contains the contents to be written to the invoker file */
  protected static String    IM_INVOKER_CONTENTS = "start /MIN /WAIT .\\ImageMagick\\convert.exe -filter %1 -resize %2 %3 %4";
  /** used as a lock to prevent synchronizing on the methods updating the static variables */
  protected static Object    IM_INVOKER_LOCK_OBJ = new Object();

  /**
   *Outputs a message to the debug log as a priority 2
   *@param message the message to be written to the log.
   */
  public static void debugOut(String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

  /**
   *Prepends "ImageMagickInvoker: " to the beginning of the provided message
   *and writes out the resulting string to the debug log.
   *@param message the message to be written to the log
   *@param debugLevel the debug level at which the message is written
   */
  public static void debugOut(String message, int debugLevel)
  {
    Debug.debugOut("ImageMagickInvoker: " + message, debugLevel);
  }

  /**
   *Generates a spawned ImageMagick convert process which will apply the given scaling<br>
   *and filter to the given source image.<br>
   *@param origFilePath the fully qualified input path to the image<br>
   *@param destFilePath the fully qualified output path to which the new image is to be<br>
   *written.<br>
   *@param filterString filter ImageMagick is to use during the scaling/generation process<br>
   *@param scalingString the scaling ImageMagick is to use to scale<br>
   *@return the exit value of the convert process, or <tt>2</tt> if the invoker file<br>
   *could not be written or the process could not be run.
   */
  public static int generate(String origFilePath, String destFilePath, String filterString, String scalingString)
  {
    // 2 is also returned when the invoker file cannot be written or an exception occurs, so it
    // cannot be told apart from a convert exit code of 2.
    int exitValue = 2;

    if (writeImageMagickInvoker())
    {
      try
      {
        // build the command and arguments for the direct exec call
        String[] cmdGet = null;

        // The file name is passed to exec with no directory and no cmd.exe prefix, so this relies
        // on the platform running a .bat file directly from the working directory.
        cmdGet = new String[] {
          IM_INVOKER, filterString, scalingString, origFilePath, destFilePath};

        // dump out the arguments
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < cmdGet.length; i++)
        {
          if (buffer.length() > 0)
          {
            buffer.append(" ");
          }
          buffer.append(cmdGet[i]);
        }
        debugOut("Invoking convert process with command:\n" + buffer.toString());

        Process conversionProcess = null;

        synchronized (IM_INVOKER_LOCK_OBJ)
        {
          // The spawn is serialized with writeImageMagickInvoker, so the batch file cannot be
          // rewritten while it is being launched.
          conversionProcess = Runtime.getRuntime().exec(cmdGet); // exec command with provided arguments
        }
        debugOut("Waiting for ImageMagick convert process to complete.");
        // waitFor runs outside the lock, so several conversions can run at once after they have
        // started.
        conversionProcess.waitFor();
        exitValue = conversionProcess.exitValue();
        debugOut("Convert process completed, exit value: " + exitValue);
      }
      catch (Exception exc)
      {
        debugOut("Exception in generate() exc:\n" + InsightUtilities.getStackTrace(exc));
      }
    }
    return exitValue;
  }

  /**
   *Generates the invocation file that will call and provide all necessary arguments for
   *performing the scaling and filtering with ImageMagick. This file is only created once
   *per runtime cycle. Once it has been called, a flag is set so the file is not unnecessarily
   *rewritten.
   *@return true or false, depending on where the file was successfully written
   */
  protected static boolean writeImageMagickInvoker()
  {
    try
    {
      synchronized (IM_INVOKER_LOCK_OBJ)
      {
        File invokerFile = new File(IM_INVOKER);

        if (IM_INVOKER_CREATED)
        {
          // already created?  check for concurrent delete outside the server
          IM_INVOKER_CREATED = invokerFile.exists();
        }
        if (!IM_INVOKER_CREATED)
        {
          if (invokerFile.exists())
          {
            // The file is deleted and rewritten so that its contents always match
            // IM_INVOKER_CONTENTS, even if it existed before this session.
            invokerFile.delete();
          }
          FileWriter theWriter = new FileWriter(IM_INVOKER, false);

          theWriter.write(IM_INVOKER_CONTENTS);
          theWriter.flush();
          theWriter.close();
          IM_INVOKER_CREATED = true;
        }
      }
    }
    catch (Exception exc)
    {
      debugOut("IM_INVOKER (" + IM_INVOKER + ") not written exc:\n" + InsightUtilities.getStackTrace(exc));
    }
    // If writing fails after the file was deleted, the flag stays false and generate skips the
    // conversion.
    return IM_INVOKER_CREATED;
  }

}
