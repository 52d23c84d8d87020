/*
 * Runs SQL script files against a JDBC database, either from the command line or as an installer
 * panel with a "Run Script" button. Connection settings come in through the constructors;
 * processSQL opens a connection via testDBConnection, reads each script through getResource,
 * substitutes installer variables with findAndReplace, and executes each semicolon-terminated
 * statement. Every message goes through appendAndUpdate, which colors it in the text pane (or
 * prints it when there is no pane) and appends it to LOG. The CONTINU flag is shared: a failure
 * clears it, which blocks later runs and keeps the progress panel from being told to continue.
 */
package com.zerog.ia.customcode.installpanels;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.regexp.RE;

public class DBFileProcessor extends JPanel implements ActionListener
{
  public static final int ONE_SECOND = 1000;
  private JButton startButton;
  private JTextPane taskOutput = null;
  private String newline = "\n";
  private Connection con;
  private Statement stmt;
  private Properties dbprops = null;
  private Driver myDriver = null;
  /**
   * Sentinel "-1" means no value has been read yet; testDBConnection compares against it to decide
   * its result, and the value persists across calls.
   */
  private String max = "-1";

  private SimpleAttributeSet normal = null;
  private SimpleAttributeSet err = null;
  private SimpleAttributeSet success = null;
	private Document doc = null;
  /**
   * Message levels are compared as strings against DEBUG_SQL and the level passed to
   * appendAndUpdate; a DEBUG_SQL of "0" silences all output.
   */
  private String DEBUG_LOW = "0";
  private String DEBUG_NORM = "1";
  private String DEBUG_ERR = "2";
  private String DEBUG_SUCCESS = "5";
  public String DRIVER = "";
  public String URL = "";
  public String USER = "";
  public String PASSWORD = "";
  /**
   * Semicolon-separated list of script paths for processSQL, but testDBConnection(true) executes
   * the same string as a query.
   */
  public String PATH_TO_FILE = "";
  public String DEBUG_SQL = "";
  /**
   * Comma-separated installer variable names whose $NAME$ markers findAndReplace substitutes in
   * every script line.
   */
  public String VREPLACE_LIST = "";

  public DatabaseProgressPanel dbpp = null;
  public StringBuffer LOG = new StringBuffer();
  public boolean CONTINU = true;
  private CustomCodePanelProxy ccpp;
  // cancelled by WaitTask when it runs
  Timer timer;

	/**
	 * Expects six arguments in order: driver class, URL, user, password, script path list, debug
	 * flag; with no text pane, output goes to standard out and LOG.
	 */
	public static void main(String args[])
	{
		DBFileProcessor pb = new DBFileProcessor(args[0], args[1], args[2], args[3], args[4], args[5]);
		pb.processSQL();
	}


  /**
   * Console constructor: taskOutput stays null here, so the messages below are printed rather than
   * shown, and DEBUG_SQL is assigned first so they are not suppressed by the empty default.
   */
  public DBFileProcessor(String DRIVER, String URL, String USER, String PASSWORD, String PATH_TO_FILE, String DEBUG_SQL)
  {
		this.DRIVER = DRIVER;
		this.URL = URL;
		this.USER = USER;
		this.PASSWORD = PASSWORD;
		setDBFilePath(PATH_TO_FILE);
		this.DEBUG_SQL = DEBUG_SQL;

    appendAndUpdate("DRIVER :" + DRIVER);
    appendAndUpdate("URL: " + URL);
    appendAndUpdate("PATH_TO_FILE: " + PATH_TO_FILE);
    appendAndUpdate("USER: " + USER + " PASSWORD: ****");
  }

