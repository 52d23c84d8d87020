/*
 * Runs mbconvert by writing a one-line Windows batch file that starts mbconvert.exe with the
 * caller's argument string, then executing that batch file as a child process. generate writes the
 * file through writeMBConverterInvoker, which escapes the arguments with escapeForBatch, then
 * launches it and waits for the exit code. All of this happens while MBC_INVOKER_LOCK_OBJ is held,
 * so concurrent callers run one conversion at a time and no caller rewrites the batch file while
 * another is running it.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileWriter;

public class MBConvertInvoker {
    //Class Vars

    // Write the lines below to a batch file and execute that file to invoke the conversion process
    public static final String MBC_INVOKER = "mbconvertinvoke.bat";
    public static final String JPEG_CREATION_TOOL = "mbconvert";
    //These lines will be used to construct the mbc invoker command
    protected static final String MBC_INVOKER_CONTENTS_BEGINNING =
            "start /MIN /WAIT .\\MBCONVERT\\mbconvert.exe ";
    //Control access to the invoker
    protected static Object MBC_INVOKER_LOCK_OBJ = new Object();

    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel) {
        Debug.debugOut("MBConvertInvoker: " + message, debugLevel);
    }

    public static int generate(String mbcCmdLineArgs) {
        // Stays 2 when the batch file cannot be written or when launching or waiting throws;
        // otherwise it becomes the process exit value.
        int retVal = 2;

        synchronized (MBC_INVOKER_LOCK_OBJ) {
        if (writeMBConverterInvoker(mbcCmdLineArgs)) {
            try {
                String[] cmd = {
                        MBC_INVOKER
                };
                StringBuffer cmdStr = new StringBuffer();

                for (int x = 0; x < cmd.length; x++) {
                    if (cmdStr.length() > 0) {
                        cmdStr.append(" ");
                    }

                    cmdStr.append(cmd[x]);
                }

                debugOut("Invoking convert process with command:\n" + cmdStr.toString());

                java.lang.Process p = null;

                //Sync to avoid stepping on the batch file
                synchronized (MBC_INVOKER_LOCK_OBJ) {
                    p = Runtime.getRuntime().exec(cmd);
                }

                debugOut("Waiting for mbconvert process to complete.");
                // Because the batch line uses start /WAIT, the batch file ends only after
                // mbconvert.exe exits, so this wait covers the conversion itself.
                p.waitFor();
                retVal = p.exitValue();
                debugOut("Convert process completed, exit value: " + retVal);
            } catch (Exception exc) {
                debugOut("Exception in generate() exc:\n" + InsightUtilities.getStackTrace(exc));
            }
        }
        }

        return (retVal);
    }

    protected static boolean writeMBConverterInvoker(String args) {
        try {
            synchronized (MBC_INVOKER_LOCK_OBJ) {
                File mbcInvoker = new File(MBC_INVOKER);

                // The old file is removed and the new one is opened with append set to false, so
                // after each call the file holds exactly one command built from the current
                // arguments.
                if (mbcInvoker.exists()) {
                    mbcInvoker.delete();
                }

                FileWriter invokerCreater = new FileWriter(MBC_INVOKER, false);
                invokerCreater.write(MBC_INVOKER_CONTENTS_BEGINNING + escapeForBatch(args));
                invokerCreater.flush();
                invokerCreater.close();
            }

            return (true);
        } catch (Exception exc) {
            debugOut("MBC_INVOKER (" + MBC_INVOKER + ") not written exc:\n" +
                    InsightUtilities.getStackTrace(exc));
        }

        return (false);
    }

    // Keeps the argument string on one batch line and passes its characters through literally
    private static String escapeForBatch(String args) {
        if (args == null) {
            return (args);
        }

        StringBuffer escaped = new StringBuffer();
        boolean quoted = false;

        for (int i = 0; i < args.length(); i++) {
            char c = args.charAt(i);

            // For example, a&b "c&d" 50% becomes a^&b "c&d" 50%%. The & outside quotes gets a
            // caret, the quoted one is kept as is, the quote marks are copied and toggle the
            // state, and the percent sign is doubled.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '%') {
                escaped.append('%');
            } else if (c == '\r' || c == '\n') {
                // Carriage returns and line feeds become spaces, so the arguments stay on the
                // single command line.
                c = ' ';
            } else if (!quoted && "&|<>^()".indexOf(c) >= 0) {
                escaped.append('^');
            }

            escaped.append(c);
        }

        return (escaped.toString());
    }
}
