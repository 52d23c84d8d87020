/*
 * Runs an external command synchronously through ProcessBuilder and reports its exit code, logging
 * the joined command line first.
 */
package com.talrabex.insight.server;

public class RuntimeCmdExecuter {

	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("RuntimeCmdExecuter: " + message, level);
	}
	
	/**
	 * Returns the process exit value, or 2 when commands is null or empty or when starting,
	 * reading or waiting fails, so a command that itself exits with 2 looks the same.
	 */
	public static int execute(String[] commands){
		
		int returnValue = 2;
		
		if (commands != null && commands.length > 0) 
		{
			try
			{
				StringBuffer loggingBuffer = new StringBuffer();
				for (int i = 0; i < commands.length; i++) 
				{
					if (loggingBuffer.length() > 0)
						loggingBuffer.append(" ");
					
					loggingBuffer.append(commands[i]);
				}
	      
				debugOut("Executing command:\n" + loggingBuffer.toString());
				
				// Each array element is one argument, so no shell parsing occurs; stderr is merged
				// into stdout so that a single drain empties both streams.
				Process P = new ProcessBuilder(commands).redirectErrorStream(true).start();
				java.io.InputStream procOut = P.getInputStream();
				byte[] drainBuffer = new byte[4096];
				while (procOut.read(drainBuffer) != -1)
				{
					// discard the child's output so it never blocks on a full pipe
				}
				procOut.close();
				
				debugOut("Waiting for execution process to complete.");
				P.waitFor(); //wait for the process to finish
				returnValue = P.exitValue();
				debugOut("Execution process completed, exit value: " + returnValue);
			}
			catch (Exception e) 
			{
				debugOut("Exception in execute() exc:\n" + InsightUtilities.getStackTrace(e));
			}
		}
		
		return returnValue;
	}
	
	public static void main(String[] args)
  {
    // Manual entry point that runs one fixed command with the debug level set to Debug.HIGH.
    Debug.setDebugLevel(Debug.HIGH);

		execute(new String[] {"xcopy.exe", "d:\\urls.txt", "d:\\urls2.txt"});
		
  }
}
