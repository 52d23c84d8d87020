package com.selmevia.insight.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String tests and replacements that ignore case (and surrounding spaces where the name says
 * "Trim").
 */
public class ParsingUtils {

	public static boolean startsWithIgnoreCaseTrim(String s, String prefix) {
		// Both sides are trimmed and lower-cased, so " Abc" starts with "ab "; null on either side
		// gives false.
		return s != null && prefix != null && s.trim().toLowerCase().startsWith(prefix.trim().toLowerCase());
	}

	public static boolean containsIgnoreCaseTrim(String s, String part) {
		return s != null && part != null && s.trim().toLowerCase().contains(part.trim().toLowerCase());
	}

	/**
	 * Whether the string contains any of the parts.
	 */
	public static boolean containsIgnoreCaseTrim(String s, String[] parts) {
		if (parts != null) {
			for (String part : parts) {
				// A null array or no match gives false.
				if (containsIgnoreCaseTrim(s, part)) return true;
			}
		}
		return false;
	}

	/**
	 * Whether the string equals any of the values.
	 */
	public static boolean equalsIgnoreCase(String s, String[] values) {
		if (s != null && values != null) {
			for (String v : values) {
				// equalsIgnoreCase is false for a null entry, so null values never match.
				if (s.equalsIgnoreCase(v)) return true;
			}
		}
		return false;
	}

	/**
	 * Whether the string contains any of the tokens (case as given).
	 */
	public static boolean containsAny(Collection<String> tokens, String s) {
		if (tokens != null && s != null) {
			for (String t : tokens) {
				// Null and empty tokens are skipped, since every string contains "".
				if (t != null && t.length() > 0 && s.contains(t)) return true;
			}
		}
		return false;
	}

	/**
	 * The string with every occurrence (any case) of each of the parts replaced.
	 */
	public static String replace(String[] parts, String s, String replacement) {
		if (s == null || parts == null) return s;
		for (String part : parts) {
			// An empty part is skipped; it would match between every two characters.
			if (part != null && part.length() > 0) {
				// The part is quoted to match literally, and the replacement quoted so "$" and "\"
				// in it stay plain text.
				s = Pattern.compile(Pattern.quote(part), Pattern.CASE_INSENSITIVE).matcher(s).replaceAll(
						java.util.regex.Matcher.quoteReplacement(replacement));
			}
		}
		return s;
	}

	/**
	 * The string with every occurrence of each of the tokens replaced.
	 */
	public static String replaceWith(String s, Collection<String> tokens, String replacement) {
		if (s == null || tokens == null) return s;
		// Goes through replace, so tokens match in any case here too, though the name does not say
		// so.
		return replace(tokens.toArray(new String[tokens.size()]), s, replacement);
	}

	/**
	 * The string with every match (any case) of each of the regular expressions replaced.
	 */
	public static String regxReplaceWith(String s, List<String> regexes, String replacement) {
		if (s == null || regexes == null) return s;
		for (String regex : regexes) {
			// Unlike replace, regex and replacement are used as given, so "$1" group references
			// work; an invalid regex throws PatternSyntaxException.
			s = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(s).replaceAll(replacement);
		}
		return s;
	}

	/**
	 * The string split at any of the delimiters (any case), each piece trimmed; empty pieces are
	 * dropped.
	 */
	public static String[] splitIgnoreCaseTrim(String s, String delimiter) {
		return splitIgnoreCaseTrim(s, java.util.Collections.singletonList(delimiter));
	}

	/**
	 * The string split at any of the delimiters (any case), each piece trimmed; empty pieces are
	 * dropped.
	 */
	public static String[] splitIgnoreCaseTrim(String s, List<String> delimiters) {
		List<String> pieces = new ArrayList<String>();
		// A null string gives an empty array, never null.
		if (s != null) {
			StringBuilder regex = new StringBuilder();
			for (String d : delimiters) {
				// Empty delimiters are skipped; with none left the trimmed string is the only
				// piece.
				if (d == null || d.length() == 0) continue;
				if (regex.length() > 0) regex.append('|');
				regex.append(Pattern.quote(d));
			}
			// Delimiters match inside words too: "a AND b and  c" split at "and" gives "a", "b",
			// "c", and "Sandy" gives "S", "y".
			String[] parts = regex.length() == 0 ? new String[] {s}
					: Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).split(s);
			for (String p : parts) {
				if (p.trim().length() > 0) pieces.add(p.trim());
			}
		}
		return pieces.toArray(new String[pieces.size()]);
	}
}
