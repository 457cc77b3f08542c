package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class SerializedSessionImporter implements SessionImporter
{
    /**
     * Only creates a new session: a non-null existingSession throws IllegalArgumentException
     * before the file is opened. A ClassNotFoundException while reading is reported as
     * IOException.
     */
    public final Session importSession(File file, Session existingSession) throws IOException
    {
        if (existingSession != null)
        {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try
        {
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
