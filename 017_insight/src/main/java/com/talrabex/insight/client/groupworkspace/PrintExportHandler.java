/*
 * Builds the group workspace menu panels for printing, for exporting the selected thumbnails as
 * files, for exporting a selection as HTML, and for exporting a presentation as HTML, PowerPoint
 * or Keynote. Commands arrive as strings through handleCommand, which sends each one to a method
 * that clears this panel and lays out new labels and buttons. Each button is created with gMenu as
 * its listener and carries the next command string, so a multi-step dialogue is a chain of
 * handleCommand calls. Those calls share state through fields such as exportResolution,
 * exportPath, isMetadataFromOriginalImage and exportFileNames. Each per-item export streams a URL
 * into a file, may rewrite the file's Exif/IPTC tags, and writes an XML record that is collected
 * for an xmlindex.html page. Completion callbacks rebuild the menu on the Swing event thread
 * through invokeLater.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Provides methods for printing and exporting images in the GroupWorkspace
 */
public class PrintExportHandler extends JPanel implements MenuHandler {

	/**
	 * Minimum gap, in milliseconds, between refreshes of the byte counter in writeExportFile. At
	 * 250, a download that reads dozens of buffers per second refreshes the label at most about
	 * four times a second, which keeps repaint cost from dominating the copy loop.
	 */
	protected static final long UPDATE_INTERVAL = 250L;

	/**
	 * Size of the download buffer, in bytes
	 */
	protected static final int BUFFER_SIZE = 5000;

	/**
	 * Vertical spacing between buttons - small
	 */
	protected static final int V_SPACING = 2;

	/**
	 * Vertical spacing between buttons - large
	 */
	protected static final int V_SPACING_2 = 5;

	/**
	 * Export type - html
	 */
	public static final int P_HTML = 0;

	/**
	 * Export type - powerpoint
	 */
	public static final int P_PPT = 1;

	/**
	 * Export type - keynote
	 */
	public static final int P_KEYN = 2;
	
	/**
	 * Export type - xml
	 */
	public static final int P_XML = 4;

	// Commands
	public static final String CMD_EXPORT_AS_HTML = "export-as-html";
	/**
	 * Submit and cancel commands are wired into HtmlFormatSelectionPanel by menuExportAsHtml, so
	 * they only make sense after that panel has been shown.
	 */
	public static final String CMD_EXPORT_AS_HTML_SUBMIT = "export-as-html-submit";
    public static final String CMD_EXPORT_AS_HTML_CANCEL = "export-as-html-cancel";

	public static final String CMD_EXPORT_PRES_HTML = "export-presentation-html";
	public static final String CMD_EXPORT_PRES_HTML_CANCEL = "cancel-export-presentation-html";
	public static final String CMD_EXPORT_PRES_HTML_LAUNCH = "launch-exported-presentation-html";
	/**
	 * The constants ending in "-resolution-" are prefixes. Buttons append an index, for example
	 * "export-presentation-html-resolution-" + 1, and handleCommand strips the prefix and parses
	 * the rest with Integer.parseInt.
	 */
	public static final String CMD_EXPORT_PRES_HTML_RESOLUTION = "export-presentation-html-resolution-";
	public static final String CMD_EXPORT_PRES_DESCRIPTIVE = "export-presentation-descriptive-data";
	public static final String CMD_EXPORT_PRES_ANNOTATIONS = "export-presentation-annotations";

	public static final String CMD_EXPORT_PRES_PPT = "export-presentation-ppt";
	public static final String CMD_EXPORT_PRES_PPT_CANCEL = "cancel-export-presentation-ppt";
	public static final String CMD_EXPORT_PRES_PPT_LAUNCH = "launch-exported-presentation-ppt";
	public static final String CMD_EXPORT_PRES_PPT_RESOLUTION = "export-presentation-ppt-resolution-";

	public static final String CMD_EXPORT_PRES_KEYN = "export-presentation-keyn";
	public static final String CMD_EXPORT_PRES_KEYN_CANCEL = "cancel-export-presentation-keyn";
	public static final String CMD_EXPORT_PRES_KEYN_LAUNCH = "launch-exported-presentation-keyn";
	public static final String CMD_EXPORT_PRES_KEYN_RESOLUTION = "export-presentation-keyn-resolution-";

	/**
	 * Prefix for the image export resolution buttons. The appended number is an index into
	 * InsightConstants.SIZES and becomes exportResolution.
	 */
	public static final String CMD_EXPORT_RESOLUTION = "export-resolution-";
	public static final String CMD_EXPORT_SELECTED = "export-selected";
	
    /**
     * Prefix matched with startsWith. Its suffix is METADATA_ORIGINAL_IMAGE or
     * METADATA_DATA_INFORMATION, and handleCommand checks it with endsWith to set
     * isMetadataFromOriginalImage.
     */
    public static final String CMD_EXPORT_GET_RESOLUTION = "export-get-resolution-";
    public static final String METADATA_ORIGINAL_IMAGE = "metadata-original-image";
    public static final String METADATA_DATA_INFORMATION = "metadata-data-information";
    
	public static final String CMD_EXPORT_SOURCE = "export-source";
	public static final String CMD_EXPORT_SELECTED_INDIVIDUALLY = "export-selected-individually";
	public static final String CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY = "export-selected-source-individually";
	public static final String CMD_EXPORT_SELECTED_IN_BATCH = "export-selected-use-field-value";
	public static final String CMD_EXPORT_SELECTED_SOURCE_IN_BATCH = "export-selected-source-use-field-value";
	public static final String CMD_EXPORT_SELECTED_USE_SOURCE_NAME = "export-selected-use-source-name";
	public static final String CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME = "export-selected-source-use-source-name";
	/**
	 * The two naming-field prefixes take the index of a data field in the active window, for
	 * example "export-selected-naming-field-2". The second prefix is not an extension of the
	 * first, so the startsWith checks in handleCommand cannot match the wrong branch.
	 */
	public static final String CMD_EXPORT_SELECTED_NAMING_FIELD = "export-selected-naming-field-";
	public static final String CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD = "export-selected-source-with-naming-field-";
	public static final String CMD_EXPORT_SELECTED_XML_LAUNCH = "launch-exported-selected-xml";
	public static final String CMD_PRINT_IMAGE_DATA = "print-image-data";
	public static final String CMD_PRINT_THUMBNAILS = "print-thumbnails";
	public static final String CMD_EXPORT_IMAGE_SOURCE = "export-image-source";
	/**
	 * Public and mutable. When true, each batch export creates a subdirectory named after the
	 * computed file name and places the file inside it, for example exportPath +
	 * "Sunset/Sunset.jpg". When false, files go straight into exportPath.
	 */
	public static boolean EXPORT_USE_SEPARATE_DIRS = true;

	// The GroupWorkspaceMenu who parents us
	protected GroupWorkspaceMenu gMenu;

	/**
	 * Prefixes the message with the class name so log lines can be attributed, and logs at
	 * Debug.MEDIUM. The two-argument overload lets callers choose another level.
	 */
	public static void debugOut(String out)
    {
        debugOut(out, Debug.MEDIUM);
    }
    
    public static void debugOut(String out, int level)
    {
        Debug.debugOut("PrintExportHandler: " + out, level);
    }

	/**
	 * The filesystem path to the directory where the user wants to export files
	 */
	protected String exportPath = null;

	/**
	 * Passed to HtmlExporter. menuExportAsHtml forces it to false unless exactly one remote
	 * collection with a launch base URL is selected, and the HTML panel's checkbox can change it
	 * on submit.
	 */
	protected boolean includeRemoteLaunchUrls = true;

	/**
	 * Both flags are flipped by their commands each time they arrive, and are read only when
	 * exportPresentation configures a new exporter. Their value therefore persists across
	 * presentation exports until toggled again.
	 */
	protected boolean includeAnnotationData = false;
	protected boolean includeDescriptiveData = false;

	/**
	 * Holds ExportFileInfo records for the running selection export. handleCommand clears it
	 * before each run, writeXmlFile and writeXMLFileForExportSelectedBatchProcess append to it,
	 * and constructXMLIndex reads it. After a run, its size compared with the selection size gives
	 * the number of items that produced no record.
	 */
	protected List exportFileNames = new ArrayList();
	
	/**
	 *  Gives the user a UI for selecting the format to export html with.
	 */
	protected HtmlFormatSelectionPanel htmlFormatSelectionPanel;

	/**
	 * Index into the list of available image resolutions, set by an "export-resolution-" command.
	 * exportImageWithResolution and its batch variant start their search here and step downward.
	 * The value keeps its last setting until another resolution command arrives.
	 */
	protected int exportResolution = 0;

	/**
	 * The url of a fully exported presentation. Used to dislay message and launc
	 * option
	 */
	protected String exportedPresentationURL = null;

	/**
	 * Used to determine if we have canceled exporting the presentation.
	 */
	protected MutableBoolean cancelExportPresentationFlag = new MutableBoolean(false);

    /*
     ** Used for getting metadata **/
    protected MetadataTool metadataTool = null;
    /**
     * Built per file by cacheMetadataFromDataInformation and applied by
     * dataInformationIptcHelperUpdate. Those two calls must run in that order for the same file,
     * or the previous file's values are written.
     */
    DataInformationIptcHelper dataInformationIptcHelper = null;
    /**
     * Set from the suffix of the CMD_EXPORT_GET_RESOLUTION command. When false, the export paths
     * replace the file's IPTC tags with values taken from the record's data information.
     */
    boolean isMetadataFromOriginalImage = false;

	/**
	 * Create a new PrinExportHandler
	 */
	public PrintExportHandler(GroupWorkspaceMenu gMenu)
	{
		// Make sure we are transparent
		super(null);
		// Passing null to the JPanel constructor removes the layout manager, so every child added
		// below is positioned by explicit setBounds calls. Turning opacity off lets the menu
		// background show through.
		setOpaque(false);

		// Remember our GroupWorkspaceMenu
		this.gMenu = gMenu;

		// Set the default menu content border
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

		// Do whatever else we need to do
		init();
	}


	/**
	 * Initialize the menu
	 */
	protected void init()
	{
	}


	/**
	 * doLayout
	 */
	public void doLayout()
	{
		// Sizing of the content area is left to the shared menu routine, so this panel's children
		// keep the bounds they were given when added.
		GroupWorkspaceMenu.doMenuContentLayout(this);
	}

	/**
	 * Handle the given command; returns true if it was handled, false otherwise
	 */
	public boolean handleCommand(String command)
	{
		// Commands are tested in order. Exact matches use equals and families of numbered commands
		// use startsWith, so a new prefixed command must not begin with the text of an earlier
		// prefix. A true return tells the caller the command was consumed.
		debugOut("Received command: " + command);

		// PRINT OR EXPORT AS HTML
		if (command.equals(CMD_EXPORT_AS_HTML))
		{
			menuExportAsHtml();
			return true;
		}
		else if (command.equals(CMD_EXPORT_AS_HTML_SUBMIT))
		{
			// Submit does nothing until the panel reports a choice. Even then, the command is
			// still reported as handled, so it is not passed to another handler.
			if (htmlFormatSelectionPanel != null && htmlFormatSelectionPanel.isSelectionMade())
			{
				includeRemoteLaunchUrls = htmlFormatSelectionPanel.getIncludeRemoteLaunchUrlsValue();

				// The second argument asks HtmlExporter to convert source media as well as images.
				exportToHtml(htmlFormatSelectionPanel.getConversionFormat(), true);
			}
			return true;
		}
		else if (command.equals(CMD_EXPORT_AS_HTML_CANCEL))
		{
			// Dropping the panel reference makes a later stray submit command fall through the
			// null check above instead of exporting.
			gMenu.deselectMenus();
			htmlFormatSelectionPanel = null;
			return true;
		}
		else if (command.equals(CMD_PRINT_IMAGE_DATA))
		{
			printImageData();
			return true;
		}
		else if (command.equals(CMD_PRINT_THUMBNAILS))
		{
			printThumbnails();
			return true;
		}

		else if (command.startsWith(CMD_EXPORT_GET_RESOLUTION))
		{
            // Any suffix other than METADATA_ORIGINAL_IMAGE, including METADATA_DATA_INFORMATION,
            // means tags will be rebuilt from the record's data information during export.
            if (command.endsWith(METADATA_ORIGINAL_IMAGE))
            {
                isMetadataFromOriginalImage = true;
            }
            else
            {
                isMetadataFromOriginalImage = false;
            }
            debugOut("handleCommand: isMetadataFromOriginalImage: " + isMetadataFromOriginalImage);
			exportSelectedGetResolution();
			return true;
		}

		else if (command.equals(CMD_EXPORT_SELECTED))
		{

            // When the active window's image-type selection is empty (everything selected is
            // non-image), there is no image resolution or metadata to choose, so the flow jumps
            // straight to naming with source export. When no active window exists, the check
            // returns false and the metadata question is shown.
            if (isImageTypeSelectionEmpty())
            {
                // if everything selected is non-image type
                exportSelectedGetNamingPreference(true);
            }
            else
            {
                exportSelectedGetMetadataCopiedFrom();
			}
			return true;
		}
		else if (command.equals(CMD_EXPORT_IMAGE_SOURCE))
		{
			try {
				debugOut("Exporting an image source " + exportResolution);
				// The Source button skips the resolution choice and goes directly to naming with
				// source export. exportResolution is only logged here and keeps whatever value it
				// had.
				exportSelectedGetNamingPreference(true);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		else if (command.startsWith(CMD_EXPORT_RESOLUTION))
		{
			try {
				// For "export-resolution-3", the parsed value is 3. A suffix that is not a number
				// throws NumberFormatException, which the empty catch swallows, and an index above
				// EXPORT_MAX_RESOLUTION is stored but no naming question follows.
				exportResolution = Integer.parseInt(command.substring(CMD_EXPORT_RESOLUTION.length()));
				debugOut("Exporting at resolution " + exportResolution);
				if(exportResolution <= CollectionConfiguration.EXPORT_MAX_RESOLUTION) {
					exportSelectedGetNamingPreference(false);
				}
			} catch (Exception e) {}
			return true;
		}
		else if (command.equals(CMD_EXPORT_SELECTED_IN_BATCH))
		{
			// Batch naming first asks which data field supplies the file names. The boolean says
			// whether source files rather than resized images are wanted.
			exportSelectedGetNamingField(false);
			return true;
		}
		else if (command.equals(CMD_EXPORT_SELECTED_SOURCE_IN_BATCH))
		{
			exportSelectedGetNamingField(true);
			return true;
		}
		else if (command.equals(CMD_EXPORT_SELECTED_INDIVIDUALLY))
		{
			// The record list is emptied before every run so the index page only lists this run's
			// files. If no record was written, no index is built. The source variants below
			// instead show the not-found warning, since a missing source leaves no record.
			exportFileNames.clear();
			exportSelected(false, false);
			if(exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, false);
			}
			return true;
		}
		else if (command.equals(CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY))
		{
			exportFileNames.clear();
			exportSelected(false, true);
			if(exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, true);
			}
			else
			{
				showWarningMessage();
			}

			return true;
		}
		else if (command.equals(CMD_EXPORT_SELECTED_USE_SOURCE_NAME))
		{
			// Use-source-name mode exports each item under its source file name into the chosen
			// folder without a per-file save dialog.
			exportFileNames.clear();
			exportSelected(true, false);
			if(exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, false);
			}

			return true;
		}
		else if (command.equals(CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME))
		{
			exportFileNames.clear();
			exportSelected(true, true);
			if(exportFileNames.size() > 0)
			{
				selectionExportComplete(exportFileNames, true);
			}
			else
			{
				showWarningMessage();
			}
			return true;
		}
		else if (command.startsWith(CMD_EXPORT_SELECTED_NAMING_FIELD))
		{
			try {
				exportFileNames.clear();
				// For "export-selected-naming-field-2", the field index is 2. That index later
				// selects both gt.getInformation()[2] and the window's third data field, so it
				// must match the order in which the naming buttons were created.
				int namingField = Integer.parseInt(command.substring(CMD_EXPORT_SELECTED_NAMING_FIELD.length()));
				debugOut("Exporting with field " + namingField);
				if(namingField <= 3)
				{
					exportSelectedBatchProcess(namingField, false);

					if(exportFileNames.size() > 0)
					{
						selectionExportComplete(exportFileNames, false);
					}
				}
			} catch (Exception e) {}
			return true;
		}
		else if (command.startsWith(CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD))
		{
			try {
				exportFileNames.clear();
				// The source-with-naming-field variant parses the index the same way but routes
				// items to source export, and warns when no record was written.
				int namingField = Integer.parseInt(command.substring(CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD.length()));
				debugOut("Exporting with field " + namingField);
				if(namingField <= 3)
				{
					exportSelectedBatchProcess(namingField, true);

					if(exportFileNames.size() > 0)
					{
						selectionExportComplete(exportFileNames, true);
					}
					else
					{
						showWarningMessage();
					}
				}
			} catch (Exception e) {}
			return true;
		}

