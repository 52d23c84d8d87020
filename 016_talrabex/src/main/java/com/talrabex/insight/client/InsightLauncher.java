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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Handles all single instance launching tasks.
 */
public class InsightLauncher
{
	/** Contains the address used to reach the running application instance. */
	protected static String APPLICATION_ADDRESS = "localhost";

	/** Contains the location of the temporary file used to store the application port number. **/
	protected static String INSTANCE_PORT_PROP_FILE = InsightUtilities.getTempDirFilepath("insight-single-instance-port.prop", "SelmeVia");

	/** Contains the key used to associate the port number of the single application instance. */
	protected static String INSTANCE_PORT_KEY = "InsightInstancePort";

	/** Contains the key used to associate the parameters passed to the application during a launch. */
	protected static String STARTUP_PARAMS_KEY = "StartupParameters";

	/** Contains the listener for additional application launch requests. */
	protected static InsightLaunchServer launchServer = null;

	/** Contains the maximum number of milliseconds to wait before aborting a server operation. */
	protected static final int WAIT_LIMIT = 100000;

	/** Contains the number of milliseconds to wait between buffer polls. */
	protected static final int WAIT_PAUSE = 200;

	/** The internal command code for closing a connection. */
	public static final int CLOSE_CONNECTION = 0;

	/** The internal command code for returning the version info. */
	public static final int GET_VERSION = 1;

	/** The internal command code for forwarding a request and parameters. */
	public static final int FWD_PARAMS = 2;

	/**
	 * Output a debugging message with default Debug mode.
	 *
	 * @param s the debug message
	 */
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Output a debugging message with the indicated Debug mode.
	 *
	 * @param s the debug message
	 * @param mode the debug mode of the message
	 */
	public static void debugOut(String s, int mode) {
		Debug.debugOut("InsightLauncher: " + s, mode);
	}

	/**
	 * Calls the {@link Insight#main} method. Called directly from the JVM, in response to the
	 * user launching this application. If an existing instance could be detected, then forwards
	 * the given parameters to it and exits, otherwise creates a new instance.
	 *
	 * @param args given file and debug levels
	 */
	public static void main(String[] args) {
		Debug.setDebugLevel(2);

		//Output system Properties to a file
		try{
		StringBuffer buffer = new StringBuffer("System properties\n");
           Properties props = System.getProperties();
           Iterator itr = props.entrySet().iterator();
           while(itr.hasNext()){
               Map.Entry entry = (Map.Entry)itr.next();
               buffer.append( "\n" + entry.getKey() + ": " + entry.getValue());
           }
          // An older properties dump is deleted before writing. Any failure in this block is
          // ignored so that launching continues.
          File aFile = new File(InsightUtilities.getTempDirFilepath(	"insight-system-properties.txt", "SelmeVia"));
               	if(aFile.exists()){
               		aFile.delete();
               	}

           FileWriter fw = new FileWriter(aFile);
           fw.write(buffer.toString());
           fw.close();
		}
		catch(Exception e){}

       if( System.getProperty( "os.name" ).toLowerCase().startsWith("mac") ){
                    System.out.println(" RUNNING ON MAC")   ;
           String hiddenDir = "/Applications/.SelmeVia/Insight/";
           String realDir =   "/Applications/SelmeVia/Insight/";
        /* Create a symbolic link to Insight.dat */
		try{
        String dat = "Insight.dat";
        File shFile = new File(realDir + dat);
        // The link is created only when the target is absent. exec is not waited on, so the link
        // may not exist yet when launching continues.
        if(!shFile.exists()){
       	 String exString = new String("ln -s " + hiddenDir + dat + " " + realDir + dat);
       	 System.out.println("Creating symlink to Insight.dat " + exString);
        	Runtime.getRuntime().exec(exString);
        }
		}catch (Exception er){
		System.out.println(er);
		}
		/* Determine the version of the Apple Look and Feel to use for displaying the MacOS menu. */
		File sh = new File("/Applications/SelmeVia/Insight/Insight.app/Contents/Insight.org");
		File vm = new File("/System/Library/Frameworks/JavaVM.framework/Versions/1.4.1/Home/bin/java");
        File vm2 = new File("/System/Library/Frameworks/JavaVM.framework/Versions/1.4.2/Home/bin/java");
        if(!sh.exists()){
        	//Try to determine which version of Java this looks like
			try{
        		String exString;

        		// Use the 1.4 script when a 1.4.1 or 1.4.2 VM is installed, otherwise the 1.3 one.
        	   if(!vm.exists() && !vm2.exists()){
        		    //No 1.4..x so run as 1.3...
					exString = "/bin/sh /Applications/.SelmeVia/Insight/lib/insight_131.sh";
        		}
        		else{
        			//We are at 1.4..x so run as 1.4...
        			exString = "/bin/sh /Applications/.SelmeVia/Insight/lib/insight_141.sh";
        		}

        		System.out.println("Updating Insight Look and Feel " + exString);
        		Runtime.getRuntime().exec(exString);
        	}catch (Exception er4){
        	System.out.println(er4);
        	}
        }else
        System.out.println("The source file " + sh + " exists");
       }

		launchInsight(args);
	}

