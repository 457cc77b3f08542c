/*
 * Decides whether a session node matches a filter string, and provides URL encode and decode
 * helpers. accept unwraps an editable transaction to its source transaction. matchesTransaction
 * then tries three tests in turn: a case-insensitive substring match on the transaction's text, an
 * exact match on the response status, and a substring match on the summary cached by
 * TransactionSummary. decodeUnicode rewrites %uXXXX escapes as percent-encoded bytes in the given
 * charset before URLDecoder decodes the whole string.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TransactionFilter implements ModelNodeFilter {
	private String filterText;

	public TransactionFilter(String filterText) {
		this.filterText = filterText;
	}

    @Override
	public final boolean accept(ModelNode n) {
		if (n instanceof Transaction) {
			return matchesTransaction((Transaction) n);
		} else if (n instanceof EditableTransaction) {
			return matchesTransaction(((EditableTransaction) n).getSource());
		} else return false;
	}

	private boolean matchesTransaction(Transaction t) {
		if (t.toString().toLowerCase().indexOf(filterText.toLowerCase()) != -1) return true;
		// A status of zero or less has no code to compare. A status of 404 matches the filter
		// "404" here but not "40", although "40" can still match through the transaction's text.
		if (t.getResponseStatus() > 0) {
			if (filterText.equals("" + t.getResponseStatus())) return true;
		}
		Object o;
		// The summary is computed or fetched from the weak cache, and it may be null when nothing
		// could be extracted.
		if ((o = TransactionSummary.getSummary(t)) != null) {
			if (o.toString().toLowerCase().indexOf(filterText.toLowerCase()) != -1) return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	private String getText() {
		return filterText;
	}

	public TransactionFilter() {
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		catch (NoSuchMethodError ex) {
			return URLEncoder.encode(s);
		}
	}

	public static String encode(String s, String enc) {
		if (enc != null) {
			try {
				return URLEncoder.encode(s, enc);
			}
			catch (UnsupportedEncodingException ex) {
				// An unsupported charset name falls back to UTF-8 encoding.
				return encode(s);
			}
			catch (NoSuchMethodError ex) {
				return URLEncoder.encode(s);
			}
		}
		else return encode(s);
	}

	public static String decode(String s) {
		try {
			return decodeUnicode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		catch (NoSuchMethodError ex) {
			return URLDecoder.decode(s);
		}
	}

	public static String decode(String s, String enc) {
		if (enc != null) {
			try {
				return decodeUnicode(s, enc);
			}
			catch (UnsupportedEncodingException ex) {
				return decode(s);
			}
			catch (NoSuchMethodError ex) {
				return URLDecoder.decode(s);
			}
		}
		else return decode(s);
	}

	public static String decodeUnicode(String s, String enc) throws UnsupportedEncodingException {
		int i, p = 0;
		if ((i = s.indexOf("%u")) != -1) {
			int l = s.length();
			StringBuffer sb = new StringBuffer(s.length());
			char[] c = new char[1];
			while (i != -1) {
				sb.append(s.substring(p, i));
				// Each escape needs four hex digits after "%u", so it must end at or before the
				// string's length.
				if (i + 6 > l) throw new IllegalArgumentException("Truncated unicode escape: " + s.substring(i));
				try {
					// For example, "%u00E9" parses to char 0xE9. In UTF-8 that becomes two bytes,
					// which are written out as "%C3%A9".
					c[0] = (char) Integer.parseInt(s.substring(i + 2, i + 6), 16);
					byte[] b = new String(c).getBytes(enc);
					for (int j = 0; j < b.length; j++) {
						sb.append('%');
						// Shifting a negative byte sign-extends it, so the mask keeps only the
						// high nibble.
						char ch = Character.forDigit(b[j] >> 4 & 0xF, 16);
						// Hex digits are upper-cased to match the usual percent-encoding form.
						if (ch >= 'a' && ch <= 'z') ch -= ('a' - 'A');
						sb.append(ch);
						ch = Character.forDigit(b[j] & 0xF, 16);
						if (ch >= 'a' && ch <= 'z') ch -= ('a' - 'A');
						sb.append(ch);
					}
				}
				catch (NumberFormatException ex) {
					throw new IllegalArgumentException("Invalid unicode escape: " + s.substring(i + 2, i + 6));
				}
				// Copying resumes after the six-character escape. Text before the next "%u" is
				// appended on the next pass.
				p = i + 6;
				i = s.indexOf("%u", i + 1);
			}
			sb.append(s.substring(p));
			s = sb.toString();
			return URLDecoder.decode(s, enc);
		}
		else return URLDecoder.decode(s, enc);
	}
}
