package com.talrabex.insight.oai.iface;

/**
 * Builds response text from a skeleton and the given arguments.
 */
public interface IOAISkeletonManager
{

    /**
     * Prepares a result from the given arguments and returns it.
     *
     */
    public String prepare(Object[] prepareArgs);

}
