package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.PersonalCollectionsConsts;

/**
 *	<b>CollectionManagementConsts</b> provides consts for the CollectionManagementWizard and its
 *  (task) models: the display resource keys it shares with the personal collections wizard.
 */
public interface CollectionManagementConsts extends PersonalCollectionsConsts
{
}
