/*
 * Drives the print and export flows for the active group window from inside a group workspace menu
 * panel. Menu buttons report command strings, which arrive in handleCommand; it dispatches to
 * methods that clear this panel and rebuild it as the next step, and each new button carries the
 * following command, so choices such as a resolution index or naming field travel as numeric
 * suffixes that are parsed back out. State shared between steps lives in fields: the last chosen
 * directory, the chosen resolution index, the metadata source, and the list of files written
 * during one selected-export run. Once a run writes at least one file, that list becomes an HTML
 * index. Presentation and HTML exporters are handed this handler and report back through
 * completion methods, which rebuild the panel on the Swing event thread with invokeLater.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightPrintManager;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.client.XMLManager;
import com.talrabex.insight.client.media.Jp2URL;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.SidURL;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.client.presentation.HTMLPresentationExporter;
import com.talrabex.insight.client.presentation.KeynotePresentationExporter;
import com.talrabex.insight.client.presentation.POIPowerPointPresentationExporter;
import com.talrabex.insight.client.presentation.PowerPointPresentationExporter;
import com.talrabex.insight.client.presentation.PresentationExporter;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.MutableBoolean;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A JPanel with a null layout, so every child placed by the step-building methods is positioned
 * explicitly with setBounds. It handles the print and export commands routed to it as a
 * MenuHandler.
 */
public class PrintExportHandler extends JPanel implements MenuHandler
{

	/**
	 * Minimum number of milliseconds between byte-count label updates in writeExportFile, so a
	 * long download redraws its counter at most about four times a second.
	 */
	protected static final long UPDATE_INTERVAL = 250;
	/**
	 * Size in bytes of the buffered input stream, the buffered output stream and the copy chunk
	 * used in writeExportFile.
	 */
	protected static final int BUFFER_SIZE = 5000;

	protected static final int V_SPACING = 2;
	/**
	 * Evaluates to 5 pixels (2 * 2 + 1). It is the usual vertical gap between stacked components,
	 * and exportToHtml also uses it as the height of its progress bar.
	 */
	protected static final int V_SPACING_2 = V_SPACING * 2 + 1;


	/**
	 * Export type codes. exportPresentationGetResolution, exportPresentationGetDestinationDir,
	 * exportPresentation and presentationExportComplete carry them along to pick the command
	 * strings and the exporter class. In those switches any other value yields an empty command
	 * and no exporter.
	 */
	public static final int	P_HTML = 0,
							P_PPT = 1,
							P_KEYN = 2,
							P_XML = 4;




	/**
	 * The command to handle when the export as HTML menu option is chosen.
	 */
	public static final String CMD_EXPORT_AS_HTML = "export-as-html";

	/**
	 * The command to handle when the Submit button on the export as HTML dialog is pressed.
	 */
	public static final String CMD_EXPORT_AS_HTML_SUBMIT = "export-as-html-submit";

	/**
	 * The command to handle when the Cancel button on the export as HTML dialog is pressed.
	 */
	public static final String CMD_EXPORT_AS_HTML_CANCEL = "export-as-html-cancel";

	/**
	 * The command to handle when the presentation html export is menu clicked.
	 */
	public static final String CMD_EXPORT_PRES_HTML = "export-presentation-html";

	/**
	 * The command to handle when the presentation html export is cancelled.
	 */
	public static final String CMD_EXPORT_PRES_HTML_CANCEL = "cancel-export-presentation-html";

	/**
	 * The command to handle when the exported presentation html file should be launched in the
	 * web browser.
	 */
	public static final String CMD_EXPORT_PRES_HTML_LAUNCH = "launch-exported-presentation-html";

	/**
	 * The command to handle when a resolution selection has been made for html presentation export.
	 */
	public static final String CMD_EXPORT_PRES_HTML_RESOLUTION = "export-presentation-html-resolution-";


	/**
	 * The command to handle when the include descriptive data checkbox is selected/unselected in
	 * the export presentation menu options.
	 */
	public static final String CMD_EXPORT_PRES_DESCRIPTIVE = "export-presentation-descriptive-data";

	/**
	 * The command to handle when the include annotations checkbox is selected/unselected in
	 * the export presentation menu options.
	 */
	public static final String CMD_EXPORT_PRES_ANNOTATIONS = "export-presentation-annotations";

	/**
	 * The command to handle when the presentation powerpoint export is menu clicked.
	 */
	public static final String CMD_EXPORT_PRES_PPT = "export-presentation-ppt";

	/**
	 * The command to handle when the powerpoint presentation export is cancelled.
	 */
	public static final String CMD_EXPORT_PRES_PPT_CANCEL = "cancel-export-presentation-ppt";

	/**
	 * The command to handle when the exported powerpoint presentation file should be launched in
	 * powerpoint.
	 */
	public static final String CMD_EXPORT_PRES_PPT_LAUNCH = "launch-exported-presentation-ppt";

	/**
	 * The command to handle when a resolution selection has been made for powerpoint presentation
	 * export.
	 */
	public static final String CMD_EXPORT_PRES_PPT_RESOLUTION = "export-presentation-ppt-resolution-";


	/**
	 * The command to handle when the presentation keynote export is menu clicked.
	 */
	public static final String CMD_EXPORT_PRES_KEYN = "export-presentation-keyn";

	/**
	 * The command to handle when the keynote presentation export is cancelled.
	 */
	public static final String CMD_EXPORT_PRES_KEYN_CANCEL = "cancel-export-presentation-keyn";

	/**
	 * The command to handle when the exported keynote presentation file should be launched in
	 * keynote.
	 */
	public static final String CMD_EXPORT_PRES_KEYN_LAUNCH = "launch-exported-presentation-keyn";

	/**
	 * The command to handle when a resolution selection has been made for keynote presentation
	 * export.
	 */
	public static final String CMD_EXPORT_PRES_KEYN_RESOLUTION = "export-presentation-keyn-resolution-";

	/**
	 * The command to handle when a resolution selection has been made for export selected.
	 */
	public static final String CMD_EXPORT_RESOLUTION = "export-resolution-";

	/**
	 * The command to handle when the export selected menu option is chosen.
	 */
	public static final String CMD_EXPORT_SELECTED = "export-selected";

	/**
	 * The command prefix to handle when the metadata source has been chosen for export selected.
	 */
	public static final String CMD_EXPORT_GET_RESOLUTION = "export-get-resolution-";

	/**
	 * The command suffix used when 'Metadata of the original image' has been chosen for export selected.
	 */
	public static final String METADATA_ORIGINAL_IMAGE = "metadata-original-image";

	/**
	 * The command suffix used when 'Data Information' has been chosen for export selected.
	 */
	public static final String METADATA_DATA_INFORMATION = "metadata-data-information";

	/**
	 * Command string for source export.
	 */
	public static final String CMD_EXPORT_SOURCE = "export-source";


	/**
	 * The command to handle when the export selected menu option is chosen with the intent of
	 * naming files individually.
	 */
	public static final String CMD_EXPORT_SELECTED_INDIVIDUALLY = "export-selected-individually";

	/**
	 * The command to handle when the export source selected menu option is chosen with the intent of
	 * naming source files individually.
	 */
	public static final String CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY = "export-selected-source-individually";

	/**
	 * The command to handle when the export selected menu option is chosen with the intent of
	 * naming selected files using a field value.
	 */
	public static final String CMD_EXPORT_SELECTED_IN_BATCH = "export-selected-use-field-value";

	/**
	 * The command to handle when the export source selected menu option is chosen with the intent of
	 * naming source files using a field value.
	 */
	public static final String CMD_EXPORT_SELECTED_SOURCE_IN_BATCH = "export-selected-source-use-field-value";

	/**
	 * The command to handle when the export selected menu option is chosen with the intent of
	 * naming selected files using field source name.
	 */
	public static final String CMD_EXPORT_SELECTED_USE_SOURCE_NAME = "export-selected-use-source-name";

	/**
	 * The command to handle when the export source selected menu option is chosen with the intent of
	 * naming source files using a field source name.
	 */
	public static final String CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME = "export-selected-source-use-source-name";

	/**
	 * The command to handle when the field to name by is selected in exporting selected.
	 */
	public static final String CMD_EXPORT_SELECTED_NAMING_FIELD = "export-selected-naming-field-";

	/**
	 * The command to handle when the field to name by is selected in exporting source selected.
	 */
	public static final String CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD = "export-selected-source-with-naming-field-";

	/**
	 * The command to handle when the export selected xml menu option is chosen.
	 */
	public static final String CMD_EXPORT_SELECTED_XML_LAUNCH = "launch-exported-selected-xml";




	/**
	 * The command to handle when the print selected menu option is chosen.
	 */
	public static final String CMD_PRINT_IMAGE_DATA = "print-image-data";




	/**
	 * The command to handle when the print selected menu option is chosen.
	 */
	public static final String CMD_PRINT_THUMBNAILS = "print-thumbnails";

	/**
	 * The command to handle when the export image source menu option is chosen.
	 */
	public static final String CMD_EXPORT_IMAGE_SOURCE = "export-image-source";

	/**
	 * This value indicates is we should export files into separate directories based on filename.
	 */
	public static boolean EXPORT_USE_SEPARATE_DIRS = true;




	/**
	 * Logs at debug level 2 through the two-argument form, which adds the class-name prefix.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Prefixes every message with the class name so these lines can be picked out of the shared
	 * debug output.
	 */
	public static void debugOut(String message, int dbgl)
	{
		Debug.debugOut("PrintExportHandler: " + message, dbgl);
	}

	/**
	 * Host menu that supplies the group window manager, the title bar, the content area and
	 * message dialogs. Every button built here is given gMenu as the receiver of its command
	 * string.
	 */
	protected GroupWorkspaceMenu gMenu;

	/**
	 * Directory chosen in the most recent accepted file dialog, or null before any. It is reused
	 * as the starting directory of later dialogs and is concatenated directly with file names,
	 * with no separator added.
	 */
	protected String exportPath = null;

	/**
	 * Defaults to true. menuExportAsHtml forces it to false whenever remote launch URLs are not
	 * possible, and the HTML submit step copies it from the format panel.
	 */
	protected boolean includeRemoteLaunchUrls = true;
	/**
	 * Flipped by CMD_EXPORT_PRES_ANNOTATIONS and handed to the presentation exporter when an
	 * export starts.
	 */
	protected boolean includeAnnotationData = false;
	/**
	 * Flipped by CMD_EXPORT_PRES_DESCRIPTIVE and handed to the presentation exporter when an
	 * export starts.
	 */
	protected boolean includeDescriptiveData = false;
	/**
	 * ExportFileInfo entries for one selected-export run, added by the XML-writing helpers. Each
	 * selected-export command clears the list before it runs; afterwards its size decides whether
	 * the index is built and how many sources count as missing.
	 */
	protected List exportFileNames = new ArrayList();
	/**
	 * Set only while the HTML format step is shown; the cancel command drops it back to null.
	 */
	protected HtmlFormatSelectionPanel htmlFormatSelectionPanel;
	/**
	 * Index into the per-image arrays of resolution URLs, set by the export-resolution command.
	 * The export methods start their search for an available resolution from this index.
	 */
	protected int exportResolution = 0;
	/**
	 * Path opened by the launch commands. Presentation completion, selection completion (which
	 * stores the index file) and HTML completion each overwrite it.
	 */
	protected String exportedPresentationURL = null;
	/**
	 * Shared with the running presentation exporter. exportPresentation resets it to false and
	 * cancelExportPresentation sets it to true.
	 */
	protected MutableBoolean cancelExportPresentationFlag = new MutableBoolean(false);
	/**
	 * Created on first use by cacheMetadata or cacheMetadataFromDataInformation and then reused.
	 * copyTags depends on it still holding the tags that cacheMetadata read.
	 */
	protected MetadataTool metadataTool = null;
	/**
	 * Rebuilt for each exported file by cacheMetadataFromDataInformation and consumed by the next
	 * dataInformationIptcHelperUpdate call, so the two calls must be made in that order for the
	 * same file.
	 */
	DataInformationIptcHelper dataInformationIptcHelper = null; // for 'Data Information'
	/**
	 * True when the user picked the original image's metadata. When false, each exported image
	 * gets IPTC values taken from its data record.
	 */
	boolean isMetadataFromOriginalImage = false;


