package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 *  The mechanism to control multiple instance communication
 *  and internal fail save instances.
 *  Uses sockets internally to instruct already running instances
 *  to respond to other executed instances.
 */
public class InsightLauncher
{
	/**
	 *  Send a debug message out.
	 *  @param msg String, the message.
	 */
  public static void debugOut(String msg)
  {
    debugOut(msg, 2);
  }

	/**
	 *  Send a debug message out.
	 *  @param msg String, the message.
	 *  @param debugLev int, the level.
	 */
  public static void debugOut(String msg, int debugLev)
  {
    Debug.debugOut("InsightLauncher: "+msg, debugLev);
  }

  /** The loop back address of the host. */
	protected static String APPLICATION_ADDRESS = "localhost";

  /** The temporary filepath to the single instance file */
	protected static String INSTANCE_PORT_PROP_FILE
		= InsightUtilities.getTempDirFilepath("insight-single-instance-port.prop", "SelmeVia");

	/** The key for the instance port. */
	protected static String INSTANCE_PORT_KEY = "InsightInstancePort";

	/** The key for the startup parameters. */
	protected static String STARTUP_PARAMS_KEY = "StartupParameters";

	/** The launch server. */
	protected static InsightLaunchServer launchServer = null;

  /** The timeout of the connection. */
  protected static final int WAIT_LIMIT = 100000;

  /** Length of time to sleep on each pause. */
  protected static final int WAIT_PAUSE = 200;

	/** Command to close the connection. */
	public final static int CLOSE_CONNECTION = 0;

	/** Command to get the version. */
	public final static int GET_VERSION = 1;

	/** Command to forward the launch parameters to the server. */
	public final static int FWD_PARAMS = 2;

