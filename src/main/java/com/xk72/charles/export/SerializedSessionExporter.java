/*
 * Exports a session by writing the whole Session object with Java serialization, under the chls
 * extension.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class SerializedSessionExporter extends ExportFormat
{
    private static String DESCRIPTION = "Charles Session File";
    private static String EXTENSION = "chls";

    public final void write(Session session, OutputStream s) throws IOException
    {
        ObjectOutputStream out = new ObjectOutputStream(s);
        // Closing the ObjectOutputStream also closes the caller's stream s.
        out.writeObject(session);
        out.close();
    }

    public final String getExtension()
    {
        return EXTENSION;
    }

    public final String getDescription()
    {
        return DESCRIPTION;
    }
}
