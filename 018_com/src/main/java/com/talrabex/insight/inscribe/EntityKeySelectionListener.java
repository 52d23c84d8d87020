/*
 * Callback that receives a selected EntityKey together with caller-supplied data.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.inscribe.EntityKey;

public interface EntityKeySelectionListener
{
	public abstract void entityKeySelected(EntityKey entityKey, Object data);
}
