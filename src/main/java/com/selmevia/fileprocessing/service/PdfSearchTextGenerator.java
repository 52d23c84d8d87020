/*
 * Extracts a PDF's text one page at a time and writes it as XML for page search. run loads the
 * file, strips each page into its own page element, writes the XML as UTF-8 and closes the
 * document in a finally block.
 */
package com.selmevia.fileprocessing.service;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.apache.commons.io.FileUtils;

/**
 * Writes the text of each page of a PDF to an XML file (&lt;pages&gt;&lt;page number="1"&gt;text&lt;/page&gt;...)
 * that page search uses.
 */
public class PdfSearchTextGenerator implements Runnable {

	private final File pdfFile;
	private final File searchTextFile;

	public PdfSearchTextGenerator(File pdfFile, File searchTextFile) {
		this.pdfFile = pdfFile;
		this.searchTextFile = searchTextFile;
	}

	public void run() {
		try {
			PDDocument pdf = PDDocument.load(pdfFile);
			try {
				Document doc = DocumentHelper.createDocument();
				Element pages = doc.addElement("pages");
				PDFTextStripper stripper = new PDFTextStripper();
				// Pages are numbered from 1 and the bound is inclusive, so a PDF with no pages
				// gives an empty pages element.
				for (int p = 1; p <= pdf.getNumberOfPages(); p++) {
					stripper.setStartPage(p);
					stripper.setEndPage(p);
					// With start and end page both set to p, each getText call on the reused
					// stripper yields page p alone.
					pages.addElement("page").addAttribute("number", String.valueOf(p)).setText(stripper.getText(pdf).trim());
				}
				FileUtils.writeStringToFile(searchTextFile, doc.asXML(), "UTF-8");
			} finally {
				pdf.close();
			}
		} catch (Exception e) {
			// Load, extraction and write failures all leave run as this unchecked exception.
			throw new IllegalStateException("Could not read the text of " + pdfFile, e);
		}
	}
}
