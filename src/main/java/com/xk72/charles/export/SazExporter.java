/*
 * Describes a session export format by its saz extension and a description string, which the two
 * getters return to ExportFormat's callers.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.OutputStream;

public final class SazExporter extends ExportFormat {

    private static String extension = "saz";

    private static String description = "Fiddler session";

    public void write(Session session, OutputStream outputStream) {
    }

    public String getExtension() {
        return extension;
    }

    public String getDescription() {
        return description;
    }
}
