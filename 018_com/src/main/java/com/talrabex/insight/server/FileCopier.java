package com.talrabex.insight.server;

import java.io.File;
import java.io.FileWriter;

public class FileCopier
{
    /**
     * The batch file is named by a relative path, so it is written to and run from the process's
     * current working directory.
     */
    public static final String FILE_COPIER = "filecopy.bat";

    /** Used to ensure only one instance of the FILE_COPIER is invoked at once. */
    protected static Object FILE_COPIER_LOCK_OBJ = new Object();

    /** Contents of the FILE_COPIER file. */
    protected static String FILE_COPIER_CONTENTS = "copy %1 %2";

    /**
     *  Keeps track of whether the FILE_COPIER has been successfully
     *  created.
     */
    protected static boolean FILE_COPIER_CREATED = false;


    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    /** Writes the message, prefixed with the class name, at the given debug level. */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("FileCopier: " + msg, debugLevel);
    }

    /**
     *  Copies the file at fromFile to toFile by running the FILE_COPIER
     *  batch file.
     *
     *  @param fromFile -- The source file to copy from (full path).
     *  @param toFile -- The destination file to copy to (full path).
     *  @return the exit status of the OS copy process initiated;
     *      2 if the FILE_COPIER could not be written or the process
     *      could not be run to completion.
     */
    public static int copy(String fromFile, String toFile)
    {
        // 2 is kept as the result when the batch file cannot be written or when starting or
        // waiting on the process throws.
        int exitStatus = 2;

        if (writeFileCopyInvoker() == true)
        {
            try
            {
                // The array form of exec passes each path as a separate argument. Paths that
                // contain spaces must arrive already quoted, as main() shows.
                String [] cmd = { FILE_COPIER, fromFile, toFile };

                StringBuffer cmdStr = new StringBuffer();
                for (int i = 0; i < cmd.length; i++)
                {
                    if (cmdStr.length() > 0)
                    {
                        cmdStr.append(" ");
                    }
                    cmdStr.append(cmd[i]);
                }
                debugOut("Invoking FILE_COPIER process with command:\n" + cmdStr.toString());

                Process copyProc = null;
                synchronized (FILE_COPIER_LOCK_OBJ)
                {
                    copyProc = Runtime.getRuntime().exec(cmd);
                }

                debugOut("Waiting for FILE_COPIER process to complete.");
                // This blocks the caller until the copy process ends. There is no timeout.
                copyProc.waitFor();
                exitStatus = copyProc.exitValue();
                debugOut("FILE_COPIER process completed, exit value: " + exitStatus);
            }
            catch (Exception exc)
            {
                debugOut("Exception in copy() exc:\n" + InsightUtilities.getStackTrace(exc));
            }
        }

        return exitStatus;
    }

    /**
     *  Creates the FILE_COPIER with the FILE_COPIER_CONTENTS
     *  if it has not already been written.
     *
     *  @return true if the FILE_COPIER exists already or if it
     *      was successfully created.
     */
    protected static boolean writeFileCopyInvoker()
    {
        try
        {
            synchronized (FILE_COPIER_LOCK_OBJ)
            {
                File copyFileFile = new File(FILE_COPIER);
                // A true flag is trusted only if the file still exists, so a missing file clears
                // it and causes a rewrite.
                if (FILE_COPIER_CREATED == true)
                {
                    FILE_COPIER_CREATED = copyFileFile.exists();
                }

                if (FILE_COPIER_CREATED == false)
                {
                    // Any file already there is deleted first, so the batch file always holds
                    // exactly FILE_COPIER_CONTENTS.
                    if (copyFileFile.exists() == true)
                    {
                        copyFileFile.delete();
                    }

                    FileWriter copierWriter = new FileWriter(FILE_COPIER, false);
                    copierWriter.write(FILE_COPIER_CONTENTS);
                    copierWriter.flush();
                    copierWriter.close();

                    // This is set only after close() returns. An exception during the write leaves
                    // the flag false, so the next call tries again.
                    FILE_COPIER_CREATED = true;
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("FILE_COPIER (" + FILE_COPIER + ") not written exc:\n" + InsightUtilities.getStackTrace(exc));
        }

        return FILE_COPIER_CREATED;
    }

    public static void main(String args[])
    {
        Debug.setDebugLevel(Debug.HIGH);

        // The paths are wrapped in literal quotes so the command shell treats each one as a single
        // argument.
        debugOut("copy(): " + copy("\"d:\\urls.txt\"", "\"d:\\urls8.txt\""));
    }
}
