/*
 * Runs an external command synchronously and returns its exit code. The command array goes
 * straight to ProcessBuilder with stderr merged into stdout, and the output is read and discarded
 * before waiting for the process to end.
 */
package com.talrabex.insight.server;

/**
 * Handles running an external command.
 */
public class RuntimeCmdExecuter {
    public RuntimeCmdExecuter() {
        super();
    }

    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level) {
        Debug.debugOut("RuntimeCmdExecuter: " + s, level);
    }

    public static int execute(String[] cmdArray) {
        // 2 is returned when the array is null or empty, or when starting, reading or waiting
        // throws.
        int exitValue = 2;
        if (cmdArray != null && cmdArray.length > 0) {
            try {
                // The joined string is only for the debug log; the process receives the array
                // elements as separate arguments, so no shell splitting occurs.
                StringBuffer command = new StringBuffer();
                for (int i = 0; i < cmdArray.length; i++) {
                    if (command.length() > 0) {
                        command.append(" ");
                    }
                    command.append(cmdArray[i]);
                }
                debugOut("Executing command:\n" + command.toString());
                Process process = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();
                java.io.InputStream processOutput = process.getInputStream();
                byte[] buffer = new byte[4096];
                // Draining the merged output keeps the child from blocking on a full pipe before
                // waitFor() is reached.
                while (processOutput.read(buffer) != -1) {
                }
                processOutput.close();
                debugOut("Waiting for execution process to complete.");
                process.waitFor();
                exitValue = process.exitValue();
                debugOut("Execution process completed, exit value: " + exitValue);
            }
            catch (Exception exc) {
                debugOut("Exception in execute() exc:\n" + InsightUtilities.getStackTrace(exc));
            }
        }
        return exitValue;
    }

    public static void main(String[] args) {
        Debug.setDebugLevel(Debug.HIGH);
        String[] cmdArray = {"xcopy.exe", "d:\\urls.txt", "d:\\urls2.txt"};
        RuntimeCmdExecuter.execute(cmdArray);
    }


}
