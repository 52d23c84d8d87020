/*
 * Plain holder of four public fields, set and read directly; no methods.
 */
package com.talrabex.insight.server;

public class VersionResult
{
	public boolean isZipUpdate;
	public String suitableUpdateURL;
	public String message;
	public TrinityCollectionInfo tci;
}
