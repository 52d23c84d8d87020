/*
 * A MedeException subtype that adds no fields, constructors or behaviour of its own.
 */
package com.talrabex.insight.inscribe;

public class MedeEnabledException extends MedeException
{
}