	/**
	 * A null layout is required because all children are placed by hand. init runs last, after
	 * gMenu has been assigned.
	 */
	public PrintExportHandler(GroupWorkspaceMenu gMenu)
	{
		super(null);
		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);
		this.gMenu = gMenu;
		init();
	}

	/**
	 * Empty hook that the constructor calls once after gMenu is set.
	 */
	protected void init()
	{
	}

	/**
	 * Defers layout to the shared menu-content routine instead of a layout manager.
	 */
	public void doLayout()
	{
		GroupWorkspaceMenu.doMenuContentLayout(this);
	}


	/**
	 * Handles a menu command.
	 * @return boolean indication of whether or not the given command was handled
	 */
	public boolean handleCommand(String cmd)
	{
		// Commands are matched with equals, or with startsWith for the families that end in a
		// number. The prefixes do not overlap, so the order of the branches does not change which
		// branch wins.
		debugOut("Received command: " + cmd);

		if (cmd.equals(CMD_EXPORT_AS_HTML))
		{
			menuExportAsHtml();
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_AS_HTML_SUBMIT))
		{
			// A submit before any format has been chosen is swallowed but still reported as
			// handled, so the format step stays on screen.
			if (htmlFormatSelectionPanel != null && htmlFormatSelectionPanel.isSelectionMade())
			{
				includeRemoteLaunchUrls = htmlFormatSelectionPanel.getIncludeRemoteLaunchUrlsValue();

				exportToHtml(htmlFormatSelectionPanel.getConversionFormat(), true);
			}
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_AS_HTML_CANCEL))
		{
			gMenu.deselectMenus();
			htmlFormatSelectionPanel = null;
			return true;
		}
		else if (cmd.equals(CMD_PRINT_IMAGE_DATA))
		{
			printImageData();
			return true;
		}
		else if (cmd.equals(CMD_PRINT_THUMBNAILS))
		{
			printThumbnails();
			return true;
		}
		else if (cmd.startsWith(CMD_EXPORT_GET_RESOLUTION))
		{
			// Both metadata buttons share the CMD_EXPORT_GET_RESOLUTION prefix. Any suffix other
			// than METADATA_ORIGINAL_IMAGE selects the data-information source.
			if (cmd.endsWith(METADATA_ORIGINAL_IMAGE))
				isMetadataFromOriginalImage = true;
			else
				isMetadataFromOriginalImage = false;

			debugOut("handleCommand: isMetadataFromOriginalImage: " + isMetadataFromOriginalImage);

			exportSelectedGetResolution();
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED))
		{
			// When the selection contains no image-type items, the metadata and resolution steps
			// are skipped and naming is offered straight away for a source export.
			if (isImageTypeSelectionEmpty())
				exportSelectedGetNamingPreference(true);
			else
				exportSelectedGetMetadataCopiedFrom();
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_IMAGE_SOURCE))
		{
			// Any exception while building the naming step makes this command report itself as not
			// handled.
			try
			{
				debugOut("Exporting an image source " + exportResolution);
				exportSelectedGetNamingPreference(true);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else if (cmd.startsWith(CMD_EXPORT_RESOLUTION))
		{
			try
			{
				// The number after the prefix is the resolution index, so "export-resolution-3"
				// gives 3. The index is stored even when it exceeds EXPORT_MAX_RESOLUTION, but the
				// flow only moves on when it does not; a bad number is swallowed.
				exportResolution = Integer.parseInt(cmd.substring(CMD_EXPORT_RESOLUTION.length()));
				debugOut("Exporting at resolution " + exportResolution);

				if (exportResolution <= CollectionConfiguration.EXPORT_MAX_RESOLUTION)
					exportSelectedGetNamingPreference(false);
			}
			catch (Exception e) {}

			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_IN_BATCH))
		{
			exportSelectedGetNamingField(false);
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_SOURCE_IN_BATCH))
		{
			exportSelectedGetNamingField(true);
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_INDIVIDUALLY))
		{
			// Clearing first keeps only this run's files in the index. The completion panel
			// appears only when at least one file was recorded.
			exportFileNames.clear();
			exportSelected(false, false);
			if (exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, false);
			}
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY))
		{
			exportFileNames.clear();
			// A source run that records no file at all shows the missing-source warning instead of
			// an index.
			exportSelected(false, true);
			if (exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, true);
			}
			else
			{
				showWarningMessage();

			}
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_USE_SOURCE_NAME))
		{
			exportFileNames.clear();
			exportSelected(true, false);
			if (exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, false);
			}
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME))
		{
			exportFileNames.clear();
			exportSelected(true, true);
			if (exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, true);
			}
			else
			{
				showWarningMessage();

			}
			return true;
		}
		else if (cmd.startsWith(CMD_EXPORT_SELECTED_NAMING_FIELD))
		{
			try
			{
				exportFileNames.clear();
				// Field index from the command suffix, for example
				// "export-selected-naming-field-2" gives 2. Only indices 3 and below start the
				// batch export.
				int exportField = Integer.parseInt(cmd.substring(CMD_EXPORT_SELECTED_NAMING_FIELD.length()));
				debugOut("Exporting with field " + exportField);
				if (exportField <= 3)
				{
					exportSelectedBatchProcess(exportField, false);
					if (exportFileNames.size() > 0)
					{
						selectionExportComplete(exportFileNames, false);
					}
				}
			}
			catch (Exception e) {}

			return true;
		}
		else if (cmd.startsWith(CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD))
		{
			try
			{
				exportFileNames.clear();
				// Same parsing as the image variant; an empty result here leads to the
				// missing-source warning.
				int exportField = Integer.parseInt(cmd.substring(CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD.length()));
				debugOut("Exporting with field " + exportField);
				if (exportField <= 3)
				{
					exportSelectedBatchProcess(exportField, true);
					if (exportFileNames.size() > 0)
					{
						selectionExportComplete(exportFileNames, true);
					}
					else
					{
						showWarningMessage();

					}
				}
			}
			catch (Exception e) {}

			return true;
		}
		else if (cmd.equals(CMD_EXPORT_PRES_HTML))
		{
			// HTML, PowerPoint and Keynote all pass PRESENTATION_EXPORT_MAX_RESOLUTION as the cap
			// on how many resolution buttons are offered.
			exportPresentationGetResolution(P_HTML,
					CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION);
			return true;
		}
		else if (cmd.startsWith(CMD_EXPORT_PRES_HTML_RESOLUTION))
		{
			try
			{
				// The suffix is an index into InsightConstants.EXPORT_PRESENTATION_SIZES, which
				// becomes the presentation resolution. Parse failures are swallowed silently.
				int exportPresentationResolution =
					Integer.parseInt(cmd.substring(CMD_EXPORT_PRES_HTML_RESOLUTION.length()));
				debugOut("Exporting at resolution " + exportPresentationResolution);
				exportPresentationGetDestinationDir(P_HTML, exportPresentationResolution);
			}
			catch (Exception e) {}
		}
		else if (cmd.equals(CMD_EXPORT_PRES_HTML_CANCEL))
		{
			cancelExportPresentation(P_HTML);
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_PRES_HTML_LAUNCH))
		{
			// Launching does nothing until a completion callback has stored a non-empty path.
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Going to url " + exportedPresentationURL);
				InsightHelper.launchBrowser(exportedPresentationURL, false);
			}
		}
		else if (cmd.equals(CMD_EXPORT_SELECTED_XML_LAUNCH))
		{
			// Opens the xmlindex.html file stored by selectionExportComplete.
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Going to url " + exportedPresentationURL);
				InsightHelper.launchBrowser(exportedPresentationURL, false);
			}
		}
		else if (cmd.equals(CMD_EXPORT_PRES_PPT))
		{
			int maxResolution = CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION;
			exportPresentationGetResolution(P_PPT, maxResolution);
			return true;
		}
		else if (cmd.startsWith(CMD_EXPORT_PRES_PPT_RESOLUTION))
		{
			try
			{
				int exportPresentationResolution =
					Integer.parseInt(cmd.substring(CMD_EXPORT_PRES_PPT_RESOLUTION.length()));
				debugOut("Exporting at resolution " + exportPresentationResolution);
				exportPresentationGetDestinationDir(P_PPT, exportPresentationResolution);
			}
			catch (Exception e) {}
		}
		else if (cmd.equals(CMD_EXPORT_PRES_PPT_CANCEL))
		{
			cancelExportPresentation(P_PPT);
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_PRES_PPT_LAUNCH))
		{
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Invoking PowerPoint on " + exportedPresentationURL);
				// Opens the exported file in PowerPoint through the helper rather than in the
				// browser.
				InsightHelper.launchPowerpoint(exportedPresentationURL);
			}
		}
		else if (cmd.equals(CMD_EXPORT_PRES_KEYN))
		{
			int maxResolution = CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION;
			exportPresentationGetResolution(P_KEYN, maxResolution);
			return true;
		}
		else if (cmd.startsWith(CMD_EXPORT_PRES_KEYN_RESOLUTION))
		{
			try
			{
				int exportPresentationResolution =
					Integer.parseInt(cmd.substring(CMD_EXPORT_PRES_KEYN_RESOLUTION.length()));
				debugOut("Exporting at resolution " + exportPresentationResolution);
				exportPresentationGetDestinationDir(P_KEYN, exportPresentationResolution);
			}
			catch (Exception e) {}
		}
		else if (cmd.equals(CMD_EXPORT_PRES_KEYN_CANCEL))
		{
			cancelExportPresentation(P_KEYN);
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_PRES_KEYN_LAUNCH))
		{
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Invoking Keynote on " + exportedPresentationURL);
				InsightHelper.launchKeynote(exportedPresentationURL);
			}
		}
		else if (cmd.equals(CMD_EXPORT_PRES_ANNOTATIONS))
		{
			// These two flags toggle instead of being set, so each command press inverts the
			// current choice.
			includeAnnotationData = !includeAnnotationData;
			return true;
		}
		else if (cmd.equals(CMD_EXPORT_PRES_DESCRIPTIVE))
		{
			includeDescriptiveData = !includeDescriptiveData;
			return true;
		}

		// Reached for unknown commands, and also after the presentation-resolution and launch
		// branches, which have no early return of their own.
		return false;
	}

	public void handlerDeactivated()
	{
	}


	/**
	 * Each of these four query helpers returns false when there is no group window manager or no
	 * active window.
	 */
	protected boolean isImageTypeSelectionEmpty()
	{
		boolean isImageTypeSelectionEmpty = false;
		GroupWindowManager gwManager = gMenu.getGroupWindowManager();
		if (gwManager != null)
		{
			GroupWindow activeWindow = gwManager.getActiveWindow();
			if (activeWindow != null)
			{
				isImageTypeSelectionEmpty = activeWindow.isImageTypeSelectionEmpty();
			}
		}
		return isImageTypeSelectionEmpty;
	}

	protected boolean hasNonImageTypeSelection()
	{
		boolean hasNonImageTypeSelection = false;
		GroupWindowManager gwManager = gMenu.getGroupWindowManager();
		if (gwManager != null)
		{
			GroupWindow activeWindow = gwManager.getActiveWindow();
			if (activeWindow != null)
			{
				hasNonImageTypeSelection = activeWindow.hasNonImageTypeSelection();
			}
		}
		return hasNonImageTypeSelection;
	}


	/**
	 * Consulted both when routing each item to source or image export and when enabling the Source
	 * button.
	 */
	protected boolean hasExportSourcePermission()
	{
		boolean hasExportSourcePermission = false;
		GroupWindowManager gwManager = gMenu.getGroupWindowManager();
		if (gwManager != null)
		{
			GroupWindow activeWindow = gwManager.getActiveWindow();
			if (activeWindow != null)
			{
				hasExportSourcePermission = activeWindow.hasExportSourcePermission();
			}
		}
		return hasExportSourcePermission;
	}


	/**
	 * True when the active window's selection is not empty for the given media type.
	 */
	protected boolean isMediaTypeSelected(int mediaType)
	{
		boolean isMediaTypeSelected = false;
		GroupWindowManager gwManager = gMenu.getGroupWindowManager();
		if (gwManager != null)
		{
			GroupWindow activeWindow = gwManager.getActiveWindow();
			if (activeWindow != null)
			{
				isMediaTypeSelected = !activeWindow.isSelectionEmpty(mediaType);
			}
		}
		return isMediaTypeSelected;
	}


	/**
	 * Builds the format step. The Submit and Cancel buttons send CMD_EXPORT_AS_HTML_SUBMIT and
	 * CMD_EXPORT_AS_HTML_CANCEL back through gMenu.
	 */
	protected void menuExportAsHtml()
	{
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString [] {new KeyString("T_EXPORT_AS_HTML_UC")});
		else
			gMenu.setMenuTitle("Export As HTML");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		htmlFormatSelectionPanel = new HtmlFormatSelectionPanel();
			htmlFormatSelectionPanel.setSubmitButtonListener(gMenu);
			htmlFormatSelectionPanel.setSubmitCommand(CMD_EXPORT_AS_HTML_SUBMIT);
			htmlFormatSelectionPanel.setCancelButtonListener(gMenu);
			htmlFormatSelectionPanel.setCancelCommand(CMD_EXPORT_AS_HTML_CANCEL);

		// we cannot include remote urls if there's more than 1 collection enabled or if the
		// one collection configured doesn't have a remote launch url.
		if (InsightUtilities.isNonEmpty(CollectionConfiguration.SELECTED_COLLECTIONS) &&
			CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1 &&
			InsightUtilities.isNonEmpty(((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).getRemoteLaunchBaseUrl()))
		{
			htmlFormatSelectionPanel.setIncludeRemoteLaunchUrlsEnabled(true);
		}
		else
		{
			// when the 'remote launch URL' checkbox is disabled, its value must also be false.
			includeRemoteLaunchUrls = false;
			htmlFormatSelectionPanel.setIncludeRemoteLaunchUrlsEnabled(false);
		}

		// Pushes the remembered or forced value into the checkbox, so a disabled checkbox always
		// shows false.
		htmlFormatSelectionPanel.setIncludeRemoteLaunchUrlsValue(includeRemoteLaunchUrls);

		// The format panel fills the whole inner area. doLayout is called directly because this
		// panel has no layout manager to do it.
		htmlFormatSelectionPanel.setBounds(iBounds.x, iBounds.y, iBounds.width, iBounds.height);
		htmlFormatSelectionPanel.doLayout();
		add(htmlFormatSelectionPanel);

		repaint();
	}


	/**
	 * Does nothing unless there is an active window with a non-empty selection. It asks for a
	 * target HTML file, builds a progress display, then starts the conversion; the result comes
	 * back through conversionComplete.
	 */
	protected void exportToHtml(int conversionFormat, boolean selectedImagesOnly)
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null && gw.getSelectionSize() > 0)
		{
			// use file selection dialog
			String specifyFile = null;
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				specifyFile = InsightResourceBundleManager.getInstance().getResourceString("T_SPECIFY_HTML_FILE");
			}
			else
			{
				specifyFile = "specify HTML file";
			}

			FileDialog fileDialog = new FileDialog(gMenu.getGroupWorkspace().getFrame(), specifyFile, FileDialog.SAVE);
			ExtensionFileFilter filter = new ExtensionFileFilter("html", "HTML files");
			fileDialog.setFilenameFilter(filter);

			if (exportPath != null)
			{
				fileDialog.setDirectory(exportPath);
			}

			// The file dialog blocks until it is dismissed. getFile returns null on cancel, which
			// ends the method with nothing changed.
			fileDialog.show();

			if (fileDialog.getFile() != null)
			{
				exportPath = fileDialog.getDirectory();
				String filename = fileDialog.getFile();
				// Appends the extension when it is missing: "report" becomes "report.html", and
				// "report.htm" becomes "report.htm.html".
				if (!filename.endsWith(".html"))
				{
					filename += ".html";
				}

				// The exporter is fully configured here; the labels and progress bar built below
				// are attached to it before the conversion starts.
				HtmlExporter htmlExporter = new HtmlExporter(gw, this);
				htmlExporter.setConversionFormat(conversionFormat);
				htmlExporter.convertSelectedImages(selectedImagesOnly);
				htmlExporter.setConversionDirectoryPath(exportPath);
				htmlExporter.setConversionFileName(filename);

				removeAll();
				gMenu.setMenuContent(this);

				Rectangle iBounds = getInnerBounds();

				JLabel countLabel = null;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					countLabel = new LocaleAwareJLabel();
					((LocaleAwareJLabel) countLabel).setFont("D_TEXT_FONT");
				}
				else
				{
					countLabel = new JLabel();
					countLabel.setFont(CollectionConfiguration.TEXT_FONT);
				}

				countLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
				// Status components are stacked top to bottom, each placed V_SPACING_2 below the
				// bottom of the previous one.
				countLabel.setBounds(iBounds.x,
				              iBounds.y,
				              iBounds.width,
				              CollectionConfiguration.MENU_HEIGHT);
				add(countLabel);

				JLabel thumbCaption = null;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					thumbCaption = new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_CONVERTING_IMAGE"), new ValueString("...")});
					((LocaleAwareJLabel) thumbCaption).setFont("D_TEXT_FONT");
				}
				else
				{
					thumbCaption = new JLabel("Converting image...");
					thumbCaption.setFont(CollectionConfiguration.TEXT_FONT);
				}

				thumbCaption.setForeground(CollectionConfiguration.TEXT_COLOR);
				thumbCaption.setBounds(iBounds.x,
				              countLabel.getY() + countLabel.getHeight() + V_SPACING_2,
				              iBounds.width,
				              CollectionConfiguration.MENU_HEIGHT);
				add(thumbCaption);

				JLabel thumbView = null;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					thumbView = new LocaleAwareJLabel();
					((LocaleAwareJLabel) thumbView).setFont("D_TEXT_FONT");
				}
				else
				{
					thumbView = new JLabel();
				}

				thumbView.setHorizontalAlignment(JLabel.CENTER);
				// Fixed 98-pixel band in which the converter shows the current image.
				thumbView.setBounds(iBounds.x,
				              thumbCaption.getY() + thumbCaption.getHeight() + V_SPACING_2,
				              iBounds.width,
				              98);
				add(thumbView);

				JLabel downloadLabel = null;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					downloadLabel = new LocaleAwareJLabel(new ResourceBundleString[] {new ValueString("")});
					((LocaleAwareJLabel) downloadLabel).setFont("D_TEXT_FONT");
				}
				else
				{
					downloadLabel = new JLabel("");
					downloadLabel.setFont(CollectionConfiguration.TEXT_FONT);
				}

				downloadLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
				downloadLabel.setBounds(iBounds.x,
				              thumbView.getY() + thumbView.getHeight() + V_SPACING_2,
				              iBounds.width,
				              CollectionConfiguration.MENU_HEIGHT);
				add(downloadLabel);

				// The exporter writes its own progress into these labels, so they must be attached
				// before convertToHTML runs.
				htmlExporter.setStatusUpdates(thumbCaption, thumbView, countLabel);

				htmlExporter.setDownloadLabel(downloadLabel);

				MediaWorkspaceProgressBar progressBar = new MediaWorkspaceProgressBar();
				htmlExporter.setProgressListener(progressBar);
				progressBar.setBounds(iBounds.x,
									  downloadLabel.getY() + downloadLabel.getHeight() + V_SPACING_2,
									  iBounds.width,
									  V_SPACING_2);
				progressBar.doLayout();
				add(progressBar);

				htmlExporter.setIncludeRemoteLaunchString(includeRemoteLaunchUrls);

				// Menus stay inactive during the conversion; conversionComplete's event-thread
				// task turns them back on.
				gMenu.deactivateMenus();
				htmlExporter.convertToHTML();
			}
		}
	}


	/**
	 * Called when the HTML conversion has finished.
	 */
	public void conversionComplete(boolean success, String directory, String fileName)
	{
		// Copies the result into a local so the anonymous Runnable can capture it.
		boolean fSuccess = success;

		Runnable removeDisplay = new Runnable()
		{
			public void run()
			{
				gMenu.activateMenus();
				gMenu.deselectMenus();

				// On success the task hands off to htmlExportComplete, which queues a second
				// event-thread task to build the completion panel.
				if (fSuccess)
					htmlExportComplete(directory, fileName);
				else if (InsightConstants.USE_RESOURCE_BUNDLE)
					gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_THERE_WAS_AN_ERROR_SAVING")},
									  new ResourceBundleString[] {new KeyString("T_SAVING_ERROR")},
									  GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
				else
					gMenu.showMessage("There was an error saving to that file.",
									  "Saving Error",
									  GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
			}
		};

		try
		{
 			// The rebuild is queued on the Swing event thread; anything thrown while queueing is
 			// ignored.
 			SwingUtilities.invokeLater(removeDisplay);
		}
		catch (Exception e) { }
	}


	/**
	 * Prints only the most recent selection, together with the window's data fields, not the whole
	 * selection.
	 */
	protected void printImageData()
	{
		gMenu.deselectMenus();

		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null && gw.getSelectionSize() > 0)
		{
			InsightPrintManager.printImage(gw.getLastSelection()
				,	1
				,	null
				,	gw.getDataFields()
				,	true
				,	true
				,	gMenu.getGroupWorkspace().getFrame());
		}
	}

	/**
	 * Delegates thumbnail printing of the active window to the print manager when a window exists.
	 */
	protected void printThumbnails()
	{
		gMenu.deselectMenus();

		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null)
			InsightPrintManager.printThumbnails(gw, gMenu.getGroupWorkspace().getFrame());
	}

	/**
	 * First step of Export Selected when image items are selected. Both buttons route to
	 * CMD_EXPORT_GET_RESOLUTION, which records the metadata choice and moves on to the resolution
	 * step.
	 */
	protected void exportSelectedGetMetadataCopiedFrom()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString [] {new KeyString("T_EXPORT_SELECTED_UC")});
		else
			gMenu.setMenuTitle("Export Selected");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		// Stacking starts at 0 rather than at iBounds.y, and each button is made narrower by the
		// left and right insets.
		int yPos = 0;
		JButton metadataFromOriginal = null;
		JButton metadataFromDataInformation = null;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			metadataFromOriginal = GroupWorkspaceMenu.createSmallSubMenuButton(
				new ResourceBundleString[] {new KeyString("T_METADATA_OF_THE_ORIGINAL_IMAGE")},
				CMD_EXPORT_GET_RESOLUTION + METADATA_ORIGINAL_IMAGE, gMenu);
		else
			metadataFromOriginal = GroupWorkspaceMenu.createSmallSubMenuButton(
				"Metadata of the original image",
				CMD_EXPORT_GET_RESOLUTION + METADATA_ORIGINAL_IMAGE, gMenu);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			metadataFromDataInformation = GroupWorkspaceMenu.createSmallSubMenuButton(
				new ResourceBundleString[] {new KeyString("T_DATA_INFORMATION")},
				CMD_EXPORT_GET_RESOLUTION + METADATA_DATA_INFORMATION, gMenu);
		else
			metadataFromDataInformation = GroupWorkspaceMenu.createSmallSubMenuButton(
				"Data Information",
				CMD_EXPORT_GET_RESOLUTION + METADATA_DATA_INFORMATION, gMenu);

		Insets insets = getInsets();

		metadataFromOriginal.setBounds(
			iBounds.x, yPos
			, iBounds.width - (insets.left + insets.right)
			, CollectionConfiguration.MENU_HEIGHT);
		// update y position
		yPos += (CollectionConfiguration.MENU_HEIGHT + V_SPACING_2);
		add(metadataFromOriginal);

		insets = getInsets();

		metadataFromDataInformation.setBounds(
			iBounds.x, yPos
			, iBounds.width - (insets.left + insets.right)
			, CollectionConfiguration.MENU_HEIGHT);
		// update y position
		yPos += (CollectionConfiguration.MENU_HEIGHT + V_SPACING_2);
		add(metadataFromDataInformation);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			metadataFromDataInformation = GroupWorkspaceMenu.createSmallSubMenuButton(
				new ResourceBundleString[] {new KeyString("T_DATA_INFORMATION")},
				CMD_EXPORT_IMAGE_SOURCE, gMenu);
		else
			metadataFromDataInformation = GroupWorkspaceMenu.createSmallSubMenuButton(
				"Data Information",
				CMD_EXPORT_IMAGE_SOURCE, gMenu);

		// Resizes this panel to the inner width before gMenu shows it as the content of a message
		// box.
		setBounds(getX(), getY(), iBounds.width, getHeight());

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_PLEASE_CHOOSE_METADATA_SOURCE")},
							new ResourceBundleString[] {new KeyString("T_EXPORT_SELECTED_UC")},
							null, null, this);
		else
			gMenu.showMessage("Please choose the metadata to copy from:",
							"Export Selected",
							null, null, this);
	}

	/**
	 * Second Export Selected step. It shows one button per entry in InsightConstants.SIZES whose
	 * index is at most EXPORT_MAX_RESOLUTION, each carrying its index as the command suffix, and
	 * then the Source button.
	 */
	protected void exportSelectedGetResolution()
	{
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString [] {new KeyString("T_EXPORT_SELECTED_UC")});
		else
			gMenu.setMenuTitle("Export Selected");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		int yPos = 0;

		for (int i = 0; i < InsightConstants.SIZES.length; i++)
		{
			// With EXPORT_MAX_RESOLUTION set to 2, buttons 0, 1 and 2 sit at y = 0, MENU_HEIGHT +
			// 5 and 2 × (MENU_HEIGHT + 5), and the Source button goes at 3 × (MENU_HEIGHT + 5).
			if (i <= CollectionConfiguration.EXPORT_MAX_RESOLUTION)
			{
				JButton resolution;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					resolution = GroupWorkspaceMenu.createSmallSubMenuButton(
							new ResourceBundleString[] {new KeyString("T_UP_TO"), new KeyString("T_SPACE_CHAR"), new ValueString(InsightConstants.SIZES[i].width + ""), new KeyString("T_SPACE_CHAR"), new KeyString("T_PIXELS")},
							CMD_EXPORT_RESOLUTION + i, gMenu);
				else
					resolution = GroupWorkspaceMenu.createSmallSubMenuButton(
							"up to " + InsightConstants.SIZES[i].width + " pixels",
							CMD_EXPORT_RESOLUTION + i, gMenu);

				Insets insets = getInsets();

				resolution.setBounds(
										iBounds.x,
										yPos,
										iBounds.width - (insets.left + insets.right),
										CollectionConfiguration.MENU_HEIGHT);
				yPos += CollectionConfiguration.MENU_HEIGHT + V_SPACING_2;

				add(resolution);
			}
		}

		addExportSelectedSubMenuButton(yPos);

		setBounds(getX(), getY(), iBounds.width, getHeight());

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_PLEASE_CHOOSE"), new KeyString("T_FOR_THE_IMAGES")},
							new ResourceBundleString[] {new KeyString("T_EXPORT_SELECTED_UC")},
							null, null, this);
		else
			gMenu.showMessage("Please choose a resolution for the image(s) to export:",
							"Export Selected",
							null, null, this);
	}


	/**
	 * The Source button is always added at the given y. Without export-source permission it
	 * carries a different label and is disabled, so its command cannot be sent.
	 */
	protected void addExportSelectedSubMenuButton(int yPos)
	{
		JButton sourceExportButton = null;

		if (hasExportSourcePermission())
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				sourceExportButton = GroupWorkspaceMenu.createSmallSubMenuButton(
					new ResourceBundleString[] {new KeyString("T_SOURCE")}, CMD_EXPORT_IMAGE_SOURCE,
					gMenu);
			else
				sourceExportButton = GroupWorkspaceMenu.createSmallSubMenuButton(
					"Source", CMD_EXPORT_IMAGE_SOURCE, gMenu);
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				sourceExportButton = GroupWorkspaceMenu.createSmallSubMenuButton(
					new ResourceBundleString[] {new KeyString("T_SOURCE_EXPORT_UNAVAILABLE")},
					CMD_EXPORT_IMAGE_SOURCE, gMenu);
			else
				sourceExportButton = GroupWorkspaceMenu.createSmallSubMenuButton(
					"Source Export Unavailable", CMD_EXPORT_IMAGE_SOURCE, gMenu);
		}

		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		sourceExportButton.setBounds(iBounds.x, yPos, iBounds.width - (insets.left + insets.right),
			CollectionConfiguration.MENU_HEIGHT);
		sourceExportButton.setEnabled(hasExportSourcePermission());
		add(sourceExportButton);
	}


	/**
	 * Third step, which offers the naming choices. isSourceRequested decides whether the buttons
	 * send the source or the image variant of each naming command.
	 */
	protected void exportSelectedGetNamingPreference(boolean isSourceRequested)
	{
		gMenu.deselectMenus();

		removeAll();

		JButton individually = null;
		JButton batch = null;
		JButton sourceNameBatch = null;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			if (isSourceRequested)
			{
				individually = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_INDIVIDUALLY"), CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY, gMenu);
				batch = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_USE_FIELD_VALUE"), CMD_EXPORT_SELECTED_SOURCE_IN_BATCH, gMenu);
				sourceNameBatch = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_USE_SOURCE_NAME"), CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME, gMenu);
			}
			else
			{
				individually = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_INDIVIDUALLY"), CMD_EXPORT_SELECTED_INDIVIDUALLY, gMenu);
				batch = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_USE_FIELD_VALUE"), CMD_EXPORT_SELECTED_IN_BATCH, gMenu);
				sourceNameBatch = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_USE_SOURCE_NAME"), CMD_EXPORT_SELECTED_USE_SOURCE_NAME, gMenu);
			}
		}
		else
		{
			if (isSourceRequested)
			{
				// use for source export
				individually = GroupWorkspaceMenu.createSmallSubMenuButton("individually", CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY, gMenu);
				batch = GroupWorkspaceMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_SOURCE_IN_BATCH, gMenu);
				sourceNameBatch = GroupWorkspaceMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME, gMenu);
			}
			else
			{
				individually = GroupWorkspaceMenu.createSmallSubMenuButton("individually", CMD_EXPORT_SELECTED_INDIVIDUALLY, gMenu);
				batch = GroupWorkspaceMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_IN_BATCH, gMenu);
				sourceNameBatch = GroupWorkspaceMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_USE_SOURCE_NAME, gMenu);
			}
		}

		// With resource bundles, all three choices appear with descriptions. The plain-text path
		// passes only the individually and field-value buttons.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_NAME_FILES_INDIVIDUALLY")}, new ResourceBundleString[] {new KeyString("T_EXPORT_SELECTED_UC")}, new ResourceBundleString[] {new KeyString("T_INDIVIDUALLY_DESCRIPTION")}, individually, new ResourceBundleString[] {new KeyString("T_BATCH_DESCRIPTION")}, batch, new ResourceBundleString[] {new KeyString("T_SOURCE_NAME_BATCH_DESCRIPTION")}, sourceNameBatch, true);
		else
			gMenu.showMessage("Name files individually or specify a field as the automatic file name for all?", "Export Selected", individually, batch);
	}



	/**
	 * Lists one button per data field of the active window, with the field index as the command
	 * suffix. Only fields whose index is at most EXPORT_MAX_RESOLUTION get a button.
	 */
	protected void exportSelectedGetNamingField(boolean isSourceExported)
	{
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString [] {new KeyString("T_EXPORT_SELECTED_UC")});
		else
			gMenu.setMenuTitle("Export Selected");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
		InsightHtmlLabel chooseLabel;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			chooseLabel = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_CHOOSE_NAME_FIELD"));
		else
			chooseLabel = new InsightHtmlLabel("Please choose which field to use as the name:");

		// The width is set before doLayout so the HTML label wraps to the panel width and its
		// preferred height matches the wrapped text.
		chooseLabel.setSize(iBounds.width, 100);
		chooseLabel.doLayout();

		chooseLabel.setBounds(iBounds.x,
		              iBounds.y,
		              iBounds.width,
		              chooseLabel.getPreferredSize().height);
		add(chooseLabel);


		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null)
		{
			FieldMapping[] currentFields = gw.getDataFields();
			for (int i = 0; i < currentFields.length; i++)
			{
				if (i <= CollectionConfiguration.EXPORT_MAX_RESOLUTION)
				{
					JButton fieldButton = null;
					if (isSourceExported)
					{
						if (InsightConstants.USE_RESOURCE_BUNDLE)
							fieldButton = GroupWorkspaceMenu.createSmallSubMenuButton(new ResourceBundleString[] {new KeyString("T_USE_FIELD"), new KeyString("T_SPACE_CHAR"), new ValueString(currentFields[i].getDisplayName())}, CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD + i, gMenu);
						else
							fieldButton = GroupWorkspaceMenu.createSmallSubMenuButton("Use field: " + currentFields[i].getDisplayName(), CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD + i, gMenu);
					}
					else
					{
						if (InsightConstants.USE_RESOURCE_BUNDLE)
							fieldButton = GroupWorkspaceMenu.createSmallSubMenuButton(new ResourceBundleString[] {new KeyString("T_USE_FIELD"), new KeyString("T_SPACE_CHAR"), new ValueString(currentFields[i].getDisplayName())}, CMD_EXPORT_SELECTED_NAMING_FIELD + i, gMenu);
						else
							fieldButton = GroupWorkspaceMenu.createSmallSubMenuButton("Use field: " + currentFields[i].getDisplayName(), CMD_EXPORT_SELECTED_NAMING_FIELD + i, gMenu);
					}

					fieldButton.setBounds(
						iBounds.x,
						chooseLabel.getX() + chooseLabel.getHeight() + V_SPACING_2 + (fieldButton.getHeight() + 2) * i,
						iBounds.width,
						fieldButton.getHeight());

					add(fieldButton);
				}
			}
		}
	}

	/**
	 * Builds a save dialog without showing it. The caller shows it and reads the result through
	 * getExportFile and getExportXmlFileName.
	 */
	protected FileDialog getExportFileDialog(String fileName, boolean isImageFiltered)
	{
		FileDialog fileDialog = new FileDialog(
			gMenu.getGroupWorkspace().getFrame(), "Specify Download Destination", FileDialog.SAVE);

		if (isImageFiltered)
		{
			ExtensionFileFilter filter = new ExtensionFileFilter("jpg", "JPEG Images");
			fileDialog.setFilenameFilter(filter);
		}

		if (exportPath != null)
		{
			fileDialog.setDirectory(exportPath);
		}

		debugOut("getExportFileDialog : fileName: " + fileName);

		// A null name pre-fills a prompt the user is meant to overwrite instead of leaving the
		// field blank.
		if (fileName != null)
		{
			fileDialog.setFile(fileName);
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				fileDialog.setFile(InsightResourceBundleManager.getInstance().getResourceString("T_ENTER_FILENAME"));
			else
				fileDialog.setFile("Enter filename");
		}

		return fileDialog;
	}

	/**
	 * Returns null when the dialog was cancelled. Otherwise it records the chosen directory in
	 * exportPath and joins it with the cleaned name, so "/out/" and "a.jpg" give "/out/a.jpg".
	 */
	protected File getExportFile(FileDialog fileDialog)
	{
		File exportFile = null;
		if (fileDialog.getFile() != null)
		{
			exportPath = fileDialog.getDirectory();

			// filename could have just been specified in the 'Enter filename'
			// this filename could contain some invalid characters, so we must clean it.
			String filename = fileDialog.getFile();
			if (filename != null)
			{
				filename = GroupWorkspace.cleanFilename(filename, -1).trim();
				exportFile = new File(exportPath + filename);
			}

			debugOut("getExportFile: user specified export file path: " + exportPath + filename);
		}

		return(exportFile);
	}

	/**
	 * Returns the cleaned chosen name without its last extension, used as the XML base name.
	 * "photo.jpg" becomes "photo"; ".hidden", whose dot is at index 0, and names without a dot are
	 * kept whole. Returns null on cancel.
	 */
	protected String getExportXmlFileName(FileDialog fileDialog)
	{
		String xmlFileName = null;

		if (fileDialog.getFile() != null)
		{
			exportPath = fileDialog.getDirectory();

			// filename could have just been specified in the 'Enter filename'
			// this filename could contain some invalid characters, so we must clean it.
			String fileName = fileDialog.getFile();
			if (fileName != null)
			{
				fileName = GroupWorkspace.cleanFilename(fileName, -1).trim();
				xmlFileName = fileName;
				debugOut("getExportXmlFileName: user specified export file path: " + exportPath + fileName);

				// if file has extension, remove it to change to xml extension
				int index = fileName.lastIndexOf(".");
				if (index > 0)
				{
					xmlFileName = fileName.substring(0, index);
				}
				else
					xmlFileName = fileName;
			}
		}
		debugOut("getExportFileFromDialog: xmlFileName: " + xmlFileName);
		return(xmlFileName);
	}

	/**
	 * Uses a save dialog as a folder picker: the user navigates into the folder and accepts the
	 * placeholder name, and only the directory is kept. It returns true when the dialog was
	 * cancelled, not when a folder was chosen.
	 */
	protected boolean showDirectoryDialogForBatchProcess(boolean isImageFiltered)
	{
		boolean isCanceled = true;
		FileDialog fileDialog = null;
		String dialogTitle = "Specify Download Folder";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			dialogTitle = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_SPECIFY_DOWNLOAD_FOLDER");

		fileDialog = new FileDialog(gMenu.getGroupWorkspace().getFrame(), dialogTitle, FileDialog.SAVE);

		if (isImageFiltered)
		{
			ExtensionFileFilter filter = new ExtensionFileFilter("jpg", "JPEG Images");
			fileDialog.setFilenameFilter(filter);
			fileDialog.setFilenameFilter(filter);
		}

		if (exportPath != null)
			fileDialog.setDirectory(exportPath);

		fileDialog.setMode(FileDialog.SAVE);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			fileDialog.setFile(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NAVIGATE_TO_TARGET_FOLDER"));
		else
			fileDialog.setFile("Navigate into destination folder");

		fileDialog.show();

		if (fileDialog.getFile() != null)
		{
			exportPath = fileDialog.getDirectory();
			isCanceled = false;
		}

		return(isCanceled);
	}

	/**
	 * Builds the per-file progress display and stores its three labels in the shared fields. It
	 * must run before updateInstructionsForExportSelected or any per-file export, because they all
	 * write into these labels.
	 */
	protected void populateInstructionsAndCountLabelForExportSelected(boolean isBatch)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString [] {new KeyString("T_EXPORT_SELECTED_UC")});
		else
			gMenu.setMenuTitle("Export Selected");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			countLabel = new LocaleAwareJLabel();
			((LocaleAwareJLabel) countLabel).setFont("D_TEXT_FONT");
		}
		else
		{
			countLabel = new JLabel();
			countLabel.setFont(CollectionConfiguration.TEXT_FONT);
		}

		countLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		countLabel.setBounds(iBounds.x,
		              iBounds.y,
		              iBounds.width,
		              CollectionConfiguration.MENU_HEIGHT);
		add(countLabel);


		if (InsightConstants.USE_RESOURCE_BUNDLE)
			thumbView = new LocaleAwareJLabel();
		else
			thumbView = new JLabel();

		thumbView.setHorizontalAlignment(JLabel.CENTER);
		// The thumbnail band is 98 pixels high, with V_SPACING gaps above and below it.
		thumbView.setBounds(iBounds.x,
		              countLabel.getY() + countLabel.getHeight() + V_SPACING,
		              iBounds.width,
		              98);
		add(thumbView);
		debugOut("populateInstructionsAndCountLabelForExportSelected(...): adding thumbView");

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instructions = new LocaleAwareJLabel();
			((LocaleAwareJLabel) instructions).setFont("D_TEXT_FONT");
		}
		else
		{
			instructions = new JLabel();
			instructions.setFont(CollectionConfiguration.TEXT_FONT);
		}

		instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
		instructions.setBounds(iBounds.x,
		              thumbView.getY() + thumbView.getHeight() + V_SPACING,
		              iBounds.width,
		              CollectionConfiguration.MENU_HEIGHT);
		debugOut("populateInstructionsAndCountLabelForExportSelected(...): adding instructions");
		// Only batch runs show the directory prompt here; for individual naming the label starts
		// blank.
		if (isBatch)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_PLEASE_SELECT_DESTINATION_DIRECTORY")});
			else
				instructions.setText("Please select destination directory.");
		}
		add(instructions);
	}


	/**
	 * Shared progress labels, null until populateInstructionsAndCountLabelForExportSelected
	 * assigns them.
	 */
	JLabel instructions = null;
	JLabel countLabel = null;
	JLabel thumbView = null;
	/**
	 * Shows a count such as "Media 2 of 5:" and the item's thumbnail. The destination-filename
	 * prompt is replaced by the wait text before the method returns.
	 */
	protected void updateInstructionsForExportSelected(GroupThumbnail thisThumbnail, int exportImageCount, int totalSize)
	{
		if (instructions instanceof LocaleAwareJLabel)
		{
			((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_PLEASE_SELECT_DESTINATION_FILENAME")});
			((LocaleAwareJLabel) countLabel).setText(new ResourceBundleString[] {new KeyString("T_MEDIA_UC"), new KeyString("T_SPACE_CHAR"), new ValueString(exportImageCount + ""), new KeyString("T_SPACE_CHAR"), new KeyString("T_OF"), new KeyString("T_SPACE_CHAR"), new ValueString(totalSize + ""), new KeyString("T_JIAN")});
		}
		else
		{
			instructions.setText("Please select destination filename.");
			countLabel.setText("Media " + exportImageCount + " of " + totalSize + ":");
		}

		thisThumbnail.getImageID();

		thumbView.setIcon(thisThumbnail.getThumbnailImage());

		if (instructions instanceof LocaleAwareJLabel)
			((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_PLEASE_WAIT")});
		else
			instructions.setText("Please wait...");
	}

	/**
	 *	Shows the number of bytes downloaded so far.
	 */

	protected void updateCounterLabelForExportSelected(int totalRead)
	{
		if (instructions instanceof LocaleAwareJLabel)
			((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_DOWNLOADED"), new KeyString("T_SPACE_CHAR"), new ValueString(totalRead + ""), new KeyString("T_SPACE_CHAR"), new KeyString("T_BYTES")});
		else
			instructions.setText("Downloaded " + totalRead + " bytes.");

		Repainter.repaintImmediately(this);
	}

	/**
	 * Copies the content at the URL into exportFile. When the item's collection has media security
	 * enabled without ticketless mode, it first swaps in a secure URL, and if that lookup throws,
	 * the original URL is used.
	 */
	protected void writeExportFile(GroupThumbnail thisThumbnail, URL image, File exportFile)
	{
		long startTimeInMillis = System.currentTimeMillis();

		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		BufferedOutputStream outBuff = null;
		BufferedInputStream inBuff = null;

		try
		{

			TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(
					CollectionConfiguration.SELECTED_COLLECTIONS, thisThumbnail);

			if (tci != null)
			{
				debugOut("writeExportFile : tci.getMediaSecurityEnabled(): " + tci.getMediaSecurityEnabled());
				debugOut("writeExportFile : tci.getMediaSecurityTicketlessMode(): " + tci.getMediaSecurityTicketlessMode());
			}
			else
			{
				debugOut("writeExportFile : tci is null.");
			}

			if (tci != null && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
			{
				MediaLoadManager mediaLoadManager = new MediaLoadManager( thisThumbnail );

				try
				{
					image = mediaLoadManager.getSecureMediaUrl( image, tci );
				}
				catch( Exception e )
				{
					debugOut( "writeExportFile: Error getting image URL" );
				}
			}

			// A null URL or file skips the copy; only IOException is caught below, and it is
			// logged.
			if (image != null
				&& exportFile != null)
			{
	// FileOutputStream, BufferedOutputStream, and byte[] buffer used to write to disk
				inputStream = image.openStream();
				inBuff = new BufferedInputStream(inputStream, BUFFER_SIZE);

				outputStream = new FileOutputStream(exportFile);
				outBuff = new BufferedOutputStream(outputStream, BUFFER_SIZE);

				byte[] byteBuffer = new byte[BUFFER_SIZE];
				int totalRead = 0;
				int read = inBuff.read(byteBuffer, 0, byteBuffer.length);

				// Starting previousUpdateTime at 0 makes the first chunk always update the label.
				// With chunks read at t = 1000, 1100 and 1300 ms, updates happen at 1000 and at
				// 1300, since 300 ≥ 250, but not at 1100.
				long currentTime = UPDATE_INTERVAL, previousUpdateTime = 0;

				// A read of -1 at end of stream ends the loop.
				while (read > 0)
				{
					totalRead += read;

					// Send current total bytes read to display - but at most
					// once every UPDATE_INTERVAL milliseconds.
					currentTime = System.currentTimeMillis();
					if (currentTime - previousUpdateTime >= UPDATE_INTERVAL)
					{
						updateCounterLabelForExportSelected(totalRead);
						previousUpdateTime = currentTime;
					}

					outBuff.write(byteBuffer, 0, read);
					read = inBuff.read(byteBuffer, 0, byteBuffer.length);
				}

				// Flushes the buffered tail before the streams are closed in the finally block.
				outBuff.flush();
			}
		}
		catch (IOException e)
		{
			debugOut("writeExportFile : IOException: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// All four streams are closed whether the copy succeeded or not; errors while closing
			// are ignored.
			try
			{
                if (inBuff != null)
                    inBuff.close();
                if (outBuff != null)
                    outBuff.close();
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
			}
			catch (IOException ioe)
			{
			}

			long endTimeInMillis = System.currentTimeMillis();
			debugOut("writeEcportFile: download time: " + ((endTimeInMillis - startTimeInMillis) * 0.001) + " seconds");
		}
	}


	/**
	 * Does nothing unless every argument is non-null. It writes the item's XML, records the
	 * exported file's absolute path with its XML path for the index, and logs the export to the
	 * server under the current user.
	 */
	protected void writeXmlFile(GroupThumbnail thisThumbnail, String xmlFileName, String exportPath, File exportFile, int tryResolution, String imageURL)
	{
		if (thisThumbnail != null && xmlFileName != null && exportPath != null && exportFile != null && imageURL != null)
		{
			String xmlFilePath = XMLManager.exportObjectToXML(thisThumbnail, xmlFileName, exportPath, tryResolution);

			ExportFileInfo exportFileInfo = new ExportFileInfo(exportFile.getAbsolutePath(), thisThumbnail.getMediaType(), xmlFilePath);
			exportFileNames.add(exportFileInfo);

			logXMLExport(thisThumbnail, gMenu.getInsight().getInsightUsername(), tryResolution, imageURL);
		}
	}


	/**
	 * Opens a server client for the item's collection, asks for its media URL at the given size
	 * (-1 is used for source files) and closes the connections. The callers read the result as [0]
	 * the URL string, [1] the file name and [2] an Integer resolution.
	 */
	protected Object[] getMediaURLInfo(GroupThumbnail thisThumbnail, int resolutionSize)
	{
		Object[] sourceURLInfo = null;
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thisThumbnail);
		long imageID = thisThumbnail.getImageID();
		sourceURLInfo = isc.getMediaURL(imageID, thisThumbnail, resolutionSize);
		isc.closeConnections();

		return sourceURLInfo;
	}


	/**
	 * Exports an item's source file. useSourceName writes it as exportPath plus the original name
	 * without asking, and FileOutputStream overwrites any file already there; otherwise a dialog
	 * pre-filled with that name chooses the target.
	 */
	protected void exportSourceFile(GroupThumbnail thisThumbnail, boolean useSourceName)
	{
		debugOut("in exportSourceFile");
		Object[] sourceURLInfo = getMediaURLInfo(thisThumbnail, -1);

		debugOut("exportSourceFile: Source URL string: " + sourceURLInfo[0]);
		debugOut("exportSourceFile: Source file name: " + sourceURLInfo[1]);
		debugOut("exportSourceFile: Resolution: " + sourceURLInfo[2]);


		String sourceURLStr = (String)sourceURLInfo[0];
		String originalFileName = getBaseFileName((String)sourceURLInfo[1]);
		Integer resolutionInt = (Integer)sourceURLInfo[2];

		int resolution = -1;
		if (resolutionInt != null) resolution = resolutionInt.intValue();

		URL sourceURL = null;

		try
		{
			sourceURL = InsightUtilities.getUrl(sourceURLStr);
		}
		catch (Exception e){}

		File exportFile = null;
		if (sourceURL != null)
		{
			//
			// Else show dialog
			//
			if (useSourceName)
			{
				exportFile = new File(exportPath + originalFileName);            // like name.ext
			}
			else
			{
				FileDialog fileDialog = getExportFileDialog(originalFileName, false);  // like name.ext
				fileDialog.show();
				gMenu.getGroupWorkspace().repaint();
				Repainter.repaintImmediately();

				exportFile = getExportFile(fileDialog);                                // like exportPath/name.ext
			}


			if (exportFile != null)
			{
				writeExportFile(thisThumbnail, sourceURL, exportFile);

				int mediaType = thisThumbnail.getMediaType();
				// For media type 1 with the data-information choice, the written file's IPTC tags
				// are rebuilt from the item's record.
				if (mediaType == 1 &&
					!isMetadataFromOriginalImage)
				{
					cacheMetadataFromDataInformation(thisThumbnail, InsightUtilities.getUrl(sourceURLStr), exportFile);
					dataInformationIptcHelperUpdate(exportFile);
				}

				int extensionIndex = -1;
				// The XML is written only when the original name has an extension; its base name
				// drops that extension, so "scan.tif" gives "scan".
				if (originalFileName != null && ((extensionIndex = originalFileName.lastIndexOf(".")) > -1))
				{
					String xmlFileName = originalFileName.substring(0,extensionIndex);
					writeXmlFile(thisThumbnail, xmlFileName, exportPath, exportFile, resolution, sourceURLStr);
				}


			}
		}
	}





	/**
	 * Exports an image at the chosen resolution. The server returns a flat array of nine triples
	 * (URL, type, size), and the best available level at or below exportResolution is picked.
	 */
	protected void exportImageWithResolution(GroupThumbnail thisThumbnail, boolean useSourceName)
	{
		debugOut("in exportImageWithResolution");
		URL image = null;
		int mediaType = thisThumbnail.getMediaType();

		long imageID = thisThumbnail.getImageID();

		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thisThumbnail);
		Object[] data = isc.getURLs(imageID, thisThumbnail);
		isc.closeConnections();

		String imageURLs[] = new String[9];
		String imageTypes[] = new String[9];
		Dimension imageSizes[] = new Dimension[9];

		// Triple k occupies data[3k] to data[3k+2]; for example data[3], data[4] and data[5] fill
		// index 1.
		for (int dataIndex = 0; dataIndex < imageURLs.length; dataIndex++)
		{
			imageURLs[dataIndex] = (String) data[dataIndex * 3];
			imageTypes[dataIndex] = (String) data[dataIndex * 3 + 1];
			imageSizes[dataIndex] = (Dimension) data[dataIndex * 3 + 2];
		}

		int level = 0, sid = 0;
		int sidLevels[] = new int[9];
		// Numbers the available resolutions from the top down. With URLs only at indices 0, 2 and
		// 5, sidLevels[5] = 0, sidLevels[2] = 1 and sidLevels[0] = 2.
		for (sid = imageURLs.length - 1; sid >= 0; sid--)
		{
			if (imageURLs[sid] != null)
			{
				sidLevels[sid] = level;
				level++;
			}
		}

		String imageURL = null;
		boolean typeJPEG = false, typeJP2 = false;
		int sidLevel = 0;
		Dimension imageSize = null;

		// Steps down from exportResolution to the first index that has a URL; for example, a
		// request for 4 with URLs at 0 and 2 settles on 2. Only MEDIA_TYPE_IMAGE items search, so
		// for other types imageURL stays null and nothing is written.
		int tryResolution = exportResolution;
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
		{
			while (tryResolution >= 0 && imageURL == null)
			{
				if (imageURLs[tryResolution] != null)
				{
					imageURL = imageURLs[tryResolution];
					typeJPEG = imageTypes[tryResolution].equalsIgnoreCase("JPEG");
					typeJP2 = imageTypes[tryResolution].equalsIgnoreCase("JP2");
					imageSize = imageSizes[tryResolution];
					sidLevel = sidLevels[tryResolution];
				}
				else
					tryResolution--;
			}
		}

		debugOut("exportImageWithResolution: imageURL: " + imageURL);
		debugOut("exportImageWithResolution: typeJPEG: " + typeJPEG);
		debugOut("exportImageWithResolution: typeJP2: " + typeJP2);

		gMenu.getGroupWorkspace().repaint();
		Repainter.repaintImmediately();

		if (imageURL != null)
		{
			// JPEG levels are fetched as they are. JP2 and any other type are requested through a
			// generated URL for the full-size region at the computed level.
			if (typeJPEG)
			{
				image = InsightUtilities.getUrl(imageURL);
			}
			else if (typeJP2)
			{
				image = InsightUtilities.getUrl(Jp2URL.generateJp2URL(imageURL, sidLevel, 0, 0,
					imageSize.width, imageSize.height));
			}
			else
			{
				image = InsightUtilities.getUrl(SidURL.generateSidURL(imageURL, sidLevel, 0, 0,
					imageSize.width, imageSize.height));
			}

			Object[] urlInfo = getMediaURLInfo(thisThumbnail, tryResolution);

			String originalFileNameWithoutExtension = "";
			String originalFileName = "";
			if (urlInfo != null && urlInfo[1] != null)
			{
				originalFileName = getBaseFileName((String)urlInfo[1]);
				int extensionIndex = -1;
				if ((extensionIndex = originalFileName.lastIndexOf(".")) > -1)
				{
					originalFileNameWithoutExtension = originalFileName.substring(0,extensionIndex);
				}
				else
				{
					originalFileNameWithoutExtension = originalFileName;
				}
				// The exported name always ends in .jpg, so "scan.tif" becomes "scan.jpg".
				originalFileName = originalFileNameWithoutExtension + ".jpg";
			}
			//
			// Else show dialog
			//
			File exportFile = null;
			String xmlFileName = null;
			if (useSourceName)
			{
				exportFile = new File(exportPath + originalFileName);  // like name.jpg
				xmlFileName = originalFileNameWithoutExtension;
			}
			else
			{
				FileDialog fileDialog = getExportFileDialog(originalFileName, false);  // like name.jpg
				fileDialog.show();
				gMenu.getGroupWorkspace().repaint();
				Repainter.repaintImmediately();

				exportFile = getExportFile(fileDialog);                                // like exportPath/name.jpg
				xmlFileName = getExportXmlFileName(fileDialog);
			}

			// The order matters for non-JPEG sources. cacheMetadata first writes the index-0 image
			// into exportFile and reads its Exif and IPTC tags; the real image then overwrites the
			// file; copyTags finally writes the cached tags into it.
			if (!typeJPEG)
			{
				cacheMetadata(thisThumbnail, InsightUtilities.getUrl(imageURLs[0]), exportFile);
			}

			writeExportFile(thisThumbnail, image, exportFile);

			if (!typeJPEG)
			{
				copyTags(exportFile);
			}

			// With the data-information choice, the file's IPTC block is deleted and rewritten
			// from the item's record after the image is in place.
			if (!isMetadataFromOriginalImage)
			{
				cacheMetadataFromDataInformation(thisThumbnail, InsightUtilities.getUrl(imageURLs[0]), exportFile);
				dataInformationIptcHelperUpdate(exportFile);
			}

			writeXmlFile(thisThumbnail, xmlFileName, exportPath, exportFile, tryResolution, imageURL);
		}
	}


	/**
	 * Returns without action if any argument is null. Otherwise it downloads the image at
	 * thumbnailUrl into exportFile as a temporary carrier and reads its Exif and IPTC tags into
	 * metadataTool for copyTags. Errors from the tool are only logged.
	 */
	protected void cacheMetadata(GroupThumbnail theThumbnail, URL thumbnailUrl, File exportFile)
	{
		if (theThumbnail == null || thumbnailUrl == null || exportFile == null)
			return;

		String filePath = exportFile.getAbsolutePath();
		debugOut("cacheMetadata: filePath: " + filePath);
		debugOut("exportImageWithResolution: thumbnailUrl.getFile(): " + thumbnailUrl.getFile());

		writeExportFile(theThumbnail, thumbnailUrl, exportFile);	// to export the thumbnail image
		try
		{
			if (metadataTool == null)
				metadataTool = MetadataToolFactory.getMetadataTool();

			metadataTool.init();
			metadataTool.read("Exif", filePath);
			metadataTool.read("Iptc", filePath);
		}
		catch( Exception e )
		{
			debugOut( "cacheMetadata: Exception: " + e.getMessage() );
		}
	}

	/**
	 * Fetches the item's full record under the configured standard name (default "CDWA"). It then
	 * builds a new IPTC helper bound to the exported file and stores each field that has a display
	 * name on it, ready for dataInformationIptcHelperUpdate.
	 */
	protected void cacheMetadataFromDataInformation(GroupThumbnail theThumbnail, URL thumbnailUrl, File exportFile)
	{
		if (theThumbnail == null || exportFile == null)
			return;

		long objectID = theThumbnail.getObjectID();
		InsightSmartClient isc = new InsightSmartClient(
			CollectionConfiguration.SELECTED_COLLECTIONS, theThumbnail);

		String standardName = Insight.properties.getProperty("StandardNameForIPTCMappings");
		if (standardName == null)
			standardName = "CDWA";

		Vector information = isc.getFullInformation(objectID, theThumbnail, standardName);
		isc.closeConnections();

		debugOut("cacheMetadataFromDataInformation: information.size(): " + information.size());

		try
		{
			// A failure to create or prepare the tool is logged, and the helper is still built
			// with whatever metadataTool holds.
			try
			{
				if (metadataTool == null)
					metadataTool = MetadataToolFactory.getMetadataTool();

				metadataTool.init();

				metadataTool.setFilePath(exportFile.getAbsolutePath());
			}
			catch (Exception e)
			{
				debugOut("Error cacheMetadataFromDataInformation: creating metadataTool: "
					+ e.getMessage());
			}

			List standardFieldNamesFromDB = getStandardFieldNamesFromDB(theThumbnail);

	// create an IPTC helper to update IPTC values in the export image file
			dataInformationIptcHelper = new DataInformationIptcHelper(
				metadataTool, Insight.properties, standardFieldNamesFromDB);

			for (int i = 0; i < information.size(); i++)
			{
				FieldValue fv = ((FieldValue) information.elementAt(i));
				if (fv != null && fv.field != null && fv.field.fieldDisplayName != null && fv.field.fieldDisplayName.length() > 0)
				{
					debugOut("cacheMetadataFromDataInformation: fieldDisplayName: "
						+ fv.field.fieldDisplayName + ", Value: " + fv.getValue());
					dataInformationIptcHelper.setValue(fv.field.fieldDisplayName, fv.getValue());
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Error: cacheMetadataFromDataInformation: " + e.getMessage());
		}
	}


	/**
	 * Returns the display names of the configured standard's field mappings, skipping null
	 * entries. The result is null, not empty, when there is no standard, no mapping list, or no
	 * non-null mapping.
	 */
	protected List getStandardFieldNamesFromDB(GroupThumbnail theThumbnail)
	{
		List standardFieldNamesFromDB = null;
		InsightSmartClient isc = new InsightSmartClient(
			CollectionConfiguration.SELECTED_COLLECTIONS, theThumbnail);

		String standardName = Insight.properties.getProperty("StandardNameForIPTCMappings");
		debugOut("getStandardFieldNamesFromDB: from config., standardName: " + standardName);
		if (standardName == null)
			standardName = "CDWA";
		debugOut("getStandardFieldNamesFromDB: set standardName: " + standardName);

		FieldStandard fieldStandard = isc.getFieldStandard(standardName);
		isc.closeConnections();

		if (fieldStandard != null)
		{
			List fieldMappings = fieldStandard.getFieldMappings();

			if (fieldMappings != null)
			{
				Iterator it = fieldMappings.iterator();
				String s = null;
				Object obj = null;
				FieldMapping fieldMapping = null;
				while (it.hasNext())
				{
					obj = it.next();
					if (obj != null)
					{
						fieldMapping = (FieldMapping)obj;
						s = fieldMapping.getDisplayName();
						if (standardFieldNamesFromDB == null)
							standardFieldNamesFromDB = new ArrayList();
						standardFieldNamesFromDB.add(s);
						debugOut("getStandardFieldNamesFromDB: obtained standard name: " + s);
					}
				}
			}
		}

		return standardFieldNamesFromDB;
	}


	/**
	 * Strips all IPTC tags from the file with a fresh tool, then has the helper write the values
	 * cached by the last cacheMetadataFromDataInformation call. Exceptions are logged.
	 */
	protected void dataInformationIptcHelperUpdate(File exportFile)
	{
		if (exportFile != null)
		{
			try
			{
				// delete tags before writing updated metadata
				MetadataTool mTool = MetadataToolFactory.getMetadataTool();
				mTool.deleteIptcTags(exportFile.getAbsolutePath());

				if (dataInformationIptcHelper != null)
				{
					dataInformationIptcHelper.update();
				}
				else
					debugOut("dataInformationIptcHelperUpdate(): dataInformationIptcHelper is null.");
			}
			catch (Exception e)
			{
				debugOut("dataInformationIptcHelperUpdate(): Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Writes the tags that cacheMetadata read into the given file. A metadataTool that was never
	 * set shows up as an exception, which is logged.
	 */
	protected void copyTags(File exportFile)
	{
		if (exportFile != null)
		{
			try
			{
				metadataTool.copyTags(exportFile.getAbsolutePath());
			}
			catch( Exception ex )
			{
				debugOut( "writeExportFile : Exception: " + ex.getMessage() );
			}
		}
	}


	/**
	 * Exports all selected images to an output directory selected by the user.
	 * @param batch boolean flag indicating if files should be named after their source names.
	 * @param isSourceRequested boolean flag indicating if source files are requested.
	 */
	protected void exportSelected(boolean batch, boolean isSourceRequested)
	{
		debugOut("exportSelected");
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null)
		{
			// Marks the window as being saved and disables the menus for the run; the menus are
			// re-enabled at the end even when there was no window.
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			gMenu.deselectMenus();
			gMenu.deactivateMenus();

			List select = gw.getSelectionVector();
			debugOut("exportSelected(...): selected "+select.size() + " thumbnaile(s).");
			if (InsightUtilities.isNonEmpty(select))
			{
				populateInstructionsAndCountLabelForExportSelected(batch);

				int exportImageCount = 0;

				// A cancelled folder dialog or an empty path skips the loop, so exportFileNames
				// stays empty.
				boolean isCanceled = showDirectoryDialogForBatchProcess(false);

				if (!isCanceled && exportPath.length() > 0)
				{
					//
					// Go through selection vector
					//
					for (int i = 0; i < select.size(); i++)
					{
						GroupThumbnail thisThumbnail = (GroupThumbnail) select.get(i);
						int mediaType = thisThumbnail.getMediaType();
						exportImageCount++;

						updateInstructionsForExportSelected(thisThumbnail, exportImageCount, select.size());

						// Parsed as (not source and media type 1) or no source permission.
						// Image-type items go to image export unless source was requested, and
						// without permission every item does.
						if (!isSourceRequested && mediaType == 1 || !hasExportSourcePermission())
						{
							exportImageWithResolution(thisThumbnail, batch);
						}
						else
						{
							exportSourceFile(thisThumbnail, batch);
						}
					}
				}
			}
		}

		gMenu.activateMenus();
		gMenu.deselectMenus();
	}


	/**
	 * Retrieves a filename for the given thumbnail using the given export field.
	 * @param exportField integer indicating the index of the field to use
	 * @return String representing a filename for the given image
	 */
	protected String getFilenameForExportSelectedBatchProcess(GroupThumbnail thisThumbnail, int exportField)
	{
		String filename = null;

		// A negative field index skips the lookup and always leads to the fallback text.
		if (thisThumbnail != null && exportField > -1)
			filename = thisThumbnail.getInformation()[exportField];

		if (filename == null || filename.length() == 0 || filename.equals(" "))
		{
			GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

			if (gw != null)
			{
				FieldMapping[] currentFields = gw.getDataFields();
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					filename = InsightResourceBundleManager.getInstance().getResourceString("T_NO_VALUE_FOR") + " " + currentFields[exportField].getDisplayName();
				else
					filename = "no value for " + currentFields[exportField].getDisplayName();
			}
			else
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					filename = InsightResourceBundleManager.getInstance().getResourceString("T_NO_VALUE");
				else
					filename = "no value";
			}
		}

		if (filename!=null)
		{
			filename = GroupWorkspace.cleanFilename(filename, -1).trim();
		}

		return(filename);
	}


	// used in export source file as well
	void writeXMLFileForExportSelectedBatchProcess(GroupThumbnail thisThumbnail, String filename, String fileExportPath, int tryResolution, String fileSuffix, String imageURL)
	{
		debugOut("in writeXMLFileForExportSelectedBatchProcess");
		if (thisThumbnail != null && filename != null && fileExportPath != null && fileSuffix != null && imageURL != null)
		{
			String xmlFilePath = XMLManager.exportObjectToXML(thisThumbnail, filename, fileExportPath, tryResolution);

			ExportFileInfo exportFileInfo = new ExportFileInfo(fileExportPath + filename + fileSuffix, thisThumbnail.getMediaType(), xmlFilePath);
			exportFileNames.add(exportFileInfo);

			String username = gMenu.getInsight().getInsightUsername();
			logXMLExport(thisThumbnail, username, tryResolution, imageURL);
		}
	}


	/**
	 * Batch source export. The file is named from the chosen field, keeps the original suffix, and
	 * goes into its own subfolder when EXPORT_USE_SEPARATE_DIRS is set.
	 */
	protected void exportSourceFileForBatchProcess(GroupThumbnail thisThumbnail, int exportField)
	{
		debugOut("in exportSourceFileForBatchProcess");
		Object[] sourceURLInfo = getMediaURLInfo(thisThumbnail, -1);

        debugOut("exportSourceFileForBatchProcess: Source URL string: " + sourceURLInfo[0]);
        debugOut("exportSourceFileForBatchProcess: Source file name: " + sourceURLInfo[1]);
        debugOut("exportSourceFileForBatchProcess: Resolution: " + sourceURLInfo[2]);

		String sourceURLStr = (String)sourceURLInfo[0];
		String originalFileName = getBaseFileName((String)sourceURLInfo[1]);
		Integer resolutionInt = (Integer)sourceURLInfo[2];

		int resolution = -1;
		if (resolutionInt != null) resolution = resolutionInt.intValue();

		URL sourceURL = null;

		try
		{
			sourceURL = InsightUtilities.getUrl(sourceURLStr);
		}
		catch (Exception e){}

		if (sourceURL != null)
		{
			String filename = "";
			String fileSuffix = "";       // like .jpg

			if (originalFileName != null)
			{
				// get original file suffix, if any

				int index = originalFileName.lastIndexOf(".");
				// The suffix needs a dot after index 0 with text after it: "a.tiff" gives ".tiff",
				// while "a." and ".x" give none.
				if (index > 0 && index + 1 < originalFileName.length())
				{
					fileSuffix = "." + originalFileName.substring(index + 1);
				}
			}

			filename = getFilenameForExportSelectedBatchProcess(thisThumbnail, exportField);    // like name

			String fileExportPath = exportPath;
			// Each item gets its own subfolder named after it, for example "/out/" and "Vase" give
			// "/out/Vase/Vase.tif".
			if (EXPORT_USE_SEPARATE_DIRS)
			{
				fileExportPath = exportPath + filename + File.separator;    // like exportPath/name/
				File exportFilePath = new File(fileExportPath);
				exportFilePath.mkdirs();
			}

			// try to get filename, try suffix if any
			File exportFile = new File(fileExportPath + filename + fileSuffix);

			// Creating an empty file tests whether the OS accepts the name. If it still does not
			// exist afterwards, a localized substitute name is used instead.
			if (!exportFile.exists())
			{
				try
				{
					FileOutputStream fos = new FileOutputStream(exportFile);
					fos.flush();
					fos.close();
				}
				catch (Exception e){}
			}

			if (!exportFile.exists())
			{
				filename = InsightResourceBundleManager.getInstance().getResourceString("T_OS_INCOMPATIBLE_VALUE");
				exportFile = new File(fileExportPath + filename + fileSuffix);
			}

			// ensure a filename that's not already taken by appending _1, _2, etc. to the name

			int differentiatingExtensionNumber = 1;

			// Only non-empty files count as taken, so the empty probe file is reused. Suffixes
			// pile up on the extended name: "Vase" becomes "Vase_1", then "Vase_1_2".
			while (exportFile.exists() && exportFile.length() > 0)
			{
				String differentiatingExtension = "_" + differentiatingExtensionNumber;
				differentiatingExtensionNumber++;

				filename += differentiatingExtension;

				exportFile = new File(fileExportPath + filename + fileSuffix);
			}

			//
			// Copy source file to the filename
			//
			if (instructions instanceof LocaleAwareJLabel)
				((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_PLEASE_WAIT")});
			else
				instructions.setText("Please wait...");

			gMenu.getGroupWorkspace().repaint();

			Repainter.repaintImmediately();

			// The label reads "Please wait" during the blocking copy; after it, record-based IPTC
			// tags are applied for media type 1 when chosen.
			writeExportFile(thisThumbnail, sourceURL, exportFile);

			int mediaType = thisThumbnail.getMediaType();
			if (mediaType == 1 &&
				!isMetadataFromOriginalImage)
			{
				cacheMetadataFromDataInformation(thisThumbnail, InsightUtilities.getUrl(sourceURLStr), exportFile);
				dataInformationIptcHelperUpdate(exportFile);
			}

			writeXMLFileForExportSelectedBatchProcess(thisThumbnail, filename, fileExportPath, resolution, fileSuffix, sourceURLStr);
		}
	}


	/**
	 * Batch image export. It finds the resolution the same way as exportImageWithResolution, names
	 * the file from the field with a .jpg ending, and prepares the folder and name before
	 * downloading.
	 */
	protected void exportImageWithResolutionForBatchProcess(GroupThumbnail thisThumbnail, int exportField)
	{
		debugOut("in exportImageWithResolutionForBatchProcess");
		URL image = null;
		int mediaType = thisThumbnail.getMediaType();

		long imageID = thisThumbnail.getImageID();
		String filename = getFilenameForExportSelectedBatchProcess(thisThumbnail, exportField);

		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thisThumbnail);
		Object[] data = isc.getURLs(imageID, thisThumbnail);
		isc.closeConnections();

		// Open the appropriate SID URL.

		String imageURLs[] = new String[9];
		String imageTypes[] = new String[9];
		Dimension imageSizes[] = new Dimension[9];

		for (int dataIndex = 0; dataIndex < imageURLs.length; dataIndex++)
		{
			imageURLs[dataIndex] = (String) data[dataIndex * 3];
			imageTypes[dataIndex] = (String) data[dataIndex * 3 + 1];
			imageSizes[dataIndex] = (Dimension) data[dataIndex * 3 + 2];
		}

		int level = 0, sid = 0;
		int sidLevels[] = new int[9];
		for (sid = imageURLs.length - 1; sid >= 0; sid--)
		{
			if (imageURLs[sid] != null)
			{
				sidLevels[sid] = level;
				level++;
			}
		}

		String imageURL = null;
		boolean typeJPEG = true, typeJP2 = false;
		int sidLevel = 0;
		Dimension imageSize = null;

		int tryResolution = exportResolution;
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
		{
			while (tryResolution >= 0 && imageURL == null)
			{
				if (imageURLs[tryResolution] != null)
				{
					imageURL = imageURLs[tryResolution];
					typeJPEG = imageTypes[tryResolution].equalsIgnoreCase("JPEG");
					typeJP2 = imageTypes[tryResolution].equalsIgnoreCase("JP2");
					imageSize = imageSizes[tryResolution];
					sidLevel = sidLevels[tryResolution];
				}
				else
					tryResolution--;
			}
		}

		String fileSuffix = "";

		// ".jpg" is appended unless the field value already ends with it.
		if (!filename.endsWith(".jpg"))
			fileSuffix = ".jpg";
		else
			fileSuffix = "";

		debugOut("exportImageWithResolutionForBatchProcess: imageURL: " + imageURL);
		debugOut("exportImageWithResolutionForBatchProcess: typeJPEG: " + typeJPEG);
		debugOut("exportImageWithResolutionForBatchProcess: typeJP2: " + typeJP2);
		debugOut("exportImageWithResolutionForBatchProcess: file path will be " +
			exportPath + filename + File.separator + filename + fileSuffix);

		String fileExportPath = exportPath;
		if (EXPORT_USE_SEPARATE_DIRS)
		{
			fileExportPath = exportPath + filename + File.separator;    // like exportPath/name/
			File exportFilePath = new File(fileExportPath);
			exportFilePath.mkdirs();
		}

		// try to get filename, try suffix if any
		File exportFile = new File(fileExportPath + filename + fileSuffix);

		if (!exportFile.exists())
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(exportFile);
				fos.flush();
				fos.close();
			}
			catch (Exception e){}
		}

		if (!exportFile.exists())
		{
			filename = InsightResourceBundleManager.getInstance().getResourceString("T_OS_INCOMPATIBLE_VALUE");
			exportFile = new File(fileExportPath + filename + fileSuffix);
		}

		// ensure a filename that's not already taken by appending _1, _2, etc. to the name

		int differentiatingExtensionNumber = 1;

		while (exportFile.exists() && exportFile.length() > 0)
		{
			String differentiatingExtension = "_" + differentiatingExtensionNumber;
			differentiatingExtensionNumber++;

			filename += differentiatingExtension;

			exportFile = new File(fileExportPath + filename + fileSuffix);
		}

		//
		// Export to the filename
		//
		if (instructions instanceof LocaleAwareJLabel)
			((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_PLEASE_WAIT")});
		else
			instructions.setText("Please wait...");

		gMenu.getGroupWorkspace().repaint();

		Repainter.repaintImmediately();

		// Only here does a missing URL stop the export; the folder and probe file prepared above
		// are already in place.
		if (imageURL != null)
		{
			if (typeJPEG)
			{
				image = InsightUtilities.getUrl(imageURL);
			}
			else if (typeJP2)
			{
				image = InsightUtilities.getUrl(Jp2URL.generateJp2URL(imageURL, sidLevel, 0, 0,
					imageSize.width, imageSize.height));
			}
			else
			{
				image = InsightUtilities.getUrl(SidURL.generateSidURL(imageURL, sidLevel, 0, 0,
					imageSize.width, imageSize.height));
			}

			// The same read-before-overwrite and copy-after ordering of tags as in
			// exportImageWithResolution.
			if (!typeJPEG)
			{
				cacheMetadata(thisThumbnail, InsightUtilities.getUrl(imageURLs[0]), exportFile);
			}

			writeExportFile(thisThumbnail, image, exportFile);

			if (!typeJPEG)
			{
				copyTags(exportFile);
			}

			if (!isMetadataFromOriginalImage)
			{
				cacheMetadataFromDataInformation(thisThumbnail, InsightUtilities.getUrl(imageURLs[0]), exportFile);
				dataInformationIptcHelperUpdate(exportFile);
			}

			writeXMLFileForExportSelectedBatchProcess(thisThumbnail, filename, fileExportPath, tryResolution, fileSuffix, imageURL);
		}
		else
		{
			debugOut("else... failure!");
		}
	}


	/**
	 * Exports all selected images to an output directory selected by the user, naming the files
	 * after the given field.
	 * @param exportField index of the field used to name the files.
	 * @param isSourceRequested boolean flag indicating if source files are requested.
	 */
	protected void exportSelectedBatchProcess(int exportField, boolean isSourceRequested)
	{
		debugOut("exportSelectedBtachProcess()");
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null)
		{
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			gMenu.deselectMenus();
			gMenu.deactivateMenus();

			List select = gw.getSelectionVector();

			if (InsightUtilities.isNonEmpty(select))
			{
				populateInstructionsAndCountLabelForExportSelected(true);

				int exportImageCount = 0;

				boolean isCanceled = showDirectoryDialogForBatchProcess(false);

				if (!isCanceled && exportPath.length() > 0)
				{
					//
					// Go through selection vector
					//
					for (int i = 0; i < select.size(); i++)
					{
						GroupThumbnail thisThumbnail = (GroupThumbnail) select.get(i);
						int mediaType = thisThumbnail.getMediaType();
						exportImageCount++;

						updateInstructionsForExportSelected(thisThumbnail, exportImageCount, select.size());

						if (!isSourceRequested && mediaType == 1 || !hasExportSourcePermission())
						{
							exportImageWithResolutionForBatchProcess(thisThumbnail, exportField);
						}
						else
						{
							exportSourceFileForBatchProcess(thisThumbnail, exportField);
						}
					}
				}
			}

			gMenu.activateMenus();
			gMenu.deselectMenus();
		}
	}


	/**
	 * Shows the resolution choices for exporting the presentation.
	 *
	 * @param maxResolution the greatest resolution at which media will be presented
	 */
	protected void exportPresentationGetResolution(int exportType, int maxResolution)
	{
		debugOut("in exportPresentationGetResolution");
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_PRESENTATION_UC")});
		else
			gMenu.setMenuTitle("Export Presentation");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		JLabel chooseLabel;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			chooseLabel = GroupWorkspaceMenu.createLabel(new KeyString("T_PLEASE_CHOOSE"));
		else
			chooseLabel = GroupWorkspaceMenu.createLabel("Please choose a resolution:");

		chooseLabel.setBounds(iBounds.x,
		              iBounds.y,
		              iBounds.width,
		              CollectionConfiguration.MENU_HEIGHT);
		add(chooseLabel);

		int yPos = chooseLabel.getY() + chooseLabel.getHeight() + V_SPACING_2;

		for (int i = 0; InsightConstants.EXPORT_PRESENTATION_SIZES != null &&
			i < InsightConstants.EXPORT_PRESENTATION_SIZES.length && i + 1 <= maxResolution; i++)
		{
			Dimension size = InsightConstants.EXPORT_PRESENTATION_SIZES[i];

			// The double dimensions are truncated to whole numbers for the button label.
			String width = Integer.toString(new Double(size.getWidth()).intValue());
			String height = Integer.toString(new Double(size.getHeight()).intValue());

			String cmd;
			switch (exportType)
			{
				case P_HTML:
					cmd =  CMD_EXPORT_PRES_HTML_RESOLUTION + i;
					break;

				case P_PPT:
					cmd =  CMD_EXPORT_PRES_PPT_RESOLUTION + i;
					break;

				case P_KEYN:
					cmd = CMD_EXPORT_PRES_KEYN_RESOLUTION + i;
					break;

				default:
					cmd = "";
					break;
			}

			JButton	resolution;
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				resolution = GroupWorkspaceMenu.createSmallSubMenuButton(
					new ResourceBundleString [] {new KeyString("T_SPACE_CHAR"), new ValueString(width), new KeyString("T_SPACE_CHAR"), new KeyString("T_BY_SYMBOL"), new KeyString("T_SPACE_CHAR"), new ValueString(height)},
					cmd,
					gMenu);
			else
				resolution = GroupWorkspaceMenu.createSmallSubMenuButton(
					width + " X " + height,
					cmd,
					gMenu);

			// yPos is advanced before it is used, so the first button sits MENU_HEIGHT + V_SPACING
			// below a point already V_SPACING_2 under the label.
			resolution.setBounds(	iBounds.x,
									yPos += CollectionConfiguration.MENU_HEIGHT + V_SPACING,
									iBounds.width,
									CollectionConfiguration.MENU_HEIGHT);

			add(resolution);
		}
	}

	/**
	 * Asks the user for the destination directory and then exports the presentation there.
	 *
	 * @param resolution the resolution at which media will be presented
	 */
	protected void exportPresentationGetDestinationDir(int exportType, int resolution)
	{
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_PRESENTATION_UC")});
		else
			gMenu.setMenuTitle("Export Presentation");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		JLabel instructions = null;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instructions = new LocaleAwareJLabel();
			((LocaleAwareJLabel) instructions).setFont("D_TEXT_FONT");
		}
		else
		{
			instructions = new JLabel();
			instructions.setFont(CollectionConfiguration.TEXT_FONT);
		}

	    instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
		instructions.setBounds(iBounds.x,
		              iBounds.y,
		              iBounds.width,
		              CollectionConfiguration.MENU_HEIGHT);
		add(instructions);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			((LocaleAwareJLabel) instructions).setText(new ResourceBundleString[] {new KeyString("T_PLEASE_SELECT_DESTINATION_DIRECTORY")});
		else
			instructions.setText("Please select destination directory.");

		String dialogTitle = "Specify Download Folder";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			dialogTitle = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_SPECIFY_DOWNLOAD_FOLDER");

		FileDialog fileDialog =
			new FileDialog(gMenu.getGroupWorkspace().getFrame(), dialogTitle, FileDialog.SAVE);

		if (exportPath != null) fileDialog.setDirectory(exportPath);

		fileDialog.setMode(FileDialog.SAVE);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			fileDialog.setFile(InsightResourceBundleManager.getInstance().getResourceString("T_NAVIGATE_TO_TARGET_FOLDER"));
		else
			fileDialog.setFile("Navigate into destination folder");

		fileDialog.show();

		if (fileDialog.getFile() != null)
		{
			exportPath = fileDialog.getDirectory();
			exportPresentation(exportType, resolution, exportPath);
		}
		else
		{
			gMenu.deselectMenus();
		}

		repaint();
	}

	/**
	 * Acts only when the active window has presentations, and exports the image series of its
	 * selected presentation.
	 */
	public void exportPresentation(int exportType, int resolution, String exportPath)
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null && gw.hasPresentations())
		{
			exportPresentation(exportType, gw.getSelectedPresentation().getImageSeries(), resolution, exportPath);
		}
	}

	/**
	 * Exports the given presentation with the given processing flag, to an output directory
	 * selected by the user.
	 *
	 * @param exportPath the directory location to write the exported presentations.
	 */
	protected void exportPresentation(
		int exportType, ImageSeries imageSeries,int resolution, String exportPath)
	{
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_PRESENTATION_UC")});
		else
			gMenu.setMenuTitle("Export Presentation");

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();

		JLabel instructions = null;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instructions = new LocaleAwareJLabel();
			((LocaleAwareJLabel) instructions).setFont("D_TEXT_FONT");
		}
		else
		{
			instructions = new JLabel();
			instructions.setFont(CollectionConfiguration.TEXT_FONT);
		}

		instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
		instructions.setBounds(iBounds.x,
		              iBounds.y,
		              iBounds.width,
		              CollectionConfiguration.MENU_HEIGHT);
		instructions.setText(
			InsightResourceBundleManager.getInstance().getResourceString("T_EXPORT_PRESENTATION_PLEASE_WAIT",
				null,								// key string array
				null,								// values string array
				"Exporting presentation, please wait."));	// default value
		// Animates trailing dots on the instruction text every 750 ms while the export runs.
		TextStatusFlasher flasher = new TextStatusFlasher(
			instructions, new String[] { "", ".", "..", "..." }, 750, true, true);

		MediaWorkspaceProgressBar progressBar = new MediaWorkspaceProgressBar(false);
		progressBar.setBounds(iBounds.x,
		              instructions.getY() + instructions.getHeight() + V_SPACING_2,
		              iBounds.width,
		              CollectionConfiguration.MENU_HEIGHT / 3);
		progressBar.doLayout();

		// Reset before the exporter is created so an earlier cancel does not stop this run.
		cancelExportPresentationFlag.setValue(false);

		String cmd;
		switch (exportType)
		{
			case P_HTML:
				cmd = CMD_EXPORT_PRES_HTML_CANCEL;
				break;

			case P_PPT:
				cmd = CMD_EXPORT_PRES_PPT_CANCEL;
				break;

			case P_KEYN:
				cmd = CMD_EXPORT_PRES_KEYN_CANCEL;
				break;

			default:
				cmd = "";
				break;
		}

		JButton cancelExportButton;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			cancelExportButton = GroupWorkspaceMenu.createSmallSubMenuButton(
				new ResourceBundleString [] {new KeyString("T_CANCEL")},
				cmd,
				gMenu);
		else
			cancelExportButton = GroupWorkspaceMenu.createSmallSubMenuButton(
				"cancel",
				cmd,
				gMenu);

		cancelExportButton.setBounds(	iBounds.x,
										progressBar.getY() + progressBar.getHeight() + V_SPACING_2,
										100,
										CollectionConfiguration.MENU_HEIGHT);

		add(instructions);
		add(progressBar);
		add(cancelExportButton);

		gMenu.deactivateMenus();

		repaint();

		PresentationExporter exporter;
		switch (exportType)
		{
			case P_HTML:
				exporter = new HTMLPresentationExporter(
					imageSeries, resolution, exportPath, progressBar,
					cancelExportPresentationFlag, this);
				break;

			case P_PPT:
				// On Mac OS X, PowerPoint output uses the POI-based exporter; elsewhere it uses
				// the other PowerPoint exporter.
				if (InsightConstants.EXECUTING_ON_MAC_OS_X)
				{
					exporter = new POIPowerPointPresentationExporter(
							imageSeries, resolution, exportPath, progressBar,
							cancelExportPresentationFlag, this);
				}
				else
				{
					exporter = new PowerPointPresentationExporter(
							imageSeries, resolution, exportPath, progressBar,
							cancelExportPresentationFlag, this);
				}
				break;

			case P_KEYN:
				exporter = new KeynotePresentationExporter(
					imageSeries, resolution, exportPath, progressBar,
					cancelExportPresentationFlag, this);
				break;

			default:
				exporter = null;
				break;
		}

		if (exporter != null)
		{
			exporter.setIncludeAnnotations(includeAnnotationData);
			exporter.setIncludeDescriptiveData(includeDescriptiveData);
			exporter.export();
		}
	}

	/**
	 * Raises the shared flag for the exporter to see and immediately reports a failed export with
	 * no path.
	 */
	protected void cancelExportPresentation(int exportType)
	{
		cancelExportPresentationFlag.setValue(true);

		presentationExportComplete(exportType, false, null);
	}

	/**
	 * Called By presentation exporter when it is finished exported.
	 *
	 * @param exportType the type of presentation exported.
	 * @param success a boolean indicating if the export completed successfully or not.
	 * @param exportURL the local or remove URL to the presentation.
	 */
	public void presentationExportComplete(int exportType, boolean success, String exportURL)
	{
		debugOut("in presentationExportComplete " + success + " " + exportURL);
		gMenu.activateMenus();

		exportedPresentationURL = exportURL;
		if (InsightUtilities.isEmpty(exportedPresentationURL))
			success = false;

		boolean fSuccess = success;
		int fExportType = exportType;

		Runnable removeDisplay = new Runnable()
		{
			public void run()
			{
				gMenu.deselectMenus();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_PRESENTATION_UC")});
				else
					gMenu.setMenuTitle("Export Presentation");
				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);

				Rectangle iBounds = getInnerBounds();

				if (fSuccess)
				{
					JLabel instructions = null;
					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						instructions = new LocaleAwareJLabel(new KeyString("T_EXPORT_PRESENTATION_COMPLETE"));
						((LocaleAwareJLabel) instructions).setFont("D_TEXT_FONT");
					}
					else
					{
						instructions = new JLabel("Presentation export complete.");
						instructions.setFont(CollectionConfiguration.TEXT_FONT);
					}
					instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
					instructions.setBounds(iBounds.x,
		              	iBounds.y,
		              	iBounds.width,
		              	CollectionConfiguration.MENU_HEIGHT);
					add(instructions);

					String cmd;
					switch (fExportType)
					{
						case P_HTML:
							cmd =  CMD_EXPORT_PRES_HTML_LAUNCH;
							break;

						case P_PPT:
							cmd =  CMD_EXPORT_PRES_PPT_LAUNCH;
							break;

						case P_KEYN:
							cmd = CMD_EXPORT_PRES_KEYN_LAUNCH;
							break;

						default:
							cmd = "";
							break;
					}

					JButton launchExportedPresentation;
					if (InsightConstants.USE_RESOURCE_BUNDLE)
						launchExportedPresentation = GroupWorkspaceMenu.createSmallSubMenuButton(
							new ResourceBundleString [] {new KeyString("T_LAUNCH_EXPORTED_PRESENTATION")},
							cmd,
							gMenu);
					else
						launchExportedPresentation = GroupWorkspaceMenu.createSmallSubMenuButton(
							"launch Exported Presentation",
							cmd,
							gMenu);

					launchExportedPresentation.setBounds(	iBounds.x,
											instructions.getY() + instructions.getHeight() + V_SPACING,
											iBounds.width,
											CollectionConfiguration.MENU_HEIGHT);
					add(launchExportedPresentation);

					JLabel pathHeader = new JLabel("Presentation was exported to:");
					pathHeader.setFont(CollectionConfiguration.TEXT_FONT);
					pathHeader.setForeground(CollectionConfiguration.TEXT_COLOR);
					pathHeader.setBounds(iBounds.x,
		              	launchExportedPresentation.getY() + launchExportedPresentation.getHeight() + V_SPACING_2 * 2,
		              	iBounds.width,
		              	CollectionConfiguration.MENU_HEIGHT);
					add(pathHeader);

					// Shows only the folder part of the path, so "/out/pres/index.html" displays
					// as "/out/pres".
					int index = exportedPresentationURL.lastIndexOf(File.separator);
					String strPathOnly = exportedPresentationURL.substring(0, index);

					InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
					InsightHtmlLabel exportPathLabel = new InsightHtmlLabel(
						"<a href=\"" + strPathOnly + "\">" + strPathOnly + "</a>");
					exportPathLabel.setSize(iBounds.width, 100);
					exportPathLabel.doLayout();

					exportPathLabel.setBounds(iBounds.x,
					              pathHeader.getY() + pathHeader.getHeight() + V_SPACING,
					              iBounds.width,
					              exportPathLabel.getPreferredSize().height);
					add(exportPathLabel);
				}
				else if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_THERE_WAS_AN_ERROR_EXPORTING_PRES")},
									  new ResourceBundleString[] {new KeyString("T_SAVING_ERROR")},
									  GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
				}
				else
				{
					gMenu.showMessage("There was an exporting the presentation.",
									  "Export Error",
									  GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
				}
			}
		};

		try
		{
 			SwingUtilities.invokeLater(removeDisplay);
		}
		catch (Exception e) { }
	}

	/**
	 * Writes xmlindex.html into exportPath. It contains a table with one row per recorded file,
	 * linking the exported media and its XML with relative paths, and returns the index file's
	 * path.
	 */
	protected String constructXMLIndex(String exportPath,List exportURLs,boolean isSourceRequested)throws IOException
	{
		String indexFileName = exportPath + "xmlindex.html";
		StringBuffer strBuff = new StringBuffer( 4096 );
		// Build a page that has the export path(s) listed
		strBuff.append(
				"<html><head>" + CoreConsts.NL +
				"<style type=\"text/css\">"
				+ CoreConsts.NL
				+ "body,table,tr,td,th,a,i,b{}"
						+ CoreConsts.NL
				+ "ul{margin-bottom:8px;}"
						+ CoreConsts.NL
				+ "html ul li{margin-left:-1.2em;padding-left:10px;list-style:none; no-repeat 0 .5em ;}"
						+ CoreConsts.NL
				+ "body{font:small/122% arial;font:x-small;margin:25px;}"
						+ CoreConsts.NL
				+ "body * {line-height:122%;}"
						+ CoreConsts.NL
				+ "table{font-size:inherit;font:x-small; padding: 15px;}"
						+ CoreConsts.NL
				+ "html>body{font:84.5%/122% arial;}"
						+ CoreConsts.NL
				+ "table, pre, code, select, input, font{font-size:100%;}"
						+ CoreConsts.NL
				+ ".big{font-size:127%;font-weight: 900; font-variant: small-caps;}"
						+ CoreConsts.NL
				+ ".treven{background-color: #e0e0e0; height: 96px; }"
						+ CoreConsts.NL
				+ ".trodd{background-color: #fafafa; height: 96px; }"
						+ CoreConsts.NL
				+ ".tdurl{padding-left:20px; }"
						+ CoreConsts.NL
				+ "small{font-size:92%;}"
						+ CoreConsts.NL
				+ "a,a b{color:#003399;}"
						+ CoreConsts.NL
				+ "a:visited{color:#330099;}"
						+ CoreConsts.NL
				+ "</style>"
						+ CoreConsts.NL
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
						+ CoreConsts.NL
						);


		String title
			= InsightResourceBundleManager.getInstance()
				.getResourceString("T_LAUNCH_EXPORTED_XML_INDEX_TITLE", null, null,
									"Exported Selections Review");

		strBuff.append(
				"<title>" + title + "</title></head>" + CoreConsts.NL +
				"<body>" + CoreConsts.NL);

		String prompt
			= InsightResourceBundleManager.getInstance()
				.getResourceString("T_LAUNCH_EXPORTED_XML_INDEX_PROMPT", null, null,
									"Click on the items in the table below to view the exported"
										+ "image or xml for your selections");
		String header
			= InsightResourceBundleManager.getInstance()
				.getResourceString("T_LAUNCH_EXPORTED_XML_INDEX_HEADER", null, null,
									"Exported Selection Index");
		String imgColHeader = "Image";
		String xmlColHeader = "XML File";

		strBuff.append("<p class=\"big\">"
					+ header + "</p>" + CoreConsts.NL
				);

		strBuff.append("<p>" + prompt + "</p>" + CoreConsts.NL
				);

		strBuff.append("<table rules=\"all\" bordercolor=\"#404040\" width=\"100%\""
				+ " summary=\"stuff\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">"
				+ CoreConsts.NL
				);

		strBuff.append("<tr height=\"32px\">" + CoreConsts.NL
				);

		strBuff.append("<th width=\"20%\">"
				+ imgColHeader + "</th>" + CoreConsts.NL
				);

		strBuff.append("<th width=\"80%\">"
					+ xmlColHeader + "</th>" + CoreConsts.NL
				);

		strBuff.append("</tr>" + CoreConsts.NL
				);

		// now the rows:

		int count = 0;
		for( int i = 0 ; i < exportURLs.size( ) ; i ++ )
		{
			ExportFileInfo exportFileInfo = ( ExportFileInfo )exportURLs.get( i );
			if (exportFileInfo == null) continue;

			// Paths are made relative by cutting off exportPath except its last character and
			// prefixing ".". With exportPath "/out/", the path "/out/Vase/Vase.xml" becomes
			// "./Vase/Vase.xml", so every stored path must start with exportPath.
			String outFile = exportFileInfo.getXmlFilePath();  // full path
			// make relative
			outFile = "." + outFile.substring(exportPath.length()-1);

			String outImg = exportFileInfo.getExportFilePath();  // full path
			// make relative
			outImg = "." + outImg.substring(exportPath.length()-1);

			int mediaType = exportFileInfo.getMediaType();

			String outURL = InsightHelper.macFilePathEncode(outFile);
			String outFileShort = outFile.substring(outFile.lastIndexOf(File.separator)+1);
			String imgURL = InsightHelper.spaceAndUrlEncode(outImg);
			String imgURLShort = outImg.substring(outFile.lastIndexOf(File.separator)+1);
			// Rows alternate background classes, and the first row uses trodd.
			if( ++count % 2 == 0 )
			{
				strBuff.append("<tr class='treven' >" + CoreConsts.NL);
			}
			else
			{
				strBuff.append("<tr class='trodd' >" + CoreConsts.NL);
			}

			strBuff.append("<td width=\"20%\" align=\"center\">" + CoreConsts.NL
				);

			// Media type 1 exported as an image shows an inline preview; anything else shows a
			// text link.
			if (mediaType == 1 && !isSourceRequested)
			{
				strBuff.append("<a href=\""+imgURL+"\" onclick=\"window.open(this.href,'child'); return false\">"
						+ "<img height='84px' src='"+imgURL+"'/></a>"
						+ CoreConsts.NL);
			}
			else
			{
				strBuff.append("<a href=\""+imgURL+"\" onclick=\"window.open(this.href,'child'); return false\">"
						+ imgURLShort + "</a>"
						+ CoreConsts.NL
						);
			}

			strBuff.append("</td>" + CoreConsts.NL
				);

			strBuff.append("<td width=\"80%\" class='tdurl' >" + CoreConsts.NL
				);

			strBuff.append("<a href=\""+outURL+"\" onclick=\"window.open(this.href,'child'); return false\">"
					+ outFileShort + "</a>"
					+ CoreConsts.NL
					);

			strBuff.append("</td>" + CoreConsts.NL
				);
			strBuff.append("</tr>" + CoreConsts.NL
				);
		}

		strBuff.append( "</table></body></html>" );

		// flush the index to disk
		CoreUtilities.exportFileBytes( indexFileName , strBuff.toString().getBytes() );

		return indexFileName;
	}

 	/**
 	 * Called when the selection export is done.
 	 *
 	 * @param exportURLs the exported files.
 	 * @param isSourcRequested a boolean indicating if source files were requested.
 	 */
	public void selectionExportComplete(List exportURLs, boolean isSourcRequested)
	{
		debugOut("in selectionExportComplete");
		gMenu.activateMenus();

		boolean tmpSuccess = true;
		try
		{
			exportedPresentationURL = constructXMLIndex(exportPath, exportURLs,isSourcRequested);
		}
		catch(IOException e)
		{
			tmpSuccess = false;
		}
		boolean fSuccess = tmpSuccess;

		Runnable removeDisplay = new Runnable()
		{
			public void run()
			{
				gMenu.deselectMenus();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_SELECTED_UC")});
				else
					gMenu.setMenuTitle("Export Selected");
				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);

				Rectangle iBounds = getInnerBounds();

				if (fSuccess)
				{
					JLabel instructions = null;

					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						instructions = new LocaleAwareJLabel(new KeyString("T_EXPORT_SELECTED_COMPLETE"));
						((LocaleAwareJLabel) instructions).setFont("D_TEXT_FONT");
					}
					else
					{
						instructions = new JLabel("selected export complete");
						instructions.setFont(CollectionConfiguration.TEXT_FONT);
					}
					instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
					instructions.setBounds(iBounds.x,
		              	iBounds.y,
		              	iBounds.width,
		              	CollectionConfiguration.MENU_HEIGHT);
					add(instructions);

					String cmd = PrintExportHandler.CMD_EXPORT_SELECTED_XML_LAUNCH;

					JButton launchExportedPresentation;
					if (InsightConstants.USE_RESOURCE_BUNDLE)
						launchExportedPresentation = GroupWorkspaceMenu.createSmallSubMenuButton(
							new ResourceBundleString [] {new KeyString("T_LAUNCH_EXPORTED_SELECTION")},
							cmd,
							gMenu);
					else
						launchExportedPresentation = GroupWorkspaceMenu.createSmallSubMenuButton(
							"launch Exported Selection",
							cmd,
							gMenu);

					launchExportedPresentation.setBounds(	iBounds.x,
											instructions.getY() + instructions.getHeight() + V_SPACING,
											iBounds.width,
											CollectionConfiguration.MENU_HEIGHT);
					add(launchExportedPresentation);

					JLabel pathHeader = new JLabel("Selection was exported to:");
					pathHeader.setFont(CollectionConfiguration.TEXT_FONT);
					pathHeader.setForeground(CollectionConfiguration.TEXT_COLOR);
					pathHeader.setBounds(iBounds.x,
		              	launchExportedPresentation.getY() + launchExportedPresentation.getHeight() + V_SPACING_2 * 2,
		              	iBounds.width,
		              	CollectionConfiguration.MENU_HEIGHT);
					add(pathHeader);

					int index = exportedPresentationURL.lastIndexOf(File.separator);
					String strPathOnly = exportedPresentationURL.substring(0, index);

					InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
					InsightHtmlLabel exportPathLabel = new InsightHtmlLabel(
						"<a href=\"" + strPathOnly + "\">" + strPathOnly + "</a>");
					exportPathLabel.setSize(iBounds.width, 100);
					exportPathLabel.doLayout();

					exportPathLabel.setBounds(iBounds.x,
					              pathHeader.getY() + pathHeader.getHeight() + V_SPACING,
					              iBounds.width,
					              exportPathLabel.getPreferredSize().height);
					add(exportPathLabel);

					// The permission note and the missing-source warning start two label-heights
					// below the top of the path label.
					addLabelForExportSourceNotGranted(iBounds.x, (int)(exportPathLabel.getY() + exportPathLabel.getHeight() * 2), iBounds.width);

					int numberOfRequestedFiles = getNumberOfRequestedFiles();

					if (isSourcRequested)
					{
						addSourceNotFoundWarningLabel(iBounds.x, (int)(exportPathLabel.getY() + exportPathLabel.getHeight() * 2) + 6, iBounds.width, exportFileNames.size(), numberOfRequestedFiles);
					}
				}
				else if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_THERE_WAS_AN_ERROR_EXPORTING_XML")},
									  new ResourceBundleString[] {new KeyString("T_SAVING_ERROR")},
									  GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
				}
				else
				{
					gMenu.showMessage("There was an exporting the presentation.",
									  "Export Error",
									  GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
				}

			}
		};

		try
		{
 			SwingUtilities.invokeLater(removeDisplay);
		}
		catch (Exception e) { }
	}

 	/**
 	 * Shows a warning about requested sources that could not be exported.
 	 */
	public void showWarningMessage()
	{
		debugOut("in showWarningMessage");
		gMenu.activateMenus();

		Runnable removeDisplay = new Runnable()
		{
			public void run()
			{
				gMenu.deselectMenus();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_SELECTED_UC")});
				else
					gMenu.setMenuTitle("Export Selected");
				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);

				Rectangle iBounds = getInnerBounds();

				int numberOfRequestedFiles = getNumberOfRequestedFiles();

				addSourceNotFoundWarningLabel(iBounds.x, iBounds.y, iBounds.width, exportFileNames.size(), numberOfRequestedFiles);
			}
		};

		try
		{
 			SwingUtilities.invokeLater(removeDisplay);
		}
		catch (Exception e) { }
	}


	/**
	 * Size of the active window's selection, or 0 when there is no window or selection.
	 */
	protected int getNumberOfRequestedFiles()
	{
		int numberOfRequestedFiles = 0;

		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null)
		{
			List select = gw.getSelectionVector();

			if (select != null)
			{
				numberOfRequestedFiles = select.size();
			}
		}

		return numberOfRequestedFiles;
	}


	/**
	 * Adds a note only when source permission is missing and the selection holds non-image media.
	 * The list of affected media types goes below it, offset by 1.15 times the note's height.
	 */
	protected void addLabelForExportSourceNotGranted(int x, int y, int width)
	{
		if (!hasExportSourcePermission() && hasNonImageTypeSelection())
		{
			InsightHtmlLabel messageLabel = null;

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

				ResourceBundleString [] rbsMessage = {new KeyString("T_EXPORT_SOURCE_PERMISSION_NOT_GRANTED")};
				Font newFont = irb.getFont("D_TEXT_FONT");
				InsightHtmlLabel.setTextAppearance(newFont, CollectionConfiguration.TEXT_COLOR);
				String newMessage = InsightResourceBundleManager.constructFinalString(rbsMessage);
				messageLabel = new InsightHtmlLabel(newMessage);
			}
			else
			{
				messageLabel = new InsightHtmlLabel("Could not export the following media type(s) due to the permission:");
				messageLabel.setFont(CollectionConfiguration.TEXT_FONT);
			}

			messageLabel.setFont(CollectionConfiguration.TEXT_FONT);
			messageLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			messageLabel.setSize(width, messageLabel.getHeight());
			messageLabel.doLayout();
			messageLabel.setBounds(x, y, width, messageLabel.getPreferredSize().height);
            add(messageLabel);

			addWarningLabelForSelectedNonImageMedia(x, (int)(y + messageLabel.getHeight() * 1.15), width);
		}
	}


	/**
	 * Missing count = requested − exported. With 5 requested and 3 exported, 2 missing gives the
	 * "some sources" text prefixed by 2; 1 of 1 uses the single-source text; 0 or less adds no
	 * label.
	 */
	protected void addSourceNotFoundWarningLabel(int x, int y, int width, int numberOfExported, int numberOfRequestedFiles)
	{
		InsightHtmlLabel warning = null;

		int numberOfNoSourceFoundForSourceExport = numberOfRequestedFiles - numberOfExported;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			KeyString warningKeyStr = null;
			String warningStr = null;
			if (numberOfNoSourceFoundForSourceExport == 1)
			{
				if (numberOfRequestedFiles == 1)
				{
					warningKeyStr = new KeyString("T_COULD_NOT_FIND_THE_SOURCE");
					warningStr = InsightResourceBundleManager.constructFinalString(warningKeyStr);
					warning = new InsightHtmlLabel(warningStr);
				}
				else
				{
					warningKeyStr = new KeyString("T_COULD_NOT_FIND_ONE_SOURCE");
				}

				warningStr = InsightResourceBundleManager.constructFinalString(warningKeyStr);
				warning = new InsightHtmlLabel(warningStr);
			}
			else if (numberOfNoSourceFoundForSourceExport > 1)
			{
				if (numberOfRequestedFiles == numberOfNoSourceFoundForSourceExport)
				{
					warningKeyStr = new KeyString("T_NO_SOURCES_FOUND");
					warningStr = InsightResourceBundleManager.constructFinalString(warningKeyStr);
					warning = new InsightHtmlLabel(warningStr);
				}
				else
				{
					warningKeyStr = new KeyString("T_COULD_NOT_FIND_SOME_SOURCES");
					warningStr = InsightResourceBundleManager.constructFinalString(warningKeyStr);
					warning = new InsightHtmlLabel(numberOfNoSourceFoundForSourceExport + " " + warningStr);
				}
			}
		}
		else
		{
			if (numberOfNoSourceFoundForSourceExport == 1)
			{
				if (numberOfRequestedFiles == 1)
				{
					warning = new InsightHtmlLabel("Could not find the source for the requested media file.");
				}
				else
				{
					warning = new InsightHtmlLabel("Could not find a source for a requested media file.");
				}
			}
			else if (numberOfNoSourceFoundForSourceExport > 1)
			{
				if (numberOfNoSourceFoundForSourceExport == numberOfRequestedFiles)
				{
					warning = new InsightHtmlLabel("No sources found for the requested media files.");
				}
				else
				{
					warning = new InsightHtmlLabel(numberOfNoSourceFoundForSourceExport + " " + "sources could not be found for the requested media files.");
				}
			}
		}

		if (warning != null)
		{
			warning.setFont(CollectionConfiguration.TEXT_FONT);
			warning.setForeground(CollectionConfiguration.TEXT_COLOR);
			warning.setSize(width, warning.getHeight());
			warning.doLayout();
			warning.setBounds(x, y, width, warning.getPreferredSize().height);
            add(warning);
		}
	}


	/**
	 * Without source permission, adds a label listing each selected media type from 2 to 5, joined
	 * by ", ".
	 */
	protected void addWarningLabelForSelectedNonImageMedia(int x, int y, int width)
	{
		if (!hasExportSourcePermission())
		{
			InsightHtmlLabel mediaLabel = null;

			String mediaStr = "";

			if (isMediaTypeSelected(2))
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString [] rbsAudio = {new KeyString("T_AUDIO")};
					mediaStr = InsightResourceBundleManager.constructFinalString(rbsAudio);
				}
				else
				{
					mediaStr = ImageFile.getMediaTypeToString(2);
				}
			}

			if (isMediaTypeSelected(3))
			{
				// A separator is added only when an earlier type has already been written.
				if (!"".equals(mediaStr))
				{
					mediaStr += ", ";
				}
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString [] rbsVideo = {new KeyString("T_VIDEO")};
					mediaStr += InsightResourceBundleManager.constructFinalString(rbsVideo);
				}
				else
				{
					mediaStr += ImageFile.getMediaTypeToString(3);
				}
			}

			if (isMediaTypeSelected(4))
			{
				if (!"".equals(mediaStr))
				{
					mediaStr += ", ";
				}
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString [] rbsQtvr = {new KeyString("T_QTVR")};
					mediaStr += InsightResourceBundleManager.constructFinalString(rbsQtvr);
				}
				else
				{
					mediaStr += ImageFile.getMediaTypeToString(4);
				}
			}

			if (isMediaTypeSelected(5))
			{
				if (!"".equals(mediaStr))
				{
					mediaStr += ", ";
				}
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString [] rbsMisc = {new KeyString("T_MISC")};
					mediaStr += InsightResourceBundleManager.constructFinalString(rbsMisc);
				}
				else
				{
					mediaStr += ImageFile.getMediaTypeToString(5);
				}
			}

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

				Font newFont = irb.getFont("D_TEXT_FONT");
				InsightHtmlLabel.setTextAppearance(newFont, CollectionConfiguration.TEXT_COLOR);
			}
			else
			{
				InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
			}

			if (mediaStr != null)
			{
				mediaLabel = new InsightHtmlLabel(mediaStr);

				mediaLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
				mediaLabel.setSize(width, mediaLabel.getHeight());
				mediaLabel.doLayout();
				mediaLabel.setBounds(x, y, width, mediaLabel.getPreferredSize().height);
				add(mediaLabel);
			}
		}
	}



	/**
	 * Called when html export has finished.
	 *
	 * @param directory the directory the html was exported to.
	 * @param fileName the name of the exported html file.
	 */
	public void htmlExportComplete(String directory, String fileName)
	{
		debugOut("in htmlExportComplete");
		gMenu.activateMenus();

		boolean tmpSuccess = true;

		exportedPresentationURL = directory + fileName;

		boolean fSuccess = tmpSuccess;

		Runnable removeDisplay = new Runnable()
		{
			public void run()
			{
				gMenu.deselectMenus();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EXPORT_AS_HTML_UC")});
				else
					gMenu.setMenuTitle("Export as html");
				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);

				Rectangle iBounds = getInnerBounds();

				if (fSuccess)
				{
					JLabel instructions = null;
					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						instructions = new LocaleAwareJLabel(new KeyString("T_EXPORT_AS_HTML_COMPLETE"));
						((LocaleAwareJLabel) instructions).setFont("D_TEXT_FONT");
					}
					else
					{
						instructions = new JLabel("Export as HTML complete");
						instructions.setFont(CollectionConfiguration.TEXT_FONT);
					}
					instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
					instructions.setBounds(iBounds.x,
		              	iBounds.y,
		              	iBounds.width,
		              	CollectionConfiguration.MENU_HEIGHT);
					add(instructions);

					String cmd = PrintExportHandler.CMD_EXPORT_PRES_HTML_LAUNCH;

					JButton launchExportedPresentation;
					if (InsightConstants.USE_RESOURCE_BUNDLE)
						launchExportedPresentation = GroupWorkspaceMenu.createSmallSubMenuButton(
							new ResourceBundleString [] {new KeyString("T_LAUNCH_EXPORTED_HTML")},
							cmd,
							gMenu);
					else
						launchExportedPresentation = GroupWorkspaceMenu.createSmallSubMenuButton(
							"launch exported html",
							cmd,
							gMenu);

					launchExportedPresentation.setBounds(	iBounds.x,
										instructions.getY() + instructions.getHeight() + V_SPACING,
										iBounds.width,
										CollectionConfiguration.MENU_HEIGHT);
					add(launchExportedPresentation);

					JLabel pathHeader = new JLabel("Selection was exported to:");
					pathHeader.setFont(CollectionConfiguration.TEXT_FONT);
					pathHeader.setForeground(CollectionConfiguration.TEXT_COLOR);
					pathHeader.setBounds(iBounds.x,
		              	launchExportedPresentation.getY() + launchExportedPresentation.getHeight() + V_SPACING_2 * 2,
		              	iBounds.width,
		              	CollectionConfiguration.MENU_HEIGHT);
					add(pathHeader);

					int index = exportedPresentationURL.lastIndexOf(File.separator);
					String strPathOnly = exportedPresentationURL.substring(0, index);

					InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
					InsightHtmlLabel exportPathLabel = new InsightHtmlLabel(
						"<a href=\"" + strPathOnly + "\">" + strPathOnly + "</a>");
					exportPathLabel.setSize(iBounds.width, 100);
					exportPathLabel.doLayout();

					exportPathLabel.setBounds(iBounds.x,
					              pathHeader.getY() + pathHeader.getHeight() + V_SPACING,
					              iBounds.width,
					              exportPathLabel.getPreferredSize().height);
					add(exportPathLabel);
				}
				else if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_THERE_WAS_AN_ERROR_EXPORTING_HTML")},
									  new ResourceBundleString[] {new KeyString("T_SAVING_ERROR")},
									  GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
				}
				else
				{
					gMenu.showMessage("There was an exporting the html.",
									  "Export Error",
									  GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
				}
			}
		};

		try
		{
 			SwingUtilities.invokeLater(removeDisplay);
		}
		catch (Exception e) { }
	}







	/**
	 * Convenience method that returns the inner bounds for this menu.
	 */
	protected Rectangle getInnerBounds()
	{
		return (SimpleComponent.getInnerBounds(this));
	}

	/**
	 * Returns the last path component of the given file name.
	 */
	private static String getBaseFileName(String name)
	{
		if (name == null)
			return null;
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}

	/**
	 * Logs the export to the item's collection server and closes the connections; -1 stands in for
	 * the image id when there is no thumbnail.
	 */
	protected void logXMLExport(GroupThumbnail thisThumbnail, String username, int exportResolution, String exportImageUrl)
	{
		InsightSmartClient isc = new InsightSmartClient(
				CollectionConfiguration.SELECTED_COLLECTIONS, thisThumbnail);
		isc.logXMLExport(	thisThumbnail != null ? thisThumbnail.getImageID() : -1,
				username, exportResolution, exportImageUrl);
		isc.closeConnections();
	}

	/**
	 * Holds one exported file's path, media type and XML path, recorded during a selected-export
	 * run and read back by constructXMLIndex.
	 */
	public static class ExportFileInfo
	{
		String exportFilePath = null;
		int mediaType = -1;
		String xmlFilePath = null;

		ExportFileInfo(String exportFilePath, int mediaType, String xmlFilePath)
		{
			this.exportFilePath = exportFilePath;
			this.mediaType = mediaType;
			this.xmlFilePath = xmlFilePath;
		}

		public String getExportFilePath()
		{
			return exportFilePath;
		}
		public int getMediaType()
		{
			return mediaType;
		}
		public String getXmlFilePath()
		{
			return xmlFilePath;
		}
	}
}
