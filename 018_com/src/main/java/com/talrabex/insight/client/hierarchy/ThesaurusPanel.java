package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;

public class ThesaurusPanel extends JPanel
		implements HyperlinkListener {

	// constants
	protected static int EDITOR_PANE_OFFSET = 5;
	protected static Color BACKGROUND_COLOR = CollectionConfiguration.THESAURUS_BACKGROUND_COLOR;
	protected static String FOREGROUND_COLOR_STRING = "white";
	protected static String LINK_COLOR_STRING = "#8080FF";
	protected static String ROLLOVER_LINK_COLOR_STRING = "#FF8080";

	//
	///// DEBUGGING ///////////////////////////////////
	//

	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }

	public static void debugOut(String s, int level) {
		Debug.debugOut("ThesaurusPanel: " + s, level);
	}


	/////////////////////////////////////////////////////////////////
	//// PROPERTIES /////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	protected HierarchyAncillaryData ancillaryData = null;
	protected int maxTitleWidth = 0;
	protected Vector panelNodes = null;
	protected Hierarchy hierarchy = null;

	/////////////////////////////////////////////////////////////////
	//// CONSTRUCTORS ///////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	public ThesaurusPanel(Hierarchy hierarchy){
		super(null);
		setBackground(CollectionConfiguration.THESAURUS_BACKGROUND_COLOR);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.hierarchy = hierarchy;
	}


	/////////////////////////////////////////////////////////////////
	//// OVERRIDDEN PUBLIC METHODS //////////////////////////////////
	/////////////////////////////////////////////////////////////////

	public Dimension getPreferredSize() {

		// hard codes the preferred width to be the width of the viewport
		// this happens so we can force a wrap inside the JEditorPane components

		Dimension d = getSize();
		// Inside a scroll pane the width is pinned to the visible extent, so the HTML wraps rather
		// than growing sideways.
		if (getParent() instanceof JViewport) {
			d.width = ((JViewport)getParent()).getExtentSize().width;
		}

		Insets insets = getInsets();
		d.height = insets.top + insets.bottom;

		int targetWidth = d.width - insets.left - insets.right;

		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JEditorPane) {
				// Each pane adds its current height plus EDITOR_PANE_OFFSET, so the result is only
				// correct once doLayout has sized the panes; labels add nothing because they share
				// a row with their pane.
				d.height += components[i].getHeight() + EDITOR_PANE_OFFSET;
			}

		}

		return d;
	}

	public void doLayout() {

		Insets insets = getInsets();

		// these are the starting coordinates
		int currX = insets.left;
		int currY = insets.top;
		int targetWidth = getWidth() - insets.left - insets.right;
		int targetHeight = getHeight() - insets.top - insets.bottom;

		// hard codes the preferred width to be the width of the viewport
		// this happens so we can force a wrap inside the JEditorPane components
		if (getParent() instanceof JViewport) {
			targetWidth = ((JViewport)getParent()).getExtentSize().width;
		}

		Component[] components = getComponents();


		for (int i = 0; i < components.length; i++) {

			// component is a JTextArea Label
			if (components[i] instanceof JTextArea) {
				JTextArea labelTA = (JTextArea)components[i];
				Dimension d = labelTA.getPreferredSize();
				labelTA.setBounds(currX, currY, maxTitleWidth, d.height);
				currX += maxTitleWidth;
			}

			else

			// component is a JEditorPane
			if (components[i] instanceof JEditorPane) {
				JEditorPane editorPane = (JEditorPane)components[i];
				// The pane is raised by EDITOR_PANE_OFFSET so its text lines up with the label on
				// the same row, and it takes the rest of the width after the label column.
				editorPane.setBounds(currX, currY-EDITOR_PANE_OFFSET, targetWidth - currX, editorPane.getPreferredSize().height);
				// The first bounds use the pane's old preferred height, and this layout pass at
				// the new width is what lets its preferred height reflect the wrapped text.
				editorPane.doLayout(); // lay out the pane so the text's height gets calculated for the new width
				editorPane.setSize(editorPane.getWidth(), editorPane.getPreferredSize().height); // need to resize cuz setBounds() doesnt
				currX = insets.left;
				currY += editorPane.getHeight();
			}


		}



	}

	/////////////////////////////////////////////////////////////////
	//// OTHER PUBLIC METHODS ///////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	protected void populateFields() {

		//
		// remove any JTextAreas or JEditorPanes from panel
		//

		Component[] components = getComponents();
		// Only text areas and editor panes are removed, so any other child added to this panel
		// survives a repopulate.
		for (int i = 0; i < components.length; i++) {
			if ((components[i] instanceof JTextArea) || (components[i] instanceof JEditorPane)) {
				remove(components[i]);
			}
		}

		//
		// add all relation names as JTextAreas and their node members as JEditorPanes
		// we have JTextAreas so that we can have copy and paste the text
		// however, we HAVE to have an editor pane for the node names so they will be hyperlinks
		//


		if (ancillaryData != null) {
			// panelNodes is rebuilt here and stays null until the first non-null ancillary data,
			// so a link click before then would fail in hyperlinkUpdate.
			panelNodes = new Vector();
			Vector keys = (Vector)ancillaryData.getRelationTypeKeys();
			JTextArea labelTA = null;
			JEditorPane editorPane = null;
			// maxTitleWidth is reset so the label column fits the widest relation name of this
			// data set alone.
			maxTitleWidth = 0;
			for (int i = 0; i < keys.size(); i++) {

				// set up relation name label
				ThesaurusRelationType relationType = (ThesaurusRelationType)keys.get(i);
				labelTA = SimpleComponent.createTextAreaLabel(relationType.getName() + ": ");
				// The caret ignores visibility requests so that selecting text does not scroll the
				// enclosing viewport.
				labelTA.setCaret(new DefaultCaret() {
					protected void adjustVisibility(Rectangle r) {return;}
				});
				int width = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(labelTA.getFont()), labelTA.getText());
				if (width > maxTitleWidth) {
					maxTitleWidth = width;
				}
				add(labelTA);


				// sets up node list editorpane
				Vector ancillaryNodeList = (Vector)ancillaryData.getAncillaryNodes(relationType);
				StringBuffer htmlSB = new StringBuffer();
				String fontFace = CollectionConfiguration.TEXT_FONT.getFontName();
				String linkColor = LINK_COLOR_STRING;
				for (int j = 0; j < ancillaryNodeList.size(); j++) {
					HierarchyNodeData currNode = (HierarchyNodeData)ancillaryNodeList.get(j);
					panelNodes.add(currNode);

					// terms with a parent or with children are shown as links;
					// terms with neither are shown as plain text

					if ((currNode.getParentNodeID() > 0) || (currNode.getTotalChildCount() > 0)) {
						// The href is the node ID followed directly by the name, and
						// hyperlinkUpdate rebuilds the same string to find the node; both places
						// must change together.
						htmlSB.append("<a href=\"" + currNode.getNodeID() + currNode.getNodeName() + "\">")
							.append("<font color=\"" + linkColor + "\" size=2" + " face=\"" + fontFace + "\">")
							.append(currNode.getNodeName())
							.append("</font></a>");
					} else {
						htmlSB.append("<font color=\"" + FOREGROUND_COLOR_STRING + "\" size=2" + " face=\"" + fontFace + "\">")
							.append(currNode.getNodeName())
							.append("</font>");
					}

					// Separators go only between terms, so a list of one term has none and an
					// empty list yields an empty pane.
					if (j < ancillaryNodeList.size() - 1) {
						htmlSB.append("<font size=2" + " color=\"" + FOREGROUND_COLOR_STRING + "\">")
							.append(" / ")
							.append("</font>");
					}
				}
				// If the pane cannot be created its relation still gets a label but no pane, so
				// that row lays out with the label only.
				try {
					editorPane = new JEditorPane("text/html", htmlSB.toString());
					editorPane.setEditable(false);
					editorPane.setBackground(BACKGROUND_COLOR);
					editorPane.addHyperlinkListener(this); // listen for clicks on node names
					editorPane.setCaret(new DefaultCaret() {
						protected void adjustVisibility(Rectangle r) {return;}
					});
					add(editorPane);
				} catch (Exception e) {} // failed to add the correct text/html content type

			}

		}
	}

	public void setAncillaryData(HierarchyAncillaryData ancillaryData) {
		this.ancillaryData = ancillaryData;
		populateFields();
		// Layout runs right away so the panes get their wrapped heights before the preferred size
		// is asked for.
		doLayout();
	}


	/////////////////////////////////////////////////////////////////
	//// IMPLEMENTED METHODS ////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	// HyperlinkListener
	public void hyperlinkUpdate(HyperlinkEvent e) {

		JEditorPane editorPane = (JEditorPane)e.getSource();

		// if we move the curson over the link, show if its a hyperlink by changing cursor
		if ((e.getEventType() == HyperlinkEvent.EventType.ENTERED) || (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)) {
			editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			editorPane.setCursor(Cursor.getDefaultCursor());
		}

		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

			String description = e.getDescription();

			// re-create tree path by finding the corresponding node for the description
			Vector treePath = null;
			// The search does not stop at a match, so if two nodes share a description the last
			// one wins.
			for (int i = 0; i < panelNodes.size(); i++) {
				HierarchyNodeData currNode = (HierarchyNodeData)panelNodes.get(i);
				String nodeDesc = currNode.getNodeID() + currNode.getNodeName();
				if (nodeDesc.equals(description)) {
					treePath = HierarchyUtilities.doTreePathSearch(currNode);
				}
			}

			debugOut("treePath " + treePath);
			openTreePath(treePath);
		}
	}

	protected void openTreePath(Vector treePath) {
		if (treePath != null) {
			// The last element of the path is taken as the node to expand to, so the path must not
			// be empty.
			HierarchyNodeData nodeToExpand = (HierarchyNodeData)treePath.lastElement();
			debugOut("hierarchy " + hierarchy);
			hierarchy.expandToNode(treePath, nodeToExpand);
		}
	}

	/////////////////////////////////////////////////////////////////
	//// GETTERS & SETTERS //////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	public void setHierarchy(Hierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

}
