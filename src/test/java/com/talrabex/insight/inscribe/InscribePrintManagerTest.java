/*
 * Registers a print service lookup whose answers all name one PostScript stream service writing
 * into the shared byte buffer. It then prints the record EntityManager returns for (1, 2), while a
 * background thread presses the Print button of the dialog that printRecord shows. The lookup is
 * set up in the class setup after Inscribe starts, so it is in place before printRecord runs. The
 * buffer is then checked for a PostScript header and a first-page marker.
 */
package com.talrabex.insight.inscribe;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Printing a record: the print dialog is answered with "Print" and the record's page goes to
 * the printer, here a PostScript printer that writes into memory (the test machine has none).
 */
public class InscribePrintManagerTest
{
	/**
	 * Collects every byte the stream service writes; it is static because the service is built in
	 * the class setup and read back in the test.
	 */
	static ByteArrayOutputStream paper = new ByteArrayOutputStream();

	@BeforeClass
	public static void open() throws Exception
	{
		// Inscribe must be running before anything is printed; start returns at once if an earlier
		// test class already started it.
		InscribeTestSupport.start();
		// Takes the first factory that can render a Pageable as PostScript; indexing [0] throws
		// ArrayIndexOutOfBoundsException if the runtime offers none.
		StreamPrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(paper);
		// Adds a lookup whose answers all name the in-memory printer, so queries made through
		// PrintServiceLookup can find it.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup()
		{
			public PrintService getDefaultPrintService() { return printer; }
			public PrintService[] getPrintServices() { return new PrintService[] { printer }; }
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
			{
				// A null flavour means any flavour; otherwise the printer is listed only if it
				// accepts the flavour, e.g. a Pageable request gets the one-element array and an
				// unsupported flavour gets an empty one.
				return (flavor == null || printer.isDocFlavorSupported(flavor)) ? getPrintServices() : new PrintService[0];
			}
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
			{
				return new MultiDocPrintService[0];
			}
		});
	}

	/**
	 * Depth-first search of the component tree for the first button whose text equals the given
	 * text exactly, or null if there is none; a component is tested as a button before its
	 * children are searched.
	 */
	static AbstractButton button(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) return (AbstractButton)c;
			if (c instanceof Container)
			{
				AbstractButton found = button((Container)c, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void printsARecordsPage() throws Exception
	{
		// The dialog has to be answered from another thread. It polls every 100 ms, at most 300
		// times (about 30 s), stops at the first Print button it finds, and ends quietly if
		// interrupted.
		new Thread(() -> {
			try
			{
				for (int i = 0; i < 300; i++)
				{
					Thread.sleep(100);
					for (Window window : Window.getWindows())
					{
						// Only dialogs that are showing are searched, which skips hidden windows
						// left over from earlier tests.
						AbstractButton print = (window instanceof Dialog && window.isShowing()) ? button(window, "Print") : null;
						if (print != null)
						{
							// The click is queued on the event dispatch thread, where Swing
							// components must be touched.
							java.awt.EventQueue.invokeLater(() -> print.doClick());
							return;
						}
					}
				}
			}
			catch (InterruptedException exc) {}
		}).start();
		InscribePrintManager.printRecord(EntityManager.getInstance().getEntity(1, 2), null, null, -1L, 1, null, null, null,
			true, true, InscribeTestSupport.workspace.getFrame());
		// ISO-8859-1 maps each byte to one char, so the PostScript can be searched as text byte
		// for byte.
		String page = new String(paper.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(page.startsWith("%!PS"));
		// The page marker shows that a page was rendered, not only the document header.
		assertTrue(page.contains("%%Page: 1"));
	}
}
