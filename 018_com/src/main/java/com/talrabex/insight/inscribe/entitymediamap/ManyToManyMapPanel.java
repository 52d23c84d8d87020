package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.layouts.VerticalStackResizeWidthLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <p>A viewer for the ManyToManyMap data structure.  It manages two
 * MappedThumbnailViewers to display the data in the ManyToManyMap, and can
 * replace the target side with a split view of related and unrelated
 * thumbnails.
 */
public class ManyToManyMapPanel  extends JPanel
						   			implements ManyToManyMapController,
						   					   ActionListener {

	/**
	 * A numeric representation of the side on which the left side viewer is
	 * located.
	 */
	protected static final int WEST_SIDE = 0;

	/**
	 * A numeric representation of the side on which the right side viewer is
	 * located.
	 */
	protected static final int EAST_SIDE = 1;

	/**
	 * Represents the normal mode where both viewers are independent and can
	 * be populated at the same time.
	 */
	protected static final int NORMAL_MODE = 0;

	/**
	 * Represents the split mode where the target side viewer is replaced with
	 * two vertical viewers.  The top viewer is comprised of all the
	 * thumbnails related to the anchor thumbnail.  The bottom viewer is
	 * comprised of all the available thumbnails (those which are not related
	 * to the anchor thumbnail).
	 */
	protected static final int SPLIT_MODE = 1;

	/**
	 * The amount of horizontal space between the two viewer panels.
	 */
	protected static final int HORIZONTAL_SPACE = 10;

	/**
	 * The amount of vertical space between the top and bottom viewers.
	 */
	protected static final int VERTICAL_SPACE = 10;

	/**
	 * The size of the divider between the two split viewers.
	 */
	protected static final int SPLIT_VIEW_DIVIDER_SPACE = 3;

	/**
	 * The action command for the return button (the button to the top right of
	 * the split view panel).
	 */
	protected static final String RETURN_COMMAND = "return-command";

	/**
	 * The default image for the return button (the button to the right of the
	 * selection count label).
	 */
	protected static final ImageIcon PASSIVE_RETURN_ICON = IconMaker.createImage(
										"images/passive-close-icon.gif");

	/**
	 * The rollover image for the return button (the button to the right of the
	 * selection count label).
	 */
	protected static final ImageIcon ROLLOVER_RETURN_ICON = IconMaker.createImage(
										"images/rollover-close-icon.gif");

	/**
	 * The font for the selection and available count labels.
	 */
	protected static final Font TEXT_FONT = new Font("Dialog", Font.BOLD, 12);

	/**
	 * The left padding of the selection and available count labels inside the
	 * split view panel.
	 */
	protected static final Border LEFT_PAD_BORDER = new EmptyBorder(0, 4, 0, 0);

	/**
	 * The default layout manager for the thumbnail viewers.
	 */
	protected static final LayoutManager THUMBNAIL_LAYOUT = new VerticalStackResizeWidthLayout();

	/**
	 * The left pane, shown in normal mode.
	 */
	protected MappedThumbnailViewer westViewer;

	/**
	 * The right pane, shown in normal mode.
	 */
	protected MappedThumbnailViewer eastViewer;

	/**
	 * The top pane in split view (replaces the target side pane if
	 * currentMode == SPLIT_MODE).  This contains the thumbnails which are
	 * related to the selected anchor thumbnail.
	 */
	protected MappedThumbnailViewer splitTopViewer = null;

	/**
	 * The bottom pane in split view (located directly under the top
	 * split pane if currentMode == SPLIT_MODE).  This pane contains all the
	 * thumbnails which are NOT represented in splitTopViewer.
	 */
	protected MappedThumbnailViewer splitBottomViewer = null;

	/**
	 * The pane which contains all the components which should appear in split
	 * view mode.  This panel sets the location of its components when
	 * doLayout() is called.  This includes: splitTopViewer,
	 * splitBottomViewer, selectionCntLabel, availableCntLabel, and
	 * returnButton.
	 */
	protected JPanel splitViewPanel = null;

	/**
	 * The black line between the two split view panes.  This is only a divider
	 * (and does not support dragging).
	 */
	protected JPanel splitViewDivider = null;

	/**
	 * The return button located at the top right of splitViewPanel.  This can
	 * be used to return to normal mode.
	 */
	protected JButton returnButton = null;

	/**
	 * A count of how many thumbnails are related to the anchor thumbnail.
	 */
	protected JLabel selectionCntLabel = null;

	/**
	 * A count of how many thumbnails are unrelated to the selected thumbnail.
	 * These appear in splitBottomViewer (if currentMode == SPLIT_MODE).
	 */
	protected JLabel availableCntLabel = null;

	/////////////////////////////////////////
	/// Cell Mapping
	/////////////////////////////////////////

	/**
	 * The map which contains data representing the object relationships.
	 */
	protected ManyToManyMap theMap;

	/**
	 * All the thumbnails for the left hand side.
	 */
	protected List westThumbnails;

	/**
	 * All the thumbnails for the right hand side.
	 */
	protected List eastThumbnails;

	/**
	 * The thumbnail which is currently driving the display.  If you select a
	 * thumbnail on one side, the thumbnails related to it on the other side
	 * are selected, or in split mode shown in the top pane while the
	 * unrelated ones are shown in the bottom pane.
	 */
	protected MappedThumbnail anchorThumbnail = null;
	/**
	 * The anchor from the previous updateView that had one; the target viewer only scrolls to the
	 * related thumbnails when the anchor has changed since then, so repeated updates for the same
	 * anchor keep the scroll position.
	 */
	protected MappedThumbnail lastAnchorThumbnail;

	/**
	 * The MappedThumbnailViewer which contains the anchor thumbnail.
	 */
	protected MappedThumbnailViewer anchorViewer = null;

	/**
	 * The side of the interface the anchor thumbnail is on.  This is a numeric
	 * value: WEST_SIDE or EAST_SIDE.
	 */
	protected int anchorSide = WEST_SIDE;

	/**
	 * The side of the interface which will change when a user selects an
	 * anchor thumbnail.  This will be depend on the anchor thumbnail.
	 * If the anchor appears on the west side then the targets will appear on
	 * the east side.  If the anchor appears on the east side then the targets
	 * will appear on the west side.
	 */
	protected int targetSide = EAST_SIDE;

	/**
	 * A Rectangle representing the bounds of the west side of the interface.
	 */
	protected Rectangle westSideBounds = null;

	/**
	 * A Rectangle representing the bounds of the east side of the interface.
	 */
	protected Rectangle eastSideBounds = null;

	/**
	 * The viewer on the opposite side of the anchor viewer, which contains
	 * the MappedThumbnail instances that can be related to the anchor.
	 */
	protected MappedThumbnailViewer targetViewer = null;

	/**
	 * A list which contains all the thumbnails of the target side.
	 */
	protected List targetThumbnails = null;

	/**
	 * The current mode.  Possible values are NORMAL_MODE or SPLIT_MODE
	 */
	protected int currentMode = NORMAL_MODE;

	/**
	 * The previous mode the interface was in.  This is used to determine if the
	 * interface has changed modes.
	 */
	protected int lastMode = currentMode;




	//************************************
	//             DEBUG SUPPORT
	//************************************

	public static void debugOut(String s) {
		debugOut(s, 2);
	}

	public static void debugOut(String s, int debugLevel) {
		com.talrabex.insight.server.Debug.debugOut("ManyToManyMapPanel: " + s, debugLevel);
	}


	/**
	 * Creates a ManyToManyMapPanel.
	 */
	public ManyToManyMapPanel(ManyToManyMap map) {

		// A null layout manager: this panel places its children itself in doLayout, so every
		// viewer's bounds come from calculateSideBounds.
		super(null);

		theMap = map;

		// Each side asks getThumbnailLayout, so a subclass can give the west and east sides
		// different layouts.
		westViewer = new MappedThumbnailViewer(getThumbnailLayout(WEST_SIDE));
		eastViewer = new MappedThumbnailViewer(getThumbnailLayout(EAST_SIDE));

		// The split viewers start with the default layout; doLayout replaces it with the target
		// side's layout every time split mode is laid out.
		splitTopViewer = new MappedThumbnailViewer();
		splitBottomViewer = new MappedThumbnailViewer();
		splitViewDivider = new JPanel();
		splitViewDivider.setBackground(Color.black);

		selectionCntLabel = new JLabel();
		selectionCntLabel.setFont(TEXT_FONT);
		selectionCntLabel.setBorder(LEFT_PAD_BORDER);

		availableCntLabel = new JLabel();
		availableCntLabel.setFont(TEXT_FONT);
		availableCntLabel.setBorder(LEFT_PAD_BORDER);

		returnButton = MedeComponentFactory.createImageButton(PASSIVE_RETURN_ICON,
															  ROLLOVER_RETURN_ICON,
															  ROLLOVER_RETURN_ICON,
															  RETURN_COMMAND,
															  null,
															  this);

		// Places the children of the split view by hand: the return button at top right, the
		// selection count to its left, the available count along the bottom, and the two viewers
		// in between.
		splitViewPanel = new JPanel(null) {
			public void doLayout() {

				Insets insets = getInsets();

				// The button is centred vertically in a header row as tall as the taller of itself
				// and the selection label; with a 16 pixel button and a 20 pixel label it sits 2
				// pixels below the top inset.
				returnButton.setLocation(getWidth() - insets.right - returnButton.getWidth(),
										 insets.top + (Math.max(
										    returnButton.getHeight(),
									        selectionCntLabel.getPreferredSize().height) - returnButton.getHeight()) / 2);

				// The selection label stretches from the left inset up to the button, so it has to
				// be placed after the button.
				selectionCntLabel.setBounds(insets.left,
									        insets.top,
									        returnButton.getX() - insets.left,
									        selectionCntLabel.getPreferredSize().height);

				availableCntLabel.setSize(getWidth() - insets.left - insets.right,
										  availableCntLabel.getPreferredSize().height);
				availableCntLabel.setLocation(insets.left,
										      getHeight() - insets.bottom - availableCntLabel.getHeight());

				// These must match the header and footer heights used above, or the viewers would
				// overlap the labels.
				int topSpace = Math.max(selectionCntLabel.getPreferredSize().height, returnButton.getHeight());
				int bottomSpace = availableCntLabel.getPreferredSize().height;
				Insets viewerInsets = splitViewPanel.getInsets();
				// The top viewer gets one third of the height left after the header, footer,
				// divider and top inset; the bottom viewer takes the rest down to the available
				// label.
				int viewH = (splitViewPanel.getHeight() - SPLIT_VIEW_DIVIDER_SPACE - topSpace - bottomSpace - viewerInsets.top) / 3;

				splitTopViewer.setBounds(0,
									     insets.top + topSpace,
									     getWidth(),
									     viewH);

				// Depends on splitTopViewer being placed first and on availableCntLabel already
				// having its final position.
				splitBottomViewer.setLocation(0, splitTopViewer.getY() + splitTopViewer.getHeight() + SPLIT_VIEW_DIVIDER_SPACE);
				splitBottomViewer.setSize(getWidth(), availableCntLabel.getY() - splitBottomViewer.getY());

				// The divider fills the gap between the two viewers, which is
				// SPLIT_VIEW_DIVIDER_SPACE pixels high.
				splitViewDivider.setBounds(0,
									 	   splitTopViewer.getHeight(),
									 	   splitViewPanel.getWidth(),
									 	   splitBottomViewer.getY() - splitTopViewer.getY() - splitTopViewer.getHeight());

			}
		};
		splitViewPanel.add(splitTopViewer);
		splitViewPanel.add(splitBottomViewer);
		splitViewPanel.add(returnButton);
		splitViewPanel.add(selectionCntLabel);
		splitViewPanel.add(availableCntLabel);

		splitViewPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		add(westViewer);
		add(eastViewer);
		add(splitViewPanel);

		// Runs once with NORMAL_MODE, so lastMode and currentMode both start as NORMAL_MODE.
		switchMode(currentMode);
	}

	/**
	 * Gets a Rectangle representing the bounds of the components on the west
	 * side of the interface.
	 */
	public Rectangle getWestSideBounds() {
		return westSideBounds;
	}

	/**
	 * Gets a Rectangle representing the bounds of the components on the east
	 * side of the interface.
	 */
	public Rectangle getEastSideBounds() {
		return eastSideBounds;
	}

	/**
	 * Used to set the bounds on the west side.
	 */
	public void setWestSideBounds(Rectangle bounds) {
		westSideBounds = bounds;
	}

	/**
	 * Used to set the bounds on the east side.
	 */
	public void setEastSideBounds(Rectangle bounds) {
		eastSideBounds = bounds;
	}

	/**
	 * The thumbnails on the west side.
	 */
	public List getWestThumbnails() {
		return westThumbnails;
	}

	/**
	 * The thumbnails on the east side.
	 */
	public List getEastThumbnails() {
		return eastThumbnails;
	}

	//
	// Population

	/**
	 * Populates the left viewer.
	 */
	public void populateWestViewer(List thumbList) {

		// The list is stored by reference and reused for re-population when the panel returns to
		// normal mode.
		westThumbnails = thumbList;
		westViewer.populate(westThumbnails);
		westViewer.refreshLayout();
	}

	/**
	 * Populates the right viewer.
	 */
	public void populateEastViewer(List thumbList) {
		eastThumbnails = thumbList;
		eastViewer.populate(eastThumbnails);
		eastViewer.refreshLayout();
	}

	//
	// Swap pane modes

	/**
	 * <p>Sets the mode to be either split mode (SPLIT_MODE) or the default mode
	 * (NORMAL_MODE).
	 *
	 * @param mode Must be one of the static modes, SPLIT_MODE or NORMAL_MODE.
	 */
	public void switchMode(int mode) {
		// Only records the mode; nothing changes on screen until updateView or doLayout runs.
		lastMode = currentMode;
		currentMode = mode;
	}

	/**
	 * Given the current anchor viewer, determines the anchor side, the target
	 * side, the target viewer and the targetThumbnails list.
	 */
	protected void setTargets() {

		// With no anchor viewer, every comparison fails, so the anchor side is taken as east and
		// the target as west.
		anchorSide = (anchorViewer == westViewer ? WEST_SIDE : EAST_SIDE);
		targetSide = (anchorViewer == westViewer ? EAST_SIDE : WEST_SIDE);
		targetViewer = (anchorViewer == westViewer ? eastViewer : westViewer);
		targetThumbnails = (anchorViewer == westViewer ? eastThumbnails : westThumbnails);

	}

	/**
	 * Returns back to the default mode and clears any selections.
	 */
	protected void resetView() {
		// Dropping both anchor fields makes updateView skip every selection step, so the view only
		// deselects and lays out again.
		anchorThumbnail = null;
		anchorViewer = null;
		switchMode(NORMAL_MODE);
		updateView();
	}

	/**
	 * Refreshes the selections and the split viewers for the current anchor
	 * thumbnail and mode, then lays out the components again.
	 */
	protected void updateView() {

		//deselect all thumbnails
		deselectAllThumbnails();

		//clear the split viewers
		splitTopViewer.removeAllThumbnails();
		// Both split viewers are emptied on every update so stale thumbnails never survive an
		// anchor change.
		splitBottomViewer.removeAllThumbnails();

		//re-populate west and east viewers if we're returned to normal mode.
		if (currentMode == NORMAL_MODE && lastMode != NORMAL_MODE) {
			// Split mode may have moved the target thumbnails into the split viewers, so the side
			// viewers are filled again from the stored lists when the panel leaves split mode.
			populateWestViewer(westThumbnails);
			populateEastViewer(eastThumbnails);
		}

		// determine which viewers are the anchor target, and split viewers
		setTargets();

		//if we have an anchor thumbnail selected
		if (anchorThumbnail != null && anchorViewer != null) {

			//enforce selection of the anchor thumbnail

			anchorThumbnail.select(true, true);

			// scroll to the anchor if possible
			anchorThumbnail.getViewer().scrollToThumbnail(anchorThumbnail);

			// get the related objects
			List relatedObjects = theMap.getMappingsList(anchorThumbnail.getMapObject());

			// select the related objects
			if (currentMode == NORMAL_MODE) {
				// Scrolls to the first related thumbnail only when the anchor differs from the
				// previous one.
				targetViewer.selectThumbnails(relatedObjects, true, false, anchorThumbnail != lastAnchorThumbnail);

			} else {
				// The same target list is divided into the thumbnails related to the anchor and
				// the ones not related to it, so every target thumbnail ends up in exactly one
				// split pane.
				splitTopViewer.populate(getThumbnails(targetThumbnails, relatedObjects, true));
				splitTopViewer.selectAllThumbnails(true, false);
				splitBottomViewer.populate(getThumbnails(targetThumbnails, relatedObjects, false));
				selectionCntLabel.setText(getSelectionCountText(splitTopViewer.getThumbnailCount(), targetSide));
				availableCntLabel.setText(getAvailableCountText(splitBottomViewer.getThumbnailCount(), targetSide));
			}

			// Set only while an anchor exists; clearing the anchor elsewhere has to clear this
			// field as well.
			lastAnchorThumbnail = anchorThumbnail;
		}

		doLayout();
	}

	/**
	 * Calculates the bounds for the west and east sides of the interface.
	 */
	public void calculateSideBounds() {

		Insets insets = getInsets();

		// Each side gets half of the inner width minus the gap, with integer division.
		int workingW = (getWidth() - insets.left - insets.right - HORIZONTAL_SPACE) / 2;
		int workingH = getHeight() - insets.top - insets.bottom;

		westSideBounds = new Rectangle(insets.left,
									   insets.top,
									   workingW,
									   workingH);

		// The east side takes whatever width is left, so a rounding pixel goes to it; with a width
		// of 211, no insets and a 10 pixel gap, west gets 100 and east gets 101.
		eastSideBounds = new Rectangle(westSideBounds.x + westSideBounds.width + HORIZONTAL_SPACE,
									   insets.top,
									   getWidth() - insets.right - HORIZONTAL_SPACE - westSideBounds.x - westSideBounds.width,
									   workingH);

	}

	/**
	 * Re-sets the layout for the components managed by this container.
	 */
	public void doLayout() {

		calculateSideBounds();

		if (currentMode == NORMAL_MODE) {

			westViewer.setBounds(westSideBounds);
			eastViewer.setBounds(eastSideBounds);
			// Components are hidden by moving them off screen with zero size rather than removing
			// them from the panel.
			splitViewPanel.setBounds(-100, -100, 0, 0);

			westViewer.refreshLayout();
			eastViewer.refreshLayout();

		} else if (currentMode == SPLIT_MODE) {
			// Recomputed because the anchor viewer may have changed since the last update.
			setTargets();

			if (targetSide == WEST_SIDE) {
				splitTopViewer.setThumbnailLayout(getThumbnailLayout(WEST_SIDE));
				splitBottomViewer.setThumbnailLayout(getThumbnailLayout(WEST_SIDE));
			} else if (targetSide == EAST_SIDE) {
				splitTopViewer.setThumbnailLayout(getThumbnailLayout(EAST_SIDE));
				splitBottomViewer.setThumbnailLayout(getThumbnailLayout(EAST_SIDE));
			}

			if (targetSide == WEST_SIDE) {

				splitViewPanel.setBounds(westSideBounds);
				eastViewer.setBounds(eastSideBounds);
				eastViewer.refreshLayout();
				// The split view takes the place of the target side's viewer, and that viewer is
				// hidden.
				westViewer.setBounds(-100,-100,0,0);


			} else if (targetSide == EAST_SIDE) {

				westViewer.setBounds(westSideBounds);
				splitViewPanel.setBounds(eastSideBounds);
				westViewer.refreshLayout();
				eastViewer.setBounds(-100,-100,0,0);

			}

			// Called directly because setBounds on a panel with a null layout doesn't lay out its
			// children here.
			splitViewPanel.doLayout();
			splitTopViewer.refreshLayout();
			splitBottomViewer.refreshLayout();

		}

	}

	public void hideViewers() {
		westViewer.setBounds(-100,-100,0,0);
		eastViewer.setBounds(-100,-100,0,0);
		splitViewPanel.setBounds(-100,-100,0,0);
	}

	/**
	 * This method parses thumbnails out of the target thumbnails.  It is used
	 * in order to separate related thumbnails from thumbnails which are not
	 * related.  If <code>related</code> is true only thumbnails which have a
	 * corresponding object in relatedWithAnchor are returned, otherwise only
	 * those which have none.
	 */
	public List getThumbnails(List theThumbnails, List relatedWithAnchor, boolean related) {

		// Keeps the order of theThumbnails; each thumbnail is compared against every related
		// object, so the cost is the product of the two list sizes.
		List mapObjects = new ArrayList();
		int cnt = 0;

		//loop through all the objects
		for (int i = 0; i < theThumbnails.size(); i++) {

			//get the current object
			MappedThumbnail currThumb = (MappedThumbnail)theThumbnails.get(i);

			//see if we should include the object
			boolean found = false;

			for (int j = 0; j < relatedWithAnchor.size(); j++) {
				if (currThumb.mapObjectEquals(relatedWithAnchor.get(j))) {
					found = true;
					break;
				}
			}

			//add to the working array if we have a related and found is true
			if (related && found) {
				mapObjects.add(currThumb);
			//add to the working array if we have an unrelated and found is false
			} else if (!related && !found) {
				mapObjects.add(currThumb);
			}
		}

		//return the working array
		return mapObjects;
	}

	/**
	 * Translates the specified number, which represents the number of thumbnails
	 * which are indicated as related, and converts it to a viewable string.
	 * By default this is the number followed by " selected.", but this
	 * should be overridden for different output.
	 */
	public String getSelectionCountText(int count, int side) {
		return count + " selected.";
	}

	/**
	 * Translates the specified number, which represents the number of thumbnails
	 * which are unrelated to the selected anchor thumbnail and converts it
	 * to a viewable string.  By default this is the number followed by
	 * " available.", but this should be overridden for different output.
	 */
	public String getAvailableCountText(int count, int side) {
		return count + " available.";
	}

	/**
	 * The layout that the specified side of the interface should have.
	 */
	public LayoutManager getThumbnailLayout(int side) {
		return THUMBNAIL_LAYOUT;
	}

	/**
	 * Loops through the thumbnails on both side and de-selects them.
	 */
	public void deselectAllThumbnails() {
		for (int i = 0; westThumbnails != null && i < westThumbnails.size(); i++) {
			((MappedThumbnail)westThumbnails.get(i)).select(false, false);
		}
		for (int i = 0; eastThumbnails != null && i < eastThumbnails.size(); i++) {
			((MappedThumbnail)eastThumbnails.get(i)).select(false, false);
		}
	}








	////////////////////////////////
	// Thumbnail presses
	////////////////////////////////

	/**
	 * <p>The ManyToManyMapController capabilities support creation and removal
	 * of a mapping in the given ManyToManyMap.  This is done based on which
	 * thumbnail is selected as the anchor.  This method also supports
	 * switching into SPLIT view when a user double clicks a thumbnail.
	 */
	public void thumbnailPressed(MappedThumbnail pressed, MouseEvent e) {

		// Unless something below changes it, the panel stays in its current mode.
		int desiredMode = currentMode;

		//get the click count
		int clickCount = e.getClickCount();

		//a double click results in desiredMode = SPLIT_MODE;
		if (clickCount >= 2) {
			// A double click on any thumbnail asks for split mode, including the click that sets
			// the anchor.
			desiredMode = SPLIT_MODE;
		}

		//if we don't have an anchor then this press will define it
		if (anchorThumbnail == null) {
			// The first press only sets the anchor, whichever side it is on.
			anchorThumbnail = pressed;
			anchorViewer = anchorThumbnail.getViewer();

		//if the pressed cell and the anchor aren't on the same side then we should
		//toggle the mapping for the two cells.
		} else if (pressed.getViewer() != anchorViewer) {
			// A press on the other side toggles the mapping: a selected thumbnail is already
			// related to the anchor, so it is unmapped.
			if (pressed.isSelected()) {
				theMap.setMapping(false, anchorThumbnail.getMapObject(), pressed.getMapObject());
			} else {
				theMap.setMapping(true, anchorThumbnail.getMapObject(), pressed.getMapObject());
			}

		//a new anchor has been selected
		} else if (pressed.getViewer() == anchorViewer) {
			//de-select an existing anchor if necessary
			if (pressed == anchorThumbnail && clickCount == 1) {
				anchorThumbnail = null;
				anchorViewer = null;
				desiredMode = NORMAL_MODE;
				lastAnchorThumbnail = null;
			//otherwise the pressed thumbnail becomes the new anchor
			} else {
				anchorThumbnail = pressed;
			}
		}

		//update the interface
		switchMode(desiredMode);
		updateView();

	}

	/**
	 * Implementation for ActionListener interface.
	 */
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();

		//if this is the return button
		if (command.equals(RETURN_COMMAND)) {
			switchMode(NORMAL_MODE);
			updateView();
		}

	}
}
