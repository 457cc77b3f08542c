/*
 * Saves a copy of each successful response under a save directory, laid out by host, port and
 * path. update checks the directory, and null disables mirroring. For a matching 200 response,
 * receivedResponseHeader asks for the decoded body, creates an empty target file and stores it as
 * an attribute keyed by this filter. receivingResponseBody then appends each received chunk to
 * that file, so these two callbacks must run in this order for each response.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/*
* Mirror filter
*/
final class MirrorFilter extends ProxyAdapter implements CharlesToolFilter {
    private File saveDirectory;
    private MirrorTool tool;

    MirrorFilter(MirrorTool tool) {
        this.tool = tool;
    }

    public void update(Configuration config) {
        saveDirectory = new File(((MirrorTool$MirrorConfiguration) config).getSavePath());
        // A missing path, or one that is not a directory, disables mirroring until the next
        // update.
        if (!saveDirectory.exists() || !saveDirectory.isDirectory()) {
            saveDirectory = null;
        }
    }

    public void receivedResponseHeader(ProxyEvent event) {
        if (tool.matchesLocation(event.toLocation()) && saveDirectory != null) {
            int rs = ((HttpFields) event.getResponseHeader()).getResponseStatus();
            if (rs == 200) {
                // Asks for the decoded body, so the saved file holds the content rather than its
                // encoded form.
                event.setWantResponseBodyDecoded();

                String dir = event.getPath();
                // The directory part keeps the trailing slash, for example "/docs/a.html" gives
                // "/docs/". getFile is cut at the same index to get the file name, and an empty
                // name becomes index.html.
                int ls = dir.lastIndexOf('/');
                String file = dir.substring(0, ls + 1);

                String unsafeFileName = event.getFile().substring(ls + 1);
                if (unsafeFileName.length() == 0) {
                    unsafeFileName = "index.html";
                }

                // The port is joined with an underscore, for example host and port 8080 give
                // "host_8080/docs/" before escaping.
                file = MirrorTool.escapePathName(event.getHost() + (event.getPort() != -1 ? ("_" + event.getPort()) : "") + file, true);
                String safeFileName = MirrorTool.escapePathName(unsafeFileName, false);
                // Names are cut to 255 characters, a common limit for file names.
                if (safeFileName.length() > 255) {
                    safeFileName = safeFileName.substring(0, 255);
                }

                try {
                    File f = new File(saveDirectory, file);
                    f.mkdirs();

                    File ff = new File(f, safeFileName);
                    // Deleting and recreating the file gives each response an empty file, so
                    // repeated fetches replace the copy instead of appending to it.
                    ff.delete();
                    ff.createNewFile();
                    event.setAttribute(this, ff);
                } catch (IOException ioe) {
                    try {
                        System.err.println("Mirror failed for \"" + event.toURL() + "\": " + ioe);
                    } catch (MalformedURLException mue) {
                        System.err.println("Mirror failed for \"" + event.toString() + "\": " + ioe);
                    }
                }
            }
        }
    }

    public void receivingResponseBody(ProxyEvent event) {
        File f = (File) event.getAttribute(this);
        if (f != null) {
            FileOutputStream fw = null;
            try {
                // Opens in append mode for each chunk, so the chunks build up the file in the
                // order they arrive.
                fw = new FileOutputStream(f, true);
                fw.write(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                fw.close();
            } catch (IOException ioe) {
                try {
                    System.err.println("Mirror failed for \"" + event.toURL() + "\": " + ioe);
                } catch (MalformedURLException mue) {
                    System.err.println("Mirror failed for \"" + event.toString() + "\": " + ioe);
                }
            }
        }
    }

    public int getOrder() {
        return 200;
    }
}