	/**
	 * Calls the {@link Insight#main} method.
	 *
	 * @param args given file and debug levels
	 */
	public static void launchInsight(String[] args) {
		boolean startNewInstance = true;
		InsightConstants.DEPLOY_DIRECTOR_LAUNCH = true;

		//If no existing instance could be detected, then create a new one and
		//register it with the launch server.
		EnhancedProperties props = InsightUtilities.getEnhancedProperties(INSTANCE_PORT_PROP_FILE);
		int port = 0;

		if( props != null) {
			//Look for existing instance of application
			port = props.getIntegerProperty(INSTANCE_PORT_KEY, 0);
			// A missing or non-positive port skips probing and starts a new instance.
			if( port > 0)
				startNewInstance = !isInstanceDetected(port);
		}

		//Start a new instance?
		if( startNewInstance) {
			debugOut("Starting new Insight instance.");

			// start Insight in its own thread
			final String[] finalArgs = args;
			Runnable r = new Runnable()
			{
				public void run() {
					Insight.main(finalArgs);
				}
			};

			new Thread(r).start();
			//block until the main object is set up before
			//attempting to use it, or following code gets null

			while (InsightConstants.main == null) {
				try {
					Thread.sleep(10);
				}
				catch (Exception exc) {
				}
			}

			if( InsightConstants.main != null) {
				//create our listener for forwarded parameters
				debugOut("Initializing InsightLaunchServer.");
				// Port 0 lets the system pick a free port, and getPort then reports the one
				// actually bound. Binding to APPLICATION_ADDRESS accepts only local connections.
				InsightLaunchServer is = new InsightLaunchServer((Insight)InsightConstants.main, 0);
				port = is.getPort();

				debugOut("Listening on port: " + port);
				// The port file is written only for a bound server, so later launches never read a
				// port that nobody is listening on.
				if( is.isServerReady()) {
					writeInstancePort(port);
					is.start();
					launchServer = is;
				}
			}
		}

		//Sending parameters to running instance
		else {
			// Forwarding is not checked for success, and this process exits either way.
			forwardParameters(args, port);
			System.exit(0);
		}
	}

	 /**
	 * Closes the current launch server connected to this instance.
	 */
	public static void releaseInstance() {
		try {
			if( launchServer != null)
				launchServer.close();

			(new File(INSTANCE_PORT_PROP_FILE)).delete();
		}
		catch( Exception exc) {
		}
	}

