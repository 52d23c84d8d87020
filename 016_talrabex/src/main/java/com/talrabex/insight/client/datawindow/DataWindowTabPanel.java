/*
 * A two-tab Swing pane that shows details for one object: the first tab holds entity fields under
 * a field-standard chooser, and the second holds media fields. Each update clears its tab, shows a
 * centered loading label, and starts a background thread that fetches data through Thumbnail and
 * posts it back with SwingUtilities.invokeLater. The receive methods keep only results whose id
 * and collection key still match the current ones, then lay them out through DataUpdater. A
 * sequential update loads the selected tab first and chains the other from its receive method. A
 * help toggle button puts the entity field labels into link mode, where clicking a label opens a
 * description URL in a browser.
 */
package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * <p>DataWindowTabPanel displays tabbed information about a single object.</p>
 *
 */

public class DataWindowTabPanel extends JTabbedPane implements ActionListener, MouseListener, ItemListener, DataExpanderListener
{
    //Constants
    public static final int STANDARDS_COMBO_BOX_HEIGHT = 24;
    /**
     * One shared border instance for both scroll panes: 5 pixels on top, left and bottom, none on
     * the right, painted in the window background colour.
     */
    public static final Border SCROLLER_BORDER = new MatteBorder(5, 5, 5, 0, CollectionConfiguration.WINDOW_BACKGROUND);

    /**
     * Icons for the help button's states: black when idle, gray when idle in group workspace mode,
     * white on rollover, and gold while pressed or while description mode is on.
     */
    public static final ImageIcon HELP_PASSIVE = CoreUtilities.getIcon("images/question-mark-black.gif");
    public static final ImageIcon HELP_PASSIVE_GRAY = CoreUtilities.getIcon("images/question-mark-gray.gif");
    public static final ImageIcon HELP_ROLLOVER = CoreUtilities.getIcon("images/question-mark-white.gif");
    public static final ImageIcon HELP_SELECTED = CoreUtilities.getIcon("images/question-mark-gold.gif");

    /**
     * actionPerformed compares the event's command with this value before it toggles description
     * mode.
     */
    public static final String COMMAND_FIELD_DESC_HELP = "field-description-help";

    //Class variables
    public final static Hashtable STANDARD_PREFERENCES = new Hashtable();
    /**
     * Static and so shared by every instance; updateObjectData sets it to the standard name it has
     * just validated against the standards list.
     */
    public static String CURRENT_SELECTED_STANDARD = null;

