/*
 * Reads one session from a Java-serialized file, always as a new session, and checks every class
 * against a per-stream filter before it is read. A missing class is rethrown as an IOException.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public final class SerializedSessionImporter implements SessionImporter
{
    public final Session importSession(File file, Session existingSession) throws IOException
    {
        // Only a null existing session is accepted; anything else fails before the file is opened.
        if (existingSession != null)
        {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        // A session holds this product's model, JDK types and the exceptions of failed
        // transactions, so only those classes are read from a file that came from elsewhere.
        in.setObjectInputFilter(new ObjectInputFilter()
        {
            public Status checkInput(FilterInfo info)
            {
                Class type = info.serialClass();
                // Arrays are judged by their element type, so String[][] unwraps to
                // java.lang.String and passes.
                while (type != null && type.isArray())
                {
                    type = type.getComponentType();
                }
                // A null class comes from length or depth checks only. UNDECIDED lets reading go
                // on, while REJECTED makes readObject throw an InvalidClassException.
                if (type == null || type.isPrimitive() || Throwable.class.isAssignableFrom(type)
                        || type.getName().startsWith("com.xk72.") || type.getName().startsWith("java."))
                {
                    return Status.UNDECIDED;
                }
                return Status.REJECTED;
            }
        });
        try
        {
            // The cast throws a ClassCastException if the top object is not a Session.
            Session session = (Session)in.readObject();
            in.close();
            return session;
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException("Failed to load session file: " + e);
        }
    }

}
