/*
 * Renders the current collection template as HTML for display in the pane, and saves a stand-alone
 * HTML page of it to a file the user picks. Both rendering methods build a new
 * CatalogTemplateHTMLFormatter from the collection building object and manager; they differ in the
 * boolean flag and in whether a titled full page is produced. onSaveTemplate writes the
 * getHTMLPage output after directory, overwrite and create checks.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CatalogTemplateHTMLFormatter;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsTemplateEditHtmlPaneModel;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JOptionPane;

/**
 * Shows the current collection template as HTML and lets it be saved to a file.
 */
public class TemplateConfirmation extends PersonalCollectionsTemplateEditHtmlPaneModel
{
  public TemplateConfirmation(UINode inUINode, CollectionParameters inParams) throws InsightWizardException
  {
    super(inUINode, inParams);
  }


  /**
   * Over-ride to fetch the latest created, local template and convert it.
   */
	public String getHTMLText()
	{
    // A new formatter is built on each call, so the HTML reflects the template as it is at render
    // time; the false flag separates this pane view from the page form built in getHTMLPage.
    CatalogTemplateHTMLFormatter formatter = new CatalogTemplateHTMLFormatter(getCollectionBuildingObject(),
      getCollectionBuildingManager(), false);

    return formatter.getTemplateHTMLText(getCollectionBuildingObject().getCollectionTemplate());
	}


  /**
   * Returns the version of the above which is as a "stand-alone" page.
   */
  protected String getHTMLPage()
  {
    BaseTemplate template = getCollectionBuildingObject().getCollectionTemplate();

    CatalogTemplateHTMLFormatter formatter = new CatalogTemplateHTMLFormatter(getCollectionBuildingObject(),
      getCollectionBuildingManager(), true);

    // The page title is the fixed prefix plus the template name, for example "Insight Template ::
    // Books" for a template named Books.
    return formatter.getTemplateHTMLTextAsPage("Insight Template :: " + template.getTemplateName(),
      getCollectionBuildingObject().getCollectionTemplate());
  }


	/**
   * Formats the template as an HTML file and dumps it.
   */
  public void onSaveTemplate(IWEventBase evt) throws InsightWizardException
  {
		File[] files = ((IWFilePickEvent)evt).getFilePicks();
		File out;

		// Only a single picked file is handled; none or several do nothing and show no message.
		if (files.length == 1)
		{
      Writer outStream = null;
			out = files[0];

      try
			{
				// A directory is rejected, an existing file needs a Yes to be overwritten, and
				// otherwise the file is created. Each refusal returns before any stream is opened.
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
					getUINode().getUIManager().showMessageDialog("", CollectionManager.getDisplayResource(
						"TEMPLATE_HTML_GEN_ERROR"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// FileWriter uses the platform default encoding, and the picked name is used as it
				// is, with no extension added.
				outStream = new BufferedWriter(new FileWriter(out));

				outStream.write(getHTMLPage());

        // The stream is flushed and closed before the success message; the finally block repeats
        // flush and close, and any IOException from that second round is ignored.
        outStream.flush();
        outStream.close();
				getUINode().getUIManager().showMessageDialog("",
				 CollectionManager.getDisplayResource("TEMPLATE_HTML_GEND"), JOptionPane.INFORMATION_MESSAGE);
			}
			catch (IOException e)
			{
				// Any IOException from creating or writing the file ends in the generation error
				// message.
				getUINode().getUIManager().showMessageDialog("", CollectionManager.getDisplayResource(
						"TEMPLATE_HTML_GEN_ERROR"), JOptionPane.ERROR_MESSAGE);
			}
			finally
			{
        if(outStream != null)
        {
          try
          {
            outStream.flush();
            outStream.close();
          }
          catch(IOException e) { }
        }
      }
		}
	}


}
