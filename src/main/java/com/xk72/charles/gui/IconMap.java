/*
 * Maps content types, transaction states and model nodes to icon names read from the
 * iconmap.properties resource. Node lookups go through transactionIcon, and transactionIcon goes
 * through lookupIcon for content types.
 */
package com.xk72.charles.gui;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;

import java.io.IOException;
import java.util.Properties;

public final class IconMap {

	private static Properties iconMap = new Properties();

	static {
		try {
			Properties properties = iconMap;
			properties.load(IconMap.class.getResourceAsStream("/iconmap.properties"));
		} catch (IOException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Tries the exact media type first, then only its major type. For example, "text/html;
	 * charset=UTF-8" is trimmed to "text/html"; if that key is missing, "text/" is tried. A null
	 * type gives null.
	 */
	public static String lookupIcon(String contentType) {
		if (contentType != null) {
			int semicolon = contentType.indexOf(";");
			if (semicolon != -1)
				contentType = contentType.substring(0, semicolon).trim();

			String iconName = iconMap.getProperty(contentType);
			if (iconName == null) {
				int slash = contentType.indexOf("/");
				if (slash != -1)
					contentType = contentType.substring(0, slash + 1);
				iconName = iconMap.getProperty(contentType);
			}

			return iconName;
		}

		return null;
	}

	public static String transactionIcon(Transaction transaction) {
		String resourceName = null;
		// Status 70 and status 80 share the same response-based lookup. The other listed statuses
		// map to fixed keys, and unlisted statuses give no icon.
		switch (transaction.getStatus()) {
			case 70: {
				if (transaction.getResponseHeader() != null) {
					int responseStatus = transaction.getResponseStatus();
					// The lookup falls through three levels. For response 404 it tries key "404",
					// then "4xx" (404/100 = 4), and then the icon for the content type guessed
					// from the headers and path.
					resourceName = iconMap.getProperty("" + responseStatus);
					if (resourceName == null)
						resourceName = iconMap.getProperty("" + (responseStatus / 100) + "xx");

					if (resourceName == null) {
						String contentType = ContentTypes.guessMimeType(transaction.getResponseHeader(), transaction.getPath());
						resourceName = lookupIcon(contentType);
					}
				}
				break;
			}

			case 80: {
				// This is the same three-step lookup as status 70. It needs a response header, or
				// no icon is chosen here.
				if (transaction.getResponseHeader() != null) {
					int responseStatus = transaction.getResponseStatus();
					resourceName = iconMap.getProperty("" + responseStatus);
					if (resourceName == null)
						resourceName = iconMap.getProperty("" + (responseStatus / 100) + "xx");

					if (resourceName == null) {
						String contentType = ContentTypes.guessMimeType(transaction.getResponseHeader(), transaction.getPath());
						resourceName = lookupIcon(contentType);
					}
				}
				break;
			}

			case 40:
				resourceName = iconMap.getProperty("waiting");
				break;

			case 0:
			case 5:
			case 10:
			case 20:
			case 30:
				resourceName = iconMap.getProperty("upload");
				break;

			case 50:
			case 60:
				resourceName = iconMap.getProperty("download");
				break;

			default:
				break;
		}

		// An icon chosen above takes priority; the exception icon is used only when nothing was
		// found.
		if (resourceName == null && transaction.getException() != null)
			resourceName = iconMap.getProperty("exception");

		return resourceName;
	}

	/**
	 * The names are returned straight from the map for transactions only. Editable and validator
	 * nodes get fixed names, and other nodes get null.
	 */
	public static String nodeIcon(ModelNode node) {
		String resourceName = null;

		if (node instanceof Transaction) {
			resourceName = transactionIcon((Transaction) node);
		} else if (node instanceof EditableTransaction) {
			resourceName = "edit";
		} else if (node instanceof ValidatorTransaction) {
			ValidatorTransaction vt = (ValidatorTransaction) node;
			// Checks run in this order: incomplete gives waiting, then failed, then valid, then
			// errors. A result that is not valid but has zero errors counts as valid with
			// warnings.
			if (vt.isComplete()) {
				if (vt.isFailed()) {
					resourceName = "unknown";
				} else {
					if (vt.isValid()) {
						resourceName = "valid";
					} else if (vt.getErrorCount() > 0) {
						resourceName = "invalid";
					} else {
						resourceName = "valid-warnings";
					}
				}
			} else {
				resourceName = "waiting";
			}
		}

		return resourceName;
	}
}
