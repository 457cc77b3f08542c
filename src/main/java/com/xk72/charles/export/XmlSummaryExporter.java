package com.xk72.charles.export;

import com.xk72.proxy.Fields;

/**
 * XML session export that leaves out the request and response headers.
 */
public final class XmlSummaryExporter extends XmlSessionExporter
{
	private static String SUMMARY_DESCRIPTION = "XML Summary File";
	
	public final String getDescription()
	{
		return SUMMARY_DESCRIPTION;
	}
	
	private static void writeRoot()
	{
	}
	
	/**
	 * No headers element is written, so on import header fields stay unset.
	 */
	protected final void writeHeaders(Fields headers)
	{
	}
}