    //Debugging methods
    public static void debugOut(String message) {debugOut(message, 2);}
    /**
     * Prefixes every message with the class name; the one-argument overload uses level 2.
     */
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("DataWindowTabPanel: " + message, level);
    }

    /**
     * Uses the black idle icon; the constructor passes the gray one instead in group workspace
     * mode.
     */
    public static JButton createHelpToggleButton()
    {
         return createHelpToggleButton(HELP_PASSIVE);
    }

    /**
     * Builds an icon-only button with no border, margin, fill or opacity, so only the icon shows.
     * The disabled icon is always the black one, and the size comes from HELP_PASSIVE's dimensions
     * whichever idle icon is passed in. The caller must add its own listeners; the button only
     * carries the action command.
     */
    public static JButton createHelpToggleButton(ImageIcon passiveIcon)
    {
        JButton aButton = new LocaleAwareJButton(passiveIcon);
        aButton.setPressedIcon(HELP_SELECTED);
        aButton.setRolloverIcon(HELP_ROLLOVER);
        aButton.setDisabledIcon(HELP_PASSIVE);
        aButton.setSelectedIcon(HELP_SELECTED);
        aButton.setSize(HELP_PASSIVE.getIconWidth(), HELP_PASSIVE.getIconHeight());
        aButton.setBorderPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setMargin(new Insets(0,0,0,0));
        aButton.setBorder(new EmptyBorder(0,0,0,0));
        aButton.setVerticalAlignment(SwingConstants.CENTER);
        aButton.setHorizontalAlignment(SwingConstants.CENTER);
        aButton.setOpaque(false);
        aButton.setVisible(true);
        aButton.setEnabled(true);

        // The tooltip comes from the resource bundle key when bundles are in use; otherwise a
        // fixed English text is used.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            ((LocaleAwareJButton)aButton).setToolTipText(new ResourceBundleString[] { new KeyString("T_TOGGLE_HELP_MODE")});
        }
        else
        {
            aButton.setToolTipText("Toggles help mode.  Activate, then click a field.");
        }

        aButton.setActionCommand(COMMAND_FIELD_DESC_HELP);
        return aButton;
    }

    //Instance variables
    protected boolean groupWorkspaceMode = false;
    /**
     * Id of the object whose entity data is shown; receiveObjectData drops results for any other
     * id.
     */
    protected long objectID;
    /**
     * Selected field standard; updateObjectData replaces it with a valid entry from the standards
     * list.
     */
    protected String standardName = null;
    protected long mediaID;
    /**
     * Media resolution passed to the media gatherer; the short updateMediaData overload sets it to
     * -1.
     */
    protected int resolution;
    protected CollectionKey currentKey;
    protected Locale currentLocale;
    /**
     * Labels created for the entity tab only; description mode and expandAllDataExpanders walk
     * this vector.
     */
    protected Vector fvLabels = new Vector();
    /**
     * Incremented each time a gatherer is created and passed to it, so every gatherer gets a
     * distinct number.
     */
    protected long updateInstance = 0;

    //Data gatherers
    protected ObjectDataGatherer objectDataGatherer;
    /**
     * Only the newest gatherer of each kind is referenced here; an older one is marked as not
     * needed when it is replaced.
     */
    protected MediaDataGatherer mediaDataGatherer;

    //Entity data
    protected JPanel entityDataView;
    protected JScrollPane entityDataScroller;
    protected JPanel entityDataHolder;
    /**
     * Added to the view while a load runs and removed once matching data arrives.
     */
    protected JLabel entityDataPleaseWait;

    /**
     * Recreated on every updateObjectData; standardsPanel holds it in the centre with the help
     * button on the east.
     */
    protected JComboBox standardsList = null;
    protected JButton standardDescButton = null;
    protected JPanel standardsPanel = null;

    /**
     * True while description mode is on; it decides the button icon and whether the mouse handlers
     * react to labels.
     */
    protected boolean descButtonPressed = false;

    //Media data
    protected JPanel mediaDataView;
    protected JScrollPane mediaDataScroller;
    protected JPanel mediaDataHolder;
    protected JLabel mediaDataPleaseWait;

    //Flags used for sequential data updating
    protected boolean doingSequentialDataUpdate = false;
    /**
     * Together with doingSequentialDataUpdate, this records which tab loaded first, so that tab's
     * receive method can start the other tab's update.
     */
    protected boolean updateObjectDataFirst = true;

    /**
     * Standard mode, which uses the black help icon.
     */
    public DataWindowTabPanel()
    {
        this(false);
    }

    /**
     * Builds both tab views; gwMode only changes which idle icon the help button shows.
     */
    public DataWindowTabPanel(boolean gwMode)
    {
        super(JTabbedPane.TOP);

        groupWorkspaceMode = gwMode;

        setBorder(new EmptyBorder(0,0,0,0));
        setBackground(CollectionConfiguration.TABBED_PANE_UNSELECTED_BACKGROUND);
        setForeground(CollectionConfiguration.TABBED_PANE_UNSELECTED_FOREGROUND);
        // The resource bundle font is used if present; otherwise the configured text font is the
        // fallback.
        setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_TEXT_FONT", CollectionConfiguration.TEXT_FONT));

        //Create the entity data view.
        entityDataPleaseWait = new LocaleAwareJLabel(new ResourceBundleString[]
                                                         { new KeyString("T_LOADING_PLEASE_WAIT")},
                                                     SwingConstants.LEFT);

        ((LocaleAwareJLabel)entityDataPleaseWait).setFont("D_ALT_TITLE_FONT");

        entityDataPleaseWait.setVerticalAlignment(SwingConstants.CENTER);
        entityDataPleaseWait.setHorizontalAlignment(SwingConstants.CENTER);

        entityDataPleaseWait.setForeground(CollectionConfiguration.TEXT_COLOR);
        // The view has a null layout and its doLayout only sets the label's location, so the label
        // keeps this preferred size for good.
        entityDataPleaseWait.setSize(entityDataPleaseWait.getPreferredSize());

        standardDescButton = createHelpToggleButton(groupWorkspaceMode ? HELP_PASSIVE_GRAY : HELP_PASSIVE);
        // Action events toggle description mode; mouse events let a double-click on the button
        // open the standard's description.
        standardDescButton.addActionListener(this);
        standardDescButton.addMouseListener(this);

        standardsPanel = new JPanel(new BorderLayout(0, 0));
        standardsPanel.setOpaque(false);
        standardsPanel.setBorder(new EmptyBorder(0,0,0,0));

        entityDataHolder = new JPanel();
        entityDataHolder.setOpaque(true);
        entityDataHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        // Content is laid out to the viewport width, so only vertical scrolling is offered.
        entityDataScroller = new JScrollPane(entityDataHolder, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        entityDataScroller.setBorder(SCROLLER_BORDER);
        entityDataScroller.getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        entityDataScroller.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        entityDataScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        // Sets how far one scrollbar arrow step moves the view.
        entityDataScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
        // The null-layout view places its children by hand: the loading label centered, a 24-pixel
        // standards strip at the top, and the scroller below it. Example with zero insets and a
        // 300 by 400 view: a 120 by 20 label goes to (90, 190), and the scroller gets bounds (0,
        // 24, 300, 376).
        entityDataView = new JPanel(null)
        {
            public void doLayout()
            {
                Insets insets = getInsets();
                int xPos = insets.left;
                int yPos = insets.top;
                int width = getWidth() - insets.left - insets.right;
                int height = getHeight() - insets.top - insets.bottom;

                if(entityDataPleaseWait != null)
                {
                    entityDataPleaseWait.setLocation((width - entityDataPleaseWait.getWidth()) / 2,
                                                   (height - entityDataPleaseWait.getHeight()) / 2);
                }
                
                if(standardsPanel != null)
                {
                	standardsPanel.setBounds(xPos,
                			                 yPos,
                			                 width,
                			                 STANDARDS_COMBO_BOX_HEIGHT);
                	standardsPanel.doLayout();
                	standardsPanel.repaint();

                	if(standardsList != null)
                	{
                		standardsList.doLayout();
                		standardsList.repaint();
                	}
                	yPos += standardsPanel.getHeight();
                }

            	// The icon is reset on every layout, so it always matches descButtonPressed and
            	// the group workspace mode.
            	if(standardDescButton != null)
            	{
            		if(descButtonPressed)
                	{
            			standardDescButton.setIcon(HELP_SELECTED);
            		}
            		else if(groupWorkspaceMode)
            		{
            			standardDescButton.setIcon(HELP_PASSIVE_GRAY);
            		}
                	else
                	{
                		standardDescButton.setIcon(HELP_PASSIVE);
                	}
            		standardDescButton.repaint();
            	}


                // yPos already includes the strip height, so the scroller starts just below the
                // standards chooser.
                if(entityDataScroller != null)
                {
                    entityDataScroller.setBounds(xPos, yPos, width, height-yPos);
                    entityDataScroller.doLayout();
                }
            }
        };
        entityDataView.setOpaque(false);
        entityDataView.setBorder(new EmptyBorder(0,0,0,0));
        // Children added earlier sit higher in Swing's z-order, so the loading label paints above
        // the scroller.
        entityDataView.add(entityDataPleaseWait);
        entityDataView.add(standardsPanel);
        entityDataView.add(entityDataScroller);

        // The entity view must stay at tab index 0; updateDataSequentially reads index 0 as
        // "entity tab selected".
        addTab(InsightResourceBundleManager.getInstance().getResourceString("T_DW_ENTITY_INFO_TAB"), entityDataView);

        //Create the media data view.
        mediaDataPleaseWait = new LocaleAwareJLabel(new ResourceBundleString[]
                                                         { new KeyString("T_LOADING_PLEASE_WAIT")},
                                                     SwingConstants.LEFT);

		((LocaleAwareJLabel)mediaDataPleaseWait).setFont("D_ALT_TITLE_FONT");

        mediaDataPleaseWait.setVerticalAlignment(SwingConstants.CENTER);
        mediaDataPleaseWait.setHorizontalAlignment(SwingConstants.CENTER);

        mediaDataPleaseWait.setForeground(CollectionConfiguration.TEXT_COLOR);
        mediaDataPleaseWait.setSize(mediaDataPleaseWait.getPreferredSize());

        mediaDataHolder = new JPanel();
        mediaDataHolder.setOpaque(true);
        mediaDataHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        mediaDataScroller = new JScrollPane(mediaDataHolder, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        mediaDataScroller.setBorder(SCROLLER_BORDER);
        mediaDataScroller.getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        mediaDataScroller.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        mediaDataScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        mediaDataScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
        // Same placement as the entity view but without a standards strip, so the scroller starts
        // at the top inset.
        mediaDataView = new JPanel(null)
        {
            public void doLayout()
            {
                Insets insets = getInsets();
                int xPos = insets.left;
                int yPos = insets.top;
                int width = getWidth() - insets.left - insets.right;
                int height = getHeight() - insets.top - insets.bottom;

                if(mediaDataPleaseWait != null)
                {
                    mediaDataPleaseWait.setLocation((width - mediaDataPleaseWait.getWidth()) / 2,
                                                    (height - mediaDataPleaseWait.getHeight()) / 2);
                }
                if(mediaDataScroller != null)
                {
                    mediaDataScroller.setBounds(xPos, yPos, width, height - yPos);
                    mediaDataScroller.doLayout();
                }
            }
        };
        mediaDataView.setOpaque(false);
        mediaDataView.setBorder(new EmptyBorder(0,0,0,0));
        mediaDataView.add(mediaDataPleaseWait);
        mediaDataView.add(mediaDataScroller);

        // The media view becomes tab index 1.
        addTab(InsightResourceBundleManager.getInstance().getResourceString("T_DW_MEDIA_INFO_TAB"), mediaDataView);
    }

    //Update data
    public void updateDataSequentially(long objectID, long mediaID, CollectionKey key, String fStandardName, Locale locale)
    {
    	// All ids, key, standard and locale are stored first, so the chained second update can use
    	// them when the first result arrives.
    	doingSequentialDataUpdate = true;
        this.objectID = objectID;
        this.mediaID = mediaID;
        currentKey = key;
        standardName = fStandardName;
        currentLocale = locale;
        //Determine which data we should update first based on the currently selected tab
        updateObjectDataFirst = getSelectedIndex() == 0;
        if(updateObjectDataFirst)
        {
            updateObjectData(objectID, key, fStandardName, locale);
        }
        else
        {
            updateMediaData(mediaID, key, locale);
        }
    }

    /**
     * Clears the entity tab and shows the loading label, then fetches or reuses the standards list
     * and validates the standard name. It then rebuilds the chooser, turns description mode off,
     * and starts a new ObjectDataGatherer. This runs on the caller's thread, and a cache miss
     * makes a server call here.
     */
    public void updateObjectData(long objectID, CollectionKey key, String fStandardName, Locale locale)
    {
        this.objectID = objectID;
        standardName = fStandardName;
        currentKey = key;
        currentLocale = locale;

        //Clear the old data and show the wait label
        entityDataHolder.removeAll();
        // Lays out the scroller after removeAll so the old fields disappear at once.
        refreshLayout(entityDataScroller);
        // Index 0 puts the label on top of the scroller in the z-order.
        entityDataView.add(entityDataPleaseWait, 0);
        entityDataPleaseWait.repaint();

        //Update the standards chooser
        Vector theStandards= (Vector)STANDARD_PREFERENCES.get(currentKey.toKeyString());
        if(theStandards == null)
        {
            debugOut("Standard prefs NOT in cache.");

            InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, currentKey);
            theStandards = isc.getStandardPreferences(currentKey);
            isc.closeConnections();
            if(theStandards!=null)
            {
                STANDARD_PREFERENCES.put(currentKey.toKeyString(), theStandards);
            }
        }
        else
        {
            debugOut("Standard prefs in cache.");
        }

        //Check that the standard name is legit
        if( standardName==null ||
            standardName.length()==0 ||
            !theStandards.contains(standardName))
        {
            standardName = (String)theStandards.firstElement();
        }
        CURRENT_SELECTED_STANDARD = standardName;

        //Alphabetize the standards in the combo box
        //Create the standards combo box
        Vector alphabetizedStandards = new Vector();
        alphabetizedStandards.addAll(theStandards);
        // Sorting a copy leaves the cached server order untouched, and that order is what the
        // fallback above relies on.
        java.util.Collections.sort(alphabetizedStandards);

        //We need to refresh the standards dropdown
        if(standardsList!=null)
        {
        	// Takes the previous chooser out so the panel holds only the new one.
        	standardsPanel.remove(standardsList);
        }

        if(InsightConstants.USE_RESOURCE_BUNDLE )
        {
            standardsList = new LocaleAwareJComboBox(alphabetizedStandards);
            ((LocaleAwareJComboBox)standardsList).setToolTipText(new KeyString("T_SELECT_FIELD_STANDARD"));
            ((LocaleAwareJComboBox)standardsList).setFont("D_TEXT_FONT");
        }
        else
        {
            standardsList = new JComboBox(alphabetizedStandards);
            standardsList.setToolTipText("Select a field standard");
        }

        standardsList.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        standardsList.setEditable(false);
        // The name was set from the list above, so the else branch runs only when the fallback
        // entry is itself empty; it then selects the first sorted entry and adopts it.
        if( standardName!=null &&
            standardName.length()!=0
        )
        {
            standardsList.setSelectedItem(standardName);
        }
        else
        {
           standardsList.setSelectedIndex(0);
           standardName = (String)standardsList.getSelectedItem();
        }
        // The listener is added after the initial selection, so setting that selection fires no
        // item event and does not start another updateObjectData.
        standardsList.addItemListener(this);

        standardsList.doLayout();

        //turn off description mode
    	setDescriptionMode(false);

    	//place the tiny standards button at the top
        standardsPanel.add(standardsList, BorderLayout.CENTER);
        // The help button is re-added each time beside the new chooser.
        standardsPanel.add(standardDescButton, BorderLayout.EAST);

        // Places the rebuilt standards strip and the scroller at once, without waiting for a later
        // layout pass.
        entityDataView.doLayout();

        //Start updating the information
        if(objectDataGatherer!=null)
        {
        	// The old gatherer reads this flag only when its run begins, so a fetch already under
        	// way still delivers; receiveObjectData then filters it by id and key.
        	objectDataGatherer.setStillNeeded(false);
        }
        // The gatherer gets copies of the id, key and standard taken now.
        objectDataGatherer = new ObjectDataGatherer(++updateInstance, objectID, currentKey, standardName);
        objectDataGatherer.start();
    }

    /**
     * Runs on the Swing event thread. Results are ignored unless the object id matches and the
     * keys agree, so a late reply for an earlier object does not overwrite the current one.
     */
    protected void receiveObjectData(long oID, CollectionKey key, Vector objectData)
    {
        if( objectID==oID &&
            key!=null &&
            CollectionKeyDistributor.keysAgree(currentKey, key)
        )
        {
            fvLabels.clear();
            // Content width is the visible viewport width less 15 pixels; a 415-pixel viewport
            // gives 400.
            int ourWidth = entityDataScroller.getViewport().getExtentSize().width - 15;

            // The field vector filled here is the one description mode and expandAllDataExpanders
            // later walk.
            DataUpdater.layoutInformation(objectData,
                                          entityDataHolder,
                                          ourWidth,
                                          4,
                                          this,
                                          fvLabels,
                                          this,
                                          currentLocale);

            entityDataView.remove(entityDataPleaseWait);
            refreshLayout(entityDataScroller);

            // Starts the media half of a sequential update. The flag is cleared right after, and
            // the media result arrives later through invokeLater, so it does not chain again.
            if(doingSequentialDataUpdate && updateObjectDataFirst)
            {
            	updateMediaData(mediaID, currentKey, currentLocale);
            	doingSequentialDataUpdate = false;
            }
        }
    }

    /**
     * -1 is passed as the resolution.
     */
    public void updateMediaData(long mediaID, CollectionKey key, Locale locale)
    {
        updateMediaData(mediaID, -1, key, locale);
    }

    /**
     * Same steps as the entity update without the standards chooser: store the state, clear the
     * tab, show the loading label, replace the gatherer.
     */
    public void updateMediaData(long mediaID, int resolution, CollectionKey key, Locale locale)
    {
        this.mediaID = mediaID;
        this.resolution = resolution;
        currentKey = key;
        currentLocale = locale;

        mediaDataHolder.removeAll();
        refreshLayout(mediaDataScroller);
        mediaDataView.add(mediaDataPleaseWait, 0);
        mediaDataPleaseWait.repaint();
        mediaDataView.doLayout();

        //Start updating information
        if(mediaDataGatherer!=null)
        {
        	// As with entity data, an older gatherer that has already started still delivers;
        	// receiveMediaData filters by media id and key.
        	mediaDataGatherer.setStillNeeded(false);
        }
        mediaDataGatherer = new MediaDataGatherer(++updateInstance, mediaID, resolution, currentKey);
        mediaDataGatherer.start();
    }

    /**
     * Event-thread counterpart of receiveObjectData, matching on media id and key.
     */
    protected void receiveMediaData(long iID, CollectionKey key, Vector mediaData)
    {
        if( mediaID==iID      &&
            key!=null         &&
            CollectionKeyDistributor.keysAgree(currentKey, key)
        )
        {
            int ourWidth = mediaDataScroller.getViewport().getExtentSize().width - 15;
            // A local vector, so media labels are left out of description mode and
            // expandAllDataExpanders, which use the field.
            Vector fvLabels = new Vector();
            DataUpdater.layoutInformation(mediaData,
                                          mediaDataHolder,
                                          ourWidth,
                                          4,
                                          this,
                                          fvLabels,
                                          this,
                                          currentLocale);
            mediaDataHolder.getComponents();

            mediaDataView.remove(mediaDataPleaseWait);
            refreshLayout(mediaDataScroller);
            
            // Starts the entity half when media loaded first, using the stored standard name.
            if(doingSequentialDataUpdate && !updateObjectDataFirst)
            {
            	updateObjectData(objectID, currentKey, standardName, currentLocale);
            	doingSequentialDataUpdate = false;
            }
        }
    }

    //Utility methods
    protected void refreshLayout(JScrollPane scroller)
    {
        if(scroller != null)
        {
            scroller.doLayout();
            scroller.getViewport().doLayout();
            scroller.getViewport().getView().doLayout();
            scroller.getViewport().doLayout();
            scroller.invalidate();
            scroller.validate();
            scroller.repaint();
            scroller.getVerticalScrollBar().repaint();
            scroller.getHorizontalScrollBar().repaint();
        }
    }

    // used when helpButton has been pressed
    protected void setDescriptionMode( boolean mode )
    {
    	// On: marks the mode, shows the gold icon and activates links on every
    	// DataWindowFieldValueLabel in fvLabels. Off: reverses this and restores the gray or black
    	// icon. Both branches force an immediate repaint and a toolkit sync so the change shows
    	// without waiting for the event queue.
    	if(mode)
		{
    		descButtonPressed = true;
    		this.standardDescButton.setIcon(HELP_SELECTED);
    		// activate the links on the field value labels
			for( int i=0; i<fvLabels.size(); i++ )
			{
				if( fvLabels.elementAt(i) instanceof DataWindowFieldValueLabel )
				{
					DataWindowFieldValueLabel label = (DataWindowFieldValueLabel)fvLabels.elementAt(i);
					label.setUrlActive( true, CollectionConfiguration.DATA_LINK_COLOR );
				}
			}
			this.standardDescButton.repaint();
			Repainter.repaintImmediately();
			Toolkit.getDefaultToolkit().sync();
		}
		else
		{
			descButtonPressed = false;
			if(groupWorkspaceMode)
			{
				this.standardDescButton.setIcon(HELP_PASSIVE_GRAY);
			}
			else
			{
				this.standardDescButton.setIcon(HELP_PASSIVE);
			}
			// deactivate the links on the field value labels
			for( int i=0; i<fvLabels.size(); i++ )
			{
				if( fvLabels.elementAt(i) instanceof DataWindowFieldValueLabel )
				{
					DataWindowFieldValueLabel label = (DataWindowFieldValueLabel)fvLabels.elementAt(i);
					label.setUrlActive( false, CollectionConfiguration.DATA_LINK_COLOR );
				}
			}
			this.standardDescButton.repaint();
			Repainter.repaintImmediately();
			Toolkit.getDefaultToolkit().sync();
		}
    }

    /**
     * Only entity-tab labels are affected, since media labels are never added to fvLabels.
     */
    public void expandAllDataExpanders(boolean expand)
    {
        for(int i= 0; i < fvLabels.size(); i++)
        {
            if(fvLabels.elementAt(i) instanceof DataWindowFieldValueLabel)
            {
                ((DataWindowFieldValueLabel)fvLabels.elementAt(i)).expand(expand);
            }
        }
    }

    //Listener methods
    public void itemStateChanged(ItemEvent evt)
    {
        // A combo box fires both DESELECTED and SELECTED on a change; only SELECTED reloads, and
        // it passes the new standard. updateObjectData then rebuilds this chooser.
        if(evt.getStateChange() == ItemEvent.SELECTED)
        {
            updateObjectData(objectID, currentKey, (String)evt.getItem(), currentLocale);
        }
    }

    /**
     * Handles button clicks on the field description help button
     */
	public void actionPerformed( ActionEvent evt )
	{
		// swap out mode
		if(evt.getActionCommand().equals(COMMAND_FIELD_DESC_HELP))
        {
         	// Each click flips the mode.
         	if(descButtonPressed)
        	{
        		setDescriptionMode(false);
        	}
        	else
        	{
        		setDescriptionMode(true);
        	}
        }
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * In description mode, a click on a MultilineLabel leaves the mode and opens the label's own
	 * URL, or else the selected standard's description fetched from the server. Outside that mode,
	 * a double-click on the help button opens the standard's description. Its two clicks have
	 * already toggled the mode through actionPerformed, and setDescriptionMode(false) ensures it
	 * ends off.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if( descButtonPressed &&
			 e.getSource() instanceof MultilineLabel
		)
		{
			setDescriptionMode(false);
			String descriptionURL = ((MultilineLabel)e.getSource()).getUrl();
			if( descriptionURL!=null &&
		        descriptionURL.length()>0
			)
			{
				InsightHelper.launchBrowser( descriptionURL );
			}
			else
			{
			    // The chooser's current item is used rather than the stored name, and it is
			    // written back to standardName.
			    standardName = (String)standardsList.getSelectedItem();
			    InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, currentKey);
			    descriptionURL = isc.getStandardDescription(standardName);
			    isc.closeConnections();
			    if(descriptionURL!=null && descriptionURL.length()>0)
			    {
			        InsightHelper.launchBrowser(descriptionURL);
			    }
			}
		}
		else if(e.getSource().equals(standardDescButton) && e.getClickCount()==2)
		{
		    setDescriptionMode(false);
		    standardName = (String)standardsList.getSelectedItem();
		    InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, currentKey);
		    String descriptionURL = isc.getStandardDescription(standardName);
		    isc.closeConnections();

		    if(descriptionURL!=null && descriptionURL.length()>0)
		    {
		        InsightHelper.launchBrowser(descriptionURL);
		    }
		}
	}

	/**
	 * In description mode, a hovered label gets a hand cursor and the rollover link colour.
	 */
	public void mouseEntered(MouseEvent e)
	{
		if( descButtonPressed &&
			e.getSource() instanceof MultilineLabel
		)
		{
			MultilineLabel mll = (MultilineLabel)e.getSource();
			mll.setCursor(Cursor.getPredefinedCursor( Cursor.HAND_CURSOR) );
	        mll.setUrlActive( true, CollectionConfiguration.DATA_LINK_ROLLOVER_COLOR );
		}
	}

    /**
     * Restores the default cursor and normal link colour; the link stays active because
     * description mode is still on.
     */
    public void mouseExited(MouseEvent e)
    {
		if( descButtonPressed &&
			e.getSource() instanceof MultilineLabel
		)
		{
			MultilineLabel mll = (MultilineLabel)e.getSource();
			mll.setCursor(Cursor.getDefaultCursor());
		    mll.setUrlActive( true, CollectionConfiguration.DATA_LINK_COLOR );
		}
	}

    //Inner classes
    protected class ObjectDataGatherer extends Thread
    {
        /**
         * The gatherer keeps its own copies of the request values, so a later update that changes
         * the panel's fields does not alter a fetch in progress.
         */
        protected long instance;
        protected long theObjectID;
        protected CollectionKey key;
        protected String standardName;
        /**
         * Checked once, when run begins.
         */
        protected boolean stillNeeded = true;

        public ObjectDataGatherer(long instance, long oID, CollectionKey key, String standardName)
        {
            super("Object Data Gatherer");
            this.instance = instance;
            theObjectID = oID;
            this.key = key;
            this.standardName = standardName;
        }

        public void setStillNeeded(boolean needed)
        {
            stillNeeded = needed;
        }

        /**
         * Fetches the full info on this thread, then hands it to the event thread, where
         * receiveObjectData applies it.
         */
        public void run()
        {
            if(stillNeeded)
			{
				// Final so the anonymous Runnable below can capture it.
				final Vector objectData;

				// A null standard uses the getFullInfo overload that takes none.
				if (standardName == null)
				{
					objectData = Thumbnail.getFullInfo(theObjectID, key);
				}
				else
				{
					objectData = Thumbnail.getFullInfo(theObjectID, key, standardName);
				}

			    // The data is fetched on the gatherer thread, and receiveObjectData changes the
			    // components on the Swing event thread.
			    SwingUtilities.invokeLater(new Runnable()
			    {
			        public void run()
			        {
			            receiveObjectData(theObjectID, key, objectData);
			        }
			    });
			}
        }
    }

    protected class MediaDataGatherer extends Thread
    {
        /**
         * Copies of the request values, kept for the same reason as in ObjectDataGatherer.
         */
        protected long instance;
        protected long mediaID;
        protected int resolution;
        protected CollectionKey key;
        /**
         * Checked once, when run begins.
         */
        protected boolean stillNeeded = true;

        public MediaDataGatherer(long instance, long mediaID, int resolution, CollectionKey key)
        {
            super("Media Data Gatherer");
            this.instance = instance;
            this.mediaID = mediaID;
            this.resolution = resolution;
            this.key = key;
        }

        public void setStillNeeded(boolean needed)
        {
            stillNeeded = needed;
        }

        /**
         * Fetches media metadata and turns it into FieldValues, so DataUpdater lays out media the
         * same way as entity fields.
         */
        public void run()
        {
            if(stillNeeded)
			{
				MediaMetaData mediaMetaData = Thumbnail.getFullMediaData(mediaID, key, resolution);
				Vector mediaData  = mediaMetaData.getMediaFields();
				final Vector mediaFieldValues = new Vector();
				// A null field list leaves the vector empty, and an empty vector is still
				// delivered, so the loading label is removed.
				for (int i = 0; mediaData != null && i < mediaData.size(); i++)
				{
					MediaField mediaField = (MediaField)mediaData.get(i);
					Field field = new Field(-1, mediaField.getName(), -1);
					field.setFieldDisplayName(mediaField.getName());
					FieldValue fieldValue = new FieldValue(field, mediaField.getName(), mediaField.getValue(), true);
					mediaFieldValues.add(fieldValue);
				}
			    // This is delivered on the Swing event thread, like the object data. Every media
			    // field becomes a FieldValue with -1 used for both numeric Field arguments, and
			    // the media field's name serves as the field name and the display name.
			    SwingUtilities.invokeLater(new Runnable()
			    {
			        public void run()
			        {
			            receiveMediaData(mediaID, key, mediaFieldValues);
			        }
			    });
			}
        }
    }
}
