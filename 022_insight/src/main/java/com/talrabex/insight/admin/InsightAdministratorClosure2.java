/*
 * A window listener that ends the whole JVM with exit status 0 as soon as its window starts
 * closing.
 */
package com.talrabex.insight.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InsightAdministratorClosure2
extends WindowAdapter
{

private final InsightAdministrator administrator;

InsightAdministratorClosure2(InsightAdministrator insightadmin)
{
    super();
    administrator = insightadmin;
}

public void windowClosing(WindowEvent event)
{
    System.exit(0);
}
}
