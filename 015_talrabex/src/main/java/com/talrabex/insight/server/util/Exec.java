package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class to execute binaries/scripts and capture the output
 * @see ReadStream
 **/
public class Exec
{
	public String outputString = "";
	public String errorString = "";
	protected int exitValue = -1;

	public Exec(){
	}

	public String getOutputString(){
		return outputString;
	}

	public String getErrorString(){
		return errorString;
	}

	/**
	 * This reads the InputStream and/or the ErrorStream generated from the passed commandStr.  A new thread is created for
	 * each so it's possible to read both streams at the same time (otherwise we could deadlock).
	 *
	 *@param commandStr The command to execute.
	 *@return true when nothing was written to the error stream and no exception occurred.
	 *@see com.talrabex.insight.server.util.Exec.ReadStream
	 **/
public boolean exec(String commandStr){

		Runtime runtime = null;
		Process process = null;
		int returnValue = -1;

		try{
			runtime = Runtime.getRuntime();
			process = runtime.exec(commandStr);
		     ReadStream rsOut = new ReadStream(process.getInputStream());
		     ReadStream rsErr = new ReadStream(process.getErrorStream());

			Thread threadOut = new Thread(rsOut);
			Thread threadErr = new Thread(rsErr);

			threadOut.start();
			threadErr.start();

			// Both streams are read to their end before waitFor(), so the child cannot block on a
			// full pipe while this thread waits for it to exit.
			threadOut.join();
			threadErr.join();

			outputString = rsOut.getResult();
			errorString = rsErr.getResult();

			// The exit code is only logged. Success below is decided by the error stream alone.
			returnValue = process.waitFor();

			exitValue = process.exitValue();
			debugOut("return value: " + returnValue);
			debugOut("exit value: " + exitValue);
		}catch(InterruptedException e){
			errorString = e.getMessage();
		}catch(Exception e){
			errorString = e.getMessage();
		}

		// errorString holds the stderr reader's result, which is null only when the process wrote
		// nothing to stderr. Any stderr line makes the call report failure, whatever the exit
		// code.
		boolean isCommandSuccessful = (errorString == null)? true : false;

		return isCommandSuccessful;
	}

	protected void debugOut(String message){
		Debug.debugOut("Exec: " + message);
	}

	/**
	 * Uses a thread to read from a stream.
	 **/
	class ReadStream implements Runnable
	{
		protected InputStream is = null;
		protected String result = null;

		public ReadStream(InputStream is){
			this.is = is;
		}

		public void run(){
			if(is == null){
				return;
			}

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			try{
				String line = null;

				while( (line = br.readLine()) != null ){
					// Each line gets a trailing newline; lines "a" and "b" give "a\nb\n".
					result = (result == null)? line + "\n" : result + line + "\n";
					debugOut("readStream(InputStream): " + line);
				}
			}catch(Exception e){
				// A read failure replaces whatever was collected with the exception message.
				result = e.getMessage();
			}finally{
				try{
					if(br != null)
						br.close();
					if(isr != null)
						isr.close();
					if(is != null){
						is.close();
						}
				}catch(Exception e){
					result += e.getMessage();
				}
			}
		}

		public String getResult(){
			return result;
		}
	}
}
