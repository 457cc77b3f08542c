/*
 * Reads an XML session file into the given Session, or a new one, by running a validating
 * ElementParser with a SessionSaxHandler attached.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.lib.ElementParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlSessionImporter implements SessionImporter
{
	public final Session importSession(File file, Session session) throws IOException
	{
		if(session == null)
		{
			session = new Session();
		}
		
		SessionSaxHandler handler = new SessionSaxHandler(this, session);

		ElementParser reader = new ElementParser(handler);
		// Validation checks the file against its declared doctype.
		reader.setValidating(true);
		try
		{
			reader.parse(new InputSource(new FileReader(file)));
		}
		catch(SAXException e)
		{
			// SAX errors are rethrown as IOException.
			throw new IOException(e);
		}
		
		return session;
	}
}