  public DBFileProcessor(String DRIVER, String URL, String USER, String PASSWORD, String PATH_TO_FILE, String DEBUG_SQL, com.zerog.ia.customcode.installpanels.DatabaseProgressPanel dbp, CustomCodePanelProxy ccpp)
  {
    super(new BorderLayout());
    this.DRIVER = DRIVER;
    this.URL = URL;
    this.USER = USER;
    this.PASSWORD = PASSWORD;
    this.PATH_TO_FILE = PATH_TO_FILE;
    this.DEBUG_SQL = DEBUG_SQL;
    // Read only in the panel constructor; without a proxy the list stays empty and findAndReplace
    // returns lines unchanged anyway.
    this.VREPLACE_LIST = ccpp.substitute("$VREPLACE_LIST$");
    dbpp = dbp;

    this.ccpp = ccpp;
      normal = new SimpleAttributeSet();
      StyleConstants.setForeground(normal, Color.black);
      err = new SimpleAttributeSet();
      StyleConstants.setForeground(err, Color.red);
      success = new SimpleAttributeSet();
      StyleConstants.setForeground(success, Color.blue);

    startButton = new JButton("Run Script");
    startButton.setActionCommand("start");
    startButton.addActionListener(this);

    taskOutput = new JTextPane();
    taskOutput.setMargin(new Insets(5,5,5,5));
    // The scroll pane sits in the BorderLayout center, which stretches it over the remaining space
    // regardless of this small preferred size.
    taskOutput.setPreferredSize(new Dimension(12, 9));
    doc = taskOutput.getStyledDocument();
    taskOutput.setCharacterAttributes(normal, false);
    taskOutput.setEditable(false);
    taskOutput.setCursor(null);

    // Debug flag "1" echoes the connection settings (without the password); otherwise the user
    // gets instructions for the button.
    if (DEBUG_SQL.equals("1")) {
    	appendAndUpdate("USER: " + USER);
			appendAndUpdate("DRIVER :" + DRIVER);
			appendAndUpdate("URL: " + URL);
			appendAndUpdate("PATH_TO_FILE: " + PATH_TO_FILE);
		} else {
    	appendAndUpdate("Connected to Database Successfully", DEBUG_SUCCESS);
			appendAndUpdate("Click \"Run Script\" below to connect");
			appendAndUpdate("to the database and create tables.");
    }

		JPanel panel = new JPanel();
		panel.add(startButton);

		// add both to this JPanel
		add(new JScrollPane(taskOutput), BorderLayout.CENTER);
		add(panel, BorderLayout.PAGE_END);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  /**
   * Runs the whole script synchronously, then publishes the log to an installer variable built
   * from CC_PREF, e.g. CC_PREF "APP_" gives "$APP_DB_LOG$".
   */
  public void actionPerformed(ActionEvent evt)
  {
    startButton.setEnabled(false);
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

   	processSQL();
		Toolkit.getDefaultToolkit().beep();
		setCursor(null);

    String CC_PREF = ccpp.substitute("$CC_PREF$");
    ccpp.setVariable("$"+ CC_PREF + "DB_LOG$", LOG.toString());
    // The progress panel is only released when no step cleared CONTINU.
    if (CONTINU) dbpp.setContinue(true);
  }

  /**
   * Shows the exception message in red (level "2"), prints the trace and resets the wait cursor
   * set by actionPerformed.
   */
  public void throwError(Exception e)
  {
  	appendAndUpdate(e.getMessage(), DEBUG_ERR);
    e.printStackTrace();
    Toolkit.getDefaultToolkit().beep();
    Toolkit.getDefaultToolkit().beep();
    setCursor(null);
  }

	/**
	 * Returns -1 when the driver cannot be loaded or the connection fails, 1 when max holds a
	 * value other than "-1", otherwise 0.
	 */
	public int testDBConnection(boolean pathToFile)
	{
		int cont = 0;
		if (dbprops == null)
    {
      dbprops = new Properties();
      dbprops.put("user", this.USER);
      dbprops.put("password", this.PASSWORD);
    }

		try
		{
			// Instantiating the driver class lets it register itself with DriverManager before
			// getConnection looks up a driver for the URL.
			myDriver = (Driver)Class.forName(DRIVER).newInstance();
			con = DriverManager.getConnection(URL, dbprops);
			stmt = con.createStatement();
			appendAndUpdate("connected to DATABASE\n\n\n");
		}
		catch(ClassNotFoundException cnfe)
		{
			appendAndUpdate("Unable to load database driver.");
			cont = -1;
		}
		catch(IllegalAccessException iae)
		{
			appendAndUpdate("Unable to access driver.");
			cont = -1;
		}
		catch(InstantiationException ie)
		{
			appendAndUpdate("Unable to instantiate driver.");
			cont = -1;
		}
		catch(SQLException sqle)
		{
			// couldn't establish a connection to the database
			appendAndUpdate("Unable to connect to database.");
			throwError(sqle);
			cont = -1;
		}
		if (cont != -1)
		{
			try
			{
				if (pathToFile)
				{
					ResultSet rs = stmt.executeQuery(PATH_TO_FILE);
					while ( rs.next()) {
						// Rows whose first column is "0" are ignored; each other row overwrites
						// max, so the last such row wins.
						if (!rs.getString(1).equals("0")) {
							max = rs.getString(1);
							System.out.println("Max set to: " + max);
						}
			    }
		    }
		    stmt.close();
			} catch(SQLException sqle) {
				throwError(sqle);
			}
		}
		// Checked even after a failed connection, because max may still hold a value from an
		// earlier call.
		if (!max.equals("-1")) {
			cont = 1;
			appendAndUpdate("Insight Admin Accounts Table exists!");
		}
    return cont;
	}

	public void setDBFilePath(String path)
	{
		PATH_TO_FILE = path;
	}


	public String getDBFilePath()
	{
		return PATH_TO_FILE;
	}

  /**
   * Tries, in order: a file on disk, the proxy's resource location opened as a file, the class
   * loader, and finally the string as a URL; each failure is printed and the next source tried,
   * and null comes back when all fail or the path is blank.
   */
  public BufferedReader getResource(String path) {
  	System.out.println("*** path:" + path);
  	if (path.trim().length() < 1) return null;
  	File test = new File(path);
  	BufferedReader input = null;
		if (!test.exists()) {
	    try {
		    if ((input == null) && (ccpp != null)) {
		    	System.out.println("Couldn't find file \"" + path +"\" using default classloader, attempting to load from IA Classloader");
		    	System.out.println("*** source path:" + ccpp.getResource(path));
		    	input = new BufferedReader(new FileReader(new File(ccpp.getResource(path).toString())));
		    }
	    }
	    catch (FileNotFoundException ex1) {
	      ex1.printStackTrace();
	    } catch (IOException ex1) {
	      ex1.printStackTrace();
	    } catch (NullPointerException npe) {
	      npe.printStackTrace();
	    }
	    if (input == null) {
		    try {
			  	System.out.println("Couldn't find file \"" + path +"\", attempting to load from classloader");
			    // getResourceAsStream returns null for a missing resource, which makes
			    // InputStreamReader throw the caught NullPointerException and leaves input null
			    // for the URL attempt.
			    input = new BufferedReader(new InputStreamReader(DBFileProcessor.class.getClassLoader().getResourceAsStream(path)));
		    } catch (NullPointerException npe) {npe.printStackTrace();}
		  }
		  if (input == null) {
		  	try  {
		  		System.out.println("Couldn't find file \"" + path + "\", attempting to load from url");
			    // A malformed URL raises MalformedURLException, an IOException, so it is caught
			    // here too.
			    input = new BufferedReader(new InputStreamReader(new URL(path).openStream()));
			  } catch (NullPointerException npe) {
			  	npe.printStackTrace();
			  } catch (IOException ioe) {
			  	ioe.printStackTrace();
			  }
		  }
    } else { //it's on disk, read it thataway
      try {
	  		System.out.println("Reading \"" + path + "\" from filepath");
        input = new BufferedReader(new FileReader(new File(path)));
      } catch (FileNotFoundException ex1) {
        ex1.printStackTrace();
      } catch (IOException ex1) {
        ex1.printStackTrace();
      } catch (NullPointerException npe) {
        npe.printStackTrace();
      }

    }
		return input;


  }
	/**
	 * Each script line is substituted, comment lines are handled, and other lines accumulate in
	 * sql until the trimmed text ends in ";". For example "CREATE TABLE t (" then "id INT);"
	 * builds "CREATE TABLE t ( id INT);", which runs as "CREATE TABLE t ( id INT)".
	 */
	public void processSQL()
	{
		if (dbprops == null)
    {
      dbprops = new Properties();
      dbprops.put("user", this.USER);
      dbprops.put("password", this.PASSWORD);
    }

		if (CONTINU && testDBConnection(false) != -1)
		{
			if (con != null)
			{
        appendAndUpdate("Database Driver Loaded Successfully", DEBUG_SUCCESS);
        String rSQL = "";

      		// Each token is one script; a null reader skips that script's loop.
      		StringTokenizer st = new StringTokenizer(getDBFilePath(), ";");
	        while(st.hasMoreTokens()) {
						BufferedReader input = getResource(st.nextToken());

          String sql = "";
          String sqlin = "";
          try {
						while ((input!=null) && (((sqlin=input.readLine())!=null))) {
							sqlin = findAndReplace(sqlin, VREPLACE_LIST, ccpp); //look to replace vreplace vars

		        	if (sqlin.trim().startsWith("--")) {
		        		if (! sqlin.trim().startsWith("---")) appendAndUpdate(sqlin.trim());
		        		continue;
		        	}
		        	sql = sql + sqlin;
			        if (!sql.trim().equals("")) {
			        	// A line is a comment if it starts with "--". Comments
			        	// are echoed to the log, and lines starting with "---" are dropped
			        	// silently. Either way the comment line is skipped without touching the
			        	// buffer, so a comment never joins a statement.
			        	if (sql.trim().startsWith("--")) {
					  		if (! sql.trim().startsWith("---")) appendAndUpdate(sql.trim());
				  			sql = "";
			        	}
				  			// The trailing space keeps words from separate lines apart when they
				  			// are joined.
				  			if (! sql.endsWith(";")) sql = sql + " ";
				      	if (!sql.startsWith("--") && sql.trim().endsWith(";")){
					      	// Only the last semicolon is removed, since JDBC execute takes a
					      	// statement without its terminator.
					      	sql = sql.trim().substring(0, sql.trim().lastIndexOf(";"));
					      	if (DEBUG_SQL.equals("1")) System.out.println("SQL\\" + sql + "/SQL");
			            // Execute the SQL
					      	try {
        					stmt = con.createStatement();
                  stmt.execute(sql);
                  stmt.close();
					      	} catch (SQLException sqle) {
						      	// Errors from statements containing "drop " are swallowed, so a
						      	// drop of a missing object does not stop the script; any other
						      	// error ends this script's loop.
						      	if (sql.toLowerCase().indexOf("drop ") == -1) throw sqle; //only rethrow if not drop error
					      	}
					      	sql = "";
				      	}
			      	}
			    }

          } catch (SQLException sqle) {
             throwError(sqle);
             // Clearing CONTINU suppresses the success message and the progress panel's continue,
             // and makes later processSQL calls do nothing.
             CONTINU = false;
          } catch (IOException ioe) {
             throwError(ioe);
             CONTINU = false;
          }

	        }
		      if (CONTINU)
		      {
	      		appendAndUpdate("SQL Executed Successfully", DEBUG_SUCCESS);
	      	}
		      appendAndUpdate("Closing the DATABASE\n\n\n");
		      closeConnection();
			}
		}
	}

	/**
	 * Returns false only when closing throws; a null connection counts as success.
	 */
	public boolean closeConnection()
	{
			try
			{
				if (con != null) con.close();
			}
			catch(SQLException sqle)
			{
				throwError(sqle);
				return false;
			}
	  	return true;
	}

  public String getLog()
  {
    return LOG.toString();
  }

  /**
   * Level "2" selects red and "5" blue; any other level keeps black. Text goes to the pane when
   * one exists, otherwise to standard out, and is added to LOG in both cases.
   */
  public void appendAndUpdate(String s, String level)
  {
  	SimpleAttributeSet sas = normal;
  	if (level.equals(DEBUG_ERR)) sas = err;
  	if (level.equals(DEBUG_SUCCESS)) sas = success;

  	 //nothing is written at the lowest debug level or for null strings
  	if (!DEBUG_SQL.equals(DEBUG_LOW)&&(s!=null)) {
			if (taskOutput != null)
			{
				try {
					doc.insertString(doc.getLength(), s + newline, sas);
					taskOutput.setCaretPosition(
		                       taskOutput.getDocument().getLength());
				} catch (BadLocationException e) { System.err.println("Bad location"); }
				LOG.append(s + newline);
			}
			else
			{
				System.out.println(s + newline);
				LOG.append(s + newline);
			}
		}
	}

  public void appendAndUpdate(String s)
  {
    appendAndUpdate(s, DEBUG_NORM);
  }


	/**
	 * Returns s untouched when any argument is null or it has no "$". For list "DBNAME" and value
	 * O'Brien, "$DBNAME$" becomes O''Brien, doubling the quote for SQL string literals; flag 0
	 * replaces every match.
	 */
	public static String findAndReplace(String s, String variableList, VariableAccess va) {
		if ((va == null)||(variableList == null)||(s == null)||(s.indexOf("$")==-1)) return s;
		RE requote = new RE("'");
		StringTokenizer st = new StringTokenizer(variableList, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			RE re = new RE("\\$" + token + "\\$");
			String replace = va.substitute("$" + token + "$").toString();
			String quoteescape = requote.subst(replace, "''",0);// requote all single quotes for SQL
			s = re.subst(s,quoteescape,0);
		}
		return s;
	}

	public String getMax() {
		return max;
	}

    /**
     * Writes its message to the owner's pane when constructed, so it needs an owner built with the
     * panel constructor; when run it stops the owner's timer.
     */
    static class WaitTask extends TimerTask
    {
        private final DBFileProcessor owner;
        public WaitTask(DBFileProcessor owner, String s, SimpleAttributeSet sas) throws BadLocationException
        {
            this.owner = owner;
  	         owner.doc.insertString(owner.doc.getLength(), s + owner.newline, sas);
             owner.taskOutput.setCaretPosition(
                       owner.taskOutput.getDocument().getLength());
        }
        public void run()
        {
            owner.timer.cancel(); //Terminate the timer thread
        }
    }
}
