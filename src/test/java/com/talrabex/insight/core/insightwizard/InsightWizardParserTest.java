package com.talrabex.insight.core.insightwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.controller.TextFieldController;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.ButtonViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.view.swing.TextFieldViewAdapter;
import com.talrabex.insight.core.insightwizard.parser.BasicParser;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The panel parser and the wizard built from a panel document (panels in src/test/resources).
 */
public class InsightWizardParserTest
{
	private static final String PANELS = "com/talrabex/insight/core/insightwizard/panels/";

	@Test
	public void wizardIsBuiltFromPanelXml() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "testwizard");
		try
		{
			ParserTreeElement root = UIManager.getResourceManager().getParserTree(PANELS + "testwizard").getRootNode();
			ParserTreeElement button = root.getChild("desktop").getChild("pane").getChild("button");
			// The getChild path (desktop, pane, button) and the unique name (desktop.main.ok)
			// differ: the name is built from other parts of each element than the getChild keys.
			assertEquals("testwizard.desktop.main.ok", button.getUniqueName());
			assertEquals("OK", button.getValue());

			UINode field = wizard.getWizardNode().getUINodeByID("testwizard.desktop.main.name");
			assertTrue(field.getBaseViewAdapter() instanceof TextFieldViewAdapter);
			assertTrue(field.getBaseControllerAdapter() instanceof TextFieldController);
			assertTrue(field.getParent().getChildUINodeByID("ok").getBaseViewAdapter() instanceof ButtonViewAdapter);
			assertSame(wizard.getWizardNode(), field.getRoot());

			// The entry depends on the JVM's user.language, with "en" when it is unset.
			assertEquals("hello " + System.getProperty("user.language", "en"),
				UIManager.getResourceManager().getDictionaryEntry("GREETING"));
		}
		finally
		{
			// Disposed in finally, so a failed assertion does not leave the wizard window open for
			// later tests.
			wizard.getMainWizardWindow().dispose();
		}
	}

	@Test
	public void duplicateSiblingIdFailsAndParserStaysUsable() throws Exception
	{
		BasicParser parser = new BasicParser();
		try
		{
			parser.parse(PANELS + "duplicate.xml");
			fail("duplicate sibling id accepted");
		}
		catch (InsightWizardException expected)
		{
			// The exception and the error flag come together, and the same parser is reused below.
			assertTrue(parser.hadParsingError());
		}

		// the same id under another parent, and unnamed siblings, are allowed
		assertFalse(parser.parse(PANELS + "siblings.xml"));
		ParserTreeElement root = parser.getRootElement();
		List rows = root.getChildren();
		assertEquals(2, rows.size());
		ParserTreeElement second = (ParserTreeElement)rows.get(1);
		assertEquals(2, ((ParserTreeElement)rows.get(0)).getChildren().size());
		assertSame(root, second.getParent());
		// The second row has no id, so its child's unique name carries "anon" in its place.
		assertEquals("siblings.anon.a", second.getChild("cell").getUniqueName());
		assertEquals("text", second.getValue());
	}

	@Test
	public void validatorSeesChildrenFirstAndCanStopTheParse() throws Exception
	{
		final List seen = new ArrayList();
		final ParserElementValidator[] base = new ParserElementValidator[1];
		BasicParser parser = new BasicParser(null, new ParserElementValidator()
		{
			public void validateParserElement(ParserTreeElement element) throws InsightWizardException
			{
				// Delegating first keeps the parser's own checks running before the test's
				// bookkeeping.
				base[0].validateParserElement(element);
				seen.add(element.getElementId());
				if (element.getElementId().equals("b"))
					throw new InsightWizardException("b refused");
			}

			public void signalException(Throwable error) {}

			public void setBaseValidator(ParserElementValidator baseValidator)
			{
				base[0] = baseValidator;
			}
		});
		// The constructor hands the parser itself to setBaseValidator.
		assertSame(parser, base[0]);

		try
		{
			parser.parse(PANELS + "siblings.xml");
			fail("refused element accepted");
		}
		catch (InsightWizardException expected)
		{
			// Only "a" and "b" were seen: children are validated before their row, and nothing is
			// validated after the refusal.
			assertEquals(Arrays.asList("a", "b"), seen);
		}
	}
}
