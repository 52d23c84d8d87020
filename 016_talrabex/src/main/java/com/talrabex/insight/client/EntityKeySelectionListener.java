/*
 * Callback that receives a selected entity key along with the object reporting the selection.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.inscribe.EntityKey;

public interface EntityKeySelectionListener
{
    public void entityKeySelected(EntityKey key, Object source);


}