	/**
	 * Attempts to detect an existing Insight instance by opening a connection on the given port.
	 *
	 * @param port the port to check.
	 * @return true if a running instance of Insight was detected.
	 */
	protected static boolean isInstanceDetected(int port) {
		if( port > 0) {
			InsightLaunchClient ilc = new InsightLaunchClient(APPLICATION_ADDRESS, port);

			if( ilc.isConnectionGood()) {
				// The port file can outlive the instance, and its port may then belong to another
				// program. An instance counts as detected only if it answers with a version
				// object.
				InsightVersion version = ilc.getVersion();
				ilc.closeConnection();
				return version != null;
			}
		}

		return false;
	}

	/**
	 * Connects to a running instance and attempts to forward the given parameters.
	 *
	 * @param args frame specific arguments to be sent
	 */
	protected static void forwardParameters(String[] args, int port) {
		// A non-positive port sends nothing.
		if( port > 0) {
			InsightLaunchClient ilc = new InsightLaunchClient(APPLICATION_ADDRESS, port);
			ilc.forwardParameters(args);
			ilc.closeConnection();
		}
	}

	/**
	 * Writes the given value as an integer to the temp file under the instance port key.
	 * Typically, this is the port this application is using for multiple instance control.
	 *
	 * @param port number to store.
	 */
	protected static void writeInstancePort(int port) {
		try
		{
			(new File(INSTANCE_PORT_PROP_FILE)).delete();
			FileWriter f = new FileWriter(INSTANCE_PORT_PROP_FILE);
			// Written as a key = value line so getEnhancedProperties can read it back under
			// INSTANCE_PORT_KEY, for example "InsightInstancePort = 50321".
			f.write(INSTANCE_PORT_KEY + " = " + port);
			f.flush();
			f.close();
		}
		catch (IOException e)
		{
		}
	}

	static class InsightLaunchClient {
		protected Socket connectSocket;
		protected InputStream theInputStream;
		protected OutputStream theOutputStream;
		protected ObjectInputStream ois;
		protected ObjectOutputStream oos;

		/**
		 * Output a debugging message with default Debug mode.
		 *
		 * @param s the debug message
		 */
		public static void debugOut(String s) {
			debugOut(s, Debug.MEDIUM);
		}

		/**
		 * Output a debugging message with the indicated Debug mode.
		 *
		 * @param s the debug message
		 * @param mode the debug mode of the message
		 */
		public static void debugOut(String s, int mode) {
			Debug.debugOut("InsightLaunchClient: " + s, mode);
		}

		public InsightLaunchClient(String serverAddress, int serverPort) {
			try {
				debugOut("Connecting to " + serverAddress + " on port " + serverPort + ".");
				connectSocket = new Socket(serverAddress, serverPort);
				theInputStream = connectSocket.getInputStream();
				theOutputStream = connectSocket.getOutputStream();
				// The output stream is built before the input stream here and in the servicer. A
				// standard ObjectInputStream constructor blocks until the peer's stream header
				// arrives, so building the input streams first on both sides would stall both.
				oos = InsightPkgRemoverOutputStream.getInstance(theOutputStream);
				ois = new InsightPkgSetterInputStream(theInputStream);
			}
			catch( Exception e) {
			}
		}

		public boolean isConnectionGood() {
			return oos != null && ois != null;
		}

		public void closeConnection() {
			debugOut("Requesting close connection.");
			int i = 0;
			try {
				// The servicer stops at the first CLOSE_CONNECTION it reads, so the later copies
				// are never acted on.
				for( i = 0; i < 5; i ++)
					oos.writeInt(CLOSE_CONNECTION);
				oos.flush();
				debugOut("Closing socket.");
				connectSocket.close();
			}
			catch( Exception exc) {
				debugOut("Exception in closeConnection():\n" + InsightUtilities.getStackTrace(exc));
			}
		}

		protected int waitForInput() {
			return waitForInput(1, WAIT_LIMIT);
		}

		protected int waitForInput(int pnCount) {
			return waitForInput(pnCount, WAIT_LIMIT);
		}

