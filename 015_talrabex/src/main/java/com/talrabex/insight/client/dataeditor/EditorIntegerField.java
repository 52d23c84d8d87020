package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.IntegerDocument;

import javax.swing.JScrollPane;
import javax.swing.text.Document;

/**
 * A subclass of the basic editor field that
 * behaves similarly but limits input to numbers (integers)
 */

public class EditorIntegerField
    extends EditorBasicField
{

  /**
   * Constructs an EditorIntegerField with an initial value, and a
   * reference to its container JScrollPane.
   *
   * @param   init   initial value
   * @param   s      parent JScrollPane
   */
  public EditorIntegerField(String init, JScrollPane s)
  {
    super(init, s);
  }


  public boolean isValueAcceptable()
  {
    return true;
  }


  /**
   * Replaces the text model so input is limited by IntegerDocument.
   */
  protected Document createDefaultModel()
  {
    return new IntegerDocument();
  }

}
