package com.techempower.gemini;

import com.techempower.BasicHelper;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.GeminiHelper:
 * the base of an application's static helper class.
 */
public class GeminiHelper extends BasicHelper
{
}
