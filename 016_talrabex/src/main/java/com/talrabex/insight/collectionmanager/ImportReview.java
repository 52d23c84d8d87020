/*
 * Builds the final import-wizard pane, which shows an HTML summary of the chosen import and then
 * runs the import on a background thread. getConfigHTML reads the source file, source type, target
 * collection and CSV column mappings from the shared params object. onImport takes one of two
 * routes: source type 0 goes through the data import module and the collection building manager,
 * and any other type goes through a local SDK session in importXML. Failures become status
 * messages or dialogs. A DataImportSourceException without line information is also written to a
 * log file by writeErrorLog. After every run the prev and finish buttons are disabled, and
 * onLateActivate turns them on again.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.core.dataimport.DataImportConstants;
import com.talrabex.insight.core.dataimport.DataImportEntityFieldMapping;
import com.talrabex.insight.core.dataimport.DataImportMappingException;
import com.talrabex.insight.core.dataimport.DataImportSourceException;
import com.talrabex.insight.core.dataimport.UnexpectedErrorException;
import com.talrabex.insight.core.dataimport.model.XMLRemoteException;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.sdk.api.LunaSession;
import com.talrabex.insight.sdk.api.LunaUtil;
import com.talrabex.insight.sdk.api.content.LunaRecord;
import com.talrabex.insight.sdk.impl.api.content.LocalRecordService;
import com.talrabex.insight.sdk.service.LunaServicesFactory;
import com.talrabex.insight.sdk.service.local.AddRecordsTransactionResult;
import com.talrabex.insight.sdk.service.local.SimpleRemoteException;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.xml.DataImportEntityBuilder;
import com.talrabex.insight.server.xml.XMLManagerException;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Pane that displays a summary of the data import settings (source, format, target collection and
 * column mappings) and runs the actual import.
 */
