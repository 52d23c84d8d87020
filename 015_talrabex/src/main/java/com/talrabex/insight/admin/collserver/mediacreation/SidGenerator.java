/*
 * Runs the external compro.exe tool on an input file to write an output file, through a fixed
 * batch file that takes six positional arguments. generate makes sure the batch file exists by
 * calling writeSidInvoker, builds the command array, launches the process and waits for its exit
 * code. main makes one such call with sample values. SID_INVOKER_CREATED and SID_INVOKER_LOCK_OBJ
 * are static and shared by all callers. The lock is held while writing the file and, separately,
 * while starting the process, but not during the wait, so several generations can run at once.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileWriter;

public class SidGenerator {
    // Write the lines below to a batch file and execute that file to
    // invoke the SID generation process
    public static final String SID_INVOKER = "sidgeninvoke.bat";
    //Used to track if the invoker has been created or not
    protected static boolean SID_INVOKER_CREATED = false;

    //Contents of the SID generator batch file
    protected static String SID_INVOKER_CONTENTS =
        "start /MIN /WAIT compro.exe -i %1 -o %2 -n %3 -c %4 -g %5 -w %6";

    //Sync the thread access
    protected static Object SID_INVOKER_LOCK_OBJ = new Object();

    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel) {
        Debug.debugOut("SidGenerator: " + message, debugLevel);
    }

    public static int generate(String inputFile, String outputFile, int cacheSize, int cbRatio,
                               int resamp, int wavelet) {
        // 2 is returned when writeSidInvoker reports failure or an exception is thrown; otherwise
        // the process exit value is returned.
        int retVal = 2;

        if (writeSidInvoker()) {
            try {
                // The order matters: the batch file passes %1 input to -i, %2 output to -o, %3
                // cacheSize to -n, %4 cbRatio to -c, %5 resamp to -g and %6 wavelet to -w.
                String[] cmd = {
                    SID_INVOKER, inputFile, outputFile, String.valueOf(cacheSize),
                    String.valueOf(cbRatio), String.valueOf(resamp), String.valueOf(wavelet)
                };
                StringBuffer cmdStr = new StringBuffer();

                for (int x = 0; x < cmd.length; x++) {
                    if (cmdStr.length() > 0) {
                        cmdStr.append(" ");
                    }

                    cmdStr.append(cmd[x]);
                }
                
                debugOut("Invoking SID generation process with command:\n" + cmdStr.toString());

                java.lang.Process p = null;

                //Sync to avoid stepping on the batch file
                synchronized (SID_INVOKER_LOCK_OBJ) {
                    p = Runtime.getRuntime().exec(cmd);
                }

                debugOut("Waiting for SID generation process to complete.");
                p.waitFor();
                retVal = p.exitValue();
                debugOut("SID generation process completed, exit value: " + retVal);
            } catch (Exception exc) {
                debugOut("Exception in generate() exc:\n" + InsightUtilities.getStackTrace(exc));
            }
        }

        return (retVal);
    }

    protected static boolean writeSidInvoker() {
        try {
            synchronized (SID_INVOKER_LOCK_OBJ) {
                File sidInvoker = new File(SID_INVOKER);

                // A flag set on an earlier call is trusted only if the file still exists, so a
                // deleted batch file is rewritten on the next call.
                if (SID_INVOKER_CREATED) {
                    SID_INVOKER_CREATED = sidInvoker.exists();
                }

                if (!SID_INVOKER_CREATED) {
                    if (sidInvoker.exists()) {
                        sidInvoker.delete();
                    }

                    FileWriter invokerCreater = new FileWriter(SID_INVOKER, false);
                    invokerCreater.write(SID_INVOKER_CONTENTS);
                    invokerCreater.flush();
                    invokerCreater.close();
                    // The flag is set only after the writer is closed. If writing throws, the flag
                    // stays false and generate skips the launch.
                    SID_INVOKER_CREATED = true;
                }
            }
        } catch (Exception exc) {
            debugOut("SID_INVOKER (" + SID_INVOKER + ") not written exc:\n" +
                InsightUtilities.getStackTrace(exc));
        }

        return (SID_INVOKER_CREATED);
    }

    public static void main(String[] args) {
        Debug.setDebugLevel(Debug.HIGH);

        debugOut("generate(\"\"E:\\IAU-ImageSource\\Tiffs\\M0252\\007.tif\"\", " +
            "\"\"E:\\IAU-ImageOutput\\FromSample\\SIDS\\D10007\\100075000.sid\"\", 6, 20, 2, 4): " +
            SidGenerator.generate(
                "\"E:\\IAU-ImageSource\\Tiffs\\M0252\\007.tif\"",
                "\"E:\\IAU-ImageOutput\\FromSample\\SIDS\\D10007\\100075000.sid\"", 6, 20, 2, 4));
    }
}
