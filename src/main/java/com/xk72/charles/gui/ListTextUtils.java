package com.xk72.charles.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Turns lists into text for editing and back: list text has one entry per line (commas also
 * separate entries when read), port text is comma-separated.
 */
public final class ListTextUtils {
	private ListTextUtils() {
	}

	public static String toText(List list) {
		StringBuffer buf = new StringBuffer();
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				buf.append(it.next());
				// A newline goes between entries, with none at the end: [a, b] gives "a\nb". A
				// null or empty list gives an empty string.
				if (it.hasNext())
					buf.append('\n');
			}
		}
		return buf.toString();
	}

	/**
	 * Blank entries are left out.
	 */
	public static List parseList(String text) {
		List list = new ArrayList();
		// Consecutive delimiters give no empty tokens: "a, b\n\n c" gives [a, b, c].
		for (StringTokenizer st = new StringTokenizer(text, ",\r\n"); st.hasMoreTokens();) {
			String entry = st.nextToken().trim();
			// An entry made only of whitespace is empty after trim and is dropped.
			if (entry.length() > 0)
				list.add(entry);
		}
		return list;
	}

	public static int[] parsePorts(String text) throws NumberFormatException {
		List entries = parseList(text);
		int[] ports = new int[entries.size()];
		for (int i = 0; i < ports.length; i++) {
			// "80, 443" gives {80, 443}. A non-numeric entry throws NumberFormatException; the
			// range is not checked.
			ports[i] = Integer.parseInt((String) entries.get(i));
		}
		return ports;
	}
}