public class ImportReview
    extends PersonalCollectionsBasePaneModel
    implements DataImportConstants
{
	/**
	 * Separators for the HTML summary: getConfigHTML joins each mapping as column, arrow, field,
	 * and ends each entry with the break tag.
	 */
	public static final String LIT_HTML_RIGHT_ARROW = " -> ";
	public static final String LIT_HTML_LINEBREAK = "<br>";

	/**
	 * Progress bar texts, looked up once when the class loads; the import thread swaps the prompt
	 * between read, create and save as it advances.
	 */
	private static final String PROGRESS_TITLE = CollectionManager.getDisplayResource("IMPORT_PROGRESS_TITLE");
	private static final String PROGRESS_READ = CollectionManager.getDisplayResource("IMPORT_PROGRESS_READ");
	private static final String PROGRESS_CREATE =
	    CollectionManager.getDisplayResource("IMPORT_PROGRESS_ENTITY_CREATE");
	private static final String PROGRESS_SAVE = CollectionManager.getDisplayResource("IMPORT_PROGRESS_ENTITY_SAVE");
	private static final String PROGRESS_PROMPT =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_PROMPT");
	private static final String PROGRESS_SUCCESS =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_SUCCESS");
	private static final String PROGRESS_REVIEW_SUCCESS =
	    CollectionManager.getDisplayResource("IMPORT_REVIEW_IMPORT_SUCCESS");
	private static final String PROGRESS_IO_ERROR =
	    CollectionManager.getDisplayResource("IMPORT_REVIEW_COLLECTION_IO_ERROR");

	/** Literal message to explain to user where review information came from */
	private static final String REVIEW_SOURCE_FILE =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_SOURCE_FILE");
	/** Literal message to explain to user file format type review information */
	private static final String REVIEW_SOURCE_FILE_FMT =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_SOURCE_FILE_FMT");
	private static final String REVIEW_FORMAT_CSV =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_FORMAT_CSV");
	private static final String REVIEW_FORMAT_XML =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_FORMAT_XML");
	/** Literal message to explain to user where review information came from */
	private static final String REVIEW_TARGET_COLLECTION =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_TARGET_COLLECTION");
	/** Literal message to explain to user where review information came from */
	private static final String REVIEW_TARGET_FIELDS =
	    CollectionManager.getDisplayResource("IMPDATA_REVIEW_TARGET_FIELDS");

	/**
	 * Class name passed to LunaServicesFactory.newInstance in importXML; the later cast of the
	 * record service to LocalRecordService depends on this factory returning local
	 * implementations.
	 */
	public static final String SERVICES_FACTORY_CLASSNAME=
	    "com.talrabex.insight.sdk.service.local.LunaServicesFactoryLocalImpl";

	/**
	 * Indexed by XMLManagerException.getCode(), so entry i is the resource key for code i and
	 * valid codes run from 0 to 6; codes 5 and 6 share the same key.
	 */
	public static final String[] XML_MANAGER_EXCEPTION_RESOURCE_KEYS =
	{
		"IMPORT_REVIEW_XML_IMPORT_SAX_ERROR",
		"IMPORT_REVIEW_NO_ENTITIES_ERROR",
		"IMPORT_REVIEW_BAD_ENTITY_ERROR",
		"IMPORT_REVIEW_BAD_INTEGER_ERROR",
		"IMPORT_REVIEW_XML_IMPORT_FIELD_MATCHING_ERROR",
		"IMPORT_REVIEW_IMPORT_EXCEPTION_OR_ERROR",
		"IMPORT_REVIEW_IMPORT_EXCEPTION_OR_ERROR",
	};

	/** Prompt shown to the user; replaced by the success message after a successful import */
	protected String promptMessage = PROGRESS_PROMPT;

	/**
	 * Written before each error entry in the import log, and between runs when the log file
	 * already exists.
	 */
	private static final String DIVIDER_LINE =
	    "-----------------------------------------------------------------------------";

	/**
	 * Public constructor
	 * @param node The UINode that is responsible for this UI
	 * @param params DataImportParameters collected in previous panes
	 */
	public ImportReview(UINode node, CollectionParameters params)
	{
		super(node, params);
	}

	/**
	 * When this pane is activated, clear any previous status message.
	 */
	public void onActivate(IWEventBase evt)
	    throws InsightWizardException
	{
		// Clearing before the superclass activates keeps a status left by an earlier import from
		// showing when the pane is entered again.
		clearStatus();
		super.onActivate(evt);
	}

	public void onLateActivate(IWEventBase evt)
	    throws InsightWizardException
	{
		super.onLateActivate(evt);
		// The import thread's finally block disables these two buttons, so they are enabled again
		// each time the pane is re-entered.
		createAndFireEnableEvent("event_btn_prev", true);
		createAndFireEnableEvent("event_btn_finish", true);
	}

	public String getPromptMessage()
	{
		return promptMessage;
	}

	protected String getFilePath(File file)
	{
		try
		{
			// Canonical resolution can throw, for example IOException; the catch below returns a
			// localized error text instead, so the summary still renders.
			return file.getCanonicalPath();
		}
		catch (Exception e)
		{
			return CollectionManager.getDisplayResource("IMPORT_REVIEW_IMPORT_EXCEPTION_OR_ERROR");
		}
	}

	public String getConfigHTML()
	{
		// Built as HTML fragments joined by break tags, in this order: source path, format, a
		// blank line, target collection, then the mapping list for CSV only.
		StringBuffer showStr = new StringBuffer();

		/* source file and file format */
		showStr.append(REVIEW_SOURCE_FILE);
		showStr.append(' ').append(getFilePath(params.getDataImportSourceFile())).append(LIT_HTML_LINEBREAK);
		showStr.append(REVIEW_SOURCE_FILE_FMT);
		// Type 0 is shown as CSV and every other value as XML, the same split onImport uses to
		// choose the import path.
		showStr.append(' ').append(params.getDataImportSourceType() == 0
		    ? REVIEW_FORMAT_CSV : REVIEW_FORMAT_XML);
		showStr.append(LIT_HTML_LINEBREAK).append(LIT_HTML_LINEBREAK);

		/* target collection */
		showStr.append(REVIEW_TARGET_COLLECTION);
		showStr.append(' ').append(params.getCollectionBuildingObject().getCollectionName());

		/* column mappings if importing CSV (leave out for XML since it doesn't do column mapping) */
		if (params.getDataImportSourceType() == 0)
		{
			showStr.append(LIT_HTML_LINEBREAK).append(LIT_HTML_LINEBREAK);
			showStr.append(REVIEW_TARGET_FIELDS).append(LIT_HTML_LINEBREAK);
			// One line per mapping. For example, a column "Title" mapped to a field named "title"
			// gives "Title -> title<br>", and a skipped column shows ImportFieldMappings.LIT_SKIP
			// in place of a field name.
			for (DataImportEntityFieldMapping mapping : (List<DataImportEntityFieldMapping>)params.getDataImportDataMappings())
			{
				showStr.append(mapping.getColumnName()).append(LIT_HTML_RIGHT_ARROW)
				    .append(mapping.isSkip() ? ImportFieldMappings.LIT_SKIP
				        : mapping.getEntityField().getName());
				showStr.append(LIT_HTML_LINEBREAK);
			}
		}

		return showStr.toString();
	}

	/**
	 * Runs the import on a background thread.
	 * CSV sources are processed through the data import module and saved via the collection building manager.
	 * XML sources are processed through the local SDK services.
	 */
	public void onImport(IWEventBase evt)
	    throws InsightWizardException
	{
		// The whole import runs in this Runnable on a separate thread, so the calling event thread
		// returns at once. Progress and status are reported through the UI manager while it runs.
		Runnable importTask = new Runnable()
		{
			public void run()
			{
				/*
				 * reference is released and System.gc() called in case of java.lang.OutOfMemoryError
				 */
				Object obj = null;
				int commitID = 0;
				// The progress bar is created before the try block so the finally block can always
				// remove it, whatever route the import takes.
				UIManager.ProgressReporter uiProgress = getUINode().getUIManager().showProgessBar(PROGRESS_TITLE,
				    PROGRESS_SAVE);

				uiProgress.setPrompt(PROGRESS_READ);

				try
				{
					// Source type 0 takes the CSV route: raw rows are processed against the user's
					// mappings, turned into entities, then saved. Any other type goes to
					// importXML.
					if (params.getDataImportSourceType() == 0)
					{
						// The institution, collection and VC IDs of the target collection are
						// passed along with the mappings; the boolean argument is passed as true.
						List importObjects =
						    params.getDataImportModule().processImport(params.getDataImportDataMappings(),
						        true,
						        params.getCollectionBuildingObject().getInstitutionID(),
						        params.getCollectionBuildingObject().getCollectionID(),
						        params.getCollectionBuildingObject().getVCID());

						uiProgress.setPrompt(PROGRESS_CREATE);
						// Entities are built from the processed objects using the target
						// collection's template and a key wrapper created from the same building
						// object.
						List entitiesToImport =
						    DataImportEntityBuilder.buildEntities(importObjects,
						        params.getCollectionBuildingObject().getCollectionTemplate(),
						        CollectionKeyWrapper.createCollectionKeyWrapper(params.getCollectionBuildingObject()),
						        true);

						try
						{
							uiProgress.setPrompt(PROGRESS_SAVE);
							// Only this save step has its own catch for
							// CollectionBuildingIOException. Exceptions from the processing and
							// building steps above go to the outer handler.
							params.getCollectionBuildingManager().importEntities(params.getCollectionBuildingObject(),
							    entitiesToImport);

							showInfoStatus(PROGRESS_REVIEW_SUCCESS);
							// Replacing the prompt before refreshUI lets the refreshed pane show
							// the success text from getPromptMessage.
							promptMessage = PROGRESS_SUCCESS;
							refreshUI();
						}
						catch (CollectionBuildingIOException e)
						{
							// A save failure is logged and reported here and does not reach the
							// outer catch, so the finally block still runs normally.
							CoreUtilities.logException(e);
							showErrorStatus(PROGRESS_IO_ERROR);
						}
					}
					else
						importXML(uiProgress);
				}
				catch (Throwable e)
				{
					// The branches are tested in order and only the first match runs. importXML
					// catches every Exception itself, so what arrives here comes from the CSV
					// route or is an Error.
					if (e instanceof OutOfMemoryError)
					{
						obj = null;
						System.gc();

						showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_OUT_OF_MEMMORY"));
					}
					else if (e instanceof DataImportMappingException)
					{
						CoreUtilities.logException(e);
						showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_UNKNOWN_ERROR"));
					}
					else if (e instanceof DataImportSourceException)
					{
						showErrorStatus("cmm:IMPORT_REVIEW_SOURCE_ERROR_STATUS");
						// When the failure carries a nearby line number, the user gets a dialog
						// naming that line and no log file is written. Every other source
						// exception is written to the log below.
						if (e instanceof UnexpectedErrorException)
						{
							int nearbyLineNo = ((UnexpectedErrorException)e).getNearLine();

							getUINode().getUIManager().showMessageDialog(
							    CollectionManager.getDisplayResource("IMPORT_REVIEW_SOURCE_ERROR_TITLE"),
							    ResourceBundleManager.get(
							        CollectionManager.getDisplayResource("IMPORT_REVIEW_POSSIBLE_NEWLINE"),
							        nearbyLineNo + ""),
							    JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							// The log file sits in the target collection's management directory
							// under a localized file name. writeErrorLog appends to it, and the
							// dialog shows the full path to the user.
							String errorLogFile =
							    CollectionBuildingManager.getCollectionManagementDirectory(
							        params.getCollectionBuildingObject()) + File.separator +
							        CollectionManager.getDisplayResource("IMPORT_LOG_FILENAME");
							writeErrorLog((DataImportSourceException)e, errorLogFile,
							    params.getDataImportSourceFile());
							getUINode().getUIManager().showMessageDialog(
							    CollectionManager.getDisplayResource("IMPORT_REVIEW_SOURCE_ERROR_TITLE"),
							    ResourceBundleManager.get(CollectionManager.getDisplayResource(
							        "IMPORT_REVIEW_SOURCE_ERROR_MESSAGE"), errorLogFile), JOptionPane.ERROR_MESSAGE);
						}
					}
					else if (e instanceof SQLException)
					{
						// put exception out to logs
						CoreUtilities.logException(e);
						showErrorStatus(
						    CollectionManager.getDisplayResource("IMPORT_REVIEW_SQL_ERROR"));
					}
					else if (e instanceof XMLManagerException)
					{
						// put exception out to logs
						CoreUtilities.logException(e);

						// show little err msg
						XMLManagerException xmlex = (XMLManagerException)e;
						// With no extra data the one-argument status call is used; otherwise the
						// data is passed as a second argument to the same localized message.
						if (xmlex.getData() == null)
							showErrorStatus(
							    CollectionManager.getDisplayResource(
							        XML_MANAGER_EXCEPTION_RESOURCE_KEYS[xmlex.getCode()]));
						else
							showErrorStatus(
							    CollectionManager.getDisplayResource(
							        XML_MANAGER_EXCEPTION_RESOURCE_KEYS[xmlex.getCode()]), xmlex.getData());
					}
					else if (e instanceof CollectionBuildingIOException)
					{
						// put exception out to logs
						CoreUtilities.logException(e);

						showErrorStatus(
						    CollectionManager.getDisplayResource("IMPORT_REVIEW_COLLECTION_IO_ERROR"));
					}
					else
					{
						// put exception out to logs
						CoreUtilities.logException("unexpected exception in ImportReview.onFinish()", e);
						showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_UNKNOWN_ERROR"));
					}
				}
				finally
				{
					// Runs after success and after every handled failure: the progress bar goes
					// away, and prev and finish stay disabled until onLateActivate enables them
					// again.
					uiProgress.removeProgressBar();
					createAndFireEnableEvent("event_btn_prev", false);
					createAndFireEnableEvent("event_btn_finish", false);
				}
			}

			/**
			 * Helper method to do the XML import logic through the local SDK services.
			 */
			private void importXML(UIManager.ProgressReporter uiProgress)
			{
				String sessionID = null;
				LunaServicesFactory sdkServicesFactory = null;
				LunaSession session = null;
				try
				{
					// get connection info
					CollectionBuildingObject buildingObject = params.getCollectionBuildingObject();

					// create new session to use local sdk
					sdkServicesFactory =
					    LunaServicesFactory.newInstance(SERVICES_FACTORY_CLASSNAME);
					// Session and record services both come from the same local factory; the
					// session is kept in a variable so the finally block can log it out.
					session = sdkServicesFactory.getLunaSessionService();
					LunaRecord recordService = sdkServicesFactory.getLunaRecordService();
					// Logs in with the current user's login name and password and the target
					// collection's institution, collection and VC IDs. The returned session ID is
					// used in every later SDK call.
					sessionID = session.loginToCollection(CollectionManager.USER_SERVER_ADDRESS,
					    CollectionManager.INSIGHT_USER.getLoginName(),
					    CollectionManager.INSIGHT_USER.getPassword(),
					    buildingObject.getInstitutionID(),
					    buildingObject.getCollectionID(),
					    buildingObject.getVCID());

					// read the records from the source file
					uiProgress.setPrompt(PROGRESS_READ);
					// The source file is handed over as a URL string built from its URI; the third
					// argument is passed as null.
					recordService.processRecordListFromUrl(sessionID,
					    params.getDataImportSourceFile().toURI().toURL().toString(), null);

					uiProgress.setPrompt(PROGRESS_SAVE);
					// Commit returns a transaction ID and does not wait for the result; the loop
					// below checks that ID.
					int commitID = recordService.commit(sessionID);
					AddRecordsTransactionResult result = null;
					// poll until the commit transaction has finished
					while ((result = ((LocalRecordService)recordService).getCommitResult(sessionID,
					    commitID)).getStatus() != 3)
					{
						try
						{
							// Checks once a second. An interrupt is swallowed, so the loop keeps
							// polling until the status reaches 3.
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
					}

					// Only result codes 0, 2 and 3 change the status line; any other code leaves
					// it as it was.
					switch (result.getCommitResult())
					{
						case 0:
							showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_UNKNOWN_ERROR"));
							break;
						case 2:
							showInfoStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_IMPORT_SUCCESS"));
							break;
						case 3:
							showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_UNKNOWN_ERROR"));
							break;
						default:
					}
				}
				catch (RemoteException e)
				{
					// The status line shows the SDK's text for the error code. Codes 8 and 11 also
					// open a dialog showing the exception's extra message.
					if (e instanceof SimpleRemoteException)
					{
						LunaUtil util = sdkServicesFactory.getLunaUtilService();
						SimpleRemoteException sre = (SimpleRemoteException)e;
						showErrorStatus(util.getSimpleErrorString(sessionID, sre.getSimpleErrorCode()));
						if (sre.getSimpleErrorCode() == 8)
						{
							getUINode().getUIManager().showMessageDialog(
							    CollectionManager.getDisplayResource("IMPORT_REVIEW_XML_PARSE_ERROR_STATUS"),
							    sre.getExtraMessage(), JOptionPane.ERROR_MESSAGE);
						}
						else if (sre.getSimpleErrorCode() == 11)
						{
							// The extra message goes in single quotes after the code-11 text; an
							// extra message of abc gives the error text followed by " 'abc'".
							getUINode().getUIManager().showMessageDialog(
							    CollectionManager.getDisplayResource("IMPORT_REVIEW_XML_PARSE_ERROR_STATUS"),
							    util.getSimpleErrorString(sessionID, 11) + " '" +
							    sre.getExtraMessage() + "'", JOptionPane.ERROR_MESSAGE);
						}
					}
					else if (e instanceof XMLRemoteException)
					{
						// Validation errors are shown only in a dialog with the exception's own
						// message; the status line is not updated for this case.
						getUINode().getUIManager().showMessageDialog(
						    CollectionManager.getDisplayResource("IMPORT_REVIEW_XML_DATA_VALIDATION_ERROR"),
						    e.getMessage(), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						CoreUtilities.logException(e);
						showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_UNKNOWN_ERROR"));
					}
				}
				catch (Exception e)
				{
					// Any other failure, such as a bad file URL or a failed factory lookup, is
					// logged and reported as an unknown error.
					CoreUtilities.logException(e);
					showErrorStatus(CollectionManager.getDisplayResource("IMPORT_REVIEW_UNKNOWN_ERROR"));
				}
				finally
				{
					try
					{
						// Logout is tried only once a login has returned a session ID, and a
						// failed logout is ignored so it cannot hide the import's own outcome.
						if (session != null && sessionID != null)
							session.logout(sessionID);
					}
					catch (Exception e)
					{
					}
				}
			}
		};

		// Starting the thread is the last thing onImport does; everything inside run happens after
		// onImport has returned.
		new Thread(importTask, "Data Importer").start();
	}

	/**
	 * Appends an error log describing the errors that the user needs to fix in their import data
	 * to successfully import.
	 */
	protected void writeErrorLog(DataImportSourceException ise, String outputFile, File originalSourceFile)
	{
		try
		{
			File outputFileObj = new File(outputFile);
			// Checked before the writer opens the file, because opening it creates the file and
			// would make the check always false.
			boolean createFile = !outputFileObj.exists();
			File outputFileDir = new File(outputFileObj.getParent());

			if (!outputFileDir.exists())
				outputFileDir.mkdirs();

			// Append mode keeps the logs of earlier failed imports; each run adds a section after
			// them.
			PrintWriter outStream = new PrintWriter(new FileWriter(outputFileObj, true));

			// A file that already existed gets blank lines and a divider first, so the new run's
			// header stands apart from the earlier one.
			if (!createFile)
			{
				outStream.println();
				outStream.println();
				outStream.println(DIVIDER_LINE);
				outStream.println();
			}

			outStream.println(ResourceBundleManager.get(CollectionManager.getDisplayResource("IMPORT_LOG_TITLE"),
			                    new String[]
			{
			    InsightVersion.releaseName(), SimpleDateFormat.getDateTimeInstance().format(new Date())
			}));
			outStream.println();
			outStream.println(CollectionManager.getDisplayResource("COPYRIGHT"));
			outStream.println();
			outStream.println();
			outStream.println(ResourceBundleManager.get(CollectionManager.getDisplayResource("IMPORT_LOG_SOURCE_FILE"),
			                    originalSourceFile.getCanonicalPath()));
			outStream.println();
			// The count is taken before the loop empties the list, so it covers every line,
			// including lines whose code matches none of the sections below.
			outStream.println(ResourceBundleManager.get(CollectionManager.getDisplayResource("IMPORT_LOG_N_ERRORS"),
			                    ise.getLines().size()));

			// now write out primary errors
			boolean printedPrimaryErrorHeader = false;
			List<DataImportSourceException.Line> pathLines = new ArrayList<DataImportSourceException.Line>();
			List<DataImportSourceException.Line> colLengthLines = new ArrayList<DataImportSourceException.Line>();
			List<DataImportSourceException.Line> intLines = new ArrayList<DataImportSourceException.Line>();
			List<DataImportSourceException.Line> intOutOfBoundsLines = new ArrayList<DataImportSourceException.Line>();

			// iterate over errors, freeing up memory as soon as we are done with error object to minimize memory
			// usage
			for (Iterator it = ise.getLines().iterator(); it.hasNext(); )
			{
				DataImportSourceException.Line line = (DataImportSourceException.Line)it.next();
				// Each line is removed from the exception's list as soon as it is read, so the
				// loop leaves that list empty, and only the grouped lists below keep references.
				it.remove();

				int errorCode = line.getCode();

				// Code 0 lines are written at once, under a header printed on the first such line.
				// Codes 1 to 4 are held back and written afterwards in their own sections, and any
				// other code is not written at all.
				if (errorCode == 0)
				{
					if (!printedPrimaryErrorHeader)
					{
						outStream.println();
						outStream.println();
						outStream.println(CollectionManager.getDisplayResource("IMPORT_LOG_PRIMARY_ERRORS"));
						outStream.println();

						printedPrimaryErrorHeader = true;
					}

					outStream.println(DIVIDER_LINE);
					outStream.println(line.getSourceLine());
					outStream.println();
				}
				else if (errorCode == 1)
					pathLines.add(line);
				else if (errorCode == 2)
					colLengthLines.add(line);
				else if (errorCode == 3)
					intLines.add(line);
				else if (errorCode == 4)
					intOutOfBoundsLines.add(line);
			}

			// Sections follow a fixed order: path errors, column-too-long, non-integer, then
			// integer out of range. For codes 2, 0, 1, 2 the log holds the primary section with
			// one entry, the path section with one, and the column section with two.
			if (pathLines.size() > 0)
			{
				outStream.println();
				outStream.println();
				outStream.println(CollectionManager.getDisplayResource("IMPORT_LOG_RECORD_PATH_ERRORS"));

				outStream.println();

				for (Iterator it = pathLines.iterator(); it.hasNext();)
				{
					DataImportSourceException.Line line = (DataImportSourceException.Line)it.next();

					outStream.println(DIVIDER_LINE);
					outStream.println(line.getSourceLine());
					outStream.println();
				}
			}

			if (colLengthLines.size() > 0)
			{
				outStream.println();
				outStream.println();
				outStream.println(CollectionManager.getDisplayResource("IMPORT_LOG_COLUMN_TOO_LONG_ERRORS"));
				outStream.println();

				for (Iterator it = colLengthLines.iterator(); it.hasNext();)
				{
					DataImportSourceException.Line line = (DataImportSourceException.Line)it.next();
					outStream.println(DIVIDER_LINE);
					outStream.println(line.getSourceLine());
					outStream.println();
				}
			}

			if (intLines.size() > 0)
			{
				outStream.println();
				outStream.println();
				outStream.println(CollectionManager.getDisplayResource("IMPORT_LOG_NON_INTEGER_ERROR"));
				outStream.println();

				for (Iterator it = intLines.iterator(); it.hasNext();)
				{
					DataImportSourceException.Line line = (DataImportSourceException.Line)it.next();
					outStream.println(DIVIDER_LINE);
					outStream.println(line.getSourceLine());
					outStream.println();
				}
			}

			if (intOutOfBoundsLines.size() > 0)
			{
				outStream.println();
				outStream.println();
				outStream.println(CollectionManager.getDisplayResource("IMPORT_LOG_INTEGER_OUT_OF_RANGE"));
				outStream.println();

				for (Iterator it = intOutOfBoundsLines.iterator(); it.hasNext();)
				{
					DataImportSourceException.Line line = (DataImportSourceException.Line)it.next();
					outStream.println(DIVIDER_LINE);
					outStream.println(line.getSourceLine());
					outStream.println();
				}
			}

			// Flushes and closes on the success path; an exception before this point skips these
			// calls and goes straight to the catch.
			outStream.flush();
			outStream.close();
		}
		catch (Exception ex)
		{
			// Errors while writing the log are only logged, so the caller still shows its dialog
			// naming the log path.
			CoreUtilities.logException("Exception writing data import error log: ", ex);
		}
	}

	public void onReturnToSwitcher(IWEventBase evt)
	    throws InsightWizardException
	{
		// Leaves the import review and moves the wizard to the task registered as "task_switch".
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}
}
