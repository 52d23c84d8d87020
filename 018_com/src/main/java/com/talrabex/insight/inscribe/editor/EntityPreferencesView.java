/*
 * Hosts the entity preferences panel inside a scroll pane that never shows a horizontal scroll
 * bar. The panel is created lazily: formatTabbedComponent calls initializeFields on first use,
 * which builds the panel for the window's entity type and sets isInitialized. Until then doLayout
 * does nothing.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;

public class EntityPreferencesView
    extends AbstractEditorView {

  protected JScrollPane formScroller;
  protected DataEditorWindow dataEditorWindow;
  protected MedeTabFocusManager tabManager;

  protected EntityPreferencesPanel entityPreferencesPanel;


  public static void debugOut(String msg) {
    debugOut(msg, Debug.MEDIUM);
  }

  public static void debugOut(String msg, int debugLevel) {
    Debug.debugOut("EntityPreferencesView: "+ msg, debugLevel);
  }

  public EntityPreferencesView(DataEditorWindow dataEditorWindow) {
    super(MedeResources.ENTITY_PREF_VIEW_TITLE);
    this.dataEditorWindow = dataEditorWindow;

    tabManager = new MedeTabFocusManager();
    formScroller = new JScrollPane();
    formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    setLayout(null);
  }

  /**
   * Fills the area inside the insets with the scroller, then lays out the panel and the viewport
   * before validating and repainting, so the panel's rows follow the new size.
   */
  public void doLayout() {
    if(isInitialized) {
    Insets insets = getInsets();
	formScroller.setBounds(insets.left, insets.top,
			getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);

	formScroller.getViewport().getView().doLayout();
	formScroller.getViewport().doLayout();


	formScroller.invalidate();
	formScroller.validate();
	formScroller.repaint();
	formScroller.getVerticalScrollBar().repaint();
	formScroller.getHorizontalScrollBar().repaint();
    }
  }

  public void formatTabbedComponent() {
    if(!isInitialized) {
	initializeFields();
    }
  }

  public void initializeFields() {

    entityPreferencesPanel = new EntityPreferencesPanel(this, dataEditorWindow.getEntityType());

    formScroller.add(entityPreferencesPanel);
    // setViewportView makes the panel the viewport's view, which doLayout reaches through
    // getViewport().getView() once isInitialized is set.
    formScroller.setViewportView(entityPreferencesPanel);

    add(formScroller, BorderLayout.CENTER);
    isInitialized = true;
  }

  public EntityPreferencesPanel getEntityPreferencesPanel() {
    return entityPreferencesPanel;
  }
}
