/*
 * Field criterion that carries only a boolean operator, and two of them are equal exactly when
 * both are this type with the same operator.
 */
package com.talrabex.insight.server;

public class OrphanSearchFieldCriterion extends FieldCriterion {
    static final long serialVersionUID = 7150472185199407490L;

    public OrphanSearchFieldCriterion(int _booleanOp) {
        booleanOperator = _booleanOp;
    }

    public boolean equals(Object obj) {
        if (obj instanceof OrphanSearchFieldCriterion) {
            return this.booleanOperator == ((FieldCriterion)obj).booleanOperator;
        }
        return false;
    }
}
