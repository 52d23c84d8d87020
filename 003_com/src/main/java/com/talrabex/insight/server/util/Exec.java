/*
 * Runs an external program, collects its standard output and error text, and reports success by
 * whether it wrote to standard error. Both streams are drained by ReadStream runnables on their
 * own threads and joined before waitFor, then the texts and exit value are stored in fields that
 * the getters return. One Exec holds only the last run's results.
 */
package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** utility class to execute a command line program.
 */
public class Exec
{
    public String outputString = "";
    public String errorString = "";

    /**
     * Stays -1 until a run reaches waitFor; it is logged but never affects the returned boolean.
     */
    protected int exitValue = -1;

    public String getOutputString()
    {
        return outputString;
    }

    public String getErrorString()
    {
        return errorString;
    }

    /** execute a command, and wait until it returns.
     */
    public boolean exec(String command)
    {
        // The whole string is one array element, so Runtime.exec takes it as a single program name
        // without splitting on spaces.
        String commands[] = {command};
        return exec(commands);
    }

    /** execute a command, and wait until it returns.
     */
    public boolean exec(String[] commands)
    {
        try
        {
            Process p = Runtime.getRuntime().exec(commands);

            // Read both the error stream and the standard output stream in separate threads.
            ReadStream stdStream = new ReadStream(p.getInputStream());
            ReadStream errStream = new ReadStream(p.getErrorStream());
            Thread stdThread = new Thread(stdStream);
            Thread errThread = new Thread(errStream);
            stdThread.start();
            errThread.start();
            stdThread.join();
            errThread.join();
            outputString = stdStream.getResult();
            errorString = errStream.getResult();


            // wait for the process to finish.
            int returnValue = p.waitFor();
            exitValue = p.exitValue();
            debugOut("return value: " + returnValue);
            debugOut("exit value: " + exitValue);
        }
        catch (InterruptedException ie) // thrown by join or waitFor
        {
            errorString = ie.getMessage();
        }
        catch (Exception e)
        {
            errorString = e.getMessage();
        }

        // True when nothing was written to standard error (the result stays null) or the error
        // text begins with "Warning:"; a nonzero exit code alone does not make it false.
        return (errorString == null || errorString.startsWith("Warning:"));
    }

    protected void debugOut(String msg)
    {
        Debug.debugOut("Exec: " + msg);
    }

    /** reads a stream line by line into a string.
     */
    class ReadStream implements Runnable
    {
        protected InputStream is = null;
        protected String result = null;

        public ReadStream(InputStream is)
        {
            this.is = is;
        }

        public void run()
        {
            if (is == null) return;

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader commandResult = new BufferedReader(isr);
            String s = null;
            try
            {
               while ((s = commandResult.readLine()) != null)
               {
                    // Each line keeps a trailing newline; result stays null when the stream has no
                    // lines, which exec reads as no error output.
                    result = ((result == null) ? s + "\n" : result + s + "\n");
                    // Calls the enclosing Exec's debugOut through the inner class's outer
                    // instance.
                    debugOut("readStream(InputStream): " + s);
               }
            }
            catch(Exception e)
            {
                // A read failure replaces the collected text with the exception message.
                result = e.getMessage();
            }
            finally
            {
               try
               {
                    if (commandResult != null) commandResult.close();
                    if (isr != null) isr.close();
                    if (is != null) is.close();
               }
               catch (Exception e)
               {
                    result += e.getMessage();
               }
            }
        }

        public String getResult()
        {
            return result;
        }
    }

}
