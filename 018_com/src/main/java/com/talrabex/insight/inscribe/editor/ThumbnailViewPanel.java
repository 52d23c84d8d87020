/*
 * Shows one page of entity thumbnails in a null-layout Swing panel, with a title bar, two rule
 * lines, a paging control panel and three selection buttons. A page change arrives through
 * actionPerformed or pageChanged and goes to populateResults, which empties the viewer, shows a
 * progress controller and asks the owning ThumbnailView to fetch the page. The results come back
 * later through populate, which adds the thumbnails, starts image loads, removes the progress
 * controller and enables paging again. The populating flag links these two calls, and selection
 * state is read from and written to the editor window's SelectedEntityList rather than kept here.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.PagingControlPanelListener;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.ResultsProgressPanel;
import com.talrabex.insight.inscribe.XMLManager;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 *
 * Presents the results set in a paged manner.
 */
public class ThumbnailViewPanel extends JPanel
    implements ActionListener, PagingControlPanelListener
{

	/** debug stuff */
	public static void debugOut(String subMessage)
	{ debugOut(subMessage, Debug.MEDIUM); }
    
	/** debug stuff */
	public static void debugOut(String subMessage, int level) {
		Debug.debugOut("ThumbnailViewPanel: "+subMessage, level);
	}

        /**
         * Owning view, used to reach the editor window, the entity search controller and goToPage.
         */
        protected ThumbnailView thumbnailView = null;

        protected java.util.List entityThumbnails;

        protected JLabel titleLabel;
        protected JPanel titlePanel;
        protected JLabel rule1;
        protected JLabel rule2;

        protected int leftInset = 20;

        protected int spacing = 9;
        protected PagingControlPanel pagingControlPanel = null;

        protected JLabel selectedRecordsLabel;
        protected JButton selectNoneButton;
        protected JButton selectAllButton;
        protected JButton selectEverythingButton;
        protected boolean fullLengthPosition = true;

        /**
         * Given the same bounds as the viewer by positionComponents, and removed from the panel
         * when populate runs.
         */
        protected JLabel pleaseWait;

        /**
         * Viewer holding the thumbnail components; its thumbnail count is what getShownElements
         * and the range text report.
         */
        protected ThumbnailViewer tv;
        /**
         * True from the start of populateResults until the end of populate; while it is set,
         * further populateResults calls are ignored, so a second page request cannot start before
         * the first page has arrived.
         */
        protected boolean populating = false;

	/**
	 * Holds the page number, record position, page count and total result count that drive the
	 * range text and the paging command checks.
	 */
	protected ThumbnailViewPagePosition tvPagePosition = null;
        protected ResultsProgressPanel resultsProgressPanel = null;
        /**
         * Replaced by a new instance on every addResultsController call, so the one built in the
         * constructor is only used until the first population.
         */
        protected ResultsController resultsController = null;

        public ThumbnailViewPanel(ThumbnailView thumbnailView, java.util.List entityThumbnails) {

                // A null layout means no layout manager moves the children, so every child must
                // get explicit bounds from positionComponents, refreshTitleBar,
                // refreshSelectedRecordsLabel or addResultsController.
                super(null);

                this.thumbnailView = thumbnailView;

                this.entityThumbnails = entityThumbnails;

                selectedRecordsLabel = new JLabel();

                titleLabel = new JLabel();

                pleaseWait = new JLabel("Please wait...");

                rule1 = new JLabel();
                rule2 = new JLabel();

                tvPagePosition = new ThumbnailViewPagePosition();
                resultsController = new ResultsController("image");
                resultsProgressPanel = new ResultsProgressPanel(resultsController);

                tv = new ThumbnailViewer(this);

                setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

                titleLabel = new JLabel();
                titlePanel = new NoLayoutPanel();
                titlePanel.add(selectedRecordsLabel);
                titlePanel.setBorder(null);

                // The first argument is 50, the same value as PAGE_SIZE; each arrow button
                // receives its passive icon, its rollover icon twice and the shared disabled icon.
                pagingControlPanel = new PagingControlPanel(50,
                                                                                        MedeComponentFactory.createImageButton(
                                FIRST_PAGE_ARROW, ROLLOVER_FIRST_PAGE_ARROW, ROLLOVER_FIRST_PAGE_ARROW, DISABLED_ARROW, null),
                                                                                        MedeComponentFactory.createImageButton(
                                LEFT_ARROW, ROLLOVER_LEFT_ARROW, ROLLOVER_LEFT_ARROW, DISABLED_ARROW, null),
                                                                                        MedeComponentFactory.createImageButton(
                                RIGHT_ARROW, ROLLOVER_RIGHT_ARROW, ROLLOVER_RIGHT_ARROW, DISABLED_ARROW, null),
                                                                                        MedeComponentFactory.createImageButton(
                                LAST_PAGE_ARROW, ROLLOVER_LAST_PAGE_ARROW, ROLLOVER_LAST_PAGE_ARROW, DISABLED_ARROW, null),
                                                                                        MedeResources.PAGE_DATA_COMPLETE,
                                                                                        MedeResources.PAGE_DATA_COMPLETE_PL,
                                                                                        MedeResources.THUMBNAIL_VIEW_RECORD_STATUS_LABEL,
                                                                                        MedeResources.THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL,
								4,
								4
                                                                );

                pagingControlPanel.setOpaque(false);
                pagingControlPanel.setFont(MedeMetalTheme.TEXT_FONT);
                pagingControlPanel.setForeground(MedeMetalTheme.TEXT_COLOR);
                pagingControlPanel.setBorder(new EmptyBorder(1, 0, 1, 0));
                // Registers this panel so that pageChanged is called when the paging panel's own
                // controls change the page.
                pagingControlPanel.addPagingControlPanelListener(this);

                selectNoneButton = MedeComponentFactory.createRolloverButton(
                                                                                                                MedeResources.THUMBNAIL_VIEW_SELECT_NONE_BUTTON_LABEL,
                                                                                                                ThumbnailView.COMMAND_SELECT_NONE, this, 0);

                selectAllButton = MedeComponentFactory.createRolloverButton(
                                                                                                                MedeResources.THUMBNAIL_VIEW_SELECT_ALL_BUTTON_LABEL,
                                                                                                                ThumbnailView.COMMAND_SELECT_ALL, this, 0);

                selectEverythingButton = MedeComponentFactory.createRolloverButton(
                                                                                                                       MedeResources.THUMBNAIL_VIEW_SELECT_EVERYTHING_BUTTON_LABEL,
                                                                                                                       ThumbnailView.COMMAND_SELECT_EVERYTHING, this, 0);

                // buttons stay hidden until positionComponents lays them out
                selectNoneButton.setVisible(false);
                selectAllButton.setVisible(false);
                selectEverythingButton.setVisible(false);

                // Swing paints lower-index children on top, so the buttons and title panel added
                // first are drawn over the viewer added later.
                add(selectAllButton);
                add(selectEverythingButton);
                add(selectNoneButton);
                add(titlePanel);
                add(rule1);
                add(rule2);
                add(tv);
                add(pagingControlPanel);

                titlePanel.setOpaque(true);
                titleLabel.setOpaque(false);

                selectedRecordsLabel.setOpaque(false);
                selectedRecordsLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
                selectedRecordsLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

                pleaseWait.setOpaque(true);

                rule1.setOpaque(true);
                rule2.setOpaque(true);

                // Runs before the panel has a size, so this only schedules and flushes a repaint.
                updateStatus();
        }




	/**
	 * Builds an icon-only button with no border, focus ring or fill, and gives it the icon's own
	 * size because the null layout would otherwise leave it at zero size; the pressed icon is the
	 * plain icon, so only rollover changes its look.
	 */
	protected JButton createMenuButton(ImageIcon icon, ImageIcon rollover, String actionCommand) {
		JButton button = new JButton(icon);
            	if(button != null) {
			button.setOpaque(false);
			button.setBorderPainted(false);
			button.setFocusPainted(false);
			button.setContentAreaFilled(false);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setRolloverIcon(rollover);
			button.setPressedIcon(icon);
			button.setActionCommand(actionCommand);
			button.addActionListener(this);
			button.setContentAreaFilled(false);
			button.setSize(icon.getIconWidth(), icon.getIconHeight());
		}
            	return button;
        }




        /**
         * With getTotal set, the page counts are cleared and the paging panel is reset for a new
         * search; otherwise startAt becomes the current page. In both cases the page that is then
         * fetched comes from the paging panel's getStart, not directly from startAt.
         */
        public void populateResults(boolean getTotal, int startAt) {
                if(!populating) {
                        populating = true;
                        pagingControlPanel.setEnabled(false);
                        // The viewer is emptied and taken off the panel, so that only the progress
                        // controller added below shows while the page loads; populate adds the
                        // viewer back.
                        tv.removeAllThumbnails();
                        this.remove(tv);
                        if(getTotal) {
						tvPagePosition.clearCounts();
						pagingControlPanel.reset();
                        }
                        else {
						tvPagePosition.setPage(startAt);
			}
                        positionComponents();
                        updateStatus();
                        addResultsController();
                        repaint();
                        // Flushing the repaint here paints the cleared view and the progress
                        // controller before goToPage runs.
                        Repainter.repaintImmediately();
			thumbnailView.goToPage(pagingControlPanel.getStart());
                }
        }




        /**
         * Called with one page of results and the total count; a null results array leaves the
         * viewer empty and still finishes the population, clearing the populating flag.
         */
        public void populate(EntitySearchResult[] results, int total) {

		tvPagePosition.setResultCount(total);
                this.remove(pleaseWait);
                tv.removeAllThumbnails();
                positionComponents();
                this.add(tv);
                tv.repaint();
		Repainter.repaintImmediately();


                // check once for any images
                boolean hasImages = false;
                // The scan stops at the first result with at least one thumbnail file, and the
                // single flag is passed to every addThumbnail call, so all thumbnails on the page
                // are built the same way even if only one result has an image.
                if(results != null) {
                        for(int i=0; (!hasImages) && (i<results.length); i++) {
                                if(results[i].getThumbnailFiles().size() > 0) {
                                        hasImages = true;
                                }
                        }
                }

                // process each result, add a thumbnail
                for(int i=0; (results != null) && (i<results.length); i++) {
                        EntityThumbnail newThumb = tv.addThumbnail(results[i], hasImages);
                        // keep loading images while under the simultaneous load limit
                        if(tv.getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS) {
                                tv.loadNextImage();
                        }

			// now finally, update the selection vector in the case we've got some thawed data
			SelectedEntityList sel = thumbnailView.getDataEditorWindow().getSearchEntities();
			// When the editor window already lists this entity through an entry that is not an
			// EntityThumbnail, such as one restored from saved data, that entry is swapped for the
			// live thumbnail, so selection changes act on the component on screen.
			int idx = sel.indexOf(newThumb);
			if((idx > -1) && !(sel.get(idx, false) instanceof EntityThumbnail)) {
				// replace the thawed entity with the new thumbnail
				sel.replace(newThumb);
			}
                }
                // Takes away the progress controller that addResultsController placed during
                // populateResults.
                this.remove(resultsController);
                positionComponents();
                updateStatus();
                pagingControlPanel.setEnabled(true);
                pagingControlPanel.setResultCount(total);
                // Runs a second time after setResultCount, so the paging panel's bounds are taken
                // from its preferred size with the new count applied.
                positionComponents();
                repaint();
                // Clearing the guard last lets the next populateResults call through only after
                // the page is fully in place.
                populating = false;
        }




	/**
	 * @return A String representing the current page of records. For example: 1-2 of 3 records.
	 *
	 */
        public String getRangeData() {
                // Example: at position 51 with 50 thumbnails shown and a total of 120, the
                // arguments are "51", "100" and "120". While the total is still 0, the third
                // argument is the shown count instead, so the same page reads as 51 to 100 of 50.
                StringBuffer textBuf = new StringBuffer(30);
                String tmpStr = null;
                String tmpStrs[];
		int total = tvPagePosition.getResultCount();

                if(getShownElements() > 0) {
			int start = tvPagePosition.getPosition();

			if(total == 0) {
				// we don't know how many records there are yet
				tmpStrs = new String[] { start+"", (start+getShownElements()-1)+"", getShownElements()+"" };
				tmpStr = MedeResources.get(
					MedeResources.THUMBNAIL_VIEW_RECORD_STATUS_LABEL, tmpStrs);
				textBuf.append(tmpStr);
			}
			else {
				tmpStrs = new String[] { start+"", (start+getShownElements()-1)+"", total+"" };
				tmpStr = MedeResources.get(
					MedeResources.THUMBNAIL_VIEW_RECORD_STATUS_LABEL, tmpStrs);
				textBuf.append(tmpStr);
			}
                }
                else {
			textBuf.append(MedeResources.THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL);
                }
                return textBuf.toString();
        }




        /**
         * Counts only the thumbnails loaded into the viewer, so it reflects the current page, not
         * the whole result set.
         */
        public int getShownElements() {
                return tv.getThumbnailCount();
        }




        /**
         * Status text is not set here; this only repaints the panel and flushes pending repaints
         * at once.
         */
        public void updateStatus() {
                repaint();
		Repainter.repaintImmediately();
        }




        /**
         * Recomputes every child's bounds from the current width and height, so it must run again
         * after each resize and after each population step.
         */
        public void positionComponents() {
                int width = this.getWidth();
                int height = this.getHeight();
                int currentX = this.getX();
                int currentY = this.getY();

                setActive(true);

                rule1.setBounds(rule1.getBounds());

                // Example with a height of 400: rule1 sits at y 19 under the title bar, rule2 at y
                // 379, and the viewer runs from y 20 with height 359, ending exactly at rule2.
                rule1.setBounds(0, ThumbnailViewPanel.TITLE_BAR_HEIGHT, width, 1);
                rule2.setBounds(0, height - ThumbnailViewPanel.TITLE_BAR_HEIGHT - 2, width, 1);
                tv.setBounds(0, ThumbnailViewPanel.TITLE_BAR_HEIGHT + 1, width, height - ThumbnailViewPanel.TITLE_BAR_HEIGHT - 22);

                refreshSelectedRecordsLabel();

                int paddingRight = 2;
		// The paging panel is placed 2 pixels from the left edge, bottom-aligned, at its preferred
		// size.
		pagingControlPanel.setBounds(paddingRight, height - pagingControlPanel.getPreferredHeight(), pagingControlPanel.getPreferredWidth(), pagingControlPanel.getPreferredHeight());
		pagingControlPanel.doLayout();

                // position this& resize 3 select buttons
                int sbX = width - 300 - 20 - paddingRight;
                int sbY = height - BUTTON_HEIGHT;
		// check for overlap with record range label
                if((pagingControlPanel.getWidth() + pagingControlPanel.getX() + BUTTON_SPACING) > sbX) {
                        sbX = pagingControlPanel.getWidth() + pagingControlPanel.getX() + BUTTON_SPACING;
                }
                int avail = width - pagingControlPanel.getWidth() - pagingControlPanel.getX() - BUTTON_SPACING*3 - paddingRight;
                // avail/3 is already integer division, so the Double wrapper does not change the
                // result; the width is then capped at BUTTON_WIDTH of 100.
                int buttonWidth =  (new Double(avail/3)).intValue();
                if(buttonWidth > BUTTON_WIDTH) {
                        buttonWidth = BUTTON_WIDTH;
                }
                selectAllButton.setSize(buttonWidth, BUTTON_HEIGHT);
                selectAllButton.setLocation(sbX, sbY);
                selectAllButton.setVisible(true);

		// stick em side by side technique
                selectEverythingButton.setSize(buttonWidth, BUTTON_HEIGHT);
                selectEverythingButton.setLocation(sbX+buttonWidth+BUTTON_SPACING, sbY);
                selectEverythingButton.setVisible(true);
                selectNoneButton.setSize(buttonWidth, BUTTON_HEIGHT);
                selectNoneButton.setLocation(sbX+(2*(buttonWidth+BUTTON_SPACING)), sbY);
                selectNoneButton.setVisible(true);

                // The wait label covers exactly the viewer's rectangle, centred in both
                // directions.
                pleaseWait.setBounds(0, ThumbnailViewPanel.TITLE_BAR_HEIGHT + 1, width, height - ThumbnailViewPanel.TITLE_BAR_HEIGHT - 22);
                pleaseWait.setHorizontalAlignment(JLabel.CENTER);
                pleaseWait.setVerticalAlignment(JLabel.CENTER);

                repaint();
		Repainter.repaintImmediately();
        }




	/** set the title bar for the thumbnail view */
        public void refreshTitleBar() {
                // The height value that starts out equal to the width is overwritten by the
                // label's preferred height; the title panel spans the full width at
                // TITLE_BAR_HEIGHT, and the label is inset 16 pixels with a width of width minus
                // 20.
                int width = this.getWidth();
                int height = width;
                width = width - 2;
                height = titleLabel.getPreferredSize().height;
               	titlePanel.setBounds(0, 0, this.getWidth(), TITLE_BAR_HEIGHT);
                titleLabel.setSize(width - 18, height);
                titleLabel.setLocation(16, 1);
        }




        /**
         * Selects one of four resource strings: plural when the list holds more than one entity
         * and singular otherwise, and "available" when no index is selected and "selected" when
         * one is. The entity type's display name fills the text, or an empty string when there is
         * no type.
         */
        public void refreshSelectedRecordsLabel() {

		if(getSelectionVector().size() > 0) {
                	int width = this.getWidth();
			String displayName = "";
			EntityType et = thumbnailView.dataEditorWindow.getEntityType();
			if(et != null) {
				displayName = et.getDisplayName();
			}
			if(getSelectionVector().size() > 1) {
				String[] tmpStr = { getSelectionVector().size()+"", displayName };
				if(getSelectionVector().selectedIndices.size() == 0) {
					selectedRecordsLabel.setText(MedeResources.get(
						MedeResources.THUMBNAIL_VIEW_MULTIPLE_AVAILABLE_RECORDS_LABEL, tmpStr));
				}
				else {
					selectedRecordsLabel.setText(MedeResources.get(
						MedeResources.THUMBNAIL_VIEW_MULTIPLE_SELECTED_RECORDS_LABEL, tmpStr));
				}
			}
			else {
				if(getSelectionVector().selectedIndices.size() == 0) {
					selectedRecordsLabel.setText(MedeResources.get(
						MedeResources.THUMBNAIL_VIEW_SINGLE_AVAILABLE_RECORDS_LABEL, displayName));
				}
				else {
					selectedRecordsLabel.setText(MedeResources.get(
						MedeResources.THUMBNAIL_VIEW_SINGLE_SELECTED_RECORDS_LABEL, displayName));
				}
			}
			// The label is right-aligned by measuring its text in the alternate title font.
			// Example: with a width of 800 and a text 150 pixels wide, it sits at x 630, y 1, and
			// is 15 high.
			int stringWidth = MultilineLabel.computeStringWidth(CollectionConfiguration.ALT_TITLE_FONT,selectedRecordsLabel.getText());
			selectedRecordsLabel.setBounds(width - stringWidth - 20, 1, stringWidth, 15);
			selectedRecordsLabel.setOpaque(true);
		}
		else {
			// Zero bounds hide the label when the list is empty, without removing it from the
			// title panel.
			selectedRecordsLabel.setBounds(0, 0, 0, 0);
		}
        }




        /**
         * Reapplies the title bar geometry and colours and gives the viewer keyboard focus;
         * positionComponents calls it first so the title bar is sized before the rest of the
         * layout.
         */
        public void setActive(boolean active) {
                refreshTitleBar();

                titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
                titleLabel.setHorizontalAlignment(JLabel.LEFT);
                titleLabel.setVerticalAlignment(JLabel.CENTER);
                titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
                titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

                titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

			if(tv != null) {
				tv.requestFocus();
			}
                        titlePanel.repaint();
                        titleLabel.repaint();
                        Repainter.repaintImmediately();
        }




        /**
         * Membership is checked against the editor window's list, so a thumbnail counts as
         * selected even if it was added from another view.
         */
        public boolean selectionContains(EntityThumbnail et) {
                return getSelectionVector().contains(et);
        }

	public void addSelection(EntityThumbnail et) {
		addSelection(et, true);
	}


        // Adds to the selection vector, optionally notifying the editor window
        public void addSelection(EntityThumbnail et, boolean notifyMain) {
		getSelectionVector().add(et);
		if(notifyMain) {
                    	thumbnailView.getDataEditorWindow().selectionChanged();
		}
        }




	// Replaces the EntityThumbnail in the selection vector
        public void resetSelection(EntityThumbnail et) {
		getSelectionVector().replace(et);
        }




	public void removeSelection(EntityThumbnail et) {
		removeSelection(et, true);
	}

        // Removes from the selection vector, optionally notifying the editor window
        public void removeSelection(EntityThumbnail et, boolean notifyMain) {
		// Takes the thumbnail out of the editor window's list; only when notifyMain is set is the
		// window told through selectionChanged, so callers making several changes can notify once.
		getSelectionVector().remove(et);
		if(notifyMain) {
	                thumbnailView.getDataEditorWindow().selectionChanged();
		}
        }




        /**
         * The list is cleared, the editor window is notified and handed the same list back, and
         * only then are the viewer's checkboxes cleared, so the window sees the empty selection
         * before the thumbnails update.
         */
        public void deselectAllSelections() {
		getSelectionVector().clearSelection();
                thumbnailView.getDataEditorWindow().selectionChanged();
		thumbnailView.dataEditorWindow.setSelectedSearchEntities(getSelectionVector());
		tv.deselectAllThumbnails();
        }




        /**
         * Clearing first means selectAll ends with only the loaded page's thumbnails selected; the
         * show flag is passed on to the viewer unchanged.
         */
        protected void selectAll(boolean show) {
                deselectAllSelections();
                // tell the thumbnails that are loaded, set their check box. total # of checked shown in title area
		tv.selectAllThumbnails(show);
        }




	/**
	 * Unlike selectAll, this does not clear first; the viewer marks its thumbnails, the list adds
	 * every entity, and the editor window and the count label are then updated.
	 */
	protected void selectEverything() {
		tv.selectEverything();
		thumbnailView.dataEditorWindow.getSearchEntities().addAll();
		thumbnailView.getDataEditorWindow().selectionChanged();
		refreshSelectedRecordsLabel();
	}




        protected void selectNone() {
                deselectAllSelections();
	}




        /** Handles controller button events */
        public void actionPerformed(ActionEvent event) {
                String command = event.getActionCommand();
                debugOut("ThumbnailViewPanel received action: "+command);
		InsightConstants.main.showWaitCursor(true);
                if(command.equals(FIRST_PAGE_COMMAND)) {
			if(tvPagePosition.getPageNumber() > 1) {
				populateResults(false, 1);
			}
                } else if(command.equals(PREV_PAGE_COMMAND)) {
			if(tvPagePosition.getPageNumber() > 1) {
				populateResults(false, (tvPagePosition.getPageNumber() - 1));
			}
                } else if(command.equals(NEXT_PAGE_COMMAND)) {
			if(tvPagePosition.getPageNumber() < tvPagePosition.getPageCount()) {
				populateResults(false, (tvPagePosition.getPageNumber() + 1));
				}
                } else if(command.equals(LAST_PAGE_COMMAND)) {
			if(tvPagePosition.getPageNumber() < tvPagePosition.getPageCount()) {
				populateResults(false, tvPagePosition.getPageCount());
			}
                } else if(command.equals(ThumbnailView.COMMAND_SELECT_NONE)) {
                        selectNone();
                } else if(command.equals(ThumbnailView.COMMAND_SELECT_ALL)) {
                        selectAll(true);
                } else if(command.equals(ThumbnailView.COMMAND_SELECT_EVERYTHING)) {
			selectEverything();
		}
		InsightConstants.main.showWaitCursor(false);
        }




        /**
         * Only resizes made through this overload rerun the layout here.
         */
        public void setSize(Dimension size) {
                super.setSize(size);
               	positionComponents();
        }




        /**
         * Each call builds a new progress controller and registers its progress panel as a
         * listener on the view's search controller, then centres it and clips it to the panel.
         * Example: an 800 by 400 panel with a preferred height of 60 gives 230 wide at x 285, y
         * 170; a panel 200 wide shrinks it to 196 at x 2.
         */
        public void addResultsController() {
                if(resultsController != null) {
                        this.remove(resultsController);
                }
                resultsController = new ResultsController(MedeResources.THUMBNAIL_VIEW_PROGRESS_LABEL, false, false);
                thumbnailView.entitySearchController.addResultsProgressListener(resultsController.getResultsProgressPanel());

                // center the progress controller, clipped to the panel
                int controllerWidth = 230;
                if(controllerWidth > this.getWidth() - 4) {
                        controllerWidth = this.getWidth() - 4;
                }
                int controllerHeight = resultsController.getPreferredHeight();
                if(controllerHeight > this.getHeight()) {
                        controllerHeight = this.getHeight();
                }
                int controllerX = (this.getWidth() - controllerWidth) / 2;
                if(controllerX < 0) {
                        controllerX = 0;
                }
                int controllerY = (this.getHeight() - controllerHeight) / 2;
                if(controllerY < 0) {
                        controllerY = 0;
                }
                resultsController.setBounds(controllerX, controllerY, controllerWidth, controllerHeight);
                resultsController.doLayout();
                this.add(resultsController);
        }

	/**
	 * Passive, rollover and disabled icons for the four paging arrow buttons built in the
	 * constructor; all four buttons share the disabled icon.
	 */
	public static final ImageIcon FIRST_PAGE_ARROW = IconMaker.createImage("images/passive-first-page-arrow.gif");
	public static final ImageIcon LEFT_ARROW = IconMaker.createImage("images/passive-left-arrow.gif");
	public static final ImageIcon RIGHT_ARROW = IconMaker.createImage("images/passive-right-arrow.gif");
	public static final ImageIcon LAST_PAGE_ARROW = IconMaker.createImage("images/passive-last-page-arrow.gif");
	public static final ImageIcon ROLLOVER_FIRST_PAGE_ARROW = IconMaker.createImage("images/rollover-first-page-arrow.gif");
	public static final ImageIcon ROLLOVER_LEFT_ARROW = IconMaker.createImage("images/rollover-left-arrow.gif");
	public static final ImageIcon ROLLOVER_RIGHT_ARROW = IconMaker.createImage("images/rollover-right-arrow.gif");
	public static final ImageIcon ROLLOVER_LAST_PAGE_ARROW = IconMaker.createImage("images/rollover-last-page-arrow.gif");
	public static final ImageIcon DISABLED_ARROW = IconMaker.createImage("images/disabled-arrow.gif");

	protected static final int SPACING = 0;
        protected static final int PAGE_SIZE = 50;
        /**
         * Height of the title bar; the rule lines, the viewer and the wait label are all offset
         * from it.
         */
        public static final int TITLE_BAR_HEIGHT = 19;
        protected static final int BUTTON_SPACING = 10;
        protected static final int BUTTON_HEIGHT = 17;
        protected static final int BUTTON_WIDTH = 100;
        /**
         * Action commands that actionPerformed compares against to move between pages.
         */
        public static final String FIRST_PAGE_COMMAND = "first-page";
        public static final String PREV_PAGE_COMMAND = "previous-page";
        public static final String NEXT_PAGE_COMMAND = "next-page";
        public static final String LAST_PAGE_COMMAND = "last-page";




	/**
	 * Resolves the given list to entities through the EntityManager instance and hands them, with
	 * the editor window, to XMLManager for export.
	 */
	public void exportXML(List listToExport) {
		XMLManager.exportEntitesToXML(
			EntityManager.getInstance().getEntities(listToExport), thumbnailView.dataEditorWindow);
	}




	public Vector getManuallySelectedEntityKeys() {
		return getSelectionVector().getManuallySelectedEntityKeys();
	}




	/**
	 * Fetched from the editor window on every call, so this panel keeps no selection state of its
	 * own and always acts on the window's current list.
	 */
	protected SelectedEntityList getSelectionVector() {
		return thumbnailView.getDataEditorWindow().getSearchEntities();
	}




	public ThumbnailView getThumbnailView() {
		return thumbnailView;
	}




	/**
	 * The paging panel's new start is passed to populateResults as startAt without a total
	 * refresh, which stores it as the current page before the fetch.
	 */
	public void pageChanged(PagingControlPanel panel, int newStart) {
		populateResults(false, newStart);
	}
}
