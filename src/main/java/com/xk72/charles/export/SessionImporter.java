/*
 * Contract for reading a session from a file, optionally into an existing session.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public interface SessionImporter {

    public Session importSession(File file, Session session) throws IOException;

}
