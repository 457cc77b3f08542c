/*
 * Base for export formats: subclasses supply the extension, a description and write, which turns a
 * session into bytes on a stream; exportToFile and getFileName build on them.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ExportFormat
{
	public ExportFormat()
	{
	}

	public void exportToFile(Session session, File file) throws IOException
	{
		write(session, new FileOutputStream(file));
	}

	public abstract void write(Session session, OutputStream out) throws IOException;
	
	public abstract String getExtension();
	
	public abstract String getDescription();
	
	public String getFileName()
	{
		// The extension is quoted in the pattern, so it is emitted literally after the minute
		// digits.
		return (new SimpleDateFormat("'charles'yyyyMMddHHmm'." + getExtension() + "'")).format(new Date());
	}
}
