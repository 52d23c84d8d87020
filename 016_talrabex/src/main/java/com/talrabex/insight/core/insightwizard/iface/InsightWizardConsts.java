/*
 * Constants shared by the wizard code: fully qualified class names built on one package prefix,
 * node attribute names, resource paths under "panels/", file suffixes and a schema location.
 * Anything that implements or extends this interface also sees the constants of CoreConsts and
 * EventConsts.
 */
package com.talrabex.insight.core.insightwizard.iface;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;

public interface InsightWizardConsts
  extends CoreConsts, EventConsts
{
  public static final long serialVersionUID = 8696496597461612188L;

  /**
   * The trailing dot lets names be appended directly, so "gui.listener.DefaultListener" becomes
   * "com.talrabex.insight.core.insightwizard.gui.listener.DefaultListener"; changing this prefix
   * changes every class-name constant below.
   */
  public static final String PACKAGE_PREFIX = "com.talrabex.insight.core.insightwizard.";

  public static final String JCOMP_VIEW_KEY = PACKAGE_PREFIX + "swing.view.JCOMPKEY";

  public static final String DEFAULT_NODE_LISTENER = PACKAGE_PREFIX + "gui.listener.DefaultListener";

  public static final String DEFAULT_NODE_TARGET = PACKAGE_PREFIX + "gui.controller.DefaultController";

  public static final String BASE_NODE_VIEWADAPTER_IF = PACKAGE_PREFIX + "gui.iface.BaseViewAdapter";

  public static final String BASE_NODE_CONTROLLER_IF = PACKAGE_PREFIX + "parser.iface.ParserTreeNodeController";

  public static final String PARSER_CLASS_NAME = PACKAGE_PREFIX + "parser.BasicParser";

  public static final String ATTR_LNAME_ID = "id";

  public static final String ATTR_NODETYPE_ID = "nodetype";

  public static final String ATTR_ADAPTER_ID = "adapter";

  public static final String ATTR_CONTROLLER_ID = "controller";

  public static final String ATTR_MODEL_ID = "model";

  public static final String UIMAP_ID = "panels/uimap";

  public static final String DEFAULT_CSS = "panels/default.css";

  /**
   * Both suffixes include their leading dot, so they are appended straight to a base name.
   */
  public static final String PANEL_SUFFIX = ".pnl";

  public static final String SOURCE_SUFFIX = ".xml";

  public static final String PANEL_WRITE_PREFIX = "";

  public static final String SCHEMA_NAME = "panels/lunawizard.xsd";

  public static final String SCHEMA_URL = "http://schemas.example/xsd/wizard.xsd";
}
