/*
 * Contract that takes a selection vector and returns the validated selection.
 */
package com.talrabex.insight.inscribe.medemetal;

import java.util.Vector;

public interface SelectionValidate
{
  public Vector validateSelection(Vector selection);
}