	/**
	 *  Main method.
	 *  @param args String[], any passed in values.
	 */
	public static void main(String[] args)
  {
    Debug.setDebugLevel(2);
		
// DISPLAY SYSTEM PROPERTIES START >>>>>>>>>>>>>>>>>>>>>>>>>
		 try
		 {

	   			StringBuffer buf = new StringBuffer();
	  
	   			buf.append("System properties\n");
	   			 
	   			for( Iterator i = System.getProperties().entrySet().iterator() ; i.hasNext() ; )
	   			{
					Map.Entry entry = (Map.Entry)i.next();
	
					buf.append("\n");
					buf.append( entry.getKey()  );
					buf.append( ": " );
					buf.append( entry.getValue() );
	   			}

				// The file is rewritten on every launch, and any failure in this dump is ignored.
				File lunafile = new File(InsightUtilities.getTempDirFilepath("insight-system-properties.txt", "SelmeVia"));

				if( lunafile.exists() )
					lunafile.delete();
       
       
	   			FileWriter fw = new FileWriter(lunafile);
	   			fw.write( buf.toString() );
	   			fw.close();
	   			
		} catch( Exception e ){}	
// DISPLAY SYSTEM PROPERTIES END >>>>>>>>>>>>>>>>>>>>>>>>>>>>
// MACOS X SETUP START >>>>>>>>>>>>>>>>>>>>>>>>>>>>
	if (System.getProperty("os.name").toLowerCase().startsWith("mac")){
			System.out.println(" RUNNING ON MAC");
		
			File insightFileTarget;
      		String filename = "Insight.dat";
      		String sourceDir = "/Applications/.SelmeVia/Insight/";
      		String targetDir = "/Applications/SelmeVia/Insight/";
			 try { 
			 	insightFileTarget = new File(targetDir + filename);
			 	if (!insightFileTarget.exists()) {
					// Runtime.exec(String) splits the command on whitespace, so these paths must
					// not contain spaces, and the process is started without waiting for it.
					String command = "ln -s " + sourceDir + filename + " " + targetDir + filename;
			 		System.out.println("Creating symlink to Insight.dat " + command);
					Runtime.getRuntime().exec(command);
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			File f_target1 = new File("/Applications/SelmeVia/Insight/Insight.app/Contents/Insight.org");
			File f_target2 = new File("/System/Library/Frameworks/JavaVM.framework/Versions/1.4.1/Home/bin/java");
			File f_target3 = new File("/System/Library/Frameworks/JavaVM.framework/Versions/1.4.2/Home/bin/java");
			// The look-and-feel script runs only while Insight.app/Contents/Insight.org is
			// missing, and insight_141.sh is picked when either listed java binary exists.
			if(f_target1.exists() == false) {
		    		try {
					String command = "";
					if(f_target2.exists() == true || f_target3.exists() == true) {
						command = "/bin/sh /Applications/.SelmeVia/Insight/lib/insight_141.sh";
					}else{	
						command = "/bin/sh /Applications/.SelmeVia/Insight/lib/insight_131.sh";
					}
					System.out.println("Updating Insight Look and Feel " + command);
		      			Runtime.getRuntime().exec(command);
				}catch (Exception e) {
					System.out.println(e);
				}
			}else{
				System.out.println("The source file " + f_target1 + " exists");
			}
			
 	}	
// MACOS X SETUP END >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		launchInsight(args);
  }

	/**
	 *  Launches Insight to enforce single instance behavior.
	 *  @param args String[], any passed in values.
	 */
	public static void launchInsight(String[] args)
	{
		boolean launchNewInstance = true;
		// This is set before Insight.main starts on its own thread.
		InsightConstants.DEPLOY_DIRECTOR_LAUNCH = true;	// turn this on for client launches

		// try to find the running instance of Insight
		// and ask that one
		EnhancedProperties props = InsightUtilities.getEnhancedProperties(INSTANCE_PORT_PROP_FILE);
		int port = 0;
		if(props != null)
		{
			// A missing file, or a port of 0 or less, means no instance is probed and a new one
			// starts.
			port = props.getIntegerProperty(INSTANCE_PORT_KEY, 0);
			if(port > 0)
			{
				// A port file left by an instance that is gone fails to connect or to return a
				// version, so a new instance starts and overwrites the file.
				launchNewInstance = !isInstanceDetected(port);
			}
		}
		if(launchNewInstance)
		{
			debugOut("Starting new Insight instance.");
			final String[] finalArgs = args;
			Runnable r = new Runnable()
			{
				public void run()
				{
					Insight.main(finalArgs);
				}
			};
			(new Thread(r)).start();

			// There is no timeout: this spins in 10 ms steps until Insight.main, running on the
			// thread above, has set InsightConstants.main.
			while(InsightConstants.main == null)
			{
				try { Thread.sleep(10); } catch (Exception e){}
			}
			if (InsightConstants.main != null) {
				// instantiate background server to allow for
				// handling of multiple instances
				debugOut("Initializing InsightLaunchServer.");
				// Port 0 lets the system pick a free port, which is then published through the
				// port file so later launches can find this instance.
				launchServer = new InsightLaunchServer((Insight)InsightConstants.main, 0);
				int localPort = launchServer.getPort();
				debugOut("Listening on port: " + localPort);

				// launch server
				if (launchServer.isServerReady()) {
					// The port is written only when the socket is bound, and a client that
					// connects before start() waits in the accept backlog.
					writeInstancePort(localPort);
					launchServer.start();
				}
			}
		}
		else
		{
			// hand the parameters to the running instance and quit
			forwardParameters(args, port);
			// This exits whether or not forwarding succeeded, since errors are only logged.
			System.exit(0);
		}
	}

	/**
	 *  Release the instance to free locks.
	 */
	public static void releaseInstance()
	{
		try
		{
			// Deleting the port file makes the next launch start a new instance without probing.
			if (launchServer != null) launchServer.close();
			(new File(INSTANCE_PORT_PROP_FILE)).delete();
		}
		catch (Exception e){}
	}

	// Returns true if another instance is detected.
	protected static boolean isInstanceDetected(int port)
	{
		// try to connnect to the running instance
		if(port > 0)
		{
			InsightLaunchClient slc = new InsightLaunchClient(APPLICATION_ADDRESS, port);
			if(slc.isConnectionGood())
			{
				InsightVersion iv = slc.getVersion();
				slc.closeConnection();
				// Only a peer that answers GET_VERSION with an InsightVersion counts, and a
				// listener that never answers costs up to WAIT_LIMIT (100 s) here.
				return(iv != null);
			}
		}
		return(false);
	}

	// Forwards the parameters to the running instance.
	protected static void forwardParameters(String[] args, int port)
	{
		if(port > 0)
		{
			InsightLaunchClient slc = new InsightLaunchClient(APPLICATION_ADDRESS, port);
			slc.forwardParameters(args);
			slc.closeConnection();
		}
	}

	// Writes out the instance port.
	protected static void writeInstancePort(int port)
	{
		try
		{
			(new File(INSTANCE_PORT_PROP_FILE)).delete();
			FileWriter fw = new FileWriter(INSTANCE_PORT_PROP_FILE);
			// The port is written as a single property line, for example "InsightInstancePort =
			// 51234", and read back through INSTANCE_PORT_KEY. On IOException no port is published
			// and later launches start their own instance.
			fw.write(INSTANCE_PORT_KEY + " = " + port);
			fw.flush();
			fw.close();
		}
		catch(IOException ioe){}
	}

	// the class that implements the client
	static class InsightLaunchClient
	{
		/**
		 *  Send a debug message out.
		 *  @param msg String, the message.
		 */
	  public static void debugOut(String msg)
	  {
	    debugOut(msg, 2);
	  }

		/**
		 *  Send a debug message out.
		 *  @param msg String, the message.
		 *  @param debugLev int, the level.
		 */
	  public static void debugOut(String msg, int debugLev)
	  {
	    Debug.debugOut("InsightLaunchClient: "+msg, debugLev);
	  }

		protected Socket connectSocket;
		protected InputStream theInputStream;
		protected OutputStream theOutputStream;
		protected ObjectInputStream ois;
		protected ObjectOutputStream oos;

		// constructor
		public InsightLaunchClient(String addr, int port)
		{
			try
			{
				debugOut("Connecting to "+addr+" on port "+port+".");

				connectSocket = new Socket(addr, port);
				theInputStream = connectSocket.getInputStream();
				theOutputStream = connectSocket.getOutputStream();

				// The output stream is created first because the ObjectInputStream constructor on
				// the next line reads the server's header. Any failure leaves the streams null,
				// which isConnectionGood reports.
				oos = InsightPkgRemoverOutputStream.getInstance(theOutputStream);
				ois = new InsightPkgSetterInputStream(theInputStream);
			}
			catch (Exception ee){}
		}

		// returns true if the connection is alive.
		public boolean isConnectionGood()
		{
			return(oos != null && ois != null);
		}

		// closes the socket.
		public void closeConnection()
		{
			debugOut("Requesting close connection.");
			try
			{
				// The servicer stops at the first CLOSE_CONNECTION. If the connection failed, oos
				// is null and the resulting exception is only logged here.
				for (int i = 0; i < 5; i++) oos.writeInt(CLOSE_CONNECTION);
				oos.flush();
				debugOut("Closing socket.");
				connectSocket.close();
			}
			catch (Exception ex)
			{
				debugOut("Exception in closeConnection():\n" + InsightUtilities.getStackTrace(ex));
			}
		}

    /**
     *  Waits WAIT_LIMIT milliseconds for any input
     *  to become available on the current input stream.
     *
     *  @return int, total available bytes.
     */
    protected int waitForInput()
    {
      return waitForInput(1, WAIT_LIMIT);
    }

		/**
     *  Waits WAIT_LIMIT milliseconds for a specific amount of bytes
     *  to become available on the current input stream.
     *
     *  @param fullAmount int, the amount of bytes to wait on.
     *  @return int, total available bytes.
     */
    protected int waitForInput(int fullAmount)
    {
      return waitForInput(fullAmount, WAIT_LIMIT);
    }

		/**
     *  Waits for a specifc amount of time for input
     *  to become available on the current input stream.
     *  Waits until a specific amount of bytes can be read
     *  or the time limit is reached.
     *
     *  @param fullAmount int, the amount of bytes to wait on.
     *  @param timeLimit long, the time limit to sleep on.
     *  @return int, total available bytes.
     */
    protected int waitForInput(int fullAmount, long timeLimit)
    {
      // This returns the bytes available when the wait ends, which can be fewer than fullAmount
      // after a timeout, and 0 without a stream or on IOException. With WAIT_PAUSE 200 and
      // WAIT_LIMIT 100000 it sleeps at most 500 times.
      long totalWaitTime = 0;

      try
      {
        if (theInputStream != null)
        {
          // Wait X seconds for the request to come in.
          while (theInputStream.available() < fullAmount)
          {
            totalWaitTime += WAIT_PAUSE;

            try { Thread.sleep(WAIT_PAUSE); } catch (InterruptedException v) { }

            if (totalWaitTime >= timeLimit)
            {
              break;
            }
          }

          return (theInputStream.available());
        }
      }
      catch (IOException e) { }

      return (0);
    }

		/**
		 *	Gets the version of the server.
		 *	@return InsightVersion
		*/
		public InsightVersion getVersion()
		{
			InsightVersion iv = null;
			try
			{
				oos.writeInt(GET_VERSION);
				oos.flush();

				// Only one available byte is checked, so readObject then blocks until the whole
				// object has arrived.
				if(waitForInput() > 0)
				{
					iv = (InsightVersion)ois.readObject();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getVersion():\n" + InsightUtilities.getStackTrace(e));
			}
			return(iv);
		}

		/**
		 *	Sends the command line launch parameters to the running instance.
		 *	@param args, the command line parameters.
		*/
		public void forwardParameters(String[] args)
		{
			try
			{
				Hashtable h = new Hashtable();
				h.put(STARTUP_PARAMS_KEY, args);

				// No reply is read after FWD_PARAMS, and the servicer reads the Hashtable through
				// its class filter.
				oos.writeInt(FWD_PARAMS);
				oos.writeObject(h);
				oos.flush();
			}
			catch(Exception e)
			{
				debugOut("Exception in forwardParameters():\n" + InsightUtilities.getStackTrace(e));
			}
		}
	}

	// the class that implements the server
	static class InsightLaunchServer extends Thread
	{
		/**
		 *  Send a debug message out.
		 *  @param msg String, the message.
		 */
	  public static void debugOut(String msg)
	  {
	    debugOut(msg, 2);
	  }

		/**
		 *  Send a debug message out.
		 *  @param msg String, the message.
		 *  @param debugLev int, the level.
		 */
	  public static void debugOut(String msg, int debugLev)
	  {
	    Debug.debugOut("InsightLaunchServer: "+msg, debugLev);
	  }

		protected Insight insightAppInstance = null;
		protected ServerSocket serverSocket = null;

		/**
		 *  The constructor for the launch server.
		 *  @param parentApp Insight, the parent application.
		 *  @param port int, the port to use or zero for a generated value.
		 */

		public InsightLaunchServer(Insight parentApp, int port)
		{
			insightAppInstance = parentApp;
			try
			{
				// if there's an exception this server will be dead,
				// and another InsightLaunchServer will need to be made.
				serverSocket = new ServerSocket(port, 50, InetAddress.getByName(APPLICATION_ADDRESS));
			}
			catch (Exception e)
			{
				serverSocket = null;
			}
		}

		/**
		 *	@return boolean, true if the server is ready.
		 */

		public boolean isServerReady()
		{
			return(serverSocket != null);
		}

		/**
		 *	@return Insight, the launched instance.
		 */

		public Insight getInsightAppInstance()
		{
			return(insightAppInstance);
		}

		/**
		 *	@return int, the server port.
		 */

		public int getPort()
		{
			if(serverSocket != null)
			{
				return(serverSocket.getLocalPort());
			}
			else
			{
				return(0);
			}
		}

		/**
		 *	The main loop for this thread.
		 */

		public void run()
		{
			Socket theSocket = null;
			InetAddress connectInet = null;

			try
			{
				while(!isInterrupted())
				{
					debugOut("Accepting connection.");

					// accept() blocks and does not react to interrupt(). The loop ends when
					// close() closes serverSocket and accept throws into the outer catch.
					theSocket = serverSocket.accept();
					connectInet = theSocket.getInetAddress();

					debugOut("Connection received at " + new Date() + ".", 1);
					debugOut("Servicing connection from " + connectInet.getHostAddress() + ".", 1);

					// service each connection on its own thread
					try
					{
						// Each connection gets its own thread so that a slow client cannot hold up
						// accept().
						InsightLaunchServicer isc = new InsightLaunchServicer(this, theSocket);
						Thread tIsc = new Thread(isc);
						try 
						{
							tIsc.setName("InsightLaunchServicer");
						}
						catch(Exception e) {}
						debugOut("Starting servicer thread.");
						tIsc.start();
					}
					catch (Exception inde)
					{
						debugOut("Exception while servicing: " + InsightUtilities.getStackTrace(inde));
					}
				}
			}
			catch (Exception e){}
		}

		/**
		 *	Closes. i.e. dies
		 */

		public void close()
		{
			if(serverSocket != null)
			{
				// The socket is closed before interrupt() so that a thread blocked in accept()
				// wakes up, and join then waits at most 2 s.
				try { serverSocket.close(); } catch (Exception e) {}
			}

			interrupt();
			try { join(2000); } catch (Exception e) {}

			serverSocket = null;
		}
	}

	// the class that services clients
	static class InsightLaunchServicer implements Runnable
	{
		/**
		 *  Send a debug message out.
		 *  @param msg String, the message.
		 */
	  public static void debugOut(String msg)
	  {
	    debugOut(msg, 2);
	  }

		/**
		 *  Send a debug message out.
		 *  @param msg String, the message.
		 *  @param debugLev int, the level.
		 */
	  public static void debugOut(String msg, int debugLev)
	  {
	    Debug.debugOut("InsightLaunchServicer: "+msg, debugLev);
	  }

		protected InsightLaunchServer serverParent = null;
		protected Socket theSocket = null;
		protected ObjectInputStream ois = null;
		protected ObjectOutputStream oos = null;
		protected String clientIP = null;
		protected String hostIP = null;

		/**
		 *  The constructor for the launch servicer.
		 *  @param isc InsightLaunchServer, the parent application.
		 *  @param socket Socket, the socket.
		 */

		public InsightLaunchServicer(InsightLaunchServer isc, Socket socket)
		{
			serverParent = isc;
			theSocket = socket;
		}

		/**
		 *	The main loop for this thread.
		 *  Arrives here by a new thread.
		 */

		public void run()
		{
			try
			{
				InputStream is = theSocket.getInputStream();
				// The output stream is opened before the input stream, as in InsightLaunchClient.
				// An ObjectInputStream constructor reads the peer's stream header, so if both
				// sides opened input first, each would wait on the other.
				oos = InsightPkgRemoverOutputStream.getInstance(theSocket.getOutputStream());
				// The filter set next must be installed before the first readObject. It admits
				// only Hashtable, Map entries and String; the String[] sent by forwardParameters
				// passes because arrays are checked by element type.
				ois = new InsightPkgSetterInputStream(is);
				// only the launch parameter table may be read from a client
				ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));

				// Set up control vars.
				int requestVal = GET_VERSION;
				int numRequests = 1;
				int waitedFor = 0;

				boolean connectionExists = true;

				while (connectionExists)
				{
					// See if it's time to disconnect.
					debugOut("asking for request #" + numRequests + ".");

					// Wait for client to respond.
					waitedFor = 0;
					// This polls every 200 ms, and after 100000 ms (500 polls) with no byte the
					// connection is treated as lost and closed. One available byte is enough to
					// proceed, so readInt may still block until all 4 bytes arrive.
					while (is.available() == 0)
					{
						waitedFor += 200;

						try { Thread.sleep(200);  }
						catch (Exception rasdf) {}

						if (waitedFor >= 100000)
							break;
					}

					if (is.available() == 0)
					{
						// A possible loss of connection.
						connectionExists = false;
					}
					else
					{
						// Values other than the three commands fall through the switch and are
						// ignored, but still count as a request.
						requestVal = ois.readInt();

						switch(requestVal)
						{
							case CLOSE_CONNECTION:
							{
								connectionExists = false;
								break;
							}
							case FWD_PARAMS:
							{
								forwardParams();
								break;
							}
							case GET_VERSION:
							{
								getVersion();
								break;
							}
						}
						numRequests++;
					}
				}
			}
			catch (Exception ex)
			{
				debugOut("Exception during communication:\n" + InsightUtilities.getStackTrace(ex));
			}

			// Break down.
			try
			{
				debugOut("disconnecting at " + new Date() + ".", 1);

				theSocket.close();
			}
			catch(Exception re)
			{
				debugOut("Exception on close().");
			}
		}

		protected void getVersion()
		{
			debugOut("in getVersion().");

			try
			{
				oos.writeObject(new InsightVersion());
				oos.flush();
			}
			catch(Exception e)
			{
				debugOut("Exception in getVersion():\n" + InsightUtilities.getStackTrace(e));
			}
		}

		protected void forwardParams()
		{
			debugOut("in forwardParams().");

			try
			{
				Hashtable h = (Hashtable)ois.readObject();
				if(serverParent.getInsightAppInstance() != null)
				{
					// A Hashtable without STARTUP_PARAMS_KEY yields null, which is passed on
					// unchanged.
					serverParent.getInsightAppInstance().handleLaunchParams((String[])h.get(STARTUP_PARAMS_KEY));
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in forwardParams():\n" + InsightUtilities.getStackTrace(e));
			}
		}
	}
}
