/*
 * Builds a settings panel for one entity type where the user picks up to four sort fields and four
 * thumbnail caption fields from drop-downs that start with a "None" choice. The constructor fills
 * all eight combos from the type's searchable fields, then loads the stored choices from
 * MedePreferences. Every combo change compares the selections against those stored choices again
 * to enable or disable Cancel. Apply writes the selections back to MedePreferences and asks the
 * owning view's search to rerun, while the search listener callbacks show or clear a sorting
 * message beside the buttons. Layout is absolute: doLayout places every child and getPreferredSize
 * reports a fixed height that matches it.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Acts as its own listener for button actions, combo item changes and search progress, so all
 * three kinds of event arrive at methods of this class.
 */
public class EntityPreferencesPanel
    extends JPanel
    implements ActionListener, SearchListener, ItemListener {
  /**
   * Pixel sizes used by doLayout and getPreferredSize; ROW_SPACING separates rows, COL_SPACING
   * separates the label column from the combos, and SORT_THUMB_SEPERATION is the gap between the
   * sort block and the thumbnail block.
   */
  protected static final int SPACING = 0;
  protected static final int ROW_SPACING = 8;
  protected static final int COL_SPACING = 20;
  protected static final int BUTTON_HEIGHT = 20;
  protected static final int BUTTON_WIDTH = 60;
  protected static final int ELEMENT_MIN_WIDTH = 100;
  protected static final int SEPERATOR_HEIGHT = 5;
  protected static final int COMBO_HEIGHT = 22;
  protected static final int SORT_THUMB_SEPERATION =  40;

  /**
   * Action commands given to the two buttons and matched in actionPerformed.
   */
  protected static String COMMAND_SAVE = "command-save";
  protected static String COMMAND_CANCEL = "command-cancel";

  protected JTextArea sortFieldsLabel;
  protected JTextArea sortStatusLabel;
  protected JTextArea thumbnailFieldsLabel;
  protected JButton saveButton;
  protected JButton cancelButton;
  protected JComboBox sortFieldsCombo1;
  protected JComboBox sortFieldsCombo2;
  protected JComboBox sortFieldsCombo3;
  protected JComboBox sortFieldsCombo4;
  protected JComboBox thumbFieldsCombo1;
  protected JComboBox thumbFieldsCombo2;
  protected JComboBox thumbFieldsCombo3;
  protected JComboBox thumbFieldsCombo4;
  protected JSeparator seperator;
  /**
   * Owning view; savePrefs reaches the search through its dataEditorWindow field.
   */
  protected EntityPreferencesView view;
  protected EntityType entityType;
  protected MedeTabFocusManager tabManager;
  /**
   * EntityField objects for the entity type, in the order EntityManager returns them; may be null,
   * which the constructor's loop tolerates by adding nothing.
   */
  protected java.util.List entityFields;


  /**
   * Logs at Debug.MEDIUM with the class name as a prefix.
   */
  public static void debugOut(String msg) {
    debugOut(msg, Debug.MEDIUM);
  }

  public static void debugOut(String msg, int debugLevel) {
    Debug.debugOut("EntityPreferencesPanel: "+ msg, debugLevel);
  }

  public EntityPreferencesPanel(EntityPreferencesView view, EntityType entityType) {
    // With a null layout manager, children keep exactly the bounds that doLayout gives them.
    super(null);

    this.view = view;
    this.entityType = entityType;

    entityFields = EntityManager.getInstance().getOrderedEntityFieldsDeep(
        entityType);

    tabManager = new MedeTabFocusManager();

    setBorder(new EmptyBorder(5, 5, 5, 5));

    Vector<Field> availableFields = new Vector<Field>();

    // Sentinel choice placed first in every combo; its fieldID of -1 is what addSortField uses to
    // drop empty sort slots when saving.
    Field noneField = new Field();
    noneField.fieldID = -1;
    noneField.fieldName = "None";
    noneField.fieldDisplayName = MedeResources.ENTITY_PREF_NONE;
    availableFields.add(noneField);

    // skip fields of type 0
    for (int i = 0; entityFields != null && i < entityFields.size(); i++) {
      // Each EntityField wraps a Field, and the Field itself becomes the combo item, so
      // populateFields and checkChanges match stored preference entries against these Field
      // objects with equals.
      Field tempField = ((EntityField)entityFields.get(i)).getField();
      if (tempField.fieldType != Field.TYPE_UNSEARCHABLE) {
        availableFields.add(tempField);
      }
    }

    sortStatusLabel = MedeComponentFactory.createTextAreaLabel("");
    sortFieldsLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.ENTITY_PREF_SORT_FIELDS_LABEL);
    thumbnailFieldsLabel =  MedeComponentFactory.createTextAreaLabel(MedeResources.ENTITY_PREF_THUMB_FIELDS_LABEL);

    // All eight combos are built from the same list, so every slot offers the same choices in the
    // same order.
    sortFieldsCombo1 = MedeComponentFactory.createDropDown(availableFields);
    sortFieldsCombo2 = MedeComponentFactory.createDropDown(availableFields);
    sortFieldsCombo3 = MedeComponentFactory.createDropDown(availableFields);
    sortFieldsCombo4 = MedeComponentFactory.createDropDown(availableFields);
    thumbFieldsCombo1 = MedeComponentFactory.createDropDown(availableFields);
    thumbFieldsCombo2 = MedeComponentFactory.createDropDown(availableFields);
    thumbFieldsCombo3 = MedeComponentFactory.createDropDown(availableFields);
    thumbFieldsCombo4 = MedeComponentFactory.createDropDown(availableFields);

    // Listeners are attached before populateFields runs, so any selection it changes fires
    // itemStateChanged and sets Cancel's state.
    sortFieldsCombo1.addItemListener(this);
    sortFieldsCombo2.addItemListener(this);
    sortFieldsCombo3.addItemListener(this);
    sortFieldsCombo4.addItemListener(this);
    thumbFieldsCombo1.addItemListener(this);
    thumbFieldsCombo2.addItemListener(this);
    thumbFieldsCombo3.addItemListener(this);
    thumbFieldsCombo4.addItemListener(this);

    // Keyboard focus order is the four sort combos, then the four thumbnail combos.
    tabManager.add(sortFieldsCombo1);
    tabManager.add(sortFieldsCombo2);
    tabManager.add(sortFieldsCombo3);
    tabManager.add(sortFieldsCombo4);
    tabManager.add(thumbFieldsCombo1);
    tabManager.add(thumbFieldsCombo2);
    tabManager.add(thumbFieldsCombo3);
    tabManager.add(thumbFieldsCombo4);

    saveButton = MedeComponentFactory.createRolloverButton(MedeResources.APPLY_LCASE, COMMAND_SAVE, this, 0);
    cancelButton = MedeComponentFactory.createRolloverButton(MedeResources.CANCEL_LCASE, COMMAND_CANCEL, this, 0);

    // Starts disabled because nothing differs from the stored preferences yet; itemStateChanged
    // enables it once a combo diverges.
    cancelButton.setEnabled(false);
    seperator = new JSeparator();

    add(sortFieldsLabel);
    add(sortStatusLabel);
    add(sortFieldsCombo1);
    add(sortFieldsCombo2);
    add(sortFieldsCombo3);
    add(sortFieldsCombo4);
    add(thumbnailFieldsLabel);
    add(thumbFieldsCombo1);
    add(thumbFieldsCombo2);
    add(thumbFieldsCombo3);
    add(thumbFieldsCombo4);
    add(seperator);
    add(saveButton);
    add(cancelButton);

    // Must run after the combos exist and the listeners are attached, since it selects the stored
    // preference in each slot.
    populateFields();
  }

  /**
   * Returns the current size, with the width taken from the enclosing viewport.
   *
   * @return Dimension
   */
  public Dimension getPreferredSize() {
    Dimension preferSize = getSize();

    // Taking the width from the viewport extent lays the panel out to the visible width of the
    // scroll pane.
    if (getParent() instanceof JViewport) {
      preferSize.width = ((JViewport)getParent()).getExtentSize().width;
    }

    // With the 5-pixel EmptyBorder set in the constructor the height is 5 + 5 + 72 + 176 + 40 + 5
    // + 20 = 323 pixels, whatever the current height is.
    Insets insets = getInsets();
    // The height covers the rows placed by doLayout, and the width local below goes unused.
    preferSize.height = insets.top + insets.bottom + 9 * ROW_SPACING + 8 * COMBO_HEIGHT
        + SORT_THUMB_SEPERATION + SEPERATOR_HEIGHT + BUTTON_HEIGHT;

    int width = preferSize.width - insets.left - insets.right;

    return preferSize;
  }

  /**
   * Override JComponents doLayout() method.
   */
  public void doLayout() {
    Insets insets = getInsets();

    int left = insets.left;

    int top = insets.top;
    int actualWidth = getWidth() - insets.left - insets.right;
    int actualHeight = getHeight() - insets.top - insets.bottom;


    top += ROW_SPACING;

    //Compute the width of the labels
    int labelWidth = 0;
    // Both labels share one column as wide as the wider label's text, so the two combo blocks line
    // up; for example, text widths 90 and 120 give labelWidth 120, comboLeft 140 and comboWidth
    // actualWidth - 140.
    labelWidth = SwingUtilities.computeStringWidth(
        Toolkit.getDefaultToolkit().getFontMetrics(sortFieldsLabel.getFont()),
        sortFieldsLabel.getText());
    int thumbLabelWidth = SwingUtilities.computeStringWidth(
        Toolkit.getDefaultToolkit().getFontMetrics(thumbnailFieldsLabel.getFont()),
        thumbnailFieldsLabel.getText());

    if (thumbLabelWidth > labelWidth) {
      labelWidth = thumbLabelWidth;
    }

    int comboLeft = labelWidth + COL_SPACING;
    int comboWidth = actualWidth - comboLeft;

    // Each label is top-aligned with the first combo of its block; the label gets its width first,
    // then its height is reset from getPreferredSize.
    sortFieldsLabel.setBounds(left, top, labelWidth, sortFieldsLabel.getPreferredSize().height);
    sortFieldsLabel.doLayout();
    sortFieldsLabel.setSize(sortFieldsLabel.getWidth(),
                            sortFieldsLabel.getPreferredSize().height);

    sortFieldsCombo1.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    // Each row advances by the combo's height plus ROW_SPACING; getHeight is read after setBounds,
    // so each step is 22 + 8 = 30 pixels.
    top += sortFieldsCombo1.getHeight() + ROW_SPACING;
    sortFieldsCombo2.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    top += sortFieldsCombo2.getHeight() + ROW_SPACING;
    sortFieldsCombo3.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    top += sortFieldsCombo3.getHeight() + ROW_SPACING;
    sortFieldsCombo4.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    // The thumbnail block starts 40 pixels below the last sort combo instead of one ordinary row
    // gap.
    top += sortFieldsCombo4.getHeight() + SORT_THUMB_SEPERATION;

    thumbnailFieldsLabel.setBounds(left, top, labelWidth, thumbnailFieldsLabel.getPreferredSize().height);
    thumbnailFieldsLabel.doLayout();
    thumbnailFieldsLabel.setSize(thumbnailFieldsLabel.getWidth(),
                            thumbnailFieldsLabel.getPreferredSize().height);

    thumbFieldsCombo1.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    top += thumbFieldsCombo1.getHeight() + ROW_SPACING;
    thumbFieldsCombo2.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    top += thumbFieldsCombo2.getHeight() + ROW_SPACING;
    thumbFieldsCombo3.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    top += thumbFieldsCombo3.getHeight() + ROW_SPACING;
    thumbFieldsCombo4.setBounds(comboLeft, top, comboWidth, COMBO_HEIGHT);

    top += thumbFieldsCombo4.getHeight() + ROW_SPACING;

    //Seperator bar
    int seperatorTop = actualHeight - BUTTON_HEIGHT - SEPERATOR_HEIGHT - ROW_SPACING; //Leaves room for the buttons below
    // Clamping to the running top keeps the separator below the last thumbnail combo when the
    // panel is short; for example, actualHeight 400 gives 400 - 20 - 5 - 8 = 367, which is used
    // only if the combos end above that point.
    if (seperatorTop < top) {
      seperatorTop = top;
    }
    seperator.setBounds(left, seperatorTop, actualWidth, SEPERATOR_HEIGHT);

    //Place the status label and the buttons
    int statLabelWidth = SwingUtilities.computeStringWidth(
        Toolkit.getDefaultToolkit().getFontMetrics(sortStatusLabel.getFont()),
        sortStatusLabel.getText());

    // The status label and the buttons share one row under the separator; the label width is
    // measured again from its current text on each layout, which is why searchStarted and
    // searchFinished call doLayout after changing the text.
    sortStatusLabel.setBounds(left, seperatorTop + SEPERATOR_HEIGHT + ROW_SPACING,
                              statLabelWidth, sortStatusLabel.getPreferredSize().height);

    int buttonTop = seperatorTop + SEPERATOR_HEIGHT + ROW_SPACING;

    // Buttons are right-aligned: Cancel occupies the last 60 pixels and Apply sits 10 pixels to
    // its left, at actualWidth - 130.
    cancelButton.setBounds(actualWidth - BUTTON_WIDTH,
                           buttonTop, BUTTON_WIDTH, BUTTON_HEIGHT);
        saveButton.setBounds(actualWidth - BUTTON_WIDTH * 2 - 10,
                         buttonTop, BUTTON_WIDTH, BUTTON_HEIGHT);
  }

  /**
   * Selects the stored sort and caption entries for this entity type in order, one per combo;
   * entries past the fourth are ignored, and a null or shorter list leaves the remaining combos as
   * they are. cancelChanges reuses this to revert.
   */
  private void populateFields() {
    MedePreferences medePrefs = MedePreferences.getInstance();

    //get the sort fields
    java.util.List sortFields =  medePrefs.getEntityPreferencesSortFields(entityType.getEntityTypeID());
    if (sortFields != null) {
      if (sortFields.size() > 0) {
        sortFieldsCombo1.setSelectedItem(sortFields.get(0));
      }
      if (sortFields.size() > 1) {
        sortFieldsCombo2.setSelectedItem(sortFields.get(1));
      }
      if (sortFields.size() > 2) {
        sortFieldsCombo3.setSelectedItem(sortFields.get(2));
      }
      if (sortFields.size() > 3) {
        sortFieldsCombo4.setSelectedItem(sortFields.get(3));
      }
    }

    //get the caption fields
    java.util.List captionFields =   medePrefs.getEntityPreferencesCaptionFields(entityType.getEntityTypeID());

    if (captionFields != null) {
      if (captionFields.size() > 0) {
        thumbFieldsCombo1.setSelectedItem(captionFields.get(0));
      }
      if (captionFields.size() > 1) {
        thumbFieldsCombo2.setSelectedItem(captionFields.get(1));
      }
      if (captionFields.size() > 2) {
        thumbFieldsCombo3.setSelectedItem(captionFields.get(2));
      }
      if (captionFields.size() > 3) {
        thumbFieldsCombo4.setSelectedItem(captionFields.get(3));
      }
    }
  }

  /**
   * Reads the preferences afresh and compares each combo's selected item with the stored entry at
   * the same position using equals, returning true at the first difference. Only positions present
   * in the stored list are compared, so a combo past the end of that list never counts as a
   * change.
   */
  private boolean checkChanges() {
    MedePreferences medePrefs = MedePreferences.getInstance();

    //get the sort fields
    java.util.List sortFields =  medePrefs.getEntityPreferencesSortFields(entityType.getEntityTypeID());
    if (sortFields != null) {
      if (sortFields.size() > 0 && !sortFieldsCombo1.getSelectedItem().equals(sortFields.get(0))) {
        return true;
      }
      if (sortFields.size() > 1 && !sortFieldsCombo2.getSelectedItem().equals(sortFields.get(1))) {
        return true;
      }
      if (sortFields.size() > 2 && !sortFieldsCombo3.getSelectedItem().equals(sortFields.get(2))) {
        return true;
      }
      if (sortFields.size() > 3 && !sortFieldsCombo4.getSelectedItem().equals(sortFields.get(3))) {
        return true;
      }
    }

    //get the caption fields
    java.util.List captionFields =   medePrefs.getEntityPreferencesCaptionFields(entityType.getEntityTypeID());

    if (captionFields != null) {
      if (captionFields.size() > 0 && !thumbFieldsCombo1.getSelectedItem().equals(captionFields.get(0))) {
        return true;
      }
      if (captionFields.size() > 1 && !thumbFieldsCombo2.getSelectedItem().equals(captionFields.get(1))) {
        return true;
      }
      if (captionFields.size() > 2 && !thumbFieldsCombo3.getSelectedItem().equals(captionFields.get(2))) {
        return true;
      }
      if (captionFields.size() > 3 && !thumbFieldsCombo4.getSelectedItem().equals(captionFields.get(3))) {
        return true;
      }
    }

    return false;
  }


  /**
   * Receives events from the buttons.
   * @param event ActionEvent
   */
  public void actionPerformed(ActionEvent event) {

    String cmd = event.getActionCommand();

    debugOut("Action " + cmd);

    // The two commands are checked independently, and each button's command matches only its own
    // branch.
    if (cmd.equals(COMMAND_SAVE)) {
      savePrefs();
    }

    if (cmd.equals(COMMAND_CANCEL)) {
      cancelChanges();
    }
  }

  /**
   * Drops the "None" sentinel (fieldID -1), so the stored sort list holds only real fields in slot
   * order; for example, choices A, None, B, None are saved as [A, B].
   */
  private void addSortField(Vector sortFields, Field sortField) {
     if (sortField.fieldID != -1) {
       sortFields.add(sortField);
     }
   }

 private void savePrefs() {
   debugOut("In  savePrefs()");
   MedePreferences medePrefs = MedePreferences.getInstance();

   Vector sortFieldsVector = new Vector();
   addSortField(sortFieldsVector, (Field)sortFieldsCombo1.getSelectedItem());
   addSortField(sortFieldsVector, (Field)sortFieldsCombo2.getSelectedItem());
   addSortField(sortFieldsVector, (Field)sortFieldsCombo3.getSelectedItem());
   addSortField(sortFieldsVector, (Field)sortFieldsCombo4.getSelectedItem());

   // Caption slots are saved as they stand, including None entries, so this list always has four
   // items.
   Vector thumbnailVector = new Vector();
   thumbnailVector.add(thumbFieldsCombo1.getSelectedItem());
   thumbnailVector.add(thumbFieldsCombo2.getSelectedItem());
   thumbnailVector.add(thumbFieldsCombo3.getSelectedItem());
   thumbnailVector.add(thumbFieldsCombo4.getSelectedItem());

   // Cancel's enabled state is not recomputed here; it changes only on the next combo item event.
   medePrefs.saveEntityPreferences(sortFieldsVector, thumbnailVector, entityType.getEntityTypeID(),
       DataEditorWindow.AUTO_SELECTION_SCREEN);

   //trigger rerunning of search with the new sort order
   view.dataEditorWindow.getSearchView().rerunSearch();
 }

  /**
   * Reverts by reloading the stored selections; the item events this fires recompute Cancel's
   * state through checkChanges.
   */
  private void cancelChanges() {
    populateFields();
  }


  /**
   * Returns the non-null selections of the four sort combos in slot order; unlike savePrefs, it
   * keeps "None" entries.
   */
  public Vector getSortFields() {
    Vector sortFields = new Vector();

    if (sortFieldsCombo1.getSelectedItem() != null) {
      sortFields.add(sortFieldsCombo1.getSelectedItem());
    }
    if (sortFieldsCombo2.getSelectedItem() != null) {
      sortFields.add(sortFieldsCombo2.getSelectedItem());
    }
    if (sortFieldsCombo3.getSelectedItem() != null) {
      sortFields.add(sortFieldsCombo3.getSelectedItem());
    }
    if (sortFieldsCombo4.getSelectedItem() != null) {
      sortFields.add(sortFieldsCombo4.getSelectedItem());
    }

    return sortFields;
  }

  /**
   * Works like getSortFields, but for the four caption combos.
   */
  public Vector getCaptionFields() {
    Vector captionFields = new Vector();

    if (thumbFieldsCombo1.getSelectedItem() != null) {
      captionFields.add(thumbFieldsCombo1.getSelectedItem());
    }
    if (thumbFieldsCombo2.getSelectedItem() != null) {
      captionFields.add(thumbFieldsCombo2.getSelectedItem());
    }
    if (thumbFieldsCombo3.getSelectedItem() != null) {
      captionFields.add(thumbFieldsCombo3.getSelectedItem());
    }
    if (thumbFieldsCombo4.getSelectedItem() != null) {
      captionFields.add(thumbFieldsCombo4.getSelectedItem());
    }

    return captionFields;
  }

  /**
   * Shows the sorting message and lays the panel out again so the status label is sized to the new
   * text.
   */
  public void searchStarted(Object callbackData) {
    sortStatusLabel.setText(MedeResources.SEARCH_SORTING);
    doLayout();
  }

  public void searchFinished(Object callbackData) {
    sortStatusLabel.setText("");
    doLayout();
  }

  /**
   * Results are ignored; this panel reacts only to the start and the finish of a search.
   */
  public void receiveResults(Object[] results, int totalNum, Object callbackData) {

  }

  /**
   * A selection change in any of the eight combos recomputes whether Cancel should be enabled.
   */
  public void itemStateChanged(ItemEvent e) {
    cancelButton.setEnabled(checkChanges());
  }
}
