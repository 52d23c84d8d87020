package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Field;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Stacks one editor per value, up to MAXIMUM_VALUE_COUNT, always keeping one blank editor for
 * adding another value; values and fields share indexes.
 */
public class EditorFieldMultiValue
    extends JPanel
    implements EditorField, ItemListener, CaretListener, FocusListener
{

  public static final int MAXIMUM_VALUE_COUNT = 50;

  public static final Border NORMAL_BORDER =
      new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR);
  public static final Border FOCUS_BORDER =
      new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR);

  protected String startingValue;

  protected Field associatedField = null;

  protected String[] values = new String[MAXIMUM_VALUE_COUNT];

  protected boolean editable = false;
  protected boolean vocabulary = false;
  protected Vector instanceVocab = null;

  protected EditorField[] fields = new EditorField[MAXIMUM_VALUE_COUNT];
  protected int maximumValues = MAXIMUM_VALUE_COUNT;

  protected JScrollPane parentScroller;
  protected Object lastFocusGain;
  protected String lastUnacceptableValue;
  protected EditorWindow editWindow;

  public EditorFieldMultiValue(EditorWindow editWindow, boolean editable, Vector instanceVocab, Field associatedField,
                               String startingValue, JScrollPane parentScroller)
  {
    this.editWindow = editWindow;
    // load our field/value structure
    //
    this.associatedField = associatedField;
    this.instanceVocab = instanceVocab;
    this.startingValue = startingValue;
    this.editable = editable;
    this.parentScroller = parentScroller;
    
    if (this.instanceVocab == null)
    {
      // Without a vocabulary, free-text editors are used and are always editable, whatever was
      // passed in.
      this.editable = true;
      this.vocabulary = false;
    }
    else
    {
      this.vocabulary = true;
    }
    // NOT READY YET BECAUSE NO FIELDS EXIST YET!
    // but we set it up anyway
    //
    parseValues(startingValue);

    setLayout(new GridLayout(0, 1));
    setBorder(NORMAL_BORDER);
    setForeground(CollectionConfiguration.TEXT_COLOR);
    setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

  	// create and add the fields from the array of values
    //
    createFields();
  }



  protected void createFields()
  {
    removeAll();

    int lastEnumeratedIndex = -1;
    // Empty or null values get no editor, so after this fields may have gaps where values were
    // blank.
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] != null && values[i].length() > 0)
      {
        if (vocabulary)
        {
          fields[i] = createEditorVocabField(values[i]);
        }
        else
        {
          fields[i] = createEditorField(values[i]);
        }
        add( (JComponent) fields[i]);
        lastEnumeratedIndex = i;
      }
    }

    // The blank editor goes just after the last non-empty value; with 50 values filled there is no
    // room for it.
    lastEnumeratedIndex++;
    // leave a blank at the end for additionals
    //
    if (lastEnumeratedIndex < fields.length)
    {
      if (vocabulary)
      {
        fields[lastEnumeratedIndex] = createEditorVocabField("");
      }
      else
      {
        fields[lastEnumeratedIndex] = createEditorField("");
      }
      add( (JComponent) fields[lastEnumeratedIndex]);
    }
  }



  public int getValueLimit()
  {
    return maximumValues;
  }



  /**
   * Subclassed to readjust preferred size
   * and revalidate.
   */
  public Component add(Component c)
  {
    super.add(c);
    adjustPreferredSize();

    Container p = getParent();
    if(p != null)
    {
    	doLayout();
    	p.doLayout();
      // Revalidation only happens once the panel is in a container; during construction there is
      // no parent yet.
      parentScroller.validate();
    }
    return c;
  }


  /**
   * Subclassed to readjust preferred size
   * and revalidate.
   */
  public void remove(Component c)
  {
    super.remove(c);
    adjustPreferredSize();

    Container p = getParent();
    if(p != null)
    {
    	doLayout();
    	p.doLayout();
      parentScroller.validate();
    }
  }


  protected void adjustPreferredSize()
  {
    int children = getComponentCount();
    // Height is 20 pixels per editor plus 2 for the border; e.g. 3 editors give 62.
    setPreferredSize(new Dimension(getPreferredSize().width, 2+(20*children)));
  }

  protected EditorVocabField createEditorVocabField(String init)
  {
    EditorVocabField evf = new EditorVocabField(editWindow, editable, instanceVocab, associatedField, init, parentScroller);
    evf.setMultiValueMember(this);
    evf.addItemListener(this);
    evf.addFocusListener(this);
    return evf;
  }

  protected EditorField createEditorField(String init)
  {
    EditorBasicField ebf = new EditorBasicField(init, parentScroller);
    ebf.getValue();
    ebf.setMultiValueMember(this);
    ebf.addCaretListener(this);
    ebf.addFocusListener(this);
    ebf.getValue();
    return ebf;
  }

  public void itemStateChanged(ItemEvent e)
  {
    // check to see if a selection means an editor will be removed
    //
    int selected = 0;
    Object[] selObjs = e.getItemSelectable().getSelectedObjects();
	  // Choosing the REMOVE_MULTI entry in a vocabulary editor deletes that editor.
	  if (selObjs != null && selObjs.length > 0 && selObjs[0] == EditorVocabField.REMOVE_MULTI)
    {
      removeEditor((EditorField)e.getSource());
    }
    // then check for empty editors (should be at most one of them)
    //
    checkEmptyEditor();
  }

  public void caretUpdate(CaretEvent e)
  {
    Object src = e.getSource();
    if (src instanceof EditorBasicField)
    {
      EditorBasicField source = (EditorBasicField)src;
    	// An emptied editor is removed only if it had a stored non-empty value, so clearing the
    	// blank editor never removes it.
    	if (source.getValue() == null || source.getValue().length() == 0)
    	{
      	// find the corresponding original field; it should be a non-empty string, otherwise
      	// we would be deleting some blank, and we wouldnt be here anyway!!  so we assume that
      	// if we find the corresponding original in the array, we must remove it
        //
      	for (int i = 0; i < fields.length; i++)
      	{
      		if (values[i] != null && source == fields[i])
      		{
          	if (values[i].length() > 0)
          	{
          		removeEditor(source);
          		break;
          	}
      		}
        }
      }
    }
    // then check for empty editors (should be at most one of them)
    //
    checkEmptyEditor();
  }

  protected void removeEditor(EditorField src)
  {
    // find the corresponding original field; it should be a non-empty string, otherwise
    // we would be deleting some blank, and we wouldnt be here anyway!!  so we assume that
    // if we find the corresponding original in the array, we must remove it
    //
    boolean remove = false;
    // Once the editor is found, every later slot shifts down one, keeping values and fields packed
    // and aligned.
    for (int i = 0; i < fields.length; i++)
    {
      if (fields[i] == src)
      {
        // cleanup the related listeners
        //
        if (fields[i] instanceof JComboBox)
        {
          ( (JComboBox) fields[i]).removeItemListener(this);
        }
        else if (fields[i] instanceof JTextField)
        {
          ( (JTextField) fields[i]).removeCaretListener(this);
        }
        // remove the editor from the interface
        //
        remove( (JComponent) fields[i]);
        // transfer focus to the editor immediately following (if there) or before (if there)
    		//
        if (i + 1 < fields.length && fields[i + 1] != null)
        {
          ( (JComponent) fields[i + 1]).requestFocus();
        }
        else if (i > 0 && fields[i - 1] != null)
        {
          ( (JComponent) fields[i - 1]).requestFocus();
        }
        remove = true;
      }
      // if we found the correctly editor, we do the switch
      //
      if (remove && i + 1 < fields.length)
      {
        values[i] = values[i + 1];
        values[i + 1] = null;
        fields[i] = fields[i + 1];
        fields[i + 1] = null;
      }
    }
  }

  protected void checkEmptyEditor()
  {
    // check to see if there are any empty values.
    // at most one is allowed, generally will be the
    // last one, which is blank from the moment the
    // fields are created (or later removed)
    //
    boolean emptyFound = false;
    int firstEmpty = -1;
    for (int i = 0; i < fields.length; i++)
    {
      // Caches each non-empty editor value; an emptied editor leaves its old value in values.
      if (fields[i] != null)
      {
        if (fields[i].getValue().length() > 0)
        {
          values[i] = fields[i].getValue();
        }
        else
        {
          emptyFound = true;
        }
      }
      else
      {
        if (firstEmpty == -1)
        {
          firstEmpty = i;
        }
      }
    }
    // if no empty found, we need to recreate one
    //
    if (!emptyFound && firstEmpty >= 0)
    {
      if (vocabulary)
      {
        fields[firstEmpty] = createEditorVocabField("");
      }
      else
      {
        fields[firstEmpty] = createEditorField("");
      }
      add( (JComponent) fields[firstEmpty]);
    }
  }

  protected void parseValues(String value)
  {
    // load the values as delimited by semicolons (trimming white space on each side of the value)
    //
		StringTokenizer st = new StringTokenizer(value, ";");
    for (int i = 0; i < values.length; i++)
    {
    	if (st.hasMoreTokens())
      {
      	values[i] = st.nextToken().trim();
      }
      else
      {
      	values[i] = null;
      }
    }
  }

  protected String generateString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; i++)
    {
      // Refreshes values from the live editors before joining them with " ; ".
      if (fields[i] != null) values[i] = fields[i].getValue();
      if (values[i] != null && values[i].length() > 0)
      {
        if (sb.length() > 0)
        {
          sb.append(" ; ");
        }
        sb.append(values[i]);
      }
    }
    return sb.toString();
  }

  public void focusGained(FocusEvent e)
  {
    lastFocusGain = e.getSource();
    updateBorder(true);
  }

  public void focusLost(FocusEvent e)
  {
    Object source = e.getSource();
    // Only the editor that last gained focus, or a child of it, may clear the highlight, so a
    // stale focus loss from another editor does not.
    if (e.getSource() == lastFocusGain)
    {
      updateBorder(false);
    }
    if (source instanceof Component)
    {
    	if (((Component)source).getParent() == lastFocusGain)
    	{
      	updateBorder(false);
    	}
    }
  }

  public void updateBorder(boolean state)
  {
    if (state)
    {
      this.setBorder(FOCUS_BORDER);
    }
    else
    {
      this.setBorder(NORMAL_BORDER);
    }
  }

  public int getValueCount()
  {
    int num = 0;
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] != null && values[i].length() > 0)
      {
        num++;
      }
    }
    return num;
  }

  /**
   * If there are vocabulary values, this returns true if all of them
   * are legal (present in the vocabulary); if not vocabulary values
   * then always returns true.
   */
  public boolean isValueAcceptable()
  {
    boolean legal = true;
    // only checked when editable and a vocabulary is present
    //
    if (editable && vocabulary)
    {
      // Stops at the first value not in the vocabulary.
      for (int i = 0; i < values.length; i++)
      {
        legal = isSpecificValueAcceptable(i);
      	if (!legal) break;
      }
    }
    return legal;
  }

  /**
   * If there are vocabulary values, this returns true if the
   * value at the specified index is legal (present in the vocabulary);
   * if not vocabulary values then always returns true.
   */
  public boolean isSpecificValueAcceptable(int index)
  {
    boolean legal = true;
    // only checked when a vocabulary is present and the value is not empty
    //
    if (vocabulary && values[index] != null && values[index].length() > 0)
    {
      // need to check to see if any values are in the vocabulary
      //
      Enumeration e = instanceVocab.elements();
      // A value counts as legal only if it equals a vocabulary entry; an empty vocabulary leaves
      // it legal.
      while (e.hasMoreElements())
      {
        legal = e.nextElement().equals(values[index]);
        if (legal)
          break;
      }
    }
    return legal;
  }

  public String getSpecificValue(int index)
  {
    String retVal = null;
    // valid index value?
    //
    if (index >= 0 && index < maximumValues && values[index] != null)
    {
      retVal = values[index];
    }
    return retVal;

  }


  /**
   * Returns the current values of all editors joined by " ; ".
   */
  public String getValue()
  {
    return generateString();
  }

  /**
   * We do not do necessarily do any set to the instances, since they are
   * rebuilt every time accordng to the specific current state, we only
   * compare value to the starting values.
   */
  public void updateValues(Object vals)
  {

  }


  public boolean hasValueChanged()
  {
    // Compares the joined " ; " form, so a starting value using ";" without spaces counts as
    // changed.
    return !startingValue.equals(getValue());
  }

}
