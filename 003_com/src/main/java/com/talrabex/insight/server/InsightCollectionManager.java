package com.talrabex.insight.server;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 *	<p>Description:      Wrapper Listener implementation for SmartServer</p>
 */

public class InsightCollectionManager implements WrapperListener
{

//--------------------------------------------------------------------------------------
//	BEGIN Constructors
//--------------------------------------------------------------------------------------
	/**
	 * Default Constructor
	 */
	private InsightCollectionManager()
	{
	}

//--------------------------------------------------------------------------------------
//	END Constructors
//--------------------------------------------------------------------------------------




///////////////////////////////////////////////////////////////////////////////////////////////////
//                                     Public methods
//
	/**
	 * Implementation of method required for the WrapperListener Interface.
	 * <p>
	 * Called whenever the native wrapper code traps a system control signal
	 *  against the Java process.  It is up to the callback to take any actions
	 *  necessary to handle the signal.
	 *  <p>
	 *  The controlEvent method should exit relatively quickly.  If additional
	 *  processing needs to be performed then the controlEvent method should start
	 *  a new thread or set a flag to have it processed by the main thread.
	 * <p>
	 * Behavior
	 * <ul>
	 * <li> When not controlled by the native wrapper, control events 200, 201 and 203
	 * stop the application.
	 *  </ul>
	 * @param event An integer code for the signal or event
	 */
	public void controlEvent(int event)
	{
		//
		// Only respond if not controlled by the native wrapper
		//
		if (!WrapperManager.isControlledByNativeWrapper())
		{
			// Under the native wrapper the wrapper handles these signals itself. Event 202 is not
			// in this list, so it doesn't stop the application.
			if ( (event == 200) ||
				 (event == 201)	||
				 (event == 203) )
			{
					WrapperManager.stop(0);
			}
		}
	}


	/**
	 * Implementation of method required for the WrapperListener Interface.
	 * @param args String[] supplied by args processor (typically main)
	 * @return  null
	 */
	public Integer start(String[] args)
	{
		// InsightSmartServer.main runs on the wrapper's calling thread. Returning null tells the
		// wrapper the application started and should keep running.
		InsightSmartServer.main(args);
		return null;
	}


	/**
	 * Implementation of method required for the WrapperListener Interface.
	 * @param exitCode  The code to send back to the Operating system on exit completion
	 * @return  exitCode given
	 */
	public int stop(int exitCode)
	{
		// Nothing is shut down here; the exit code is handed back unchanged.
		return exitCode;
	}


	/**
	 * Application Starting Entry Point
	 * @param args the command line arguments
	 */
	public static void main(String[] args)
	{
		// The constructor is private, so this is the only place an instance is created and
		// registered with the wrapper.
		WrapperManager.start(new InsightCollectionManager(), args);
	}

} // class InsightCollectionManager
