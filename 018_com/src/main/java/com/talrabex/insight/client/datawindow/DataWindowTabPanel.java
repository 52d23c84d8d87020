/*
 * Shows two tabs, one with an entity's field data and one with its media data, and fills each one
 * from a background thread. Each update call records the current ids, collection key and locale,
 * shows a loading label, marks the previous gatherer thread as no longer needed and starts a new
 * one. The gatherer posts its result back with invokeLater, and the receive method drops any
 * result whose id or key no longer matches the panel's current request. A sequential update loads
 * the visible tab first and starts the other tab when the first result arrives. The entity tab
 * also carries a combo box of field standards, cached per collection key in a static table that
 * all panels share, and a help toggle that turns field labels into links to descriptions.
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
 * Listens to its own help button (action and mouse events) and to the standards combo box (item
 * events); it is also passed twice as a listener into DataUpdater.layoutInformation for the
 * laid-out labels.
 */
public class DataWindowTabPanel extends JTabbedPane
	implements ActionListener, MouseListener, ItemListener, DataExpanderListener
{
	public static final int STANDARDS_COMBO_BOX_HEIGHT = 24;
	/**
	 * Pads the scroll panes by 5 pixels on the top, left and bottom and 0 on the right, in the
	 * window background colour.
	 */
	public static final Border SCROLLER_BORDER = new MatteBorder(5, 5, 5, 0, CollectionConfiguration.WINDOW_BACKGROUND);
    /**
     * The black passive icon is used in normal mode and the gray one in group workspace mode; the
     * white one is for rollover, and the gold one is for pressed, selected and while help mode is
     * on.
     */
    public static final ImageIcon HELP_PASSIVE = CoreUtilities.getIcon("images/question-mark-black.gif");
    public static final ImageIcon HELP_PASSIVE_GRAY = CoreUtilities.getIcon("images/question-mark-gray.gif");
    public static final ImageIcon HELP_ROLLOVER = CoreUtilities.getIcon("images/question-mark-white.gif");
    public static final ImageIcon HELP_SELECTED = CoreUtilities.getIcon("images/question-mark-gold.gif");

	/**
	 * Action command set on every help button; actionPerformed compares against it to toggle help
	 * mode.
	 */
	public static final String COMMAND_FIELD_DESC_HELP = "field-description-help";

	/**
	 * Static cache from a collection key's key string to the Vector of standard names for that
	 * key, in server preference order; filled on a miss in updateObjectData and never cleared in
	 * the code here.
	 */
	public static final Hashtable STANDARD_PREFERENCES = new Hashtable();
	/**
	 * Static, so it holds the standard chosen by the most recent updateObjectData of any panel.
	 */
	public static String CURRENT_SELECTED_STANDARD = null;

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Prefixes the class name so the lines can be picked out in the shared debug output at the
	 * given level.
	 */
	public static void debugOut(String s, int i) {
		Debug.debugOut(new StringBuffer().append("DataWindowTabPanel: ").append(s).toString(), i);
	}

    public static JButton createHelpToggleButton()
    {
        return createHelpToggleButton(HELP_PASSIVE);
    }
    
    /**
     * Builds a flat, borderless, icon-only button; the disabled icon is always the black passive
     * one, and the size always comes from the black icon, even when a gray passive icon is passed.
     * The tooltip comes either from a resource bundle key or from fixed English text, depending on
     * InsightConstants.USE_RESOURCE_BUNDLE.
     */
    public static JButton createHelpToggleButton(ImageIcon passiveIcon)
    {
        LocaleAwareJButton button = new LocaleAwareJButton(passiveIcon);
        button.setPressedIcon(HELP_SELECTED);
        button.setRolloverIcon(HELP_ROLLOVER);
        button.setDisabledIcon(HELP_PASSIVE);
        button.setSelectedIcon(HELP_SELECTED);
        button.setSize(HELP_PASSIVE.getIconWidth(),
                       HELP_PASSIVE.getIconHeight());
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setMargin(new Insets(0,0,0,0));
        button.setBorder(new EmptyBorder(0,0,0,0));
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setOpaque(false);
        button.setVisible(true);
        button.setEnabled(true);
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
	    	button.setToolTipText(new ResourceBundleString[] {new KeyString("T_TOGGLE_HELP_MODE")});
		}
		else {
			button.setToolTipText("Toggles help mode.  Activate, then click a field.");
		}
        button.setActionCommand(COMMAND_FIELD_DESC_HELP);
        return button;
    }
    
	/**
	 * When true, the help button shows the gray passive icon instead of the black one.
	 */
	protected boolean groupWorkspaceMode = false;
	/**
	 * The current request's ids, key and locale; receive methods compare incoming results against
	 * them to discard stale ones.
	 */
	protected long objectID;
	protected String standardName = null;
	protected long mediaID;
	protected int resolution;
	protected CollectionKey currentKey;
	protected Locale currentLocale;
	/**
	 * Field value labels from the last entity-tab layout, filled by DataUpdater; help mode and
	 * expandAllDataExpanders act only on these.
	 */
	protected Vector fvLabels = new Vector();
	/**
	 * Pre-incremented before each gatherer of either tab starts, so each gatherer gets a distinct
	 * number, e.g. an object gatherer gets 1 and the following media gatherer gets 2.
	 */
	protected long updateInstance = 0;
	/**
	 * The gatherer most recently started for each tab; a new update marks the previous one as not
	 * needed.
	 */
	protected ObjectDataGatherer objectDataGatherer;
	protected MediaDataGatherer mediaDataGatherer;
	protected JPanel entityDataView;
	protected JScrollPane entityDataScroller;
	protected JPanel entityDataHolder;
	protected JLabel entityDataPleaseWait;
	protected JComboBox standardsList = null;
	protected JButton standardDescButton = null;
	protected JPanel standardsPanel = null;
	/**
	 * True while help mode is on; mouse handlers act on labels only in this state.
	 */
	protected boolean descButtonPressed = false;
	protected JPanel mediaDataView;
	protected JScrollPane mediaDataScroller;
	protected JPanel mediaDataHolder;
	protected JLabel mediaDataPleaseWait;
	/**
	 * Set by updateDataSequentially; the first receive method to run starts the other tab's update
	 * and then clears it.
	 */
	protected boolean doingSequentialDataUpdate = false;
	protected boolean updateObjectDataFirst = true;

	public DataWindowTabPanel() {
		this(false);
	}

	/**
	 * Adds the entity tab first (index 0) and the media tab second (index 1);
	 * updateDataSequentially depends on that order when it reads getSelectedIndex().
	 */
	public DataWindowTabPanel(boolean groupWorkspaceMode) {
		super(JTabbedPane.TOP);
		this.groupWorkspaceMode = groupWorkspaceMode;
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setBackground(CollectionConfiguration.TABBED_PANE_UNSELECTED_BACKGROUND);
		setForeground(CollectionConfiguration.TABBED_PANE_UNSELECTED_FOREGROUND);
		setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_TEXT_FONT", CollectionConfiguration.TEXT_FONT));
		entityDataPleaseWait = new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_LOADING_PLEASE_WAIT")}, SwingConstants.LEFT);
		((LocaleAwareJLabel)entityDataPleaseWait).setFont("D_ALT_TITLE_FONT");
		entityDataPleaseWait.setVerticalAlignment(SwingConstants.CENTER);
		entityDataPleaseWait.setHorizontalAlignment(SwingConstants.CENTER);
		entityDataPleaseWait.setForeground(CollectionConfiguration.TEXT_COLOR);
		entityDataPleaseWait.setSize(entityDataPleaseWait.getPreferredSize());
		standardDescButton = createHelpToggleButton(groupWorkspaceMode ? HELP_PASSIVE_GRAY : HELP_PASSIVE);
		standardDescButton.addActionListener(this);
		standardDescButton.addMouseListener(this);
		standardsPanel = new JPanel(new BorderLayout(0, 0));
		standardsPanel.setOpaque(false);
		standardsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		entityDataHolder = new JPanel();
		entityDataHolder.setOpaque(true);
		entityDataHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		// With no horizontal scroll bar, content is laid out to a width derived from the viewport
		// width in the receive methods.
		entityDataScroller = new JScrollPane(entityDataHolder, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		entityDataScroller.setBorder(SCROLLER_BORDER);
		entityDataScroller.getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		entityDataScroller.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		entityDataScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		entityDataScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		entityDataView = new DataWindowTabPanelClosure(this, null);
		entityDataView.setOpaque(false);
		entityDataView.setBorder(new EmptyBorder(0, 0, 0, 0));
		entityDataView.add(entityDataPleaseWait);
		entityDataView.add(standardsPanel);
		entityDataView.add(entityDataScroller);
		addTab(InsightResourceBundleManager.getInstance().getResourceString("T_DW_ENTITY_INFO_TAB"), entityDataView);
		mediaDataPleaseWait = new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_LOADING_PLEASE_WAIT")}, SwingConstants.LEFT);
		((LocaleAwareJLabel)mediaDataPleaseWait).setFont("D_ALT_TITLE_FONT");
		mediaDataPleaseWait.setVerticalAlignment(SwingConstants.CENTER);
		mediaDataPleaseWait.setHorizontalAlignment(SwingConstants.CENTER);
		mediaDataPleaseWait.setForeground(CollectionConfiguration.TEXT_COLOR);
		mediaDataPleaseWait.setSize(mediaDataPleaseWait.getPreferredSize());
		mediaDataHolder = new JPanel();
		mediaDataHolder.setOpaque(true);
		mediaDataHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		mediaDataScroller = new JScrollPane(mediaDataHolder, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		mediaDataScroller.setBorder(SCROLLER_BORDER);
		mediaDataScroller.getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		mediaDataScroller.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		mediaDataScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		mediaDataScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		mediaDataView = new DataWindowTabPanelClosure2(this, null);
		mediaDataView.setOpaque(false);
		mediaDataView.setBorder(new EmptyBorder(0, 0, 0, 0));
		mediaDataView.add(mediaDataPleaseWait);
		mediaDataView.add(mediaDataScroller);
		addTab(InsightResourceBundleManager.getInstance().getResourceString("T_DW_MEDIA_INFO_TAB"), mediaDataView);
	}

	/**
	 * Method to start updating either object data or media data, depending on which tab is visible first.
	 */
	public void updateDataSequentially(long theObjectID, long theMediaID, CollectionKey theKey, String theStandardName, Locale theLocale) {
		// Stores every id so that the second update, started later from a receive method, reuses
		// these values.
		doingSequentialDataUpdate = true;
		objectID = theObjectID;
		mediaID = theMediaID;
		currentKey = theKey;
		standardName = theStandardName;
		currentLocale = theLocale;
		// Index 0 is the entity tab; if it is showing, object data loads first and
		// receiveObjectData then starts the media update, otherwise the reverse happens through
		// receiveMediaData.
		updateObjectDataFirst = getSelectedIndex() == 0;
		if(updateObjectDataFirst) {
			updateObjectData(objectID, currentKey, standardName, currentLocale);
		} else {
			updateMediaData(mediaID, currentKey, currentLocale);
		}
	}

	/**
	 * Clears the entity tab, settles which standard to use, rebuilds the standards combo box,
	 * resets help mode and starts a new ObjectDataGatherer; the laid-out data appears later
	 * through receiveObjectData.
	 */
	public void updateObjectData(long theObjectID, CollectionKey theKey, String theStandardName, Locale theLocale) {
		objectID = theObjectID;
		standardName = theStandardName;
		currentKey = theKey;
		currentLocale = theLocale;
		// Old labels are removed before the fetch so stale data is never shown under the new
		// request.
		entityDataHolder.removeAll();
		refreshLayout(entityDataScroller);
		// Inserted at index 0 as the view's first child; receiveObjectData removes it once data is
		// laid out.
		entityDataView.add(entityDataPleaseWait, 0);
		entityDataPleaseWait.repaint();
		Vector standardPrefs = (Vector) STANDARD_PREFERENCES.get(currentKey.toKeyString());
		if(standardPrefs == null) {
			debugOut("Standard prefs NOT in cache.");
			// On a cache miss, opens a client, fetches the preferences and closes the connections
			// on the calling thread; only a non-null result is cached, so a failed fetch is
			// retried on the next call.
			InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, currentKey);
			standardPrefs = client.getStandardPreferences(currentKey);
			client.closeConnections();
			if(standardPrefs != null) {
				STANDARD_PREFERENCES.put(currentKey.toKeyString(), standardPrefs);
			}
		} else {
			debugOut("Standard prefs in cache.");
		}
		// An empty, null or unknown name falls back to the first preference in server order.
		if((standardName == null) || (standardName.length() == 0) || (!standardPrefs.contains(standardName))) {
			standardName = (String) standardPrefs.firstElement();
		}
		CURRENT_SELECTED_STANDARD = standardName;
		// Displays a sorted copy while the cache keeps server order for the default; e.g.
		// preferences [B, A] default to B but the list shows A, B.
		Vector sortedStandards = new Vector();
		sortedStandards.addAll(standardPrefs);
		Collections.sort(sortedStandards);
		// The old box, with its listener, is taken off before a new one is built, so only the new
		// box reports selections.
		if(standardsList != null) {
			standardsPanel.remove(standardsList);
		}
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			standardsList = new LocaleAwareJComboBox(sortedStandards);
			((LocaleAwareJComboBox)standardsList).setToolTipText(new KeyString("T_SELECT_FIELD_STANDARD"));
			((LocaleAwareJComboBox)standardsList).setFont("D_TEXT_FONT");
		}
		else {
			standardsList = new JComboBox(sortedStandards);
			standardsList.setToolTipText("Select a field standard");
		}
		standardsList.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		standardsList.setEditable(false);
		// The selection is set before addItemListener, so this programmatic choice does not fire
		// itemStateChanged and start another reload.
		if((standardName != null) && (standardName.length() != 0)) {
			standardsList.setSelectedItem(standardName);
		} else {
			standardsList.setSelectedIndex(0);
			standardName = (String) standardsList.getSelectedItem();
		}
		standardsList.addItemListener(this);
		standardsList.doLayout();
		// Every reload leaves help mode off, because the label set in fvLabels is about to be
		// replaced.
		setDescriptionMode(false);
		standardsPanel.add(standardsList, BorderLayout.CENTER);
		standardsPanel.add(standardDescButton, BorderLayout.EAST);
		entityDataView.doLayout();
		// A gatherer checks this flag only at the start of run, so one already fetching still
		// delivers its result; receiveObjectData filters that result by id and key.
		if(objectDataGatherer != null) {
			objectDataGatherer.setStillNeeded(false);
		}
		objectDataGatherer = new ObjectDataGatherer(this, ++updateInstance, objectID, currentKey, standardName);
		objectDataGatherer.start();
	}

	/**
	 * Runs on the event thread through invokeLater and lays out the data only if the object id
	 * matches and the key agrees with the current key; otherwise the result is dropped.
	 */
	protected void receiveObjectData(long theObjectID, CollectionKey theKey, Vector s) {
		if((objectID == theObjectID) && (theKey != null) && (CollectionKeyDistributor.keysAgree(currentKey, theKey))) {
			fvLabels.clear();
			// Lays labels out to the viewport width less 15 pixels, e.g. a 400-pixel viewport
			// gives 385.
			int i = entityDataScroller.getViewport().getExtentSize().width - 15;
			DataUpdater.layoutInformation(s, entityDataHolder, i, 4, this, fvLabels, this, currentLocale);
			entityDataView.remove(entityDataPleaseWait);
			refreshLayout(entityDataScroller);

			// Object data came first in a sequential update, so this starts the media tab; the
			// flag is cleared after the call, and because updateObjectDataFirst is true,
			// receiveMediaData will not start another object update.
			if(doingSequentialDataUpdate && updateObjectDataFirst) {
				updateMediaData(mediaID, currentKey, currentLocale);
				doingSequentialDataUpdate = false;
			}
		}
	}

	/**
	 * A resolution of -1 is passed on unchanged to the gatherer.
	 */
	public void updateMediaData(long theMediaID, CollectionKey theKey, Locale theLocale) {
		updateMediaData(theMediaID, -1, theKey, theLocale);
	}

	/**
	 * Mirrors updateObjectData for the media tab, without a standards list or help-mode reset.
	 */
	public void updateMediaData(long theMediaID, int theResolution, CollectionKey theKey, Locale theLocale) {
		mediaID = theMediaID;
		resolution = theResolution;
		currentKey = theKey;
		currentLocale = theLocale;
		mediaDataHolder.removeAll();
		refreshLayout(mediaDataScroller);
		mediaDataView.add(mediaDataPleaseWait, 0);
		mediaDataPleaseWait.repaint();
		mediaDataView.doLayout();
		if(mediaDataGatherer != null) {
			mediaDataGatherer.setStillNeeded(false);
		}
		mediaDataGatherer = new MediaDataGatherer(this, ++updateInstance, mediaID, resolution, currentKey);
		mediaDataGatherer.start();
	}

	/**
	 * Like receiveObjectData, keeps only results matching the current media id and key.
	 */
	protected void receiveMediaData(long theMediaID, CollectionKey theKey, Vector s) {
		if((mediaID == theMediaID) && (theKey != null) && (CollectionKeyDistributor.keysAgree(currentKey, theKey))) {
			int i = mediaDataScroller.getViewport().getExtentSize().width - 15;
			// A throwaway Vector receives the labels, so media labels never enter fvLabels and
			// help mode and expand-all do not affect them.
			DataUpdater.layoutInformation(s, mediaDataHolder, i, 4, this, new Vector(), this, currentLocale);
			mediaDataHolder.getComponents();
			mediaDataView.remove(mediaDataPleaseWait);
			refreshLayout(mediaDataScroller);

			// Media came first, so this starts the entity tab with the saved object id and
			// standard.
			if(doingSequentialDataUpdate && !updateObjectDataFirst) {
				updateObjectData(objectID, currentKey, standardName, currentLocale);
				doingSequentialDataUpdate = false;
			}
		}
	}

	/**
	 * Lays out the scroll pane, viewport and view, then validates and repaints the pane and both
	 * scroll bars so a content change shows at once; a null pane is ignored.
	 */
	protected void refreshLayout(JScrollPane jscrollpane) {
		if(jscrollpane != null) {
			jscrollpane.doLayout();
			jscrollpane.getViewport().doLayout();
			jscrollpane.getViewport().getView().doLayout();
			jscrollpane.getViewport().doLayout();
			jscrollpane.invalidate();
			jscrollpane.validate();
			jscrollpane.repaint();
			jscrollpane.getVerticalScrollBar().repaint();
			jscrollpane.getHorizontalScrollBar().repaint();
		}
	}

	/**
	 * On true, shows the gold icon and marks each DataWindowFieldValueLabel in fvLabels as an
	 * active link; on false, restores the passive icon for the current mode and deactivates the
	 * links. Both paths repaint immediately and sync the toolkit so the switch is visible before
	 * any further work.
	 */
	protected void setDescriptionMode(boolean b) {
		if(b) {
			descButtonPressed = true;
			standardDescButton.setIcon(HELP_SELECTED);
			for(int i = 0; i < fvLabels.size(); i++) {
				if(fvLabels.elementAt(i) instanceof DataWindowFieldValueLabel) {
					((DataWindowFieldValueLabel) fvLabels.elementAt(i)).setUrlActive(true, CollectionConfiguration.DATA_LINK_COLOR);
				}
			}
			standardDescButton.repaint();
			Repainter.repaintImmediately();
			Toolkit.getDefaultToolkit().sync();
		} else {
			descButtonPressed = false;
            if(groupWorkspaceMode) {
                standardDescButton.setIcon(HELP_PASSIVE_GRAY);
			} else {
                standardDescButton.setIcon(HELP_PASSIVE);
            }
			for(int i = 0; i < fvLabels.size(); i++) {
				if(fvLabels.elementAt(i) instanceof DataWindowFieldValueLabel) {
					((DataWindowFieldValueLabel) fvLabels.elementAt(i)).setUrlActive(false, CollectionConfiguration.DATA_LINK_COLOR);
				}
			}
			standardDescButton.repaint();
			Repainter.repaintImmediately();
			Toolkit.getDefaultToolkit().sync();
		}
	}

	/**
	 * Passes the flag to expand on each field value label of the entity tab; labels of other types
	 * in fvLabels are skipped.
	 */
	public void expandAllDataExpanders(boolean b) {
		for(int i = 0; i < fvLabels.size(); i++) {
			if(fvLabels.elementAt(i) instanceof DataWindowFieldValueLabel) {
				((DataWindowFieldValueLabel) fvLabels.elementAt(i)).expand(b);
			}
		}
	}

	/**
	 * A combo box change fires DESELECTED for the old item and SELECTED for the new one; only
	 * SELECTED reloads, and the reload replaces this very combo box.
	 */
	public void itemStateChanged(ItemEvent itemevent) {
		if(itemevent.getStateChange() == ItemEvent.SELECTED) {
				updateObjectData(objectID, currentKey, (String) itemevent.getItem(), currentLocale);
		}
	}

	/**
	 * Each click flips help mode according to descButtonPressed.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		if(actionevent.getActionCommand().equals(COMMAND_FIELD_DESC_HELP)) {
			if(descButtonPressed) {
				setDescriptionMode(false);
			} else {
				setDescriptionMode(true);
			}
		}
	}

	public void mousePressed(MouseEvent mouseevent) {
	}

	public void mouseReleased(MouseEvent mouseevent) {
	}

	/**
	 * In help mode, a click on a MultilineLabel ends help mode and opens its URL in a browser, or,
	 * if the URL is null or empty, fetches the selected standard's description from the server and
	 * opens that. Outside help mode, a double click on the help button ends help mode and opens
	 * the standard description directly. The fetch is a blocking server call on the event thread,
	 * and nothing opens when the description is null or empty.
	 */
	public void mouseClicked(MouseEvent mouseevent) {
		if(descButtonPressed && (mouseevent.getSource() instanceof MultilineLabel)) {
			setDescriptionMode(false);
			String s = ((MultilineLabel) mouseevent.getSource()).getUrl();
			if((s != null) && (s.length() > 0)) {
				InsightHelper.launchBrowser(s);
			} else {
				standardName = (String) standardsList.getSelectedItem();
				InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, currentKey);
				String standardDescription = client.getStandardDescription(standardName);
				client.closeConnections();
				if((standardDescription != null) && (standardDescription.length() > 0)) {
					InsightHelper.launchBrowser(standardDescription);
				}
			}
		} else if(mouseevent.getSource().equals(standardDescButton) && (mouseevent.getClickCount() == 2)) {
			setDescriptionMode(false);
			standardName = (String) standardsList.getSelectedItem();
			InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, currentKey);
			String standardDescription = client.getStandardDescription(standardName);
			client.closeConnections();
			if((standardDescription != null) && (standardDescription.length() > 0)) {
				InsightHelper.launchBrowser(standardDescription);
			}
		}
	}

	/**
	 * In help mode, hovering a label shows the hand cursor and the rollover link colour.
	 */
	public void mouseEntered(MouseEvent mouseevent) {
		if(descButtonPressed && (mouseevent.getSource() instanceof MultilineLabel)) {
			MultilineLabel multilinelabel = (MultilineLabel) mouseevent.getSource();
			multilinelabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			multilinelabel.setUrlActive(true, CollectionConfiguration.DATA_LINK_ROLLOVER_COLOR);
		}
	}

	/**
	 * Restores the default cursor but keeps the link active in its normal colour, since help mode
	 * is still on.
	 */
	public void mouseExited(MouseEvent mouseevent) {
		if(descButtonPressed && (mouseevent.getSource() instanceof MultilineLabel)) {
			MultilineLabel multilinelabel = (MultilineLabel) mouseevent.getSource();
			multilinelabel.setCursor(Cursor.getDefaultCursor());
			multilinelabel.setUrlActive(true, CollectionConfiguration.DATA_LINK_COLOR);
		}
	}

	/**
	 * Fetches an object's full info off the event thread, then hands it to the owner on the event
	 * thread.
	 */
	protected static class ObjectDataGatherer extends Thread {


		protected long instance;

		protected long theObjectID;

		protected CollectionKey key;

		protected String standardName;

		/**
		 * Read once at the start of run; clearing it afterwards does not stop a fetch already
		 * under way.
		 */
		protected boolean stillNeeded;
		private final DataWindowTabPanel owner;

		public ObjectDataGatherer(DataWindowTabPanel panel, long theInstance, long theID, CollectionKey theKey, String theStandardName) {
			super("Object Data Gatherer");
			owner = panel;
			stillNeeded = true;
			instance = theInstance;
			theObjectID = theID;
			key = theKey;
			standardName = theStandardName;
		}

		public void setStillNeeded(boolean flag) {
			stillNeeded = flag;
		}

		public void run() {
			if(stillNeeded) {
				final Vector fullInfo;
				//no standard selected: regular full info query
				if (standardName == null) {
					// Without a standard the plain full-info query runs; otherwise the fields are
					// requested for the named standard.
					fullInfo = Thumbnail.getFullInfo(theObjectID, key);
				}
				//a standard was selected
				else {
					fullInfo = Thumbnail.getFullInfo(theObjectID, key, standardName);
				}
				// The data is fetched on this thread; the panel is changed on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						owner.receiveObjectData(theObjectID, key, fullInfo);
					}
				});
			}
		}

	}

	/**
	 * Fetches media data at the given resolution and converts each media field into a FieldValue,
	 * so DataUpdater can lay it out the same way as entity fields.
	 */
	protected static class MediaDataGatherer extends Thread {

		protected long instance;

		protected long mediaID;

		protected int resolution;

		protected CollectionKey key;

		protected boolean stillNeeded;
		private final DataWindowTabPanel owner;

		public MediaDataGatherer(DataWindowTabPanel panel, long theInstance, long theID, int theResolution, CollectionKey theKey) {
			super("Media Data Gatherer");
			owner = panel;
			stillNeeded = true;
			instance = theInstance;
			mediaID = theID;
			resolution = theResolution;
			key = theKey;
		}

		public void setStillNeeded(boolean flag) {
			stillNeeded = flag;
		}

		public void run() {
			if(stillNeeded) {
				// The result of getFullMediaData is used without a null check; only the field list
				// itself is checked.
				Vector mediaFields = Thumbnail.getFullMediaData(mediaID, key, resolution).getMediaFields();
				final Vector mediaFieldValues = new Vector();
				// A null field list leaves the Vector empty, so the tab is laid out with no rows.
				for(int i = 0; (mediaFields != null) && (i < mediaFields.size()); i++) {
					MediaField mediaField = (MediaField) mediaFields.get(i);
					// The Field uses the media field's name as both its name and its display name,
					// with -1 in both numeric slots.
					Field fieldInfo = new Field(-1, mediaField.getName(), -1);
					fieldInfo.setFieldDisplayName(mediaField.getName());
					mediaFieldValues.add(new FieldValue(fieldInfo, mediaField.getName(), mediaField.getValue(), true));
				}
				// The data is fetched on this thread; the panel is changed on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						owner.receiveMediaData(mediaID, key, mediaFieldValues);
					}
				});
			}
		}

	}

}
