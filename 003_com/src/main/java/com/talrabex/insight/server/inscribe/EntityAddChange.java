/*
 * An EntityChange whose category is always the fixed code 5, with every other change detail passed
 * straight to the superclass. toString prints the entity key followed by the category and type
 * names.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.SimpleDate;

public class EntityAddChange extends EntityChange 
{
	public EntityAddChange(long theChangeID, int theChangeType, int theChangeStatus, int theApprovalLevel, boolean isInvertedCommit, boolean theSourceCommit, int theEntityTypeID, long theEntityID, int theUserID, SimpleDate theCreated)
	{
		super(theChangeID, 5, theChangeType, theChangeStatus, theApprovalLevel, isInvertedCommit, theSourceCommit, theEntityTypeID, theEntityID, theUserID, theCreated);
	}
	
	public String toString()
	{
		return "[ETID: " + getEntityTypeID() + ", EID: " + getEntityID() + "]" + "-" + getChangeCategoryName(getChangeCategory()) + "-" + getChangeTypeName(getChangeType());
	}
}
