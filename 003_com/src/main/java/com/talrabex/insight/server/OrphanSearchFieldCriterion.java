/*
 * Search criterion that holds only its boolean operator, so two orphan criteria are equal exactly
 * when their operators match.
 */
package com.talrabex.insight.server;

/**
* Field criterion for orphan searches.
*
*/
public class OrphanSearchFieldCriterion extends FieldCriterion
{

	static final long serialVersionUID = 7150472185199407490L;

  /////////////////////////////////////////////////////////
  //// Construction and init methods
  ////
  ////////////
  /////////////////////////////////////////////////////////

  public OrphanSearchFieldCriterion(int booleanOp)
  {
    this.booleanOperator = booleanOp;
  }
  
  /**
   * A null argument fails the instanceof test, so equals returns false without a separate null
   * check.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof OrphanSearchFieldCriterion) {
    
      OrphanSearchFieldCriterion fc = (OrphanSearchFieldCriterion) obj;
      
      return (booleanOperator == fc.booleanOperator);
      
    } else {
    
      return false;
    }
  }
}
