/*
 * Loads a whole CSV or XLS file into memory as string rows. The first row becomes the trimmed
 * column names, and the rest are exposed through a dynamic-proxy ResultSet so the file can be fed
 * to code written against JDBC. configureCSV or configureXLS must be called before getFileResults.
 * Each call to getFileResults rereads the file and replaces the result set that close acts on.
 */
package com.selmevia.orion.editor.importer;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Reads a data file (CSV with a header row, or the first sheet of an XLS workbook with a header
 * row) as a JDBC result set: one column per header, one row per data line; every value is a
 * string. Only the calls a loader makes are answered (next, getString, getObject, getRow,
 * findColumn, getMetaData, close).
 */
public class JDBCReader {

	private String fileName;
	private String delimiter;
	private boolean xls = false;
	private ResultSet resultSet;

	public void configureCSV(String fileName, String delimiter) {
		this.fileName = fileName;
		this.delimiter = delimiter;
		this.xls = false;
	}

	public void configureXLS(String fileName) {
		this.fileName = fileName;
		this.xls = true;
	}

	public ResultSet getFileResults() throws Exception {
		List<String[]> rows = xls ? readXls() : readCsv();
		// An empty file, or one with only blank lines, has no header and is rejected.
		if (rows.isEmpty()) {
			throw new Exception("The data file " + fileName + " has no header row");
		}
		String[] header = rows.remove(0);
		for (int i = 0; i < header.length; i++) {
			// Null header cells become empty names; trimming lets findColumn("Title") match a
			// header written " Title ".
			header[i] = header[i] == null ? "" : header[i].trim();
		}
		resultSet = createResultSet(header, rows);
		return resultSet;
	}

	public void close() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
	}

	private List<String[]> readCsv() throws Exception {
		// Only the first character of the delimiter is used; null or empty means a comma, e.g.
		// ";;" gives ';'.
		char sep = delimiter == null || delimiter.isEmpty() ? ',' : delimiter.charAt(0);
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"), sep);
		try {
			List<String[]> rows = new ArrayList<String[]>();
			for (String[] row : reader.readAll()) {
				// Blank lines parse to one empty cell and are dropped, so they never become the
				// header or a data row.
				if (!(row.length == 1 && row[0].trim().isEmpty())) {
					rows.add(row);
				}
			}
			return rows;
		} finally {
			reader.close();
		}
	}

	private List<String[]> readXls() throws Exception {
		InputStream in = new FileInputStream(fileName);
		try {
			Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			List<String[]> rows = new ArrayList<String[]>();
			for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				// Missing rows and rows with no cells (getLastCellNum of -1) are skipped.
				if (row == null || row.getLastCellNum() < 0) {
					continue;
				}
				// getLastCellNum is one past the last cell, so gaps inside a row become empty
				// strings and rows may be shorter than the header.
				String[] values = new String[row.getLastCellNum()];
				for (int c = 0; c < values.length; c++) {
					Cell cell = row.getCell(c);
					values[c] = cell == null ? "" : cellText(cell);
				}
				rows.add(values);
			}
			return rows;
		} finally {
			in.close();
		}
	}

	private static String cellText(Cell cell) {
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			double d = cell.getNumericCellValue();
			// Whole numbers lose their decimal part, e.g. 42.0 gives "42" rather than "42.0";
			// other values keep Java's double text, e.g. 2.5.
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		case Cell.CELL_TYPE_BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case Cell.CELL_TYPE_FORMULA:
			// Formulas give their cached result, not the formula text; any other cached result
			// type becomes an empty string.
			switch (cell.getCachedFormulaResultType()) {
			case Cell.CELL_TYPE_NUMERIC:
				double v = cell.getNumericCellValue();
				return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
			case Cell.CELL_TYPE_BOOLEAN:
				return String.valueOf(cell.getBooleanCellValue());
			case Cell.CELL_TYPE_STRING:
				return cell.getStringCellValue();
			default:
				return "";
			}
		default:
			return cell.getStringCellValue();
		}
	}

	private static ResultSet createResultSet(final String[] header, final List<String[]> rows) {
		final ResultSetMetaData metaData = (ResultSetMetaData) Proxy.newProxyInstance(JDBCReader.class.getClassLoader(),
				new Class[] { ResultSetMetaData.class }, new InvocationHandler() {
					// Every column is reported as VARCHAR and named by its header; indexes are
					// 1-based as in JDBC.
					public Object invoke(Object proxy, Method m, Object[] args) {
						String name = m.getName();
						if (name.equals("getColumnCount"))
							return header.length;
						if (name.equals("getColumnName") || name.equals("getColumnLabel"))
							return header[(Integer) args[0] - 1];
						if (name.equals("getColumnType"))
							return Types.VARCHAR;
						if (name.equals("hashCode"))
							return System.identityHashCode(proxy);
						if (name.equals("equals"))
							return proxy == args[0];
						throw new UnsupportedOperationException(name);
					}
				});
		return (ResultSet) Proxy.newProxyInstance(JDBCReader.class.getClassLoader(), new Class[] { ResultSet.class },
				new InvocationHandler() {
					// pos is the 1-based current row; 0 means before the first row, where a fresh
					// JDBC cursor starts.
					private int pos = 0;
					private boolean closed = false;

					private String value(Object column) throws SQLException {
						int index = column instanceof Integer ? (Integer) column : findColumn((String) column);
						String[] row = rows.get(pos - 1);
						// A column beyond a short row's end reads as null, which JDBCLoader skips
						// like a blank cell.
						return index - 1 < row.length ? row[index - 1] : null;
					}

					private int findColumn(String label) throws SQLException {
						// Lookup by name is exact and case sensitive; with duplicate header names
						// the first match wins.
						int i = Arrays.asList(header).indexOf(label);
						if (i < 0)
							throw new SQLException("No column " + label);
						return i + 1;
					}

					public Object invoke(Object proxy, Method m, Object[] args) throws SQLException {
						String name = m.getName();
						if (name.equals("next"))
							return ++pos <= rows.size();
						if (name.equals("getString") || name.equals("getObject"))
							return value(args[0]);
						if (name.equals("getRow"))
							return pos;
						if (name.equals("findColumn"))
							return findColumn((String) args[0]);
						if (name.equals("getMetaData"))
							return metaData;
						if (name.equals("close")) {
							closed = true;
							return null;
						}
						if (name.equals("isClosed"))
							return closed;
						if (name.equals("toString"))
							return "data file rows";
						if (name.equals("hashCode"))
							return System.identityHashCode(proxy);
						if (name.equals("equals"))
							return proxy == args[0];
						throw new UnsupportedOperationException(name);
					}
				});
	}
}
