package com.talrabex.insight.server;

import java.io.Serializable;

/**
* This object encapsulates a mutable long value.
*/
public class MutableLong implements Serializable, Comparable {

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  static final long serialVersionUID = -4027604111724282041L;

  /**
  * This MutableLong's internal long value.
  */
  private long longValue = 0L;

  /**
  * Constructor.  This MutableLong's initial value is set to 0
  * and may be changed with setValue.
  */
  public MutableLong() {
    this(0L);
  }

  /**
  * Constructor.  This MutableLong's initial value is set to
  * <tt>longValue</tt>.
  *
  * @param longValue The value to set this MutableLong to.
  */
  public MutableLong(long longValue) {
    this.longValue = longValue;
  }

  /**
  * @return the current value of this MutableLong.
  */
  public long getValue() {
    return longValue;
  }

  /**
  * Set the internal value of the MutableLong.
  *
  * @param newLongValue The value to set this MutableLong to.
  * @return The new value of this MutableLong.
  */
  public long setValue(long newLongValue) {
    longValue = newLongValue;
    return getValue();
  }

  /**
  * Add the passed in <tt>value</tt> to this MutableLong's internal value.
  *
  * @param value The value to add on to this MutableLong.
  * @return The new value of this MutableLong.
  */
  public long addToValue(long value) {
    // Overflow wraps silently: adding 1 to Long.MAX_VALUE gives Long.MIN_VALUE.
    longValue += value;
    return getValue();
  }

  /**
  * Compare to objects to see if they are equivalent.<br/>
  * If pObject is an instance of a Comparable, then returns
  * true if this object is equal to pObject, otherwise false.
  */
  public boolean equals(Object pObject) {
    // Any Comparable, such as a String, is compared through compareTo, so new MutableLong(5) can
    // equal a value whose string form compares equal to "5".
    if (pObject instanceof Comparable) {
      return compareTo((Comparable)pObject) == 0;
    } else {
      // A null or non-Comparable argument falls back to identity comparison.
      return super.equals(pObject);
    }
  }

  public String toString() {
    return getValue() + "";
  }

  //comparable
  public int compareTo(Object o) {
    if (o instanceof MutableLong) {
      // Two MutableLongs are ordered numerically; 9 sorts before 10.
      return Long.compare(getValue(), ((MutableLong)o).getValue());
    } else {
      // Other types are compared by their string forms, so here 10 and "9" are ordered as text,
      // not as numbers.
      return InsightUtilities.compareStrings(toString(), o.toString());
    }
  }

}