		/**
		 * Polls every WAIT_PAUSE ms until pnCount bytes are ready or plWaitLimit ms pass. With the
		 * defaults that is at most 500 polls, about 100 seconds. It returns the bytes available at
		 * that point, which can be fewer than pnCount, and 0 on IOException or a null stream.
		 */
		protected int waitForInput(int pnCount, long plWaitLimit) {
			int bytesAvailable = 0;

			try {
				if( theInputStream != null) {
					int wait = 0;

					while( theInputStream.available() < pnCount) {
						wait += WAIT_PAUSE;

						try {
							Thread.sleep(WAIT_PAUSE);
						}
						catch( InterruptedException iexc) { }

						if( wait >= plWaitLimit)
							break;
					}

					bytesAvailable = theInputStream.available();
				}

				return bytesAvailable;
			}
			catch( IOException ioexc) { }

			return bytesAvailable;
		}

		public InsightVersion getVersion() {
			InsightVersion version = null;

			try {
				oos.writeInt(GET_VERSION);
				oos.flush();
				// No reply within the wait limit leaves version null, and isInstanceDetected reads
				// that as no running instance.
				if( waitForInput() > 0)
					version = (InsightVersion)(ois.readObject());
			}
			catch( Exception e) {
				debugOut("Exception in getVersion():\n" + InsightUtilities.getStackTrace(e));
			}

			return version;
		}

		public void forwardParameters(String[] args) {
			try {
				Hashtable paramBlock = new Hashtable();
				paramBlock.put(InsightLauncher.STARTUP_PARAMS_KEY, args);
				oos.writeInt(FWD_PARAMS);
				oos.writeObject(paramBlock);
				oos.flush();
			}
			catch( Exception e) {
				debugOut("Exception in forwardParameters():\n" + InsightUtilities.getStackTrace(e));
			}
		}
	}

	static class InsightLaunchServer extends Thread {
		/**
		 * Output a debugging message with default Debug mode.
		 *
		 * @param s the debug message
		 */
		public static void debugOut(String s) {
			debugOut(s, Debug.MEDIUM);
		}

		/**
		 * Output a debugging message with the indicated Debug mode.
		 *
		 * @param s the debug message
		 * @param mode the debug mode of the message
		 */
		public static void debugOut(String s, int mode) {
			Debug.debugOut("InsightLaunchServer: " + s, mode);
		}

		protected Insight insightAppInstance;
		protected ServerSocket serverSocket;

		public InsightLaunchServer(Insight insight, int port) {
			insightAppInstance = insight;

			try {
				serverSocket = new ServerSocket(port, 50, InetAddress.getByName(APPLICATION_ADDRESS));
			}
			catch( Exception exc) {
				serverSocket = null;
			}
		}

		public boolean isServerReady() {
			return serverSocket != null;
		}

		public Insight getInsightAppInstance() {
			return insightAppInstance;
		}

		public int getPort() {
			if( serverSocket != null)
				return serverSocket.getLocalPort();

			return 0;
		}

		public void run() {
			Socket socket = null;
			InetAddress client = null;
			InsightLaunchServicer is = null;

			try {
				while( !isInterrupted()) {
					debugOut("Accepting connection.");
					socket = serverSocket.accept();
					client = socket.getInetAddress();
					debugOut("Connection received at " + new java.util.Date() + ".", Debug.LOW);
					debugOut("Servicing connection from " + client.getHostAddress() + ".", Debug.LOW);

					try {
						is = new InsightLaunchServicer(this, socket);
						Thread st = new Thread(is);

						try {
							st.setName("InsightLaunchServicer");
						}
						catch( Exception exc) { }

						debugOut("Starting servicer thread.");
						st.start();
					}
					catch( Exception e) {
						debugOut("Exception while servicing: " + InsightUtilities.getStackTrace(e));
					}
				}
			}
			catch( Exception exc) { }
		}

