/*
 * Models a change that adds an entity: the constructor fixes the change category itself, and the
 * text form names the entity's type and ID.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.SimpleDate;

/**
 * Represents a change to add a new entity.
 */


public class EntityAddChange extends EntityChange {

    public EntityAddChange(long changeID, int changeType, int changeStatus, int approvalLevel, boolean invertedCommit,
        boolean sourceCommit, int entityTypeID, long entityID, int userID, SimpleDate timestamp) {

        // Callers cannot choose the category; it is always CATEGORY_ENTITY_IMPORT.
        super(changeID, CATEGORY_ENTITY_IMPORT, changeType, changeStatus, approvalLevel, invertedCommit, sourceCommit,
            entityTypeID, entityID, userID, timestamp);
    }

    public String toString() {

        // For type 3 and ID 42 this gives "[ETID: 3, EID: 42]-", then the category name, a hyphen
        // and the change type name.
        return "[ETID: " + getEntityTypeID() + ", EID: " + getEntityID() + "]" + "-" +
            getChangeCategoryName(getChangeCategory()) + "-" + getChangeTypeName(getChangeType());
    }
}
