/*
 * Checked exception with an optional message, visible only inside this package.
 */
package com.talrabex.insight.client.collectionmanagement;

class TestFailureException
    extends Exception
{
    public TestFailureException() { super(); }

    public TestFailureException(String message)
    {
        super(message);
    }
}