		public void close() {
			if( serverSocket != null) {
				try {
					// Closing the socket makes a blocked accept() throw, which ends run().
					// interrupt() alone does not unblock accept().
					serverSocket.close();
				}
				catch( Exception exc) { }
			}

			interrupt();

			try {
				// Waits at most 2 seconds for the accept loop to finish.
				join(2000);
			}
			catch( Exception exc) { }

			serverSocket = null;
		}
	}

	static class InsightLaunchServicer implements Runnable {
		/**
		 * Output a debugging message with default Debug mode.
		 *
		 * @param s the debug message
		 */
		public static void debugOut(String s) {
			debugOut(s, Debug.MEDIUM);
		}

		/**
		 * Output a debugging message with the indicated Debug mode.
		 *
		 * @param s the debug message
		 * @param mode the debug mode of the message
		 */
		public static void debugOut(String s, int mode) {
			Debug.debugOut("InsightLaunchServicer: " + s, mode);
		}

		protected InsightLaunchServer serverParent;
		protected Socket theSocket;
		protected ObjectInputStream ois;
		protected ObjectOutputStream oos;
		protected String clientIP;
		protected String hostIP;

		public InsightLaunchServicer(InsightLaunchServer server, Socket aSocket) {
			serverParent = server;
			theSocket = aSocket;
		}

		public void run() {
			try {
				InputStream theInputStream = theSocket.getInputStream();
				OutputStream theOutputStream = theSocket.getOutputStream();
				oos = InsightPkgRemoverOutputStream.getInstance(theOutputStream);
				ois = new InsightPkgSetterInputStream(theInputStream);
				// only the launch parameter table may be read from a client
				ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));
				int requestNumber = 1;
				boolean keepGoing = true;
				int wait = 0;
				int request = 0;
				while( keepGoing) {
					debugOut("asking for request #" + requestNumber + ".");
					//Poll until data arrives or the wait limit is reached.
					wait = 0;
					// An idle client is dropped after WAIT_LIMIT ms. Unknown request codes are
					// skipped but still advance requestNumber.
					while( theInputStream.available() == 0) {
						wait += InsightLauncher.WAIT_PAUSE;

						try {
							Thread.sleep(InsightLauncher.WAIT_PAUSE);
						}
						catch( Exception exc) { }

						if( wait >= InsightLauncher.WAIT_LIMIT)
							break;
					}

					if( theInputStream.available() != 0) {
						request = ois.readInt();

						switch( request) {
							case CLOSE_CONNECTION : {
								keepGoing = false;
									break;
							}

							case GET_VERSION : {
								getVersion();
								break;
							}

							case FWD_PARAMS : {
								forwardParams();
								break;
							}

							default : break;
						}

						requestNumber ++;
					}
					else
						keepGoing = false;
				}
			}
			catch( Exception e) {
				debugOut("Exception during communication:\n" + InsightUtilities.getStackTrace(e));
			}

			try {
				debugOut("disconnecting at " + new java.util.Date() + ".", Debug.LOW);
				theSocket.close();
			}
			catch( Exception exc) {
				debugOut("Exception on close().");
			}
		}

		protected void getVersion() {
			debugOut("in getVersion().");
			try {
				oos.writeObject(new InsightVersion());
				oos.flush();
			}
			catch( Exception exc) {
				debugOut("Exception in getVersion():\n" + InsightUtilities.getStackTrace(exc));
			}
		}

		protected void forwardParams() {
			debugOut("in forwardParams().");
			try {
				Hashtable paramBlock = (Hashtable)(ois.readObject());

				if( serverParent.getInsightAppInstance() != null)
					serverParent.getInsightAppInstance().handleLaunchParams((String[])(paramBlock.get(STARTUP_PARAMS_KEY)));
			}
			catch( Exception exc) {
				debugOut("Exception in forwardParams():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
	}
}
