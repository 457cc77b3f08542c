/*
 * Common base for XML viewers: it decides whether a body is XML and turns it into a SAX
 * InputSource. canView accepts a side when the MIME type guessed from headers and path is XML, or
 * when the first 1024 bytes, once decoded, begin with an XML declaration after optional
 * whitespace. matchedByPath records which of the two tests succeeded. createInputSource decodes
 * the body from the declaration onward and escapes every ampersand, so that XMLDocumentViewer can
 * unescape the parsed tree.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.util.StringUtils;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.xml.sax.InputSource;

public abstract class XMLViewerBase
        extends AsyncTransactionViewer {
    /**
     * True only after canView accepted the side by its guessed MIME type; every canView call first
     * resets it to false, so it reflects the latest call.
     */
    protected boolean matchedByPath;

    /**
     * Decodes at most the first 1024 bytes. An unsupported charset name falls back to the platform
     * default, and a null body gives null.
     */
    private static String decodeText(byte[] body, String characterSet) {
        if (body == null) {
            return null;
        }

        String seg;
        if (characterSet != null) {
            try {
                seg = new String(body, 0, Math.min(1024, body.length), characterSet);
            }
            catch (UnsupportedEncodingException e) {
                seg = new String(body, 0, Math.min(1024, body.length));
            }
        } else {
            seg = new String(body, 0, Math.min(1024, body.length));
        }

        return seg;
    }

    private static int findXmlDeclarationOffset(byte[] body, String charset) {
        String segment = decodeText(body, charset);
        if (segment != null) {
            if (segment.trim().startsWith("<?xml ")) {
                // Example: "\n  <?xml version=\"1.0\"?>" trims to start with a declaration, so
                // this returns 3, the character index where the declaration starts.
                return segment.indexOf("<?xml ");
            } else {
                return -1;
            }
        }
        return -1;
    }

    protected final InputSource createInputSource(Transaction transaction, int target) throws MalformedURLException {
        Fields headers = getHeaders(transaction, target);
        byte[] body = getBodyBytes(transaction, target);

        String cs = ContentTypes.detectCharset(headers, body);
        // When neither the headers nor the body give a charset, UTF-8 is assumed.
        if (cs == null) {
            cs = "UTF-8";
        }

        int offset = findXmlDeclarationOffset(body, cs);
        if (offset < 0) {
            offset = 0;
        }

        // A body with no declaration at its start is decoded whole from offset 0; otherwise any
        // leading text before "<?xml " is skipped.
        String content = ContentTypes.decodeText(cs, body, offset, body.length - offset);

        // Escape every ampersand so entity references are kept as text; the parsed document is unescaped afterwards
        content = StringUtils.replaceAll(content, "&", "&amp;");

        InputSource is = new InputSource(new StringReader(content));
        // The transaction's URL becomes the system ID, which the parser uses as the base for
        // relative references and reports in errors.
        is.setSystemId(transaction.toURL().toString());
        return is;
    }

    public boolean canView(Transaction transaction, int target) {
        matchedByPath = false;

        Fields headers = getHeaders(transaction, target);
        if ((headers != null)
                && hasBody(transaction, target)) {
            String contentType = ContentTypes.guessMimeType(headers, transaction.getPath());
            if (ContentTypes.isXmlType(contentType)) {
                matchedByPath = true;
                return true;
            } else {
                byte[] bytes = getBodyBytes(transaction, target);
                // This sniffing path uses only the header charset, which may be null; in that case
                // decodeText falls back to the platform default.
                String charset = ContentTypes.getCharset(headers);
                int offset = findXmlDeclarationOffset(bytes, charset);
                if (offset != -1) {
                    return true;
                }
            }
        }

        return false;
    }
}
