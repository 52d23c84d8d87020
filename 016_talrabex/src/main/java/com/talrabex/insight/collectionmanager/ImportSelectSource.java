/*
 * Drives a wizard pane where the user picks an import source file, its format (delimited text or
 * XML), its delimiter and its encoding, and can export the current collection template as a sample
 * file in that format. Selection handlers write each choice into the shared params object, and the
 * format also goes into the resource manager's dictionary under SOURCE_FORMAT. onActivate seeds
 * that entry, and the prompt, default-name and export code read it back. Validity depends only on
 * a source file being set: setValid syncs the pane state, the Next button and the status line, and
 * preEventNotification holds Next until the file is readable. After apply, navigation jumps to the
 * "task_switch" task.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.core.catalog.utils.CatalogTemplateWriter;
import com.talrabex.insight.core.dataimport.DataImportConstants;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ImportSelectSource extends PersonalCollectionsBasePaneModel
	implements CollectionConstants, DataImportConstants
{
	/** Literal for the "text" item */
	public static final String LIT_FORMAT_TEXT = CollectionManager.getDisplayResource("IMP_SOURCE_TYPE_CSV");

	/** Literal for the "xml" item */
	public static final String LIT_FORMAT_XML  = CollectionManager.getDisplayResource("IMP_SOURCE_TYPE_XML");

  /**
   * Message kinds passed to setValid: INFO shows the fixed source-info status text, and ERROR
   * shows the key the caller passes in.
   */
  private static final int    MESSAGE_TYPE_INFO  = 0;
  private static final int    MESSAGE_TYPE_ERROR = 1;

  /**
   * Display items for the format list, in the same order as the two format values; the text item
   * starts selected, which matches the CSV default that onActivate stores.
   */
  private static final SelectionItem[] FILE_FORMATS = {
		new SelectionItem(LIT_FORMAT_TEXT, true),
    new SelectionItem(LIT_FORMAT_XML, false)
    };

  /**
   * The two format values are also the element IDs that onFormatSelected compares against, so the
   * UI's format element IDs must use these strings.
   */
  public static String SOURCE_FORMAT = "SOURCE_FORMAT";
  public static String SOURCE_FORMAT_CSV = "format_csv";
  public static String SOURCE_FORMAT_XML = "format_xml";


  public ImportSelectSource(UINode inUINode, CollectionParameters inParams)
  {
    super(inUINode, inParams);
  }


  /**
   * Overided here to init the format to be the default (Text CSV).
   */
  public void onActivate(IWEventBase inEvent) throws InsightWizardException
  {
    super.onActivate(inEvent);

    String format = UIManager.getResourceManager().getDictionaryEntry(SOURCE_FORMAT);

    // A missing entry means no format has been chosen yet, so CSV is stored as the default. An
    // unrecognised stored value falls through both branches and leaves the delimiter UI as it was.
    if (format == null)
    {
      UIManager.getResourceManager().addDictionaryEntry(SOURCE_FORMAT, SOURCE_FORMAT_CSV);
      fireEventDelimiterEnable(true);
    }
    else if (format.equals(SOURCE_FORMAT_CSV))
    {
      fireEventDelimiterEnable(true);
    }
    else if (format.equals(SOURCE_FORMAT_XML))
    {
      fireEventDelimiterEnable(false);
    }
  }


  public String getFileName() throws InsightWizardException, IOException
  {
    // Gives an empty string rather than null when no file is set; getCanonicalPath can throw
    // IOException, which this method passes on to the caller.
    String filePath = (params.getDataImportSourceFile() == null ? "" :
      params.getDataImportSourceFile().getCanonicalPath());

    // Each read of the file name also re-syncs the valid state, the Next button and the status
    // line.
    setValid(isValid(), "cmm:IMP_SOURCE_INFO", MESSAGE_TYPE_INFO);

    return filePath;
  }


  public void setFileName(String inFileName) throws InsightWizardException
  {
    logInfo("setFileName: " + inFileName);
    // Any string, even an empty one, becomes a non-null File, so isValid turns true here; whether
    // the file can be read is checked only when Next is pressed.
    params.setDataImportSourceFile(new File(inFileName));

    setValid(isValid(), "cmm:IMP_SOURCE_INFO", MESSAGE_TYPE_INFO);
  }


  public String getPickerPrompt()
  {
    String format = UIManager.getResourceManager().getDictionaryEntry(SOURCE_FORMAT);

    // Expects onActivate to have stored a format first; a missing dictionary entry would make the
    // equals call fail.
    return (format.equals(SOURCE_FORMAT_XML)) ?
      CollectionManager.getDisplayResource("IMP_CATALOG_EXPORT") :
      CollectionManager.getDisplayResource("IMP_CATALOG_EXPORT");
  }


  public List getFileFormats()
  {
    // The list is backed by the static array, so a change made through it writes through to
    // FILE_FORMATS.
    return Arrays.asList(FILE_FORMATS);
  }


  /**
	 * Here to grab what file the user selected from the component in the gui dialog.
   */
  public void onSourceFileSelected(IWEventBase evt) throws InsightWizardException
  {
		File[] files = ((IWFilePickEvent)evt).getFilePicks();

		// Only a single pick is taken; zero or several files leave the current source file
		// unchanged.
		if (files.length == 1)
		{
			params.setDataImportSourceFile( files[0] );

      refreshUI();
		}
  }


  /**
	 * Here to dump the selected/generated template as XML/TXT/CSV
   */
  public void onExportTemplate(IWEventBase evt) throws InsightWizardException
  {
		File[] files = ((IWFilePickEvent)evt).getFilePicks();
		File out;

		if (files.length == 1)
		{
			out = files[0];

			// An extension is added only when the name contains no dot at all, so "export" becomes
			// "export.xml" for XML, while "my.v2" is kept as picked even if the format is CSV.
			if (out.getName().lastIndexOf(".") == -1)
      {
        String format = UIManager.getResourceManager().getDictionaryEntry(SOURCE_FORMAT);

        // comma-delimited text gets ".csv", any other delimiter ".txt"
        out = (format.equals(SOURCE_FORMAT_XML)) ?
          new File(out.getParentFile(), out.getName() + ".xml") : (params.getDataImportCSVDelimiter() == 0) ?
          new File(out.getParentFile(), out.getName() + ".csv") : new File(out.getParentFile(), out.getName() + ".txt");
      }

      // start writing the file
      Writer outStream = null;

      try
			{
				// The order of checks matters: a directory is rejected, an existing file needs a
				// Yes to be overwritten, and otherwise the file is created. Each refusal returns
				// before a stream is opened, so the finally block then has nothing to close.
				if (out.isDirectory())
				{
					getUINode().getUIManager().showMessageDialog("",
					 CollectionManager.getDisplayResource("IMP_SELECT_FILE_PROMPT"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				else if (out.exists())
				{
					// if the file exists, should we overwrite it?
					if (getUINode().getUIManager().showConfirmDialog(
					 CollectionManager.getDisplayResource("IMP_OVERWRITE_PROMPT"), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						return;
				}
				else if (!out.createNewFile())
				{
					getUINode().getUIManager().showMessageDialog("",
					 CollectionManager.getDisplayResource("IMP_FILE_CREATE_ERROR"), JOptionPane.ERROR_MESSAGE);
					return;
				}

        // The file is written in the encoding picked in onEncodingSelected (UTF-8 or the
        // platform default).
        outStream = new BufferedWriter((params.getDataImportFileEncoding() == 1) ?
          new OutputStreamWriter(new FileOutputStream(out), "UTF-8") : new FileWriter(out));

				// dump the template
				CatalogTemplateWriter wrt;

        // The writer follows the params source type, while the extension above follows the
        // dictionary format; onFormatSelected sets both together, and 0 is the CSV branch.
        if (params.getDataImportSourceType() == 0)
        {
          Map csvProps = new HashMap();
          // The separator comes from getCSVDelimiter, so the "other" choice writes with the value
          // the user typed.
          csvProps.put("csv_sep", getCSVDelimiter());

          // write the csv doc
          wrt = CatalogTemplateWriter.getInstance(0, csvProps);
          wrt.write(outStream, this.params.getCollectionBuildingObject().getCollectionTemplate());
        }
        else // xml
        {
          // The XML writer gets a fixed namespace property instead of a separator.
          Map xmlProps = new HashMap();
          xmlProps.put("xmlns", "http://www.selmevia.com/xsd");

          // write the xml doc
          wrt = CatalogTemplateWriter.getInstance(1, xmlProps);
          wrt.write(outStream, this.params.getCollectionBuildingObject().getCollectionTemplate());
        }

				// The success message is shown only when the write returned without an
				// IOException.
				getUINode().getUIManager().showMessageDialog("",
				 CollectionManager.getDisplayResource("IMP_FILE_CREATED"), JOptionPane.INFORMATION_MESSAGE);
			}
			catch (IOException e)
			{
				// Any IOException from opening, creating or writing the file ends in this one
				// generic error message; the finally block still closes the stream.
				getUINode().getUIManager().showMessageDialog("", CollectionManager.getDisplayResource(
						"IMP_FILE_CREATE_ERROR"), JOptionPane.ERROR_MESSAGE);
			}
      finally
      {
        // Failures on flush or close are ignored, so the user sees only the earlier success or
        // error message.
        if (outStream != null)
        {
          try
          {
            outStream.flush();
            outStream.close();
          }
          catch (IOException e) { }
        }
      }
    }
  }


  /**
   * Other indices look up ImportFieldMappings.LIT_DELIMETER_VALUES, for example 0 for the comma as
   * set by onDelimiterSelected, so each index other than 4 must lie within that array.
   */
  public String getCSVDelimiter()
  {
    // 4 is the "other" delimiter, whose value the user typed in
    return (params.getDataImportCSVDelimiter() == 4) ?
      params.getDataImportOtherDelimiterValue() : ImportFieldMappings.LIT_DELIMETER_VALUES[params.getDataImportCSVDelimiter()];
  }


  /**
   *  Returns the current template name + the extension for the selected format.
   */
  public String getDefaultName()
  {
    String name = "";
    String collName = getCollectionBuildingObject().getCollectionTemplate().getTemplateName();
    String ext = "";

    // Uses the same extension rule as onExportTemplate, so template "Books" with a tab delimiter
    // (1 is space, 2 is tab) gives "Books.txt". This needs a stored format, just like
    // getPickerPrompt does.
    String format = UIManager.getResourceManager().getDictionaryEntry(SOURCE_FORMAT);

    if (format.equals(SOURCE_FORMAT_XML))
      ext = ".xml";
    else
    {
      if (params.getDataImportCSVDelimiter() == 0)
        ext = ".csv";
      else
        ext = ".txt";
    }

    name = collName + ext;

    return name;
  }


  public void onEncodingSelected(IWEventBase evt) throws InsightWizardException
  {
		// don't care if it's still selected state
		if (((IWSelectEvent)evt).getValueIsAdjusting() )
			return;

    String type = ((IWSelectEvent)evt).getEventSource().getParserTreeElement().getElementId();

    // An element ID other than the two encoding IDs leaves the stored encoding unchanged; the
    // value 1 makes onExportTemplate write UTF-8.
    if (type.equals("encoding_system"))
      params.setDataImportFileEncoding(0);
    else
      if (type.equals("encoding_utf8"))
        params.setDataImportFileEncoding(1);
  }


  public void onFormatSelected(IWEventBase evt) throws InsightWizardException
  {
		// don't care if it's still selected state
		if (((IWSelectEvent)evt).getValueIsAdjusting() )
			return;

    // Only the CSV element ID is tested, so any other source element switches to XML. The
    // dictionary entry and the params source type are updated together, so that the export
    // extension and the writer agree.
    if (((IWSelectEvent)evt).getEventSource().getParserTreeElement().getElementId().equals(SOURCE_FORMAT_CSV))
    {
      UIManager.getResourceManager().addDictionaryEntry(SOURCE_FORMAT, SOURCE_FORMAT_CSV);
      params.setDataImportSourceType(0);
      fireEventDelimiterEnable(true); // enable UI on csv deliminter selection
    }
    else
    {
      UIManager.getResourceManager().addDictionaryEntry(SOURCE_FORMAT, SOURCE_FORMAT_XML);
      params.setDataImportSourceType(1);
      fireEventDelimiterEnable(false); // disable delimiter UI on xml file selection
    }

    refreshUI();
  }


  public void onDelimiterSelected(IWEventBase evt) throws InsightWizardException
  {
		// don't care if it's still selected state
		if (((IWSelectEvent)evt).getValueIsAdjusting() )
			return;

    String type = ((IWSelectEvent)evt).getEventSource().getParserTreeElement().getElementId();

    // The stored index feeds getCSVDelimiter and the extension choice, where only index 0 gives
    // ".csv". An unknown element ID keeps the previous index.
    if (type.equals("delimiter_comma"))
      params.setDataImportCSVDelimiter(0);
    else
    if (type.equals("delimiter_semicolon"))
      params.setDataImportCSVDelimiter(3);
    else
    if (type.equals("delimiter_tab"))
      params.setDataImportCSVDelimiter(2);
    else
    if (type.equals("delimiter_space"))
      params.setDataImportCSVDelimiter(1);
    else
    if (type.equals("delimiter_other"))
      params.setDataImportCSVDelimiter(4);
  }


  /**
   * The typed value is used as the separator only while the delimiter index is 4.
   */
  public void setDelimiterOtherValue(String inStr)
  {
    params.setDataImportOtherDelimiterValue(inStr);
  }


  public String getDelimiterOtherValue()
  {
      return (params.getDataImportOtherDelimiterValue());
  }


  /**
   * Fires an event so the UI can swap in the delimiter panel if text/CSV file source type is chosen.
   */
  private void fireEventDelimiterEnable(boolean enable)
  {
    // onActivate and onFormatSelected call this, so that the delimiter controls are on for text
    // and off for XML.
    createAndFireEnableEvent("event_delimiter_enable", enable);
  }


  /**
   * The base valid state and the Next button are updated first, and then the status line. A valid
   * state or a null key clears it, the info type shows the fixed source-info text, the error type
   * shows the given key, and any other type leaves the status unchanged.
   */
  public void setValid(boolean inIsValid, String inMessageKey, int inMessageType)
		throws InsightWizardException
	{
		super.setValid( inIsValid );

		fireNextButtonEnableEvent( inIsValid );

		if (!inIsValid)
		{
			if (inMessageKey == null)
			{
				clearStatus();
			}
			else
			{
        if (inMessageType == MESSAGE_TYPE_INFO)
  				showInfoStatus("cmm:IMP_SOURCE_INFO");
        else if (inMessageType == MESSAGE_TYPE_ERROR)
				  showErrorStatus(inMessageKey);
			}
		}
		else
			clearStatus();
	}


  private boolean isValid()
  {
    // Validity needs only a File to be set; whether it exists or can be read is checked at Next in
    // preEventNotification.
    return (params.getDataImportSourceFile() != null);
  }


  /**
     * When the next button is hit check to see if the file is readable.  If so,
     * continue on; if not, flash error.
     */
    public boolean preEventNotification(IWEventBase inEvent)
    {
        if (!super.preEventNotification(inEvent))
        {
            return false;
        }

        // Only the Next event is gated here, and every other event the base class accepts passes.
        // An unreadable file disables Next and shows the error status. An exception from the
        // status update is ignored, so the veto still returns false.
        if (inEvent.getEventID().equals("event_next"))
        {
          if (params.getDataImportSourceFile().canRead() == true)
          {
            return true;
          }
          else
          {
            try
            {
              super.setValid(false);
              fireNextButtonEnableEvent(false);

              this.showErrorStatus("cmm:IMP_SOURCE_FILE_ERROR");
            }
            catch (InsightWizardException iwe) { }

            return false;
          }

        }

        return true;
    }


    /**
     * Left empty; the move to another task happens in processPostApply.
     */
    public void onNext(IWEventBase inEvent) throws InsightWizardException
    {
    }


    protected void processPostApply(IWEventBase inEvent) throws InsightWizardException
    {
        super.processPostApply(inEvent);

        // After the base apply work, the wizard jumps to the task with ID "task_switch".
        getUINode().getUIManager().getWizard().
            getNavigationMap().gotoTask("task_switch");
    }


}
