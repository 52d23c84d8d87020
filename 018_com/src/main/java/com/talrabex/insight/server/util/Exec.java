package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Exec
{
    public String outputString = "";
    public String errorString = "";

    protected int exitValue = -1;

    public Exec()
    {
    }

    public String getOutputString()
    {
        return outputString;
    }

    public String getErrorString()
    {
        return errorString;
    }

    /**
     * Runs a full command line: it is split on whitespace, so the first token is the program name
     * and the rest are its arguments.
     */
    public boolean exec(String command)
    {
        String commands[] = command.trim().split("\\s+");
        return exec(commands);
    }

    public boolean exec(String commands[])
    {
        Process p = null;

        try
        {
            //exec the command
            p = Runtime.getRuntime().exec(commands);

            //create two ReadStream objects, one for std error and another
            //for std-out
            ReadStream stdStream = new ReadStream(p.getInputStream());
            ReadStream errStream = new ReadStream(p.getErrorStream());

            //Threads need to be run to read the output streams (std and error)
            //they are filled as the output buffers get filled.
            Thread stdThread = new Thread(stdStream);
            Thread errThread = new Thread(errStream);

            // Both streams are drained at the same time so that the child process cannot block on
            // a full output pipe while the other is unread.
            stdThread.start();
            errThread.start();

            stdThread.join();
            errThread.join();

            //get the output strings
            outputString = stdStream.getResult();
            errorString = errStream.getResult();

            //wait for return value
            int returnValue = p.waitFor();
            exitValue = p.exitValue();
            debugOut("return value: "+returnValue);
            debugOut("exit value: "+exitValue);
        }
        catch (InterruptedException ie)
        {
            errorString = ie.getMessage();
        }
        catch (Exception e)
        {
            //some type of exception occurred
            errorString = e.getMessage();
        }

        // we give exec a pass if there was no error output or the error
        // output only starts with a warning
        return (errorString == null || errorString.startsWith("Warning:"));
    }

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
            if (is == null) { return; }

            InputStreamReader isr;
            BufferedReader commandResult;

            isr = new InputStreamReader(is);
            commandResult = new BufferedReader(isr);

            String s = null;
            try
            {
                while ((s = commandResult.readLine()) != null)
                {
                    // Each line gets a trailing newline, and a result stays null when the stream
                    // produces no lines.
                    result = (result == null) ? s + "\n" : result + s + "\n";
                    debugOut("readStream(InputStream): " + s);
                }
            }
            catch (Exception e)
            {
                result = e.getMessage();
            }
            finally
            {
                try
                {
                    if (commandResult != null) { commandResult.close(); }
                    if (isr != null) { isr.close(); }
                    if (is != null) { is.close(); }
                }
                catch (Exception e)
                {
                    // If reading already succeeded with no lines, the result is null and this
                    // appends to the text "null".
                    result += e.getMessage();
                }
            }
        }

        public String getResult()
        {
            return result;
        }
    }

    protected void debugOut(String s)
    {
        Debug.debugOut("Exec: "+s);
    }
}
