/*
 * Tests of the panel parser and of the Swing wizard built from panel documents, each loaded by a
 * resource path under PANELS. Most tests build a wizard with InsightWizard.getInstance, reach its
 * UI nodes by dotted ids and dispose its main window in a finally block, so no window outlives a
 * failing test. A modal dialog is shown from a separate thread; the test thread polls
 * Window.getWindows for the dialog's title, acts on it through invokeAndWait, then joins the
 * showing thread. Other tests run BasicParser, the resource manager or InsightWizardUtils
 * directly.
 */
package com.talrabex.insight.core.insightwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.controller.TextFieldController;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.gui.view.swing.ButtonViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.view.swing.ListPaneViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.view.swing.SwingViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.view.swing.TextFieldViewAdapter;
import com.talrabex.insight.core.insightwizard.parser.BasicParser;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTree;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The panel parser and the wizard built from a panel document (panels in src/test/resources).
 */
public class InsightWizardParserTest
{
	/**
	 * The trailing slash lets a bare panel name be appended;
	 * treeNamedWithAMacroIsTakenFromTheCache strips it again to build a dictionary value.
	 */
	private static final String PANELS = "com/talrabex/insight/core/insightwizard/panels/";

	@Test
	public void wizardIsBuiltFromPanelXml() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "testwizard");
		try
		{
			ParserTreeElement root = UIManager.getResourceManager().getParserTree(PANELS + "testwizard").getRootNode();
			// getChild walks element names, while the unique name checked below joins the ids:
			// here pane has id main and button has id ok.
			ParserTreeElement button = root.getChild("desktop").getChild("pane").getChild("button");
			assertEquals("testwizard.desktop.main.ok", button.getUniqueName());
			assertEquals("OK", button.getValue());

			UINode field = wizard.getWizardNode().getUINodeByID("testwizard.desktop.main.name");
			assertTrue(field.getBaseViewAdapter() instanceof TextFieldViewAdapter);
			assertTrue(field.getBaseControllerAdapter() instanceof TextFieldController);
			assertTrue(field.getParent().getChildUINodeByID("ok").getBaseViewAdapter() instanceof ButtonViewAdapter);
			assertSame(wizard.getWizardNode(), field.getRoot());

			// The expected dictionary text follows the JVM's user.language property, falling back
			// to "en" when it is unset.
			assertEquals("hello " + System.getProperty("user.language", "en"),
				UIManager.getResourceManager().getDictionaryEntry("GREETING"));
		}
		finally
		{
			wizard.getMainWizardWindow().dispose();
		}
	}

	@Test
	public void closingADialogWindowCountsAsCancel() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "testwizard");
		try
		{
			final UINode pane = wizard.getWizardNode().getUINodeByID("testwizard.desktop.main");
			// A one-element array lets the lambda hand back its result; -1 stays there if the
			// dialog call never returns.
			final int[] exitMode = { -1 };
			// createAndShowDialog does not return until the dialog closes, so it runs on its own
			// thread while this thread finds and closes the dialog.
			Thread shower = new Thread(() ->
			{
				try
				{
					exitMode[0] = pane.getUIManager().createAndShowDialog(pane, PANELS + "question", "Question",
						null, null, true, false, 300, 200);
				}
				catch (InsightWizardException e)
				{
					throw new RuntimeException(e);
				}
			});
			shower.start();
			JDialog dialog = null;
			// Up to 200 polls of 50 ms each, about ten seconds, before giving up on the dialog.
			for (int i = 0; i < 200 && dialog == null; i++)
			{
				Thread.sleep(50);
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && "Question".equals(((JDialog)window).getTitle()))
						dialog = (JDialog)window;
			}
			assertTrue("the dialog shows", dialog != null);
			final JDialog shown = dialog;
			// Sending WINDOW_CLOSING on the event thread acts like a click on the window's close
			// box.
			SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
			// The join has a timeout, so a dialog that never closes makes the assertions fail
			// instead of hanging the run.
			shower.join(10000);
			assertFalse(shown.isShowing());
			// the window's close box is a cancel, not an OK
			assertEquals(JOptionPane.CANCEL_OPTION, exitMode[0]);
		}
		finally
		{
			wizard.getMainWizardWindow().dispose();
		}
	}

	@Test
	public void yesNoAnswerIsRememberedWhenTheBoxIsTicked() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "testwizard");
		try
		{
			final UIManager ui = wizard.getWizardNode().getUIManager();
			// -2 marks no answer yet, kept apart from 0 (yes), which the test expects.
			final int[] answer = { -2 };
			Thread asker = new Thread(() -> answer[0] = ui.showYesNoConfirmDialog("Remember", "Go on with the copy?",
				JOptionPane.QUESTION_MESSAGE, 1, true));
			asker.start();
			JDialog dialog = null;
			for (int i = 0; i < 200 && dialog == null; i++)
			{
				Thread.sleep(50);
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && "Remember".equals(((JDialog)window).getTitle()))
						dialog = (JDialog)window;
			}
			assertTrue("the dialog shows", dialog != null);
			// The remember box sits somewhere inside the dialog's component tree, so it is found
			// by a recursive search.
			final JCheckBox box = findCheckBox(dialog);
			assertNotNull("the remember box shows", box);
			// The JOptionPane is taken as the content pane's first child.
			final JOptionPane pane = (JOptionPane)dialog.getContentPane().getComponent(0);
			SwingUtilities.invokeAndWait(() ->
			{
				box.setSelected(true);
				// Setting the value to the first option answers the dialog as its first button
				// would; the answer is then expected to be 0.
				pane.setValue(pane.getOptions()[0]);
			});
			asker.join(10000);
			assertEquals(0, answer[0]);
			// asked again, the remembered yes comes back without a dialog
			assertEquals(0, ui.showYesNoConfirmDialog("Remember", "Go on with the copy?", JOptionPane.QUESTION_MESSAGE, 1, true));
		}
		finally
		{
			wizard.getMainWizardWindow().dispose();
		}
	}

	/**
	 * Depth-first search in component order; returns the first JCheckBox met, or null when the
	 * container holds none.
	 */
	private static JCheckBox findCheckBox(Container container)
	{
		for (Component child : container.getComponents())
		{
			JCheckBox box = child instanceof JCheckBox ? (JCheckBox)child
				: child instanceof Container ? findCheckBox((Container)child) : null;
			if (box != null)
				return box;
		}
		return null;
	}

	@Test
	public void mainWindowShrunkBelowItsMinimumKeepsTheOtherSide() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "testwizard");
		final InsightWizardMainWindow window = wizard.getMainWizardWindow();
		try
		{
			// the desktop is 400x300, which is also the window's minimum
			SwingUtilities.invokeAndWait(() ->
			{
				window.setSize(800, 100);
				// componentResized is called directly so the window's resize handling runs at
				// once; the height of 100 is raised to the 300 minimum while the width of 800 is
				// kept.
				window.componentResized(null);
			});
			assertEquals(new Dimension(800, 300), window.getSize());
		}
		finally
		{
			window.dispose();
		}
	}

	@Test
	public void treeNamedWithAMacroIsTakenFromTheCache() throws Exception
	{
		InsightWizardResourceManager resources = UIManager.getResourceManager();
		// PANELS without its last slash, so "${IW_TEST_PANELS}/siblings" resolves to the same path
		// as PANELS + "siblings".
		resources.addDictionaryEntry("IW_TEST_PANELS", PANELS.substring(0, PANELS.length() - 1));
		ParserTree tree = resources.getParserTree(PANELS + "siblings");
		// the macro name finds the tree already loaded under its resolved name
		assertSame(tree, resources.getParserTree("${IW_TEST_PANELS}/siblings"));
	}

	@Test
	public void textFieldTakesShorterTextAfterASelectedString() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "testwizard");
		try
		{
			final TextFieldViewAdapter field = (TextFieldViewAdapter)wizard.getWizardNode()
				.getUINodeByID("testwizard.desktop.main.name").getBaseViewAdapter();
			final SelectableString greeting = new SelectableString("hello world");
			// The range 6 to 11 selects "world"; setting the two-letter "hi" next leaves a
			// selection that ends past the new text.
			greeting.setSelectedRange(6, 11);
			SwingUtilities.invokeAndWait(() ->
			{
				field.setText(greeting);
				field.setText("hi");
			});
			assertEquals("hi", field.getText());
			// the field still takes later text
			SwingUtilities.invokeAndWait(() -> field.setText("abc"));
			assertEquals("abc", field.getText());
		}
		finally
		{
			wizard.getMainWizardWindow().dispose();
		}
	}

	@Test
	public void wizardLayoutFillsWithTheCenterAndKeepsACornerComponent() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "layoutwizard");
		try
		{
			UINode main = wizard.getWizardNode().getUINodeByID("layoutwizard.desktop.main");
			final JComponent panel = ((SwingViewAdapter)main.getBaseViewAdapter()).getJComponent();
			final JComponent body = ((SwingViewAdapter)main.getChildUINodeByID("body").getBaseViewAdapter()).getJComponent();
			final JComponent back = ((SwingViewAdapter)main.getChildUINodeByID("back").getBaseViewAdapter()).getJComponent();
			SwingUtilities.invokeAndWait(() ->
			{
				panel.setSize(400, 300);
				panel.doLayout();
			});
			// the center child (as a task pane) fills the panel; the bottom-left one keeps its size in its corner
			assertEquals(new Rectangle(0, 0, 400, 300), body.getBounds());
			// 300 - 24 = 276, so the 80 by 24 back component sits flush against the bottom-left
			// corner.
			assertEquals(new Rectangle(0, 276, 80, 24), back.getBounds());
		}
		finally
		{
			wizard.getMainWizardWindow().dispose();
		}
	}

	@Test
	public void aListLongerThanItsPaneScrollsToItsLastRows() throws Exception
	{
		InsightWizard wizard = InsightWizard.getInstance(PANELS + "listwizard");
		try
		{
			UINode main = wizard.getWizardNode().getUINodeByID("listwizard.desktop.main");
			final JComponent panel = ((SwingViewAdapter)main.getBaseViewAdapter()).getJComponent();
			final ListPaneViewAdapter list = (ListPaneViewAdapter)main.getChildUINodeByID("rows").getBaseViewAdapter();
			final List rows = new ArrayList();
			// Forty items, enough that at 18 pixels a row (720 in all) they overflow the 300-pixel
			// panel.
			for (int i = 0; i < 40; i++)
				rows.add(new SelectionItem("row " + i));
			SwingUtilities.invokeAndWait(() ->
			{
				list.setElements(rows);
				panel.setSize(400, 300);
				panel.validate();
			});
			// 40 rows of 18 pixels do not fit in 300: the list keeps their height and the scroll bar shows
			assertTrue(list.getJList().getPreferredSize().height >= 40 * 18);
			assertTrue(list.getJScrollPane().getVerticalScrollBar().isVisible());
		}
		finally
		{
			wizard.getMainWizardWindow().dispose();
		}
	}

	@Test
	public void duplicateSiblingIdFailsAndParserStaysUsable() throws Exception
	{
		BasicParser parser = new BasicParser();
		try
		{
			// duplicate.xml holds two siblings with one id, so this parse must throw.
			parser.parse(PANELS + "duplicate.xml");
			fail("duplicate sibling id accepted");
		}
		catch (InsightWizardException expected)
		{
			// The failed parser keeps its error flag set, yet the same instance is reused below.
			assertTrue(parser.hadParsingError());
		}

		// the same id under another parent, and unnamed siblings, are allowed
		assertFalse(parser.parse(PANELS + "siblings.xml"));
		ParserTreeElement root = parser.getRootElement();
		List rows = root.getChildren();
		// siblings.xml has two top-level rows; the first holds two children.
		assertEquals(2, rows.size());
		ParserTreeElement second = (ParserTreeElement)rows.get(1);
		assertEquals(2, ((ParserTreeElement)rows.get(0)).getChildren().size());
		assertSame(root, second.getParent());
		assertEquals("siblings.anon.a", second.getChild("cell").getUniqueName());
		assertEquals("text", second.getValue());
	}

	@Test
	public void validatorSeesChildrenFirstAndCanStopTheParse() throws Exception
	{
		final List seen = new ArrayList();
		// Holder for the base validator the parser hands over through setBaseValidator.
		final ParserElementValidator[] base = new ParserElementValidator[1];
		BasicParser parser = new BasicParser(null, new ParserElementValidator()
		{
			public void validateParserElement(ParserTreeElement element) throws InsightWizardException
			{
				// The base validator runs first, so its own checks still apply before this one
				// records and refuses.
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
		// The parser passes itself as the base validator while it is being constructed.
		assertSame(parser, base[0]);

		try
		{
			parser.parse(PANELS + "siblings.xml");
			fail("refused element accepted");
		}
		catch (InsightWizardException expected)
		{
			// Only a and b were validated: the refusal of b stopped the parse before any later
			// element was seen.
			assertEquals(Arrays.asList("a", "b"), seen);
		}
	}

	@Test
	public void insetsWithSpacesAndUnderlinedFontsAreBuilt()
	{
		// Insets takes top, left, bottom, right, so the string is read as left, right, top,
		// bottom: left 1, right 2, top 3, bottom 4.
		assertEquals(new Insets(3, 1, 4, 2), InsightWizardUtils.parseInsets("1, 2, 3, 4"));
		// Boolean.TRUE in the ninth argument turns on underlining, found in the font's attributes
		// as UNDERLINE_ON.
		assertEquals(TextAttribute.UNDERLINE_ON, InsightWizardUtils.createFont("Dialog", null, null, null, null, 12f,
			null, null, Boolean.TRUE, null, null).getAttributes().get(TextAttribute.UNDERLINE));
	}
}