		// PRINT OR EXPORT PRESENTATION
		else if (command.equals(CMD_EXPORT_PRES_HTML))
		{
			// Presentation export first offers one button per allowed presentation size, capped by
			// the configured maximum.
			exportPresentationGetResolution(P_HTML, CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION);
			return true;
		}
		else if (command.startsWith(CMD_EXPORT_PRES_HTML_RESOLUTION))
		{
			try {
				// For "export-presentation-html-resolution-1", index 1 of
				// EXPORT_PRESENTATION_SIZES is chosen, and the folder dialog opens next.
				int resolution = Integer.parseInt(command.substring(CMD_EXPORT_PRES_HTML_RESOLUTION.length()));
				debugOut("Exporting at resolution " + resolution);
				exportPresentationGetDestinationDir(P_HTML, resolution);
			} catch (Exception e) {}
		}
		else if (command.equals(CMD_EXPORT_PRES_HTML_CANCEL))
		{
			cancelExportPresentation(P_HTML);
			return true;
		}
		else if (command.equals(CMD_EXPORT_PRES_HTML_LAUNCH))
		{
			// exportedPresentationURL is shared by presentation, HTML and selection exports, so a
			// launch command opens whichever of them finished last.
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Going to url " + exportedPresentationURL);
				InsightHelper.launchBrowser(exportedPresentationURL, false);
			}
		}
		// LAUNCH SELECTED
		else if (command.equals(CMD_EXPORT_SELECTED_XML_LAUNCH))
		{
			// After a selection export, exportedPresentationURL holds the path of xmlindex.html,
			// so this opens the index page in the browser.
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Going to url " + exportedPresentationURL);
				InsightHelper.launchBrowser(exportedPresentationURL, false);
			}
		}
		else if (command.equals(CMD_EXPORT_PRES_PPT))
		{
			exportPresentationGetResolution(P_PPT, CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION);
			return true;
		}
		else if (command.startsWith(CMD_EXPORT_PRES_PPT_RESOLUTION))
		{
			try {
				int resolution = Integer.parseInt(command.substring(CMD_EXPORT_PRES_PPT_RESOLUTION.length()));
				debugOut("Exporting at resolution " + resolution);
				exportPresentationGetDestinationDir(P_PPT, resolution);
			} catch (Exception e) {}
		}
		else if (command.equals(CMD_EXPORT_PRES_PPT_CANCEL))
		{
			cancelExportPresentation(P_PPT);
			return true;
		}
		else if (command.equals(CMD_EXPORT_PRES_PPT_LAUNCH))
		{
			// The PowerPoint launcher is given the path recorded by presentationExportComplete.
			// Nothing is launched while the path is null or empty.
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Invoking PowerPoint on " + exportedPresentationURL);
				InsightHelper.launchPowerpoint(exportedPresentationURL);
			}
		}
		else if (command.equals(CMD_EXPORT_PRES_KEYN))
		{
			exportPresentationGetResolution(P_KEYN, CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION);
			return true;
		}
		else if (command.startsWith(CMD_EXPORT_PRES_KEYN_RESOLUTION))
		{
			try {
				int resolution = Integer.parseInt(command.substring(CMD_EXPORT_PRES_KEYN_RESOLUTION.length()));
				debugOut("Exporting at resolution " + resolution);
				exportPresentationGetDestinationDir(P_KEYN, resolution);
			} catch (Exception e) {}
		}
		else if (command.equals(CMD_EXPORT_PRES_KEYN_CANCEL))
		{
			cancelExportPresentation(P_KEYN);
			return true;
		}
		else if (command.equals(CMD_EXPORT_PRES_KEYN_LAUNCH))
		{
			if (InsightUtilities.isNonEmpty(exportedPresentationURL))
			{
				debugOut("Invoking Keynote on " + exportedPresentationURL);
				InsightHelper.launchKeynote(exportedPresentationURL);
			}
		}
		else if(command.equals(CMD_EXPORT_PRES_ANNOTATIONS))
		{
			// Each press flips the flag, so two presses restore the previous setting.
			includeAnnotationData = !includeAnnotationData;
			return true;
		}
		else if(command.equals(CMD_EXPORT_PRES_DESCRIPTIVE))
		{
			includeDescriptiveData = !includeDescriptiveData;
			return true;
		}
		return false;
	}

	/**
	 * Nothing is reset when the menu switches away. exportPath, exportResolution and the include
	 * flags carry over to the next export.
	 */
	public void handlerDeactivated()
	{
	}

    /**
     * Reports false when there is no window manager or no active window, so callers treat a
     * missing window as having image items selected.
     */
    protected boolean isImageTypeSelectionEmpty()
    {
        boolean fEmpty = false;

        GroupWindowManager gwm = gMenu.getGroupWindowManager();
        if (gwm != null)
        {
            GroupWindow gw = gwm.getActiveWindow();
            if (gw != null)
            {
                fEmpty = gw.isImageTypeSelectionEmpty();
            }
        }

        return fEmpty;
    }
    
    /**
     * Returns false when there is no window manager or active window. Otherwise it forwards the
     * active window's own answer.
     */
    protected boolean hasNonImageTypeSelection()
    {
        boolean fHasNonImageTypeSelection = false;

        GroupWindowManager gwm = gMenu.getGroupWindowManager();
        if (gwm != null)
        {
            GroupWindow gw = gwm.getActiveWindow();
            if (gw != null)
            {
                fHasNonImageTypeSelection = gw.hasNonImageTypeSelection();
            }
        }

        return fHasNonImageTypeSelection;
    }
    
	/**
	 * Permission is read from the active window each time it is called, so the answer can change
	 * between calls within one export run. It is false with no active window.
	 */
	protected boolean hasExportSourcePermission()
	{
		boolean fHasExportSourcePermission = false;
		
        GroupWindowManager gwm = gMenu.getGroupWindowManager();
        if (gwm != null)
        {
            GroupWindow gw = gwm.getActiveWindow();
            if (gw != null)
            {
				fHasExportSourcePermission = gw.hasExportSourcePermission();
            }
        }
		return fHasExportSourcePermission;
	}
	
    /**
     * True only when the active window has at least one selected item of the given media type. It
     * is false with no active window.
     */
    protected boolean isMediaTypeSelected(int mediaType)
    {
        boolean fMediaTypeSelected = false;

        GroupWindowManager gwm = gMenu.getGroupWindowManager();
        if (gwm != null)
        {
            GroupWindow gw = gwm.getActiveWindow();
            if (gw != null)
            {
                fMediaTypeSelected = !(gw.isSelectionEmpty(mediaType));
            }
        }

        return fMediaTypeSelected;
    }
    
	/**
	 * Show a menu to select html formatting.
	 */
	protected void menuExportAsHtml()
	{
		// Any open submenu is closed before this panel's children are replaced, so the HTML
		// options panel becomes the only menu content.
		gMenu.deselectMenus();

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString[] { new KeyString("T_EXPORT_AS_HTML_UC") });
		} else {
			gMenu.setMenuTitle("Export As HTML");
		}
		removeAll();
		gMenu.setMenuContent(this);
		// Inner bounds are the panel bounds minus the border insets. The options panel fills that
		// whole area.
		Rectangle innerBounds = getInnerBounds();

		htmlFormatSelectionPanel = new HtmlFormatSelectionPanel();
		// Both buttons report to gMenu, which passes their command strings back into
		// handleCommand.
		htmlFormatSelectionPanel.setSubmitButtonListener(gMenu);
		htmlFormatSelectionPanel.setSubmitCommand(CMD_EXPORT_AS_HTML_SUBMIT);
		htmlFormatSelectionPanel.setCancelButtonListener(gMenu);
		htmlFormatSelectionPanel.setCancelCommand(CMD_EXPORT_AS_HTML_CANCEL);

		// If there is only one remote collection selected, enable the remote launch string option
		if (InsightUtilities.isNonEmpty(CollectionConfiguration.SELECTED_COLLECTIONS) &&
			CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1 &&
			InsightUtilities.isNonEmpty(((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).getRemoteLaunchBaseUrl()))
		{
			htmlFormatSelectionPanel.setIncludeRemoteLaunchUrlsEnabled(true);
		}
		else
		{
			// no point in displaying a non-working option
			includeRemoteLaunchUrls = false;
			htmlFormatSelectionPanel.setIncludeRemoteLaunchUrlsEnabled(false);
		}
		// The value is pushed after the enable state so that a disabled option also shows
		// unchecked, matching the false written to the field above.
		htmlFormatSelectionPanel.setIncludeRemoteLaunchUrlsValue(includeRemoteLaunchUrls);

		htmlFormatSelectionPanel.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, innerBounds.height);
		htmlFormatSelectionPanel.doLayout();
		add(htmlFormatSelectionPanel);

		repaint();
	}

	/**
	 * Get a file selection from the user and convert to html
	 */
	protected void exportToHtml(int conversionFormat, boolean sourceRequested)
	{
		// Nothing happens unless the active window has at least one selected item.
		// getGroupWindowManager() is dereferenced without a null check here, unlike the helper
		// methods above.
		GroupWindow activeGw = gMenu.getGroupWindowManager().getActiveWindow();

		if( activeGw != null && activeGw.getSelectionSize() > 0 )
        {
            String title = null;
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				title = InsightResourceBundleManager.getInstance().getResourceString(
						"T_SPECIFY_HTML_FILE");
			} else {
				title = "specify HTML file";
			}
			FileDialog fd = new FileDialog(gMenu.getGroupWorkspace().getFrame(), title, FileDialog.SAVE);
			fd.setFilenameFilter(new ExtensionFileFilter("html", "HTML files"));
			if (exportPath != null) {
				fd.setDirectory(exportPath);
			}
			// FileDialog is modal, so show() blocks until the user picks a file or cancels. On
			// cancel, getFile() returns null and the whole export is skipped.
			fd.show();

			// Form the url for the html file
			if (fd.getFile() != null)
			{
				// The chosen directory is remembered so the next save or folder dialog opens in
				// the same place. Later code joins exportPath directly to file names, so it relies
				// on the directory string ending with a separator.
				exportPath = fd.getDirectory();
				String filename = fd.getFile();


				// Assure a valid filename for html exporting.
				if (!filename.endsWith(".html"))
				{
					filename = filename + ".html";
				}

				// Use the HtmlExporter to convert the selected items.
				HtmlExporter he = new HtmlExporter(activeGw, this);
				// The exporter is told the format and whether sources are wanted before it
				// receives the destination directory and file name.
				he.setConversionFormat(conversionFormat);
				he.convertSelectedImages(sourceRequested);
				he.setConversionDirectoryPath(exportPath);
				he.setConversionFileName(filename);

				// Get our user interface ready.
				removeAll();
				gMenu.setMenuContent(this);
				Rectangle innerBounds = getInnerBounds();

                // Add the label to display the name of the converted html file.
				JLabel outputFileNameStatus = null;
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					outputFileNameStatus = new LocaleAwareJLabel();
					((LocaleAwareJLabel)outputFileNameStatus).setFont("D_TEXT_FONT");
				} else {
					outputFileNameStatus = new JLabel();
					outputFileNameStatus.setFont(CollectionConfiguration.TEXT_FONT);
				}
                outputFileNameStatus.setForeground(CollectionConfiguration.TEXT_COLOR);
                outputFileNameStatus.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
                add(outputFileNameStatus);

                // Add the label to tell us that we are converting the html file.
                JLabel convertingStatus = null;
                if(InsightConstants.USE_RESOURCE_BUNDLE) {
                	ResourceBundleString strings[] = new ResourceBundleString[] {
                			new KeyString("T_CONVERTING_IMAGE"), new ValueString("..."),
                	};
                	convertingStatus = new LocaleAwareJLabel(strings);
                	((LocaleAwareJLabel)convertingStatus).setFont("D_TEXT_FONT");
                } else {
                	convertingStatus = new JLabel("Converting image...");
                	convertingStatus.setFont(CollectionConfiguration.TEXT_FONT);
                }
				convertingStatus.setForeground(CollectionConfiguration.TEXT_COLOR);
				convertingStatus.setBounds(innerBounds.x, outputFileNameStatus.getY() + outputFileNameStatus.getHeight() + 5, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
				add(convertingStatus);

				// Add the label to display the name of the image being converted.
                JLabel convertingFileName = null;
                if(InsightConstants.USE_RESOURCE_BUNDLE) {
                	convertingFileName = new LocaleAwareJLabel();
                	((LocaleAwareJLabel)convertingFileName).setFont("D_TEXT_FONT");
                } else {
                	convertingFileName = new JLabel();
                }
                convertingFileName.setHorizontalAlignment(SwingConstants.CENTER);
				convertingFileName.setBounds(innerBounds.x, convertingStatus.getY() + convertingStatus.getHeight() + 5, innerBounds.width, 98);
				add(convertingFileName);

				// Where we show the remote download status
				JLabel downloadStatusLabel = null;
                if(InsightConstants.USE_RESOURCE_BUNDLE) {
                	downloadStatusLabel = new LocaleAwareJLabel(new ResourceBundleString[] {new ValueString("")});
                	((LocaleAwareJLabel)downloadStatusLabel).setFont("D_TEXT_FONT");
                } else {
                	downloadStatusLabel = new JLabel("");
                	downloadStatusLabel.setFont(CollectionConfiguration.TEXT_FONT);
                }
				downloadStatusLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
				downloadStatusLabel.setBounds(innerBounds.x, convertingFileName.getY() + convertingFileName.getHeight() + 5, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
				add(downloadStatusLabel);

				// The exporter keeps these label references and updates their text during
				// conversion, so they must already be added to this panel.
				he.setStatusUpdates(convertingStatus, convertingFileName, outputFileNameStatus);

                he.setDownloadLabel(downloadStatusLabel);

                MediaWorkspaceProgressBar progressBar = new MediaWorkspaceProgressBar();
                he.setProgressListener(progressBar);

                progressBar.setBounds(innerBounds.x, downloadStatusLabel.getY() + downloadStatusLabel.getHeight() + 5,
                                      innerBounds.width, 5);
                progressBar.doLayout();
                add(progressBar);


                he.setIncludeRemoteLaunchString(includeRemoteLaunchUrls);
                // Convert the selections to HTML
				gMenu.deactivateMenus();
				he.convertToHTML();
			}
		}
	}

	/**
	 * Called when the conversion to HTML is complete.  It updates the status
	 * of the conversion.
	 * @param fSuccess		Tell us to update the menu with what we just did with the html.
	 * @param directory     The diredtory we put the selections in.
	 * @param fileName      The file name of the html we are making.
	 */
	public void conversionComplete(final boolean fSuccess, final String directory,
										 final String fileName)
	{
			// All menu work is posted with invokeLater, so this callback can be made from any
			// thread while Swing components are only touched on the event thread. On success it
			// hands off to htmlExportComplete, which posts its own UI update.
			Runnable runner = new Runnable()
			{
				public void run()
				{
					gMenu.activateMenus();
					gMenu.deselectMenus();

					if (fSuccess)
					{
						htmlExportComplete(directory, fileName);
					}
					else
					{
						if(InsightConstants.USE_RESOURCE_BUNDLE) {
							ResourceBundleString[] messageString = new ResourceBundleString[] {
									new KeyString("T_THERE_WAS_AN_ERROR_SAVING")
							};
							ResourceBundleString[] errorString = new ResourceBundleString[] {
									new KeyString("T_SAVING_ERROR")
							};
                            // The OK button sends "cancel" to gMenu, and that command only
                            // dismisses the message.
                            JButton button = gMenu.createSmallSubMenuButton(
																	new KeyString("T_OK"), 
																	"cancel", gMenu);
			                gMenu.showMessage(messageString, errorString, button);
				
						} else {
							gMenu.showMessage("There was an error saving to that file.", "Saving Error",
								gMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
						}
					}
				}
			};

			try {
				SwingUtilities.invokeLater(runner);
			} catch (Exception e) {}
	}

	/**
	 * Prints the image and data of the last selected thumbnail
	 */
	protected void printImageData()
	{
		// Only the most recently selected thumbnail is printed, together with the active window's
		// data fields. An empty selection or no active window prints nothing.
		gMenu.deselectMenus();
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if( gw != null && gw.getSelectionSize() > 0 )
		{
			InsightPrintManager.printImage(gw.getLastSelection(),
										1,
										null,
										gw.getDataFields(),
										true, true,
										gMenu.getGroupWorkspace().getFrame());
		}
	}


	/**
	 * Shows the thumbnails print dialog that lets the user choose the number of thumbnails per page
	 */
	protected void printThumbnails()
	{
		// The thumbnails dialog receives the whole active window, so it decides for itself which
		// thumbnails appear and how many go on a page.
		gMenu.deselectMenus();
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if ( gw != null )
		{
			InsightPrintManager.printThumbnails(gw, gMenu.getGroupWorkspace().getFrame());
		}
	}
    /**
     * Ask the user which metadata to copy into the exported images.
     */
    protected void exportSelectedGetMetadataCopiedFrom()
    {
        // Offers two sources for the metadata written into exported images. Both buttons carry
        // CMD_EXPORT_GET_RESOLUTION, and only their suffix differs, so handleCommand can set
        // isMetadataFromOriginalImage and then show the resolution choice.
        if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString [] {
                    		new KeyString("T_EXPORT_SELECTED_UC")
                    	});
		} else {
			gMenu.setMenuTitle("Export Selected");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();

		// Buttons are stacked from y 0 rather than from innerBounds.y. Each step is MENU_HEIGHT +
		// V_SPACING_2, so with a MENU_HEIGHT of 20 the second button starts at y 25.
		int buttonY = 0;
		JButton originalImageButton = null;
		JButton dataInformationButton = null;

        if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
	        ResourceBundleString buttonText[] = new ResourceBundleString [] {
	    					new KeyString("T_METADATA_OF_THE_ORIGINAL_IMAGE")};
	    	originalImageButton = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_GET_RESOLUTION + METADATA_ORIGINAL_IMAGE, gMenu);
		} 
		else
		{
		    originalImageButton = gMenu.createSmallSubMenuButton("Metadata of the original image", CMD_EXPORT_GET_RESOLUTION + METADATA_ORIGINAL_IMAGE, gMenu);
		}
		
        if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
	        ResourceBundleString buttonText[] = new ResourceBundleString [] {
	    					new KeyString("T_DATA_INFORMATION")};
		    dataInformationButton = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_GET_RESOLUTION + METADATA_DATA_INFORMATION, gMenu);
		} 
		else
		{
		    dataInformationButton = gMenu.createSmallSubMenuButton("Data Information", CMD_EXPORT_GET_RESOLUTION + METADATA_DATA_INFORMATION, gMenu);
		}
		
		Insets insets = getInsets();
		originalImageButton.setBounds(innerBounds.x, buttonY, innerBounds.width - (insets.left + insets.right), CollectionConfiguration.MENU_HEIGHT);
		buttonY += CollectionConfiguration.MENU_HEIGHT + V_SPACING_2;
		add(originalImageButton);

		insets = getInsets();
		dataInformationButton.setBounds(innerBounds.x, buttonY, innerBounds.width - (insets.left + insets.right), CollectionConfiguration.MENU_HEIGHT);
		buttonY += CollectionConfiguration.MENU_HEIGHT + V_SPACING_2;
		add(dataInformationButton);


		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
	        ResourceBundleString buttonText[] = new ResourceBundleString [] {
	    					new KeyString("T_DATA_INFORMATION")};
		    gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_IMAGE_SOURCE, gMenu);
		} 
		else
		{
		    gMenu.createSmallSubMenuButton("Data Information", CMD_EXPORT_IMAGE_SOURCE, gMenu);
		}

		// Width is narrowed to the inner width, keeping the panel's current position and height,
		// before it is passed to showMessage as the message content.
		setBounds(getX(), getY(), innerBounds.width, getHeight());

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
        	gMenu.showMessage(
        		new ResourceBundleString[] {
					new KeyString("T_PLEASE_CHOOSE_METADATA_SOURCE")
        		},
				new ResourceBundleString[] {
        			new KeyString("T_EXPORT_SELECTED_UC")
        		},
        		null, null, this);
		} else {
			gMenu.showMessage("Please choose the metadata to copy from:", "Export Selected", null, null, this);
		}
    }


	/**
	 * Get a resolution selection from the user to export the selected objects.
	 */
	protected void exportSelectedGetResolution()
	{
		// Builds one button per entry of InsightConstants.SIZES whose index does not exceed
		// EXPORT_MAX_RESOLUTION. With a maximum of 2, the buttons read "up to <width> pixels" for
		// indices 0, 1 and 2 and send "export-resolution-0" through "export-resolution-2".
		gMenu.deselectMenus();

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString [] {
                    		new KeyString("T_EXPORT_SELECTED_UC")
                    	});
		} else {
			gMenu.setMenuTitle("Export Selected");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();

		int buttonY = 0;
		JButton button = null;

		for (int resLevel = 0; resLevel < InsightConstants.SIZES.length; resLevel++)
		{
			// Make sure this resolution is ok
			if (resLevel <= CollectionConfiguration.EXPORT_MAX_RESOLUTION)
			{
                 if(InsightConstants.USE_RESOURCE_BUNDLE) {
	                ResourceBundleString buttonText[] = new ResourceBundleString [] {
	    					new KeyString("T_UP_TO"), new KeyString("T_SPACE_CHAR"),
	    					new ValueString("" + InsightConstants.SIZES[resLevel].width), new KeyString("T_SPACE_CHAR"),
	    					new KeyString("T_PIXELS")
	    					};
	    				button = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_RESOLUTION + resLevel, gMenu);
				} else {
                    button = gMenu.createSmallSubMenuButton(("up to " + InsightConstants.SIZES[resLevel].width + " pixels"),
                                                            (CMD_EXPORT_RESOLUTION + resLevel), gMenu);
				}
				Insets insets = getInsets();
				button.setBounds(innerBounds.x, buttonY, innerBounds.width - (insets.left + insets.right), CollectionConfiguration.MENU_HEIGHT);
				buttonY += CollectionConfiguration.MENU_HEIGHT + V_SPACING_2;
				add(button);
			}
		}
		// The Source button goes directly below the last resolution button, at the running
		// buttonY.
		addExportSelectedSubMenuButton(buttonY);

		setBounds(getX(), getY(), innerBounds.width, getHeight());

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
        	gMenu.showMessage(
        		new ResourceBundleString[] {
					new KeyString("T_PLEASE_CHOOSE"), new KeyString("T_FOR_THE_IMAGES")
        		},
				new ResourceBundleString[] {
        			new KeyString("T_EXPORT_SELECTED_UC")
        		},
        		null, null, this);
		} else {
			gMenu.showMessage("Please choose a resolution for the image(s) to export:", "Export Selected", null, null, this);
		}
	}

	/**
	 * A Source button is always added, but it is enabled only when the active window grants source
	 * export. Without permission it carries the "unavailable" label and cannot be pressed.
	 */
	protected void addExportSelectedSubMenuButton(int buttonY)
	{
		JButton button = null;


		if(hasExportSourcePermission())
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				 ResourceBundleString buttonText[] = new ResourceBundleString [] {
					new KeyString("T_SOURCE")
				};
				button = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_IMAGE_SOURCE , gMenu);
			} else {
				button = gMenu.createSmallSubMenuButton("Source", CMD_EXPORT_IMAGE_SOURCE , gMenu);
			}
		}
		else
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				 ResourceBundleString buttonText[] = new ResourceBundleString [] {
					new KeyString("T_SOURCE_EXPORT_UNAVAILABLE")
				};
				button = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_IMAGE_SOURCE , gMenu);
			} else {
				button = gMenu.createSmallSubMenuButton("Source Export Unavailable", CMD_EXPORT_IMAGE_SOURCE , gMenu);
			}
		}
		Rectangle innerBounds = getInnerBounds();
		Insets insets = getInsets();
		button.setBounds(innerBounds.x, buttonY, innerBounds.width - (insets.left + insets.right), CollectionConfiguration.MENU_HEIGHT);
		// Permission is checked a second time here rather than reused, so the enabled state
		// reflects the window at the moment the button is placed.
		button.setEnabled(hasExportSourcePermission());
		add(button);
	}

	/**
	 * Ask the user how the exported files should be named.
	 */
	protected void exportSelectedGetNamingPreference(boolean sourceRequested)
	{
        // Three naming choices are offered: per-file dialogs, names taken from a data field, or
        // source file names. sourceRequested picks the command set that routes items to source
        // export.
        gMenu.deselectMenus();
        removeAll();

        JButton buttonOne = null;
        JButton buttonTwo = null;
        JButton buttonThree = null;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
				if(sourceRequested == true) {
                	buttonOne = gMenu.createSmallSubMenuButton(new KeyString("T_INDIVIDUALLY"), CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY, gMenu);
                    buttonTwo = gMenu.createSmallSubMenuButton(new KeyString("T_USE_FIELD_VALUE"), CMD_EXPORT_SELECTED_SOURCE_IN_BATCH, gMenu);
                    buttonThree = gMenu.createSmallSubMenuButton(new KeyString("T_USE_SOURCE_NAME"), CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME, gMenu);
				} else {
                	buttonOne = gMenu.createSmallSubMenuButton(new KeyString("T_INDIVIDUALLY"), CMD_EXPORT_SELECTED_INDIVIDUALLY, gMenu);
                    buttonTwo = gMenu.createSmallSubMenuButton(new KeyString("T_USE_FIELD_VALUE"), CMD_EXPORT_SELECTED_IN_BATCH, gMenu);
                    buttonThree = gMenu.createSmallSubMenuButton(new KeyString("T_USE_SOURCE_NAME"), CMD_EXPORT_SELECTED_USE_SOURCE_NAME, gMenu);
				}
		} else {
				if(sourceRequested == true) {
			    	buttonOne = gMenu.createSmallSubMenuButton("individually", CMD_EXPORT_SELECTED_SOURCE_INDIVIDUALLY, gMenu);
			        buttonTwo = gMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_SOURCE_IN_BATCH, gMenu);
			        buttonThree = gMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_SOURCE_USE_SOURCE_NAME, gMenu);
				} else {
			    	buttonOne = gMenu.createSmallSubMenuButton("individually", CMD_EXPORT_SELECTED_INDIVIDUALLY, gMenu);
			        buttonTwo = gMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_IN_BATCH, gMenu);
			        buttonThree = gMenu.createSmallSubMenuButton("use field value", CMD_EXPORT_SELECTED_USE_SOURCE_NAME, gMenu);
				}
		}

		// The resource-bundle path shows all three choices with descriptions. The plain-text path
		// passes only the first two buttons to showMessage.
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.showMessage(
        		new ResourceBundleString[] {
					new KeyString("T_NAME_FILES_INDIVIDUALLY")
        		},
				new ResourceBundleString[] {
        			new KeyString("T_EXPORT_SELECTED_UC")
        		},
				new ResourceBundleString[] {
						new KeyString("T_INDIVIDUALLY_DESCRIPTION")
        		},
				buttonOne,
				new ResourceBundleString[] {
					new KeyString("T_BATCH_DESCRIPTION")
        		},
				buttonTwo,
				new ResourceBundleString[] {
					new KeyString("T_SOURCE_NAME_BATCH_DESCRIPTION")
        		},
				buttonThree, true);
		} else {
			gMenu.showMessage("Name files individually or specify a field as the automatic file name for all?", "Export Selected", buttonOne, buttonTwo);
		}
	}


	/**
	 * Ask the user which field to use as the file name.
	 */
	protected void exportSelectedGetNamingField(boolean sourceRequested)
	{
        // Lists one button per data field of the active window, after a label asking for the
        // naming field. Each button's command ends in the field's position in getDataFields(),
        // which later indexes both the thumbnail's information array and the field list.
        gMenu.deselectMenus();
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString [] {
                    		new KeyString("T_EXPORT_SELECTED_UC")
                    	});
		} else {
			gMenu.setMenuTitle("Export Selected");
		}
        removeAll();
        gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();
		InsightHtmlLabel labelOne = null;

        // The static text appearance is set before the label is created, so the label picks up the
        // configured font and colour.
        InsightHtmlLabel.setTextAppearance( CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
        if(InsightConstants.USE_RESOURCE_BUNDLE) {
            labelOne = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_CHOOSE_NAME_FIELD"));
		} else {
			labelOne = new InsightHtmlLabel("Please choose which field to use as the name:");
		}
		// The label is first given the inner width and a provisional height, so that doLayout can
		// compute a wrapped preferred height for the real bounds below.
		labelOne.setSize(innerBounds.width, 100);
		labelOne.doLayout();

		labelOne.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, labelOne.getPreferredSize().height);
		add(labelOne);

		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null)
		{
			FieldMapping[] fieldMappings = gw.getDataFields();

			for(int lp = 0; lp < fieldMappings.length; lp++)
			{
				if(lp <= CollectionConfiguration.EXPORT_MAX_RESOLUTION)
				{
					JButton button = null;
					if(sourceRequested == true) {
						if(InsightConstants.USE_RESOURCE_BUNDLE) {
							ResourceBundleString buttonText[] = new ResourceBundleString [] {
									new KeyString("T_USE_FIELD"), new KeyString("T_SPACE_CHAR"),
									new ValueString(fieldMappings[lp].getDisplayName())
								};
							button = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD + lp, gMenu);
						} else {
	    					button = gMenu.createSmallSubMenuButton(("Use field: " + fieldMappings[lp].getDisplayName()), CMD_EXPORT_SELECTED_SOURCE_WITH_NAMING_FIELD + lp, gMenu);
						}
					} else {
						if(InsightConstants.USE_RESOURCE_BUNDLE) {
							ResourceBundleString buttonText[] = new ResourceBundleString [] {
										new KeyString("T_USE_FIELD"), new KeyString("T_SPACE_CHAR"),
										new ValueString(fieldMappings[lp].getDisplayName())
									};
								button = gMenu.createSmallSubMenuButton(buttonText, CMD_EXPORT_SELECTED_NAMING_FIELD + lp, gMenu);
						} else {
	    					button = gMenu.createSmallSubMenuButton(("Use field: " + fieldMappings[lp].getDisplayName()), CMD_EXPORT_SELECTED_NAMING_FIELD + lp, gMenu);
						}
					}
					// Buttons are spaced by their own height plus V_SPACING, so button lp sits lp
					// button-steps below the first one.
					button.setBounds(innerBounds.x, labelOne.getX() + labelOne.getHeight() + V_SPACING_2 + (lp * (button.getHeight() + V_SPACING)), innerBounds.width, button.getHeight());
					add(button);
				}
			}
		}
	}

	/**
	 * Get the FileDialog object for this exporter
	 */
	protected FileDialog getExportFileDialog(String filename, boolean requireJpeg)
	{
		// The dialog opens in the last export directory and shows either the suggested file name
		// or a localized placeholder asking for one. The JPEG filter is applied only when
		// requested.
		FileDialog fd = new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Specify Download Destination", FileDialog.SAVE);

       if (requireJpeg) {
		    fd.setFilenameFilter(new ExtensionFileFilter("jpg", "JPEG Images"));
       }
		if (exportPath != null) {
			fd.setDirectory(exportPath);
		}

		debugOut("getExportFileDialog : fileName: " + filename);

		if(filename != null)
		{
			fd.setFile(filename);
		}
		else
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				fd.setFile(InsightResourceBundleManager.getInstance().getResourceString("T_ENTER_FILENAME"));
			} else {
				fd.setFile("Enter filename");
			}
		}

		return fd;
	}

	/**
	 * Get the file to export to from the FileDialog box
	 */
	protected File getExportFile(FileDialog fd)
	{
		// Returns null when the dialog was cancelled. As a side effect it updates exportPath to
		// the chosen directory, so later batch items and the index page use that folder.
		File exportFile = null;
		if (fd.getFile() != null)
		{
			exportPath = fd.getDirectory();
			String filename = fd.getFile();
			if (filename != null) {
				// The typed name is cleaned and trimmed before use, so the file on disk can differ
				// from what the user typed.
				filename = GroupWorkspace.cleanFilename(filename, -1).trim();
				exportFile = new File(exportPath + filename);
			}
			debugOut("getExportFile: user specified export file path: " + exportPath + filename);
		}
		return exportFile;
	}
	/**
	 * Returns the cleaned chosen name without its last extension: "photo.final.jpg" gives
	 * "photo.final". ".hidden" is kept whole because its only period is at index 0. Cancelling
	 * returns null and still leaves exportPath unchanged.
	 */
	protected String getExportXmlFileName(FileDialog fd)
	{
		String xmlFileName = null;
		if (fd.getFile() != null)
		{
			exportPath = fd.getDirectory();
			String filename = fd.getFile();
			if (filename != null) {
				filename = GroupWorkspace.cleanFilename(filename, -1).trim();
			    debugOut("getExportXmlFileName: user specified export file path: " + exportPath + filename);
			    int lastPeriodIndex = filename.lastIndexOf(".");
			    if (lastPeriodIndex > 0) {
			    	xmlFileName = filename.substring(0, lastPeriodIndex);
			    } else {
			    	xmlFileName = filename;
			    }
			}
		}
		debugOut("getExportFileFromDialog: xmlFileName: " + xmlFileName);
		return xmlFileName;
	}

	/**
	 * Ask the user for the destination folder; returns true if the user cancelled.
	 */
	protected boolean showDirectoryDialogForBatchProcess(boolean requireJpeg)
	{
		// Returns true when the user cancels. The AWT save dialog is used as a folder picker: the
		// user navigates into the target folder, and only the directory is kept while the typed
		// file name is ignored.
		boolean fAbort = true;

		FileDialog fd = null;
		String titleDir = "Specify Download Folder";
		if(InsightConstants.USE_RESOURCE_BUNDLE)
			titleDir = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_SPECIFY_DOWNLOAD_FOLDER");
		fd = new FileDialog(gMenu.getGroupWorkspace().getFrame(), titleDir, FileDialog.SAVE);

       if (requireJpeg) {
			ExtensionFileFilter filter = new ExtensionFileFilter("jpg", "JPEG Images");
			fd.setFilenameFilter(filter);
			fd.setFilenameFilter(filter);
       }
		if (exportPath != null) {
			fd.setDirectory(exportPath);
		}

		fd.setMode(FileDialog.SAVE);
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			fd.setFile(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NAVIGATE_TO_TARGET_FOLDER"));
		} else {
			fd.setFile("Navigate into destination folder");
		}

		fd.show();

		if (fd.getFile() != null)
		{
			exportPath = fd.getDirectory();
			fAbort = false;
		}

		return fAbort;
	}


	/**
	 * These three labels are created by populateInstructionsAndCountLabelForExportSelected and
	 * updated by the later export steps, so those steps must run after it or the fields are still
	 * null.
	 */
	JLabel instructions = null;
	JLabel countLabel = null;
	JLabel thumbView = null;
	/**
	 * Builds the progress labels shown while exporting the selection.
	 */
	protected void populateInstructionsAndCountLabelForExportSelected(boolean useSourceName)
	{
		// Sets up the progress area for a selection export: a count line, a fixed-height thumbnail
		// label below it, and an instruction line under that. The destination prompt is filled in
		// only for runs that will ask for a folder.
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString [] {
                    		new KeyString("T_EXPORT_SELECTED_UC")
                    	});
		} else {
			gMenu.setMenuTitle("Export Selected");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();


		// Label showing which media item is being exported.
        if(InsightConstants.USE_RESOURCE_BUNDLE) {
        	countLabel = new LocaleAwareJLabel();
        	((LocaleAwareJLabel)countLabel).setFont("D_TEXT_FONT");
        } else {
        	countLabel = new JLabel();
        	countLabel.setFont(CollectionConfiguration.TEXT_FONT);
        }
		countLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		countLabel.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
		add(countLabel);

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			thumbView = new LocaleAwareJLabel();
		} else {
			thumbView = new JLabel();
		}
		thumbView.setHorizontalAlignment(SwingConstants.CENTER);
		thumbView.setBounds(innerBounds.x, countLabel.getY() + countLabel.getHeight() + V_SPACING, innerBounds.width, 98);
		add(thumbView);
		debugOut("populateInstructionsAndCountLabelForExportSelected(...): adding thumbView");

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			instructions = new LocaleAwareJLabel();
			((LocaleAwareJLabel)instructions).setFont("D_TEXT_FONT");
		} else {
			instructions = new JLabel();
			instructions.setFont(CollectionConfiguration.TEXT_FONT);
		}
		instructions.setForeground(CollectionConfiguration.TEXT_COLOR);
		instructions.setBounds(innerBounds.x, thumbView.getY() + thumbView.getHeight() + V_SPACING, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
		debugOut("populateInstructionsAndCountLabelForExportSelected(...): adding instructions");

		if(useSourceName)
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				((LocaleAwareJLabel)instructions).setText(new ResourceBundleString[] {
					new KeyString("T_PLEASE_SELECT_DESTINATION_DIRECTORY")
				});
			} else {
				instructions.setText("Please select destination directory.");
			}
		}
		add(instructions);



	}

	/**
	 * Shows the count and thumbnail of the item currently being exported.
	 */
	protected void updateInstructionsForExportSelected(GroupThumbnail gt, int current, int max)
	{
		 // The count label is cast on the same test as the instructions label, which works because
		 // both were created under the same resource-bundle setting. For item 3 of 10, the
		 // plain-text label reads "Media 3 of 10:".
		 if(instructions instanceof LocaleAwareJLabel) {
			((LocaleAwareJLabel)instructions).setText(new ResourceBundleString[] {
				new KeyString("T_PLEASE_SELECT_DESTINATION_FILENAME")
				});
			((LocaleAwareJLabel)countLabel).setText(new ResourceBundleString[] {
				new KeyString("T_MEDIA_UC"), new KeyString("T_SPACE_CHAR"), new ValueString(current + ""),
				new KeyString("T_SPACE_CHAR"),	new KeyString("T_OF"), new KeyString("T_SPACE_CHAR"),
				new ValueString(max + ""), new KeyString("T_JIAN")
			});
		} else {
			instructions.setText("Please select destination filename.");
			countLabel.setText("Media " + current + " of " + max + ":");
		}

		gt.getImageID();

		thumbView.setIcon(gt.getThumbnailImage());

		 // The destination prompt set above is replaced straight away by "Please wait", and that
		 // is the text that stays during the download.
		 if(instructions instanceof LocaleAwareJLabel) {
			((LocaleAwareJLabel)instructions).setText(new ResourceBundleString[] {
                    		new KeyString("T_PLEASE_WAIT")
                    	});
		} else {
			instructions.setText("Please wait...");
		}
	}

	/**
	 * Shows the running byte total, for example "Downloaded 15000 bytes.". The immediate repaint
	 * makes the text visible while the download loop is still running inside this same call.
	 */
	protected void updateCounterLabelForExportSelected(int current)
	{
		if(instructions instanceof LocaleAwareJLabel) {
			((LocaleAwareJLabel)instructions).setText(new ResourceBundleString[] {
					new KeyString("T_DOWNLOADED"), new KeyString("T_SPACE_CHAR"), new ValueString(current + ""),
					new KeyString("T_SPACE_CHAR"), new KeyString("T_BYTES")
				});
		} else {
			instructions.setText("Downloaded " + current + " bytes.");
		}
		Repainter.repaintImmediately(this);
	}


	/**
	 * Downloads the given URL into the export file, updating the byte counter as it goes.
	 */
	protected void writeExportFile(GroupThumbnail gt, URL url, File exportFile)
	{
		// Streams the URL into exportFile, showing progress as it goes. When the collection has
		// media security enabled and is not in ticketless mode, the URL is first replaced by a
		// secure one. If that lookup fails, the original URL is used.
		long start = System.currentTimeMillis();
		/**
		 * Where we write into
		 */
		FileOutputStream fos = null;

		/**
		 * Used to read the data into, in bytes
		 */
		byte buffer[] = new byte[BUFFER_SIZE];
		int numBytes = BUFFER_SIZE;

		int totalRead = 0;

		/**
		 * Reads the data from the server into our buffer.
		 */
		InputStream is = null;

		BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

		try
		{
			TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
			if (tci != null) {
	            debugOut("writeExportFile : tci.getMediaSecurityEnabled(): " + tci.getMediaSecurityEnabled());
	            debugOut("writeExportFile : tci.getMediaSecurityTicketlessMode(): " + tci.getMediaSecurityTicketlessMode());
			}
			else {
	            debugOut("writeExportFile : tci is null.");
			}
	        if (tci != null &&
				tci.getMediaSecurityEnabled() &&
				! tci.getMediaSecurityTicketlessMode())
			{
				MediaLoadManager mediaLoadManager = new MediaLoadManager(gt);
				try {
					url = mediaLoadManager.getSecureMediaUrl(url, tci);
				} catch (Exception e) {
					debugOut("writeExportFile: Error getting image URL");
				}
			}

			// A null URL or null file skips the download, leaving any existing file untouched.
			if( url != null && exportFile != null )
			{
				// Download the file to the computer
				// Reads the data into the buffer to be written out.

				is = url.openStream();
				bufferedInputStream = new BufferedInputStream(is, 5000);
				fos = new FileOutputStream(exportFile);
				bufferedOutputStream = new BufferedOutputStream(fos, 5000);
				long lastUpdate = 0L;
				// Each read returns up to BUFFER_SIZE bytes, and the loop ends at end of stream
				// (-1). For a 12000-byte file the reads might be 5000, 5000 and 2000. Because
				// lastUpdate starts at 0, the label updates on the first chunk.
				while ((numBytes = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
					totalRead += numBytes;

                    long now = System.currentTimeMillis();

					if ((now - lastUpdate) >= UPDATE_INTERVAL) {
						updateCounterLabelForExportSelected(totalRead);
						lastUpdate = now;
					}
					bufferedOutputStream.write(buffer, 0, numBytes);
				}
				bufferedOutputStream.flush();
			}
		}
		catch(IOException ioe)
		{
			// I/O errors are logged and swallowed, so callers go on to write metadata and XML for
			// a file that may be partial.
			debugOut("writeExportFile : IOException: " + ioe.getMessage());
			ioe.printStackTrace();
		}
		finally
		{
			try {
                // Buffered wrappers are closed before the raw streams so buffered output is
                // flushed into the file first.
                if(bufferedInputStream != null) bufferedInputStream.close();
                if(bufferedOutputStream != null) bufferedOutputStream.close();
				if(fos != null) fos.close();
				if(is != null) is.close();
			} catch (IOException e) {}
			long finish = System.currentTimeMillis();
			double timeTaken = (finish - start) * 0.001;
			debugOut("writeEcportFile: download time: " + timeTaken + " " + "seconds");
		}
	}

	/**
	 * Writes the XML record for one exported file and adds it to exportFileNames, then logs the
	 * export on the server. If any argument is null nothing is recorded, so the item is absent
	 * from the index and counts as not found in the source warning.
	 */
	protected void writeXmlFile(GroupThumbnail gt, String exportFileName, String directory, File exportFile, int resolution, String fullUrlString)
	{
		if (gt != null && exportFileName != null && directory != null && exportFile != null && fullUrlString != null) {
			String exportFilePath = exportFile.getAbsolutePath();
		    String xmlPath = XMLManager.exportObjectToXML(gt, exportFileName, directory, resolution);
		    ExportFileInfo exportFileNameInfo = new ExportFileInfo(exportFilePath, gt.getMediaType(), xmlPath);
		    exportFileNames.add(exportFileNameInfo);
		    this.logXMLExport(gt, gMenu.getInsight().getInsightUsername(), resolution, fullUrlString);
		}
	}

	/**
	 * Returns the last name component of the given file name, without any directory part.
	 */
	private static String baseFileName(String name)
	{
		// Keeps only the text after the last forward or back slash: "dir/sub\\clip.mov" gives
		// "clip.mov", and a name with neither separator is returned unchanged because the index -1
		// plus 1 is 0.
		if (name == null) {
			return null;
		}
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(sep + 1);
	}

	/**
	 * Opens a server client for one request and closes it again. The returned array is read as
	 * [URL string, source file name, Integer resolution], and a resolution of -1 is what the
	 * source-export callers pass.
	 */
	protected Object [] getMediaURLInfo(GroupThumbnail gt, int resolution)
	{
		Object [] info = null;
		InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
		long imageID = gt.getImageID();
		info = client.getMediaURL(imageID, gt, resolution);
		client.closeConnections();
		return info;
	}

	/**
	 * Tells the client side object to export the full size
	 * image to teh selected directory with its source
	 * filename.
	 */
	protected void exportSourceFile(GroupThumbnail gt, boolean fSourceFileExportFieldValue)
	{
		// Exports one item's source file. With fSourceFileExportFieldValue set, it is written as
		// exportPath plus the source's base name without asking. Otherwise a save dialog,
		// prefilled with that name, chooses the file. An existing file of that name is overwritten
		// by the download.
		debugOut("in exportSourceFile");
		Object [] info = getMediaURLInfo(gt, -1);
		debugOut("exportSourceFile: Source URL string: " + info[0]);
		debugOut("exportSourceFile: Source file name: " + info[1]);
		debugOut("exportSourceFile: Resolution: " + info[2]);
		String urlString = (String)info[0];
		String filename = baseFileName((String)info[1]);
		Integer resolution = (Integer)info[2];
		int res = -1;
		if (resolution != null) {
			res = resolution.intValue();
		}

		URL url = null;
		try {
			url = InsightUtilities.getUrl(urlString);
		} catch (Exception e) {}
		// Create a FileDialog box for the user to choose where they want to download
		File exportFile = null;

		if( url != null )
		{
			// In use-source-name mode exportPath was set by the folder dialog earlier in the run,
			// so it ends with a directory separator.
			if (fSourceFileExportFieldValue) {
				exportFile = new File(exportPath + filename);
			}
			else {
				FileDialog fd = getExportFileDialog(filename, false);
				fd.show();
				gMenu.getGroupWorkspace().repaint();
				Repainter.repaintImmediately();
				exportFile = getExportFile(fd);
			}
			if (exportFile != null) {
				writeExportFile(gt, url, exportFile);
                // media type 1 is an image
                if (gt.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE && !isMetadataFromOriginalImage)
                {
                    cacheMetadataFromDataInformation(gt, InsightUtilities.getUrl(urlString), exportFile);
                    dataInformationIptcHelperUpdate(exportFile);
                }
				String exportName = null;
				int index = -1;
				// The XML record and index entry are written only when the source name has an
				// extension. The XML file is named after the part before the last period, for
				// example "clip" for "clip.mov".
				if (filename != null && (index = filename.lastIndexOf(".")) > -1) {
					exportName = filename.substring(0,index);
					writeXmlFile(gt, exportName, exportPath, exportFile, res, urlString);
			   }

			}
		}
	}

	/**
	 * Exports an image at the chosen resolution or the closest lower one that exists. The server
	 * returns a flat array of nine [url, type, Dimension] triples, one per resolution level, so
	 * level 2 occupies indices 6, 7 and 8.
	 */
	protected void exportImageWithResolution(GroupThumbnail gt, boolean fImageExportFieldValue)
	{
		debugOut("in exportImageWithResolution");
		int tmp;

		int mediaType = gt.getMediaType();
		long imageID = gt.getImageID();
		InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
		Object [] urls = smartClient.getURLs(imageID, gt);
		smartClient.closeConnections();
		// Collect the URL, type and size of each available resolution
		String[] imageURLs = new String[9];
		String[] types = new String[9];
		java.awt.Dimension[] dims = new java.awt.Dimension[9];
		for (int ii = 0; ii < imageURLs.length; ii++) {
			imageURLs[ii] = (String)urls[(ii * 3)];
			types[ii] = (String)urls[(ii * 3) + 1];
			dims[ii] = (Dimension)urls[(ii * 3) + 2];
		}
		tmp = 0;
		int [] positions = new int[9];
		// positions numbers the available levels from the highest index down. If only levels 0, 2
		// and 5 have URLs, positions[5] is 0, positions[2] is 1 and positions[0] is 2. That value
		// is passed to the URL generators below.
		for(int btm = imageURLs.length - 1; btm >= 0; btm--)
		{
			if(imageURLs[btm] != null)
			{
				positions[btm] = tmp;
				tmp++;
			}
		}
		String imageURL = null;
		boolean typeJPEG = false;
		boolean typeJP2 = false;
		int newC = 0;
		java.awt.Dimension dimentions = null;


		// Attemp to get the best possible version of the requested
		// images
		int lp = exportResolution;
		// Starting at exportResolution, the search steps down until a level has a URL. For
		// exportResolution 4 with levels 4 and 3 missing, level 2 is used and lp ends at 2.
		// Non-image media never enter the loop, so imageURL stays null and nothing is exported.
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
	    {
			while(lp >= 0 && imageURL == null)
			{
				if(imageURLs[lp] != null)
				{
					imageURL = imageURLs[lp];
					typeJPEG = types[lp].equalsIgnoreCase("JPEG");
					typeJP2 = types[lp].equalsIgnoreCase("JP2");
					dimentions = dims[lp];
					newC = positions[lp];
				}
				else
				{
					lp--;
				}
			}
		}
		debugOut("exportImageWithResolution: imageURL: " + imageURL);
		debugOut("exportImageWithResolution: typeJPEG: " + typeJPEG);
		debugOut("exportImageWithResolution: typeJP2: " + typeJP2);

		gMenu.getGroupWorkspace().repaint();
		Repainter.repaintImmediately();

		File exportFile = null;
		URL url = null;
		// Create a FileDialog box for the user to choose where they want to download

		if(imageURL != null)
		{
            // JPEG levels are downloaded as stored. JP2 and other types are fetched through a
            // generated URL that asks for the whole image at that level's full width and height.
            if(typeJPEG == true)
            {
                url = InsightUtilities.getUrl(imageURL);
            }
            else
            {
            	if (typeJP2 == true)
                {
                	String sizeURLString = Jp2URL.generateJp2URL(imageURL, newC, 0, 0, ((int)dimentions.getWidth()), ((int)dimentions.getHeight()));
                    url = InsightUtilities.getUrl(sizeURLString);
            	}
                else
                {
                	String sizeURLString = SidURL.generateSidURL(imageURL, newC, 0, 0, ((int)dimentions.getWidth()), ((int)dimentions.getHeight()));
                    url = InsightUtilities.getUrl(sizeURLString);
                }
            }

			String filename = "";
			String exportName = "";
			// The suggested name is the source base name with its extension replaced by ".jpg", so
			// "scan_01.tif" becomes "scan_01.jpg". Without source information the name stays
			// empty.
			Object [] info = getMediaURLInfo(gt, lp);
			if (info != null && info[1] != null) {
				String sourceFilename = baseFileName((String)info[1]);
				int index = -1;
				if ((index = sourceFilename.lastIndexOf(".")) > -1) {
					 filename = sourceFilename.substring(0,index);
				 }
				 else {
					 filename = sourceFilename;
				 }
				 exportName = filename + ".jpg";
			}
			if (fImageExportFieldValue) {
				exportFile = new File(exportPath + exportName);
			}
			else {
				FileDialog fd = getExportFileDialog(exportName, false);
			    fd.show();
			    gMenu.getGroupWorkspace().repaint();
			    Repainter.repaintImmediately();
			    exportFile = getExportFile(fd);
			    // In dialog mode the XML record takes the chosen name without its extension. In
			    // use-source-name mode it keeps the source stem computed above.
			    filename = getExportXmlFileName(fd);
			}
			// For non-JPEG downloads the order matters. cacheMetadata first downloads level 0 into
			// exportFile to read its Exif and IPTC tags, the real download then overwrites that
			// file, and copyTags writes the cached tags back into it.
			if (! typeJPEG) {
			     cacheMetadata(gt, InsightUtilities.getUrl(imageURLs[0]), exportFile);
			}
	        writeExportFile(gt, url, exportFile);
			if (! typeJPEG) {
			     copyTags(exportFile);
			}
            // When tags come from data information, all IPTC tags are stripped and rewritten after
            // the download, replacing those copied above.
            if (!isMetadataFromOriginalImage)
            {
                cacheMetadataFromDataInformation(gt, InsightUtilities.getUrl(imageURLs[0]), exportFile);
                dataInformationIptcHelperUpdate(exportFile);
            }
		    writeXmlFile(gt, filename, exportPath, exportFile, lp, imageURL);
		}
	}

	/**
	 * Downloads the given URL into exportFile only so its tags can be read. The metadata tool is
	 * created once and reused, and init is called before each read. Any failure is logged and
	 * leaves whatever the tool already held.
	 */
	protected void cacheMetadata(GroupThumbnail gt, URL url, File exportFile)
	{
		if (gt != null && url != null && exportFile != null) {
			String filePath = exportFile.getAbsolutePath();
			debugOut("cacheMetadata: filePath: " + filePath);
			debugOut("exportImageWithResolution: thumbnailUrl.getFile(): " + url.getFile());
			writeExportFile(gt, url, exportFile);
	        try {
	            if (metadataTool == null) {
	            	metadataTool = MetadataToolFactory.getMetadataTool();
	            }
	            metadataTool.init();
				metadataTool.read("Exif", filePath);
				metadataTool.read("Iptc", filePath);
	        } catch (Exception e) {
	        	debugOut("cacheMetadata: Exception: " + e.getMessage());
	        }
		}
	}

    /**
     * Fetches the record's full information under the field standard named by the
     * StandardNameForIPTCMappings property, defaulting to "CDWA". It then points the metadata tool
     * at exportFile and loads a new IPTC helper with every field that has a non-empty display
     * name.
     */
    protected void cacheMetadataFromDataInformation(GroupThumbnail gt, URL url, File exportFile)
    {
        if(gt != null && exportFile != null) {
            long objectID = gt.getObjectID();
            InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
            String standardName = Insight.properties.getProperty("StandardNameForIPTCMappings");
            if (standardName == null) {
                standardName = "CDWA";
            }
            Vector info = smartClient.getFullInformation(objectID, gt, standardName);
            smartClient.closeConnections();
            debugOut("cacheMetadataFromDataInformation: information.size(): " + info.size());
            try {

                    try {
                        if (metadataTool == null) {
                            metadataTool = MetadataToolFactory.getMetadataTool();
                        }
                        metadataTool.init();
                        metadataTool.setFilePath(exportFile.getAbsolutePath());
                    } catch (Exception e) {
                        debugOut("Error cacheMetadataFromDataInformation: creating metadataTool: " + e.getMessage());
                    }
                // The helper is replaced on every call, so dataInformationIptcHelperUpdate must
                // follow for this same file before the next item is processed.
                List standardFieldNames = getStandardFieldNamesFromDB(gt);
                dataInformationIptcHelper = new DataInformationIptcHelper(metadataTool, Insight.properties, standardFieldNames);
                FieldValue fieldValue;
                for (int ii = 0; ii < info.size(); ii++) {
                   fieldValue = (FieldValue)info.elementAt(ii);
                   if (fieldValue != null && fieldValue.field != null && fieldValue.field.fieldDisplayName != null && fieldValue.field.fieldDisplayName.length() > 0) {
                       debugOut("cacheMetadataFromDataInformation: fieldDisplayName: " + fieldValue.field.fieldDisplayName + ", Value: " + fieldValue.getValue());
                        dataInformationIptcHelper.setValue(fieldValue.field.fieldDisplayName, fieldValue.getValue());
                   }
                }
            }
            catch (Exception e) {
                debugOut("Error: cacheMetadataFromDataInformation: " + e.getMessage());
            }


        }
    }

    /**
     * Returns the display names of the chosen standard's field mappings, in order. It returns
     * null, not an empty list, when the standard is missing or has no non-null mappings.
     */
    protected List getStandardFieldNamesFromDB(GroupThumbnail gt)
    {
        List standardFieldNames = null;
        InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
        String standardName = Insight.properties.getProperty("StandardNameForIPTCMappings");
        debugOut("getStandardFieldNamesFromDB: from config., standardName: " + standardName);
        if (standardName == null) {
            standardName = "CDWA";
        }
        debugOut("getStandardFieldNamesFromDB: set standardName: " + standardName);
        FieldStandard standard = smartClient.getFieldStandard(standardName);
        smartClient.closeConnections();
        if (standard != null) {
            List standardFields = standard.getFieldMappings();
            if (standardFields != null) {
                Iterator iter = standardFields.iterator();
                String fieldName;
                FieldMapping fieldMapping;
                while (iter.hasNext()) {
                   fieldMapping = (FieldMapping) iter.next();
                   if (fieldMapping != null) {
                       fieldName = fieldMapping.getDisplayName();
                       if (standardFieldNames == null) {
                           standardFieldNames = new ArrayList();
                       }
                       standardFieldNames.add(fieldName);
                       debugOut("getStandardFieldNamesFromDB: obtained standard name: " + fieldName);
                    }
                }
            }
        }
        return standardFieldNames;
    }

    /**
     * Strips every IPTC tag from the file with a fresh tool instance, then lets the helper write
     * its cached values. If no helper was built, the file is left with no IPTC tags.
     */
    protected void dataInformationIptcHelperUpdate(File exportFile)
    {
        if (exportFile != null) {
            try {
                // remove all iptc tags
                (MetadataToolFactory.getMetadataTool()).deleteIptcTags(exportFile.getAbsolutePath());
                if (dataInformationIptcHelper != null) {
                    dataInformationIptcHelper.update();
                }
                else {
                    debugOut("dataInformationIptcHelperUpdate(): dataInformationIptcHelper is null.");
                }
            }
            catch (Exception e) {
                debugOut("dataInformationIptcHelperUpdate(): Exception: " + e.getMessage());
            }
        }
    }

	/**
	 * Writes the tags cached by the last cacheMetadata call into exportFile, so it must follow
	 * that call and the main download. Failures are only logged.
	 */
	protected void copyTags(File exportFile)
	{
        if (exportFile != null) {
			try {
	            metadataTool.copyTags(exportFile.getAbsolutePath());
			} catch (Exception e) {
            	debugOut("writeExportFile : Exception: " + e.getMessage());
            }
		}
	}
	/**
	 * Export the selected object to a directory specified
	 * from the FileChooser Dialog.
	 */
	protected void exportSelected(boolean fSourceFileExportFieldValue, boolean fSourceAvailableFlag)
	{
		// Exports every selected item after one folder choice. fSourceFileExportFieldValue means
		// files are named from their source without per-file dialogs, and fSourceAvailableFlag
		// means sources were requested. Menus are reactivated at the end even when there is no
		// active window.
		debugOut("exportSelected");
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null)
		{
			// Tell the group window manager what we are up to
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			gMenu.deselectMenus();
			gMenu.deactivateMenus();

			// Get the currently selected group thumbnails
			List selections = gw.getSelectionVector();
			debugOut("exportSelected(...): selected " + selections.size() + " thumbnaile(s).");
			if (InsightUtilities.isNonEmpty(selections))
			{
				populateInstructionsAndCountLabelForExportSelected(fSourceFileExportFieldValue);
				int current = 0;

				// Create a directory chooser and ask the user what path
				// they want to export files to
				if (! showDirectoryDialogForBatchProcess(false))
				{
					// An empty directory string ends the run without exporting anything.
					if (exportPath.length() > 0) {
						for(int lp = 0; lp < selections.size(); lp++)
						{
							GroupThumbnail gt = (GroupThumbnail)selections.get(lp);
							int mediaType = gt.getMediaType();

							current++;
							updateInstructionsForExportSelected(gt, current, selections.size());

							// && binds tighter than ||. An image with no source requested takes
							// the resized path, and so does every item when source permission is
							// missing. Otherwise, for example a requested image source or any
							// non-image item with permission, the source file is exported.
							if(!fSourceAvailableFlag && mediaType == ImageFile.MEDIA_TYPE_IMAGE || !hasExportSourcePermission())
							{
								exportImageWithResolution(gt, fSourceFileExportFieldValue);
							}
							else
							{
								exportSourceFile(gt, fSourceFileExportFieldValue);
							}
						}
					}

				}
			}
		}
		gMenu.activateMenus();
		gMenu.deselectMenus();
	}

	/* @return string name information for images with no value as no value.
	 */
	protected String getFilenameForExportSelectedBatchProcess(GroupThumbnail gt, int field)
	{
		// Reads the item's value for the chosen field. A null, empty or single-space value becomes
		// "no value for <field name>" (for an empty Title, "no value for Title"), or "no value"
		// when there is no active window. The result is cleaned and trimmed for use as a file
		// name.
		String shortFilename = null;

		if (gt != null && field > -1)
		{
			shortFilename = gt.getInformation()[field];
		}

		// Check if the image has a short filename
		if (shortFilename == null || shortFilename.length() == 0 || shortFilename.equals(" "))
		{
			// If not, check if we have a field mappings to use add to the filename
			GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
			if (gw != null) {
				FieldMapping[] fieldMappings = gw.getDataFields();
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					shortFilename = InsightResourceBundleManager.getInstance().getResourceString("T_NO_VALUE_FOR")+
							" " + fieldMappings[field].getDisplayName();
				} else {
					shortFilename = "no value for " + fieldMappings[field].getDisplayName();
				}
			} else if(InsightConstants.USE_RESOURCE_BUNDLE) {
				shortFilename = InsightResourceBundleManager.getInstance().getResourceString("T_NO_VALUE");
			} else {
				shortFilename = "no value";
			}
		}
		if (shortFilename != null) {
			shortFilename =  GroupWorkspace.cleanFilename(shortFilename, -1).trim();
		}
		return shortFilename;
	}

	/**
	 * Records path + filename + format as the exported file, where format is the extension with
	 * its period or an empty string. It then writes the XML record and logs the export. Any null
	 * argument skips both.
	 */
	void writeXMLFileForExportSelectedBatchProcess(GroupThumbnail gt, String filename, String path, int lp,  String format, String fullUrlString)
	{
		debugOut("in writeXMLFileForExportSelectedBatchProcess");
		if (gt != null && filename != null && path != null && format != null && fullUrlString != null) {
			String xmlPath = XMLManager.exportObjectToXML(gt, filename, path, lp);
			ExportFileInfo exportFileName = new ExportFileInfo(path + filename + format, gt.getMediaType(), xmlPath);
			exportFileNames.add(exportFileName);
			logXMLExport(gt, gMenu.getInsight().getInsightUsername(), lp, fullUrlString);
		}
	}
	/**
	 * Exports one item's source file under a name taken from a data field. Every item goes into
	 * the folder chosen once for the run, inside a per-name subdirectory when
	 * EXPORT_USE_SEPARATE_DIRS is set.
	 */
	protected void exportSourceFileForBatchProcess(GroupThumbnail gt, int field)
	{
		debugOut("in exportSourceFileForBatchProcess");
		Object [] info = getMediaURLInfo(gt, -1);
		debugOut("exportSourceFileForBatchProcess: Source URL string: " + info[0]);
		debugOut("exportSourceFileForBatchProcess: Source file name: " + info[1]);
		debugOut("exportSourceFileForBatchProcess: Resolution: " + info[2]);
		String urlString = (String)info[0];
		String sourceFilename = baseFileName((String)info[1]);
		Integer resolution = (Integer)info[2];
		int res = -1;
		if (resolution != null) {
			res = resolution.intValue();
		}

		URL url = null;
		try {
			url = InsightUtilities.getUrl(urlString);
		} catch (Exception e) {}

		if( url != null )
		{

			String filename = getFilenameForExportSelectedBatchProcess(gt, field);
			String extension = "";
			if (sourceFilename != null) {
				int index = -1;
				// The extension is taken only when the period is neither first nor last:
				// "clip.mov" gives ".mov", while "README", ".profile" and "name." give none.
				if ((index = sourceFilename.lastIndexOf(".")) > 0 && index + 1 < sourceFilename.length()) {
					 extension = sourceFilename.substring(index + 1);
					 extension = "." + extension;
				 }
			}
			String exportPathAndName = exportPath;
			if (EXPORT_USE_SEPARATE_DIRS) {
				exportPathAndName = exportPath + filename + File.separator;
				new File(exportPathAndName).mkdirs();
			}
			File exportFile = new File(exportPathAndName + filename + extension);
			// Creating an empty file tests whether the operating system accepts the name. If it
			// still does not exist, a localized fallback name is used instead, inside the same
			// directory.
			if (! exportFile.exists()) {
				try {
					FileOutputStream fos = new FileOutputStream(exportFile);
					fos.flush();
					fos.close();
				} catch (Exception e) {}
			}
			if (! exportFile.exists()) {
				filename = InsightResourceBundleManager.getInstance().getResourceString("T_OS_INCOMPATIBLE_VALUE");
				exportFile = new File(exportPathAndName + filename + extension);
			}
			int i = 1;
			String appendString = "";
			// Only non-empty files count as taken, so the empty probe file is reused. Suffixes
			// accumulate: "Sunset" becomes "Sunset_1", then "Sunset_1_2". The directory keeps the
			// original name.
			while (exportFile.exists() && (exportFile.length() > 0)) {
				appendString = "_" + i;
				i++;
				filename = filename + appendString;
				exportFile = new File(exportPathAndName + filename + extension);
			}

			if(instructions instanceof LocaleAwareJLabel) {
				((LocaleAwareJLabel)instructions).setText(new ResourceBundleString[] {
		                	  new KeyString("T_PLEASE_WAIT")
		                	});
			} else {
				instructions.setText("Please wait...");
			}

			gMenu.getGroupWorkspace().repaint();
			Repainter.repaintImmediately();

			writeExportFile(gt, url, exportFile);

            if (gt.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE && !isMetadataFromOriginalImage)
            {
                cacheMetadataFromDataInformation(gt, InsightUtilities.getUrl(urlString), exportFile);
                dataInformationIptcHelperUpdate(exportFile);
            }
			// The record is stored under the final deduplicated name and directory, so the index
			// links point at the file that was actually written.
			writeXMLFileForExportSelectedBatchProcess(gt, filename, exportPathAndName, res, extension, urlString);
		}

		return;
	}

	/**
	 * The batch counterpart of exportImageWithResolution. It uses the same level search, but the
	 * file name comes from a data field and the file is placed in the run's folder without a
	 * dialog.
	 */
	protected void exportImageWithResolutionForBatchProcess(GroupThumbnail gt, int field)
	{


			debugOut("in exportImageWithResolutionForBatchProcess");
		int tmp;

		int mediaType = gt.getMediaType();
		long imageID = gt.getImageID();

		String filename = getFilenameForExportSelectedBatchProcess(gt, field);
		InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
		Object [] urls = smartClient.getURLs(imageID, gt);
		smartClient.closeConnections();
		// Collect the URL, type and size of each available resolution
		String[] imageURLs = new String[9];
		String[] types = new String[9];
		java.awt.Dimension[] dims = new java.awt.Dimension[9];
		for (int ii = 0; ii < imageURLs.length; ii++) {
			imageURLs[ii] = (String)urls[(ii * 3)];
			types[ii] = (String)urls[(ii * 3) + 1];
			dims[ii] = (Dimension)urls[(ii * 3) + 2];
		}
		tmp = 0;
		int [] positions = new int[9];
		for(int btm = imageURLs.length - 1; btm >= 0; btm--)
		{
			if(imageURLs[btm] != null)
			{
				positions[btm] = tmp;
				tmp++;
			}
		}
		String imageURL = null;
		boolean typeJPEG = true;
		boolean typeJP2 = false;
		int newC = 0;
		java.awt.Dimension dimentions = null;


		// Attemp to get the best possible version of the requested
		// images
		int lp = exportResolution;
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
	    {
			while(lp >= 0 && imageURL == null)
			{
				if(imageURLs[lp] != null)
				{
					imageURL = imageURLs[lp];
					typeJPEG = types[lp].equalsIgnoreCase("JPEG");
					typeJP2 = types[lp].equalsIgnoreCase("JP2");
					dimentions = dims[lp];
					newC = positions[lp];
				}
				else
				{
					lp--;
				}
			}
		}
		String extension = "";
		// ".jpg" is appended unless the field value already ends with it, so a value "photo.jpg"
		// is not doubled.
		if (! filename.endsWith(".jpg")) {
			extension = ".jpg";
		}
		debugOut("exportImageWithResolutionForBatchProcess: imageURL: " + imageURL);
		debugOut("exportImageWithResolutionForBatchProcess: typeJPEG: " + typeJPEG);
		debugOut("exportImageWithResolutionForBatchProcess: typeJP2: " + typeJP2);
		debugOut("exportImageWithResolutionForBatchProcess: file path will be " + exportPath + filename + File.separator + filename + extension);


		String exportPathAndName = exportPath;
		if (EXPORT_USE_SEPARATE_DIRS) {
			exportPathAndName = exportPath + filename + File.separator;
			new File(exportPathAndName).mkdirs();
		}
		File exportFile = new File(exportPathAndName + filename + extension);
		if (! exportFile.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(exportFile);
				fos.flush();
				fos.close();
			} catch (Exception e) {}
		}
		if (! exportFile.exists()) {
			filename = InsightResourceBundleManager.getInstance().getResourceString("T_OS_INCOMPATIBLE_VALUE");
			exportFile = new File(exportPathAndName + filename + extension);
		}
		int i = 1;
		String appendString = "";
		// Collision handling matches the source batch path: each non-empty existing file adds
		// another "_n" to the accumulated name before the extension.
		while (exportFile.exists() && (exportFile.length() > 0)) {
			appendString = "_" + i;
			i++;
			exportFile = new File(exportPathAndName + filename + appendString + extension);
			filename = filename + appendString;
		}

		if(instructions instanceof LocaleAwareJLabel) {
			((LocaleAwareJLabel)instructions).setText(new ResourceBundleString[] {
	                	  new KeyString("T_PLEASE_WAIT")
	                	});
		} else {
			instructions.setText("Please wait...");
		}

		gMenu.getGroupWorkspace().repaint();
		Repainter.repaintImmediately();

		if(imageURL != null)
		{
			URL url = null;
            if(typeJPEG == true)
            {
                url = InsightUtilities.getUrl(imageURL);
            }
            else
            {
            	if (typeJP2 == true)
                {
                	String sizeURLString = Jp2URL.generateJp2URL(imageURL, newC, 0, 0, ((int)dimentions.getWidth()), ((int)dimentions.getHeight()));
                    url = InsightUtilities.getUrl(sizeURLString);
            	}
                else
                {
                	String sizeURLString = SidURL.generateSidURL(imageURL, newC, 0, 0, ((int)dimentions.getWidth()), ((int)dimentions.getHeight()));
                    url = InsightUtilities.getUrl(sizeURLString);
                }
            }


			// Non-JPEG downloads keep their original tags through the same read, download,
			// copy-back sequence used in exportImageWithResolution.
			if (! typeJPEG) {
			     cacheMetadata(gt, InsightUtilities.getUrl(imageURLs[0]), exportFile);
			}
	        writeExportFile(gt, url, exportFile);
			if (! typeJPEG) {
			     copyTags(exportFile);
			}
            if (!isMetadataFromOriginalImage)
            {
                cacheMetadataFromDataInformation(gt, InsightUtilities.getUrl(imageURLs[0]), exportFile);
                dataInformationIptcHelperUpdate(exportFile);
            }
			writeXMLFileForExportSelectedBatchProcess(gt, filename, exportPathAndName, lp, extension, imageURL);


		}
		else
		{
			debugOut("else... failure!");
		}
	}

	/**
	 * Export the selected object to a directory specified
	 * from the FileChooser Dialog.
	 */
	protected void exportSelectedBatchProcess(int field,  boolean fSourceFileExportFieldValue)
	{
		// Runs a batch export in which every file name comes from the given data field. Unlike
		// exportSelected, menus are reactivated only when an active window existed.
		debugOut("exportSelectedBtachProcess()");
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null)
		{
			// Tell the group window manager what we are up to
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			gMenu.deselectMenus();
			gMenu.deactivateMenus();

			// Get the currently selected group thumbnails
			List selections = gw.getSelectionVector();
			if (InsightUtilities.isNonEmpty(selections))
			{
				// true shows the destination-directory prompt, since every batch run asks for a
				// folder.
				populateInstructionsAndCountLabelForExportSelected(true);
				int current = 0;

				// Create a directory chooser and ask the user what path
				// they want to export files to
				if (! showDirectoryDialogForBatchProcess(false))
				{
					if (exportPath.length() > 0) {
						for(int lp = 0; lp < selections.size(); lp++)
						{
							GroupThumbnail gt = (GroupThumbnail)selections.get(lp);

							int mediaType = gt.getMediaType();

							current++;
							updateInstructionsForExportSelected(gt, current, selections.size());

							// The routing rule is the same as in exportSelected: resized images
							// unless a source was requested, and resized images for everything
							// when source permission is missing.
							if(!fSourceFileExportFieldValue && mediaType == ImageFile.MEDIA_TYPE_IMAGE || !hasExportSourcePermission())
							{
								exportImageWithResolutionForBatchProcess(gt, field);
							}
							else
							{
								exportSourceFileForBatchProcess(gt, field);
							}
						}
					}
				}
			}

			gMenu.activateMenus();
			gMenu.deselectMenus();
		}
	}

	/**
	 * Get a resolution selection from the user to export the presentation.
	 */
	protected void exportPresentationGetResolution(int presentationType, int exportMaxResolution)
	{
		// Shows one button per presentation size whose position, counted from 1, does not exceed
		// exportMaxResolution. With a maximum of 2, the buttons cover indices 0 and 1, and each
		// command carries the zero-based index for the chosen presentation type.
		debugOut("in exportPresentationGetResolution");
		gMenu.deselectMenus();

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString[] {
                			new KeyString("T_EXPORT_PRESENTATION_UC")
                			});
		} else {
			gMenu.setMenuTitle("Export Presentation");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();
		JLabel label = null;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			label = GroupWorkspaceMenu.createLabel(new KeyString("T_PLEASE_CHOOSE"));
		} else {
			label = GroupWorkspaceMenu.createLabel("Please choose a resolution:");
		}
		label.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
		add(label);

		String widthString = null;
		String heightString = null;

		int buttonY = label.getY() + label.getHeight() + V_SPACING_2;
		JButton button = null;
		String command = "";

		// Add a button for each allowed resolution
		for(int lp = 0; InsightConstants.EXPORT_PRESENTATION_SIZES != null && lp < InsightConstants.EXPORT_PRESENTATION_SIZES.length; lp++)
		{
			if ( (lp+1) <= exportMaxResolution)
			{
				Dimension d = InsightConstants.EXPORT_PRESENTATION_SIZES[lp];

				int width = new Double(d.getWidth()).intValue();
				int height = new Double(d.getHeight()).intValue();
				widthString = Integer.toString(width);
				heightString = Integer.toString(height);
				switch(presentationType)
				{
					case P_HTML:
						command = CMD_EXPORT_PRES_HTML_RESOLUTION + lp;
						break;
					case P_PPT:
						command = CMD_EXPORT_PRES_PPT_RESOLUTION + lp;
						break;
					case P_KEYN:
						command = CMD_EXPORT_PRES_KEYN_RESOLUTION + lp;
						break;
				}
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
	                ResourceBundleString buttonText[] = new ResourceBundleString[] {
	    					new KeyString("T_SPACE_CHAR"), new ValueString(widthString),
	    					new KeyString("T_SPACE_CHAR"), new KeyString("T_BY_SYMBOL"),
	    					new KeyString("T_SPACE_CHAR"), new ValueString(heightString)
	    					};
	    				button = gMenu.createSmallSubMenuButton(buttonText,
	    											command, gMenu);
	    		} else {
					button = gMenu.createSmallSubMenuButton(
									(widthString + " X " + heightString), command, gMenu);
				}
				// buttonY is advanced before use, so the first button sits a full MENU_HEIGHT +
				// V_SPACING below the point under the label.
				button.setBounds(innerBounds.x, buttonY += CollectionConfiguration.MENU_HEIGHT + V_SPACING, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
				add(button);
			}
		}
	}

	/**
	 * Get a directory to save the presentation to from the user
	 */
	protected void exportPresentationGetDestinationDir(int presentationType, int resolution)
	{
        // Shows a waiting prompt, then opens a folder dialog in which only the directory is used.
        // Choosing a folder starts the export straight away, and cancelling only closes the
        // submenu.
        gMenu.deselectMenus();
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString[] {
                		new KeyString("T_EXPORT_PRESENTATION_UC")
                		});
		} else {
			gMenu.setMenuTitle("Export Presentation");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();

		JLabel label = null;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			label = new LocaleAwareJLabel();
			((LocaleAwareJLabel)label).setFont("D_TEXT_FONT");
		} else {
			label = new JLabel();
			label.setFont(CollectionConfiguration.TEXT_FONT);
		}
		label.setForeground(CollectionConfiguration.TEXT_COLOR);
		label.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
		add(label);
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			((LocaleAwareJLabel)label).setText(new ResourceBundleString[] {
				new KeyString("T_PLEASE_SELECT_DESTINATION_DIRECTORY")
			});
		} else {
			label.setText("Please select destination directory.");
		}

		// Create a FileDialog box for the user to choose where they want to save the image
		String dialogTitle = "Specify Download Folder";
		if(InsightConstants.USE_RESOURCE_BUNDLE)
			dialogTitle = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get(
																	"T_SPECIFY_DOWNLOAD_FOLDER");

		FileDialog fd = new FileDialog(gMenu.getGroupWorkspace().getFrame(), dialogTitle,
									   FileDialog.SAVE);
		if (exportPath != null) {
			fd.setDirectory(exportPath);
		}

		fd.setMode(FileDialog.SAVE);
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			fd.setFile(InsightResourceBundleManager.getInstance().getResourceString(
																	"T_NAVIGATE_TO_TARGET_FOLDER"));
		} else {
			fd.setFile("Navigate into destination folder");
		}


		fd.show();
		if (fd.getFile() != null)
		{
			exportPath = fd.getDirectory();
			exportPresentation(presentationType, resolution, exportPath);

		}
		else
		{
			gMenu.deselectMenus();
		}
		repaint();
	}

	/**
	 * Active method for exporting a presentation.
	 * Gets the selected ImageSeries from the active window and exports it.
	 */
	public void exportPresentation(int presentationType, int resolution, String destinationDir)
	{
		// Exports the image series of the active window's selected presentation. Nothing happens
		// when there is no active window or it has no presentations.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if(gw != null && gw.hasPresentations())
		{
			ImageSeries imageSeries = gw.getSelectedPresentation().getImageSeries();
			exportPresentation(presentationType, imageSeries, resolution, destinationDir);
		}
	}

	/**
	 * Does the actual exporting of the presentation.
	 * @param presentationType The type of prsentation to export.
	 * @param imageSeries The ImageSeries we want to export.
	 * @param resolution The resolution to export at.
	 * @param destinationDir The directory in which to exprot the presentation.
	 */
	protected void exportPresentation(int presentationType, ImageSeries imageSeries,
									  int resolution, String destinationDir)
	{
		// Replaces the menu with a flashing status line, a progress bar and a cancel button, then
		// starts the exporter for the requested type. The exporter reports back through
		// presentationExportComplete.
		gMenu.deselectMenus();
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString[] {
                    	new KeyString("T_EXPORT_PRESENTATION_UC")
                    	});
		} else {
			gMenu.setMenuTitle("Export Presentation");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle innerBounds = getInnerBounds();

		//Create the label to tell the user things are getting exported.
		JLabel exportingLabel = null;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			exportingLabel = new LocaleAwareJLabel();
			((LocaleAwareJLabel)exportingLabel).setFont("D_TEXT_FONT");
		} else {
			exportingLabel = new JLabel();
			exportingLabel.setFont(CollectionConfiguration.TEXT_FONT);
		}
		exportingLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		exportingLabel.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
		exportingLabel.setText(
			InsightResourceBundleManager.getInstance().getResourceString("T_EXPORT_PRESENTATION_PLEASE_WAIT",
						null, null, "Exporting presentation, please wait."));

		// start flashing dots
		new TextStatusFlasher(exportingLabel,
									 new String[] {"", ".", "..", "..."},
									 750, true, true);

		MediaWorkspaceProgressBar progressBar = new MediaWorkspaceProgressBar(false);
		progressBar.setBounds(innerBounds.x, exportingLabel.getY() + exportingLabel.getHeight() + V_SPACING_2,
							  innerBounds.width, CollectionConfiguration.MENU_HEIGHT/3);
		progressBar.doLayout();

		// Stop button
		JButton stopButton = null;
		String command = "";

		// The flag object is shared with the exporter, so it is reset before each run. A cancel
		// left over from the previous export would otherwise stop this one.
		cancelExportPresentationFlag.setValue(false);
		switch(presentationType)
		{
			case P_HTML:
				command = CMD_EXPORT_PRES_HTML_CANCEL;
				break;
			case P_PPT:
				command = CMD_EXPORT_PRES_PPT_CANCEL;
				break;
			case P_KEYN:
				command = CMD_EXPORT_PRES_KEYN_CANCEL;
				break;
		}
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			ResourceBundleString buttonText[] = new ResourceBundleString[] {
														new KeyString("T_CANCEL")};
			stopButton = gMenu.createSmallSubMenuButton(buttonText, command, gMenu);
		} else {
			stopButton = gMenu.createSmallSubMenuButton("cancel", command, gMenu);
		}
		stopButton.setBounds(innerBounds.x, progressBar.getY() + progressBar.getHeight() + V_SPACING_2, 100, CollectionConfiguration.MENU_HEIGHT);

		add(exportingLabel);
		add(progressBar);
		add(stopButton);

		gMenu.deactivateMenus();
		repaint();

		PresentationExporter presentationExporter = null;
		switch(presentationType)
		{
			case P_HTML:
				presentationExporter = new HTMLPresentationExporter(imageSeries,  resolution, destinationDir,
																	progressBar, cancelExportPresentationFlag, this);
				break;
			case P_PPT:
				// On Mac OS X, PowerPoint files are produced by the POI-based exporter instead of
				// the default PowerPoint exporter.
				if (InsightConstants.EXECUTING_ON_MAC_OS_X) {
					presentationExporter = new POIPowerPointPresentationExporter(imageSeries, resolution, destinationDir,
																	progressBar, cancelExportPresentationFlag, this);
				} else {
					presentationExporter = new PowerPointPresentationExporter(imageSeries, resolution, destinationDir,
																	progressBar, cancelExportPresentationFlag, this);
				}
				break;
			case P_KEYN:
				presentationExporter = new KeynotePresentationExporter(imageSeries,  resolution, destinationDir,
																	progressBar, cancelExportPresentationFlag, this);
				break;
		}
		if(presentationExporter != null)
		{
			// The include flags are read at this point, so toggling them during an export affects
			// only the next one.
			presentationExporter.setIncludeAnnotations(includeAnnotationData);
			presentationExporter.setIncludeDescriptiveData(includeDescriptiveData);
			presentationExporter.export();
		}


	}

	/**
	 * Cancel this export presentations hread processing.
	 * @param exporterType One of the P_ constants
	 */
	protected void cancelExportPresentation(int exporterType)
	{
		/**
		 * The reference in PresentationExporter is a reference to this and will update itself accordingly.
		 */
		cancelExportPresentationFlag.setValue(true);
		// Setting the shared flag tells the running exporter to stop. The menu is updated straight
		// away as a failed export with no file, which shows the error message.
		presentationExportComplete(exporterType, false, null);
	}

	/**
	 * Used by the PresentationExporter to notify us that a presentation has been fully exported.
	 * Updates the menu as approriate.
	 * @param fExportType One of the P_ constants, tells us how to update the menu
	 * @param fSuccess If the exporting presentation successfully completed.
	 * @param fullFilename The filesystem path to the fully exported presentation.
	 */
	public void presentationExportComplete(final int fExportType, boolean fSuccess, String fullFilename)
	{
		// A null or empty path is treated as failure whatever fSuccess says. Menus are reactivated
		// on the calling thread, and the rest of the UI work is posted to the event thread.
		debugOut("in presentationExportComplete " + fSuccess + " " + fullFilename);
		gMenu.activateMenus();

		exportedPresentationURL = fullFilename;
		if (InsightUtilities.isEmpty(exportedPresentationURL)) fSuccess = false;

		final boolean fSuccess2 = fSuccess;

		Runnable runner = new Runnable()
		{
			public void run() {
				gMenu.deselectMenus();

				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					gMenu.setMenuTitle(new ResourceBundleString[] {
							new KeyString("T_EXPORT_PRESENTATION_UC")
							});
				} else {
					gMenu.setMenuTitle("Export Presentation");
				}

				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);
				Rectangle innerBounds = getInnerBounds();
				if (fSuccess2) {
					JLabel label = null;
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						label = new LocaleAwareJLabel(new KeyString("T_EXPORT_PRESENTATION_COMPLETE"));
						((LocaleAwareJLabel)label).setFont("D_TEXT_FONT");
					} else {
						label = new JLabel("Presentation export complete.");
						label.setFont(CollectionConfiguration.TEXT_FONT);
					}
					label.setForeground(CollectionConfiguration.TEXT_COLOR);
					label.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(label);

					JButton button = null;
					String command = "";

					switch(fExportType)
					{
						case P_HTML:
							command = CMD_EXPORT_PRES_HTML_LAUNCH;
							break;
						case P_PPT:
							command = CMD_EXPORT_PRES_PPT_LAUNCH;
							break;
						case P_KEYN:
							command = CMD_EXPORT_PRES_KEYN_LAUNCH;
							break;
					}
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						button = gMenu.createSmallSubMenuButton(new ResourceBundleString[] {
											new KeyString("T_LAUNCH_EXPORTED_PRESENTATION")}, command, gMenu);
					} else {
						button = gMenu.createSmallSubMenuButton("launch Exported Presentation", command, gMenu);
					}
					button.setBounds(innerBounds.x, label.getY() + label.getHeight() + V_SPACING, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(button);


					label = new JLabel("Presentation was exported to:");
					label.setFont(CollectionConfiguration.TEXT_FONT);
					label.setForeground(CollectionConfiguration.TEXT_COLOR);
					label.setBounds(innerBounds.x, button.getY() + button.getHeight() + 10,
									innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(label);

					// The folder link shows the directory holding the exported file:
					// "/out/pres/index.html" yields "/out/pres".
					int sepIndex = exportedPresentationURL.lastIndexOf(File.separator);
					String presName = exportedPresentationURL.substring(0, sepIndex);
					InsightHtmlLabel filename = null;
					InsightHtmlLabel.setTextAppearance( CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
					filename = new InsightHtmlLabel("<a href=\"" + presName + "\">" + presName + "</a>");

					filename.setSize(innerBounds.width, 100);
					filename.doLayout();

					filename.setBounds(innerBounds.x, label.getY() + label.getHeight() + V_SPACING, innerBounds.width, filename.getPreferredSize().height);
					add(filename);
				} else {
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
	                    gMenu.showMessage(new ResourceBundleString [] {
											new KeyString("T_THERE_WAS_AN_ERROR_EXPORTING_PRES")},
											new ResourceBundleString [] {
											new KeyString("T_SAVING_ERROR")},
											gMenu.createSmallSubMenuButton(new KeyString("T_OK"),
											"cancel", gMenu));
				    } else {
						gMenu.showMessage("There was an exporting the presentation.", "Export Error",
						gMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
					}
				}
			}
		};

		try
		{
			SwingUtilities.invokeLater(runner);
		}
		catch (Exception e) {}
	}
	
    /**
     * Construct the index file listing the xml output for a given selection.
     * @param exportPath directory to which the index should be written
	 * @param exportFileNames list of ExportFileInfo entries for each selection
	 * @param hasSource whether source files were exported
     * @return the full path to the index file.
     */
     protected String constructXMLIndex(String exportPath, List exportFileNames, boolean hasSource) throws IOException
	 {
		// construct xmlindex path now
		String exportXMLIndexFilePath = exportPath + "xmlindex.html";

		// Builds the xmlindex.html page in exportPath, with one table row per ExportFileInfo
		// linking the exported file and its XML record. It returns the page path, and a write
		// failure propagates as IOException.
		StringBuffer indexString = new StringBuffer(4096); 
		indexString.append("<html><head>" + CoreConsts.NL);
		indexString.append("<style type=\"text/css\">" + CoreConsts.NL);
		indexString.append("body,table,tr,td,th,a,i,b{" + "}" + CoreConsts.NL);
		indexString.append("ul{margin-bottom:8px;}" + CoreConsts.NL);
		indexString.append("html ul li{margin-left:-1.2em;padding-left:10px;list-style:none; no-repeat 0 .5em ;}" + CoreConsts.NL);
		indexString.append("body{font:small/122% arial;font:x-small;margin:25px;}" + CoreConsts.NL);
		indexString.append("body * {line-height:122%;}" + CoreConsts.NL);
		indexString.append("table{font-size:inherit;font:x-small; padding: 15px;}" + CoreConsts.NL);
		indexString.append("html>body{font:84.5%/122% arial;}" + CoreConsts.NL);
		indexString.append("table, pre, code, select, input, font{font-size:100%;}" + CoreConsts.NL);
		indexString.append(".big{font-size:127%;font-weight: 900; font-variant: small-caps;}" + CoreConsts.NL);
		indexString.append(".treven{background-color: #e0e0e0; height: 96px; }" + CoreConsts.NL);
		indexString.append(".trodd{background-color: #fafafa; height: 96px; }" + CoreConsts.NL);
		indexString.append(".tdurl{padding-left:20px; }" + CoreConsts.NL);
		indexString.append("small{font-size:92%;}" + CoreConsts.NL);
		indexString.append("a,a b{color:#003399;}" + CoreConsts.NL);
		indexString.append("a:visited{color:#330099;}" + CoreConsts.NL);
		indexString.append("</style>" + CoreConsts.NL);

		indexString.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" + CoreConsts.NL);

		String exportedPresentationTitle = InsightResourceBundleManager.getInstance().getResourceString("T_LAUNCH_EXPORTED_XML_INDEX_TITLE", null, null, "Exported Selections Review");
		indexString.append("<title>" + exportedPresentationTitle + "</title>" + "</head>" + CoreConsts.NL);
		indexString.append("<body>" + CoreConsts.NL);
		String launchContentString = InsightResourceBundleManager.getInstance().getResourceString("T_LAUNCH_EXPORTED_XML_INDEX_PROMPT", null, null, "Click on the items in the table below to view the exported" + "image or xml for your selections");
		String launchHeaderString = InsightResourceBundleManager.getInstance().getResourceString("T_LAUNCH_EXPORTED_XML_INDEX_HEADER", null, null, "Exported Selection Index");
		// HTML titles
		String imageName = "Image";
		String xmlName = "XML File";
		// Add the html title
		indexString.append("<p class=\"big\">" + launchHeaderString + "</p>" + CoreConsts.NL);
		indexString.append("<p>" + launchContentString + "</p>" + CoreConsts.NL);
		indexString.append("<table rules=\"all\" bordercolor=\"#404040\" width=\"100%\" summary=\"stuff\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">" + CoreConsts.NL);
		// create a table header
		indexString.append("<tr height=\"32px\">" + CoreConsts.NL);
		indexString.append("<th width=\"20%\">" + imageName + "</th>" + CoreConsts.NL);
		indexString.append("<th width=\"80%\">" + xmlName + "</th>" + CoreConsts.NL);
		indexString.append("</tr>" + CoreConsts.NL);

		// First write the main Content.
		String xmlPath = "";
		String exportFilePath = "";
		String xmlLinkString = "";
		String imgLinkString = "";
		String xmlEncodedLinkString = "";
		String imgEncodedLinkString = "";
		int mediaType;
		int imageCount = 0;
		ExportFileInfo info = null; 
		for (int i = 0; i < exportFileNames.size() ; i++)
		{
			info = (ExportFileInfo) exportFileNames.get(i);
			if (info != null) {
				xmlPath = info.getXmlFilePath();
				// Links are made relative by cutting at exportPath's last character. With
				// exportPath "/out/" (length 5) and "/out/Sunset/Sunset.xml", substring(4) gives
				// "/Sunset/Sunset.xml", so the link is "./Sunset/Sunset.xml". Every recorded path
				// must therefore start with exportPath.
				xmlLinkString = "." + xmlPath.substring(exportPath.length() - 1);
				exportFilePath = info.getExportFilePath();
				imgLinkString = "." + exportFilePath.substring(exportPath.length() - 1);

				mediaType = info.getMediaType();

				xmlEncodedLinkString = InsightHelper.macFilePathEncode(xmlLinkString);
				xmlName = xmlLinkString.substring(xmlLinkString.lastIndexOf(File.separator) + 1);
				imgEncodedLinkString = InsightHelper.spaceAndUrlEncode(imgLinkString);
				imageName = imgLinkString.substring(xmlLinkString.lastIndexOf(File.separator) + 1);

				imageCount++;
				// Alternate the row background colors
				if (imageCount % 2 == 0) {
					indexString.append("<tr class='treven' >" + CoreConsts.NL);
				}
				else {
					indexString.append("<tr class='trodd' >" + CoreConsts.NL);
				}
				indexString.append("<td width=\"20%\" align=\"center\">" + CoreConsts.NL);
				// media type 1 is an image, shown as a thumbnail
				if (mediaType == ImageFile.MEDIA_TYPE_IMAGE && (! hasSource)) {
					indexString.append("<a href=\"" + imgEncodedLinkString + "\" onclick=\"window.open(this.href,'child'); return false\"><img height='84px' src='" + imgEncodedLinkString + "'/></a>" + CoreConsts.NL);
				}
				else {
					indexString.append("<a href=\"" + imgEncodedLinkString + "\" onclick=\"window.open(this.href,'child'); return false\">" + imageName + "</a>" + CoreConsts.NL);
				}
				indexString.append("</td>" + CoreConsts.NL);
				indexString.append("<td width=\"80%\" class='tdurl' >" + CoreConsts.NL);
				indexString.append("<a href=\"" + xmlEncodedLinkString + "\" onclick=\"window.open(this.href,'child'); return false\">" + xmlName + "</a>" + CoreConsts.NL);
				indexString.append("</td>" + CoreConsts.NL);
				indexString.append("</tr>" + CoreConsts.NL);
			}
		}
		// Write the footer
		indexString.append("</table></body></html>");
		// write the string to file
		CoreUtilities.exportFileBytes(exportXMLIndexFilePath, indexString.toString().getBytes() );

		// The returned path becomes exportedPresentationURL in selectionExportComplete, which is
		// what the launch button opens.
		return exportXMLIndexFilePath;
    }
	 
	 
    /**
     * Calls the method to construct the selection index then provides UI for launching the index in a browser.
	 * @param exportFileNames list of ExportFileInfo entries for the exported selections
	 * @param sourceRequested whether source files were requested
     */
    public void selectionExportComplete(final List exportFileNames, final boolean sourceRequested)
    {
		// Writes the index page for the records just collected, then posts a UI update with a
		// launch button and the export folder. A failed index write shows an error message
		// instead.
		debugOut("in selectionExportComplete");
        gMenu.activateMenus();
        boolean fSuccess = true;

		try {
			exportedPresentationURL = constructXMLIndex(exportPath, exportFileNames, sourceRequested);
		} catch (IOException ioe) {
			fSuccess = false;
		}
        final boolean fSuccess2 = fSuccess;
        Runnable runner = new Runnable()
        {
            public void run() {
				gMenu.deselectMenus();

				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					gMenu.setMenuTitle(new ResourceBundleString[] {
							new KeyString("T_EXPORT_SELECTED_UC")
							});
				} else {
					gMenu.setMenuTitle("Export Selected");
				}

				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);
				Rectangle innerBounds = getInnerBounds();
				if (fSuccess2) {
					JLabel label = null;
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						label = new LocaleAwareJLabel(new KeyString("T_EXPORT_SELECTED_COMPLETE"));
						((LocaleAwareJLabel)label).setFont("D_TEXT_FONT");
					} else {
						label = new JLabel("selected export complete");
						label.setFont(CollectionConfiguration.TEXT_FONT);
					}
					label.setForeground(CollectionConfiguration.TEXT_COLOR);
					label.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(label);

					JButton button = null;
					String command = CMD_EXPORT_SELECTED_XML_LAUNCH;

					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						button = gMenu.createSmallSubMenuButton(new ResourceBundleString[] { new KeyString("T_LAUNCH_EXPORTED_SELECTION")}, command, gMenu);
					} else {
						button = gMenu.createSmallSubMenuButton("launch Exported Selection", command, gMenu);
					}
					button.setBounds(innerBounds.x, label.getY() + label.getHeight() + V_SPACING, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(button);


					label = new JLabel("Selection was exported to:");
					label.setFont(CollectionConfiguration.TEXT_FONT);
					label.setForeground(CollectionConfiguration.TEXT_COLOR);
					label.setBounds(innerBounds.x, button.getY() + button.getHeight() + 10,
								innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(label);

					int sepIndex = exportedPresentationURL.lastIndexOf(File.separator);
					String presName = exportedPresentationURL.substring(0, sepIndex);
					InsightHtmlLabel filename = null;
					InsightHtmlLabel.setTextAppearance( CollectionConfiguration.TEXT_FONT,
														CollectionConfiguration.TEXT_COLOR);
					filename = new InsightHtmlLabel("<a href=\"" + presName + "\">" + presName + "</a>");

					filename.setSize(innerBounds.width, 100);
					filename.doLayout();

					filename.setBounds(innerBounds.x, label.getY() + label.getHeight() + V_SPACING,
									   innerBounds.width, filename.getPreferredSize().height);
					add(filename);
					// The permission note is placed two label-heights below the folder link, and
					// the source warning 6 pixels lower still, so the two can overlap when both
					// appear.
					addLabelForExportSourceNotGranted(innerBounds.x, filename.getY() + (filename.getHeight() * 2), innerBounds.width); 
					
					int toSourceRequestedCount = getNumberOfRequestedFiles();
					
					if(sourceRequested == true)
					{
						// For a source export, the warning compares the current selection size
						// with the number of records written. For example, 5 selected and 3
						// recorded reports 2 missing sources.
						addSourceNotFoundWarningLabel(innerBounds.x, filename.getY() + (filename.getHeight() * 2) + 6, innerBounds.width, PrintExportHandler.this.exportFileNames.size(), toSourceRequestedCount);
					}
				}
				else
				{
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
	                    gMenu.showMessage(new ResourceBundleString [] {
											new KeyString("T_THERE_WAS_AN_ERROR_EXPORTING_XML")},
											new ResourceBundleString [] {
											new KeyString("T_SAVING_ERROR")},
											gMenu.createSmallSubMenuButton(new KeyString("T_OK"),
											"cancel", gMenu));
				    } else {
						gMenu.showMessage("There was an exporting the presentation.", "Export Error",
						gMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
					}
					}
			}
		};

		try
		{
			SwingUtilities.invokeLater(runner);
		}
		catch (Exception e) {}
	}

	/**
	 * Call to handle the case where no sources are found during
	 * a selection export.
	 */
	public void showWarningMessage()
	{
		// Used when a source export wrote no records. It clears the menu and shows only the
		// not-found warning, computed from the current selection size against an empty record
		// list.
		debugOut("in showWarningMessage");

		gMenu.activateMenus();

		Runnable runner = new Runnable()
		{
			public void run()
			{
				gMenu.deselectMenus();

				if(InsightConstants.USE_RESOURCE_BUNDLE)
				{
					gMenu.setMenuTitle(new ResourceBundleString[] {
							new KeyString("T_EXPORT_SELECTED_UC")
							});
				}
				else
				{
					gMenu.setMenuTitle("Export Selected");
				}

				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);
				Rectangle innerBounds = getInnerBounds();

				int toSourceRequestedCount = getNumberOfRequestedFiles();
				addSourceNotFoundWarningLabel(innerBounds.x, innerBounds.y, innerBounds.width,
												  exportFileNames.size(), toSourceRequestedCount);
			}
		};
		try
		{
			SwingUtilities.invokeLater(runner);
		}
		catch (Exception e) {}
	}

	/**
	 * Returns the number of selected objects.
	 */
	protected int getNumberOfRequestedFiles()
	{
		// Returns the size of the active window's current selection at the moment it is called, or
		// 0 without a window, so it reflects any selection change since the export started.
		int selectionSize = 0;
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null)
		{
			List selections = gw.getSelectionVector();
			if(selections != null)
			{
				selectionSize = selections.size();
			}
		}
		return selectionSize;
	}

    /**
     * Adds a note only when source export is not permitted and non-image media are selected, since
     * those items had nothing exported. The list of affected media types goes 1.15 label-heights
     * below the note.
     */
    protected void addLabelForExportSourceNotGranted(int startX, int startY, int labelWidth)
    {
        if(! hasExportSourcePermission() && hasNonImageTypeSelection())
        {
            InsightHtmlLabel sourcePermissionNotGrantedLabel = null;

            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
		        InsightResourceBundle insightResourceBundle =
					InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		        ResourceBundleString strings[] = new ResourceBundleString[] {
                    	new KeyString("T_EXPORT_SOURCE_PERMISSION_NOT_GRANTED")
					};

				InsightHtmlLabel.setTextAppearance(insightResourceBundle.getFont("D_TEXT_FONT"),
                                       CollectionConfiguration.TEXT_COLOR);

		        String message = InsightResourceBundleManager.constructFinalString(strings);

		        sourcePermissionNotGrantedLabel = new InsightHtmlLabel(message);
			}
            else
            {
                sourcePermissionNotGrantedLabel = new InsightHtmlLabel("Could not export the following media type(s) due to the permission:");
                sourcePermissionNotGrantedLabel.setFont(CollectionConfiguration.TEXT_FONT);
            }

			sourcePermissionNotGrantedLabel.setFont(CollectionConfiguration.TEXT_FONT);
			sourcePermissionNotGrantedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			sourcePermissionNotGrantedLabel.setSize(labelWidth, sourcePermissionNotGrantedLabel.getHeight());
			sourcePermissionNotGrantedLabel.doLayout();
			sourcePermissionNotGrantedLabel.setBounds(startX, startY, labelWidth,
                                         sourcePermissionNotGrantedLabel.getPreferredSize().height);
			add(sourcePermissionNotGrantedLabel);
			
			addWarningLabelForSelectedNonImageMedia(startX, (int)(startY + (sourcePermissionNotGrantedLabel.getHeight() * 1.15)), labelWidth);
        }
    }   
    
	/**
	 * Shows how many of the requested sources could not be found.
	 */
	protected void addSourceNotFoundWarningLabel(int startX, int startY, int labelWidth, int listSize, int toSourceRequestedCount)
	{
		// count is the number of requested items that produced no record. Exactly one missing uses
		// singular wording that depends on whether only one item was requested. More than one says
		// either that none were found or, for example, "2 sources could not be found". Zero or
		// fewer adds no label.
		InsightHtmlLabel warningLabel = null;

		int count = toSourceRequestedCount - listSize;
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
            KeyString keyString = null;

			if( count == 1 )
			{
				if(toSourceRequestedCount== 1)
				{
                    // use the singular grammar where only one media files
                    // is selected
                    keyString =  new KeyString("T_COULD_NOT_FIND_THE_SOURCE");
                    String message = InsightResourceBundleManager.constructFinalString(keyString);
					warningLabel = new InsightHtmlLabel(message);
                }
                else
                {
                    keyString =  new KeyString("T_COULD_NOT_FIND_ONE_SOURCE");
				}
                String message = InsightResourceBundleManager.constructFinalString(keyString);
				warningLabel = new InsightHtmlLabel(message);
            }
			else if( count > 1 )
			{
					if( toSourceRequestedCount == count )
					{
				String message = InsightResourceBundleManager.constructFinalString(
													new KeyString("T_NO_SOURCES_FOUND"));
				warningLabel = new InsightHtmlLabel(message);
				}
				else
				{
					String message = InsightResourceBundleManager.constructFinalString(
													new KeyString("T_COULD_NOT_FIND_SOME_SOURCES"));
					warningLabel = new InsightHtmlLabel(count +" "+message);
				}
			}
		}
		else
		{
				if( count == 1 )
				{
					if(toSourceRequestedCount == 1 )
				{
					warningLabel =  new InsightHtmlLabel("Could not find the source for the requested media file.");
				}
				else
				{
					warningLabel =  new InsightHtmlLabel("Could not find a source for a requested media file.");
					}
				}
				else if( count > 1 )
				{
					if(count == toSourceRequestedCount )
				{
						warningLabel = new InsightHtmlLabel("No sources found for the requested media files.");
				}
				else
				{
					warningLabel = new InsightHtmlLabel(count +" " + "sources could not be found for the requested media files.");
				}
			}
		}

		if (warningLabel != null) {
			warningLabel.setFont(CollectionConfiguration.TEXT_FONT);
			warningLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			warningLabel.setSize(labelWidth, warningLabel.getHeight());
			warningLabel.doLayout();

			warningLabel.setBounds(startX, startY, labelWidth, warningLabel.getPreferredSize().height);
			add(warningLabel);
		}
	}

	/**
	 * When source permission is missing, lists the selected non-image media types separated by
	 * commas, for example types 2 and 4 become "<name of 2>, <name of 4>". Each name comes from
	 * the resource bundle or from ImageFile.
	 */
	protected void addWarningLabelForSelectedNonImageMedia(int startX, int startY, int labelWidth)
	{
		if( ! hasExportSourcePermission())
		{
			InsightHtmlLabel warningLabel = null;
			String mediaTypeString = "";
			// media types 2 to 5 are the non-image types
			if( isMediaTypeSelected(2))
			{
				if(InsightConstants.USE_RESOURCE_BUNDLE)
				{
					mediaTypeString = InsightResourceBundleManager.constructFinalString(
									new ResourceBundleString[] {new KeyString("T_AUDIO")});
				}
				else
				{
					mediaTypeString = ImageFile.getMediaTypeToString(2);
				}
			}
			if(isMediaTypeSelected(3))
			{
				if(! ("").equals(mediaTypeString))
				{
					mediaTypeString += ", ";
				}
				
				if(InsightConstants.USE_RESOURCE_BUNDLE) 
				{
					ResourceBundleString rbArr[] = new ResourceBundleString[] {new KeyString("T_VIDEO")};
					mediaTypeString += InsightResourceBundleManager.constructFinalString(rbArr);
				}
				else
				{
					mediaTypeString += ImageFile.getMediaTypeToString(3);
				
				}
			}
			if(isMediaTypeSelected(4))
			{
				if(! ("").equals(mediaTypeString))
				{
					mediaTypeString += ", ";
				}
				if(InsightConstants.USE_RESOURCE_BUNDLE)
			    {
				    ResourceBundleString rbArr[] = new ResourceBundleString[] {new KeyString("T_QTVR")};
					mediaTypeString += InsightResourceBundleManager.constructFinalString(rbArr);
                }
				else
			    {
					mediaTypeString += ImageFile.getMediaTypeToString(4);
				}
			}

			if(isMediaTypeSelected(5))
			{
				if(! ("").equals(mediaTypeString))
				{
					mediaTypeString += ", ";
				}
				if(InsightConstants.USE_RESOURCE_BUNDLE)
			    {
				    ResourceBundleString rbArr[] = new ResourceBundleString[] {new KeyString("T_MISC")};
					mediaTypeString += InsightResourceBundleManager.constructFinalString(rbArr);
                }
				else
			    {
					mediaTypeString += ImageFile.getMediaTypeToString(5);
				}
			}
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
                InsightHtmlLabel.setTextAppearance(
                	InsightResourceBundleManager.getInstance().getInsightResourceBundle().getFont("D_TEXT_FONT"),
                                       CollectionConfiguration.TEXT_COLOR);
			} else {
				InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
			}
			if (mediaTypeString != null) {
				warningLabel = new InsightHtmlLabel(mediaTypeString);
				warningLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
				warningLabel.setSize(labelWidth, warningLabel.getHeight());
				warningLabel.doLayout();

				warningLabel.setBounds(startX, startY, labelWidth,
									   warningLabel.getPreferredSize().height);
				add(warningLabel);
			}
		}
	}

	/**
	 * Stores directory + fileName as the launch target, then posts a UI update offering to open
	 * it. The launch button reuses the presentation HTML launch command, which opens
	 * exportedPresentationURL in the browser.
	 */
	public void htmlExportComplete(final String directory, final String fileName)
	{
		debugOut("in htmlExportComplete");
		gMenu.activateMenus();
		boolean fSuccess = true;

		exportedPresentationURL = directory + fileName;
		final boolean fSuccess2 = fSuccess;

		Runnable runner = new Runnable()
		{
			public void run() {
				gMenu.deselectMenus();

				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					gMenu.setMenuTitle(new ResourceBundleString[] {
							new KeyString("T_EXPORT_AS_HTML_UC")
							});
				} else {
					gMenu.setMenuTitle("Export as html");
				}

				removeAll();
				gMenu.setMenuContent(PrintExportHandler.this);
				Rectangle innerBounds = getInnerBounds();
				if (fSuccess2) {
					JLabel label = null;
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						label = new LocaleAwareJLabel(new KeyString("T_EXPORT_AS_HTML_COMPLETE"));
						((LocaleAwareJLabel)label).setFont("D_TEXT_FONT");
					} else {
						label = new JLabel("Export as HTML complete");
						label.setFont(CollectionConfiguration.TEXT_FONT);
					}
					label.setForeground(CollectionConfiguration.TEXT_COLOR);
					label.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(label);

					JButton button = null;
					String command = "";

					command = CMD_EXPORT_PRES_HTML_LAUNCH;
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						button = gMenu.createSmallSubMenuButton(new ResourceBundleString[] {new KeyString("T_LAUNCH_EXPORTED_HTML")}, command, gMenu);
					} else {
						button = gMenu.createSmallSubMenuButton("launch exported html", command, gMenu);
					}
					button.setBounds(innerBounds.x, label.getY() + label.getHeight() + V_SPACING, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(button);

					label = new JLabel("Selection was exported to:");
					label.setFont(CollectionConfiguration.TEXT_FONT);
					label.setForeground(CollectionConfiguration.TEXT_COLOR);
					label.setBounds(innerBounds.x, button.getY() + button.getHeight() + 10,
									innerBounds.width, CollectionConfiguration.MENU_HEIGHT);
					add(label);

					int sepIndex = exportedPresentationURL.lastIndexOf(File.separator);
					String presName = exportedPresentationURL.substring(0, sepIndex);
					InsightHtmlLabel filename = null;
					InsightHtmlLabel.setTextAppearance( CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
					filename = new InsightHtmlLabel("<a href=\"" + presName + "\">" + presName + "</a>");

					filename.setSize(innerBounds.width, 100);
					filename.doLayout();

					filename.setBounds(innerBounds.x, label.getY() + label.getHeight() + V_SPACING, innerBounds.width, filename.getPreferredSize().height);
					add(filename);
				} else {
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
	                    gMenu.showMessage(new ResourceBundleString [] {
											new KeyString("T_THERE_WAS_AN_ERROR_EXPORTING_HTML")},
											new ResourceBundleString [] {
											new KeyString("T_SAVING_ERROR")},
											gMenu.createSmallSubMenuButton(new KeyString("T_OK"),
											"cancel", gMenu));
				    } else {
						gMenu.showMessage("There was an exporting the html.", "Export Error",
						gMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
					}
				}
			}
		};

		try
		{
			SwingUtilities.invokeLater(runner);
		}
		catch (Exception e) {}
	}


	/**
	 * Returns this panel's usable area (bounds minus insets) using a Rectangle
	 */
	protected Rectangle getInnerBounds()
	{
		// Every layout in this panel is based on this rectangle, so the menu border set in the
		// constructor is respected.
		return SimpleComponent.getInnerBounds(this);
	}

	/**
	 * Reports one XML export to the server through a short-lived client, using image ID -1 when no
	 * thumbnail is given.
	 */
	protected void logXMLExport(GroupThumbnail gt, String username, int resolution, String fullUrlString)
    {
		InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
        smartClient.logXMLExport((gt != null) ? gt.getImageID() : -1L, username, resolution, fullUrlString);
        smartClient.closeConnections();
    }
	/**
	 * Record of one exported item: the file written, its media type and its XML record path. The
	 * constructor is package-private, so only code in this package creates records, and
	 * constructXMLIndex reads them to build the index rows.
	 */
	public static class ExportFileInfo {
		String exportFilePath = null;
		int mediaType = -1;
		String xmlFilePath = null;

		ExportFileInfo(String exportFilePath, int mediaType, String xmlFilePath) {
			this.exportFilePath = exportFilePath;
			this.mediaType = mediaType;
			this.xmlFilePath = xmlFilePath;
		}
		public String getExportFilePath() {
			return exportFilePath;
		}

		public int getMediaType() {
			return mediaType;
		}

		public String getXmlFilePath() {
			return xmlFilePath;
		}
	}

}
