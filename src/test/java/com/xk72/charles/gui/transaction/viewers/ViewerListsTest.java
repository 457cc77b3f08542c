/*
 * Builds transactions in memory with chosen content types and bodies and checks which viewers
 * apply to each, what single viewers show for good and malformed data, and that editors write
 * their changes back. The viewer lists come from PcapReader's factory methods, and titles keeps
 * the titles of those whose isApplicable accepts the transaction for the request or response flag.
 * The class setup points the configuration property into a temporary folder and creates the test
 * context before any test runs. Each computeResult returns a ViewerResult whose view the tests
 * cast to the component they expect: a JTable, a JTreeTable or a text component on success, and a
 * JLabel carrying a message on failure.
 */
package com.xk72.charles.gui.transaction.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.export.PcapReader;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors.CookiesEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.URLEncodedBodyEditor;
import com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.FlvBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HexEditor;
import com.xk72.charles.gui.transaction.viewers.gen.ProtobufViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONRPCBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.SoapViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XMLTreeBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTextViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerListsTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Small fixed bodies in several formats; the FLV one is 13 bytes long, which the request-side
     * FLV test relies on.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
    private static final byte[] AMF = {0, 3, 0, 0, 0, 1, 0, 4, 'n', 'u', 'l', 'l', 0, 2, '/', '1', 0, 0, 0, 3, 0x0A, 0, 0, 0, 0};
    private static final byte[] FLV = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
    private static final byte[] SWF = {'F', 'W', 'S', 10, 21, 0, 0, 0, 0x78, 0, 5, 0x5F, 0, 0, 0x0F, (byte) 0xA0, 0, 0, 0x18, 1, 0, 0, 0};
    /**
     * Two parts separated by the boundary xyz, the second with a filename and its own content
     * type; the multipart table shows one row per part.
     */
    private static final String MULTIPART = "--xyz\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n"
            + "--xyz\r\nContent-Disposition: form-data; name=\"f\"; filename=\"f.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--xyz--\r\n";
    /**
     * Serves as both the request and the response body of the SOAP cases, and is edited into a
     * response for the RPC test.
     */
    private static final String SOAP = "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><m:Echo xmlns:m=\"urn:x\"><a>1</a></m:Echo></soap:Body></soap:Envelope>";
    // field 1 varint 150, field 2 a message holding field 1 "hello", field 3 32-bit 1.0f
    private static final byte[] PROTOBUF = {8, (byte) 0x96, 1, 0x12, 7, 0x0A, 5, 'h', 'e', 'l', 'l', 'o', 0x1D, 0, 0, (byte) 0x80, 0x3F};

    @BeforeClass
    public static void context() {
        // The configuration path is set before the test context is created and points at a file
        // inside the temporary folder.
        System.setProperty("charles.config", new File(folder.getRoot(), "charles.config").getPath());
        CharlesContext.testInstance();
    }

    /**
     * The method is POST only when a request body is given; a request Content-Type is added only
     * when given, while the response always gets one.
     */
    private static Transaction transaction(String path, String requestType, byte[] request, String responseType, byte[] response) throws Exception {
        Transaction t = new Transaction();
        t.setURL(new URL("http://127.0.0.1" + path));
        t.setMethod(request != null ? "POST" : "GET");
        Fields requestHeader = new Fields();
        if (requestType != null) {
            requestHeader.addField("Content-Type", requestType);
        }
        t.setRequestHeader(requestHeader);
        if (request != null) {
            t.setRequestBody(request);
        }
        Fields responseHeader = new Fields();
        responseHeader.addField("Content-Type", responseType);
        t.setResponseHeader(responseHeader);
        t.setResponseBody(response);
        return t;
    }

    /**
     * Keeps the viewers' list order, so the expected title strings must list the viewers in that
     * order.
     */
    private static List titles(List viewers, Transaction t, int flags) {
        List titles = new ArrayList();
        for (Iterator i = viewers.iterator(); i.hasNext();) {
            TransactionViewer viewer = (TransactionViewer) i.next();
            if (viewer.isApplicable(t, flags)) {
                titles.add(viewer.getTitle());
            }
        }
        return titles;
    }

    private static byte[] gzip(String s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(s.getBytes("UTF-8"));
        // Closing the stream writes the gzip trailer, without which the bytes would not be a
        // complete gzip stream.
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void eachContentTypeGetsItsViewers() throws Exception {
        Transaction gzipped = transaction("/a.txt", null, null, "text/plain", gzip("hello"));
        // The Content-Encoding header on a gzipped body is what adds the Compressed viewer in the
        // cases below.
        gzipped.getResponseHeader().addField("Content-Encoding", "gzip");

        // Each case pairs a transaction with its expected viewer titles, joined by ", " in list
        // order.
        Object[][] cases = {
                {transaction("/a.html", null, null, "text/html", "<html><body>hi</body></html>".getBytes()), "Text, Hex, HTML, Rendered"},
                {transaction("/a.js", null, null, "application/javascript", "var a = 1;".getBytes()), "Text, Hex, JavaScript"},
                {transaction("/a.gif", null, null, "image/gif", GIF), "Text, Hex, Image"},
                {transaction("/a.xml", null, null, "text/xml", "<?xml version=\"1.0\"?><a><b>1</b></a>".getBytes()), "Text, Hex, XML Text, XML"},
                {transaction("/a", null, null, "application/json", "{\"a\": [1, 2]}".getBytes()), "Text, Hex, JSON Text, JSON"},
                {transaction("/gw", "application/x-amf", AMF, "application/x-amf", AMF), "Text, Hex, AMF RPC, AMF"},
                {transaction("/f", null, null, "application/x-www-form-urlencoded", "a=1&b=2".getBytes()), "Text, Hex, Form"},
                {transaction("/m", null, null, "multipart/form-data; boundary=xyz", MULTIPART.getBytes()), "Text, Hex, Multipart"},
                {transaction("/v.flv", null, null, "video/x-flv", FLV), "Text, Hex, FLV"},
                {transaction("/m.swf", null, null, "application/x-shockwave-flash", SWF), "Text, Hex, SWF"},
                {gzipped, "Text, Hex, Compressed"},
                {transaction("/p", null, null, "application/x-protobuf", PROTOBUF), "Text, Hex, Protobuf"},
                {transaction("/soap", "text/xml", SOAP.getBytes(), "text/xml", SOAP.getBytes()), "Text, Hex, XML Text, XML, SOAP"},
                {transaction("/rpc", "application/json", "{\"method\": \"echo\", \"params\": [1]}".getBytes(), "application/json", "{\"result\": 1}".getBytes()),
                        "Text, Hex, JSON Text, JSON, JSON-RPC"},
        };
        List viewers = PcapReader.createResponseBodyViewers();
        for (int i = 0; i < cases.length; i++) {
            Transaction t = (Transaction) cases[i][0];
            // The expected string is split on ", " for the comparison, and the path is the failure
            // message so a failing case can be told apart.
            assertEquals(t.getPath(), Arrays.asList(((String) cases[i][1]).split(", ")), titles(viewers, t, TransactionViewer.FLAG_RESPONSE));
        }

        // the request side: header viewers for a request with a query string and cookies
        Transaction t = transaction("/q?a=1", null, null, "text/plain", "x".getBytes());
        // The query string and this Cookie header add the Query String and Cookies viewers between
        // Headers and Raw.
        t.getRequestHeader().addField("Cookie", "s=1");
        assertEquals(Arrays.asList(new String[]{"Headers", "Query String", "Cookies", "Raw"}),
                titles(PcapReader.createRequestHeaderViewers(), t, TransactionViewer.FLAG_REQUEST));
    }

    @Test
    public void multipartBodyIsShownAsItsParts() throws Exception {
        Transaction t = transaction("/m", null, null, "multipart/form-data; boundary=xyz", MULTIPART.getBytes());
        JTable table = (JTable) new MultipartBodyViewer().computeResult(t, TransactionViewer.FLAG_RESPONSE).getView();
        // One row per part of MULTIPART.
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void flvOfARequestIsMeasuredFromTheRequestBody() throws Exception {
        Transaction t = transaction("/up", "video/x-flv", FLV, "text/plain", new byte[0]);
        // The header claims 26 bytes, but the body is 13; the recorded length must come from the
        // request body, not from Content-Length.
        t.getRequestHeader().addField("Content-Length", "26");
        JTable table = (JTable) new FlvBodyViewer().computeResult(t, TransactionViewer.FLAG_REQUEST).getView();
        List rows = new ArrayList();
        for (int i = 0; i < table.getRowCount(); i++) {
            rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1));
        }
        assertTrue(rows.toString(), rows.contains("Recorded Length: 13 bytes"));
    }

    @Test
    public void queryStringTableLaysOutItsColumns() throws Exception {
        Transaction t = transaction("/q?a=1&bb=2", null, null, "text/plain", "x".getBytes());
        JTable table = (JTable) new com.xk72.charles.gui.transaction.viewers.urlencoded.URLEncodedQueryViewer()
                .computeResult(t, TransactionViewer.FLAG_REQUEST).getView();
        // Sizing and laying out the table runs its column layout; the query has two parameters, a
        // and bb, so two rows.
        table.setSize(400, 100);
        table.doLayout();
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void malformedBodiesShowTheViewersMessage() throws Exception {
        // An HTML page served as AMF must yield the viewer's message label instead of a decoded
        // view.
        Transaction amf = transaction("/gw", null, null, "application/x-amf", "<html>oops</html>".getBytes());
        assertEquals("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.",
                message(new AMFBodyViewer().computeResult(amf, TransactionViewer.FLAG_RESPONSE)));

        Transaction xml = transaction("/a.xml", null, null, "text/xml", "<?xml version=\"1.0\"?><a><b></a>".getBytes());
        assertTrue(message(new XmlTextViewer().computeResult(xml, TransactionViewer.FLAG_RESPONSE)).startsWith("Failed to Parse XML Document"));

        // A three-byte body that the decoder rejects.
        Transaction protobuf = transaction("/p", null, null, "application/x-protobuf", new byte[]{0x12, 9, 'a'});
        assertTrue(message(new ProtobufViewer().computeResult(protobuf, TransactionViewer.FLAG_RESPONSE)).startsWith("The data is not valid Protobuf"));
    }

    @Test
    public void protobufIsDecodedIntoFields() throws Exception {
        Transaction t = transaction("/p", null, null, "application/x-protobuf", PROTOBUF);
        JTable table = (JTable) new ProtobufViewer().computeResult(t, TransactionViewer.FLAG_RESPONSE).getView();
        List rows = new ArrayList();
        for (int i = 0; i < table.getRowCount(); i++) {
            rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1) + " " + table.getValueAt(i, 2));
        }
        // The nested message row has an empty value and its inner field follows it; the 32-bit
        // field shows its integer bits and, in brackets, the float they hold.
        assertEquals(Arrays.asList(new String[]{"1 varint 150", "2 message ", "1 string hello", "3 32-bit 1065353216 (1.0)"}), rows);
    }

    @Test
    public void cookiesAndHexEditorsWriteEditsBack() throws Exception {
        Transaction t = transaction("/c", null, null, "text/plain", "hi".getBytes());
        t.getRequestHeader().addField("Cookie", "a=1; b=2");
        CookiesEditor cookies = new CookiesEditor();
        JTable table = (JTable) cookies.computeResult(t, TransactionViewer.FLAG_REQUEST).getView();
        // Row 1, column 1 is the value of cookie b; saving writes the edited list back into the
        // request Cookie header.
        table.getModel().setValueAt("3", 1, 1);
        assertTrue(cookies.save());
        assertEquals("a=1; b=3", t.getRequestHeader().getField("Cookie"));

        HexEditor hex = new HexEditor();
        JTextComponent text = (JTextComponent) hex.computeResult(t, TransactionViewer.FLAG_RESPONSE).getView();
        // The hex editor shows the response "hi" as "68 69".
        assertEquals("68 69", text.getText());
        // The pairs on the new line are joined to the rest, so one byte is appended and the body
        // becomes "hi!".
        text.setText("68 69\n21");
        assertTrue(hex.save());
        assertEquals("hi!", new String(t.getDecodedResponseBody()));
        // "6g" is not valid hex, so save returns false.
        text.setText("6g");
        assertFalse(hex.save());
    }

    @Test
    public void editorsSaveIntoTheTransactionAndSideTheyShow() throws Exception {
        Transaction amf = transaction("/gw", null, null, "application/x-amf", AMF);
        Transaction text = transaction("/t", null, null, "application/x-amf", "not amf".getBytes());
        AMFBodyEditor amfEditor = new AMFBodyEditor();
        amfEditor.computeResult(amf, TransactionViewer.FLAG_RESPONSE);
        // The same editor is shown a second transaction, so save writes into that one; its body
        // stays "not amf" rather than taking the AMF body from the first transaction.
        amfEditor.computeResult(text, TransactionViewer.FLAG_RESPONSE);
        amfEditor.save();
        assertEquals("not amf", new String(text.getResponseBody()));

        // The editor is shown the response side, so saving must rewrite only the response
        // Content-Type, with a new boundary, and leave the request's "application/json" untouched.
        Transaction multipart = transaction("/m", "application/json", "{}".getBytes(), "multipart/form-data; boundary=xyz", MULTIPART.getBytes());
        MultipartBodyEditor multipartEditor = new MultipartBodyEditor();
        multipartEditor.computeResult(multipart, TransactionViewer.FLAG_RESPONSE);
        assertTrue(multipartEditor.save());
        assertEquals("application/json", multipart.getRequestHeader().getField("Content-Type"));
        assertTrue(multipart.getResponseHeader().getField("Content-Type").startsWith("multipart/form-data; boundary="));

        Transaction form = transaction("/f", "text/plain", "x".getBytes(), "application/x-www-form-urlencoded", "a=1".getBytes());
        URLEncodedBodyEditor formEditor = new URLEncodedBodyEditor();
        // Same check for the form editor: it is shown the response and must set the response
        // Content-Type, while the request keeps text/plain.
        formEditor.computeResult(form, TransactionViewer.FLAG_RESPONSE);
        assertTrue(formEditor.save());
        assertEquals("application/x-www-form-urlencoded", form.getResponseHeader().getField("Content-Type"));
    }

    private static List rows(JTreeTable table) {
        // getRowCount is read again on each pass, so the rows that expanding reveals are expanded
        // too, until the whole tree is open.
        for (int i = 0; i < table.getTree().getRowCount(); i++) {
            table.getTree().expandRow(i);
        }
        List rows = new ArrayList();
        for (int i = 0; i < table.getRowCount(); i++) {
            rows.add(String.valueOf(table.getValueAt(i, 0)));
        }
        return rows;
    }

    @Test
    public void rpcViewersShowNamedParametersAndTextResults() throws Exception {
        // Params given as an object instead of an array must still show their names, here "named".
        Transaction json = transaction("/rpc", "application/json", "{\"method\": \"echo\", \"params\": {\"named\": 1}}".getBytes(),
                "application/json", "{\"result\": 1}".getBytes());
        JTreeTable table = (JTreeTable) new JSONRPCBodyViewer().computeResult(json, TransactionViewer.FLAG_RESPONSE).getView();
        assertTrue(rows(table).toString(), rows(table).contains("named"));

        // The response replaces the parameter element with plain text, renames the method element
        // and puts a comment before the Body; the viewer must still show more than one row.
        String response = SOAP.replace("<a>1</a>", "text").replace("m:Echo", "m:EchoResponse").replace("<soap:Body>", "<!-- result --><soap:Body>");
        Transaction soap = transaction("/soap", "text/xml", SOAP.getBytes(), "text/xml", response.getBytes());
        table = (JTreeTable) new SoapViewer().computeResult(soap, TransactionViewer.FLAG_RESPONSE).getView();
        assertTrue(rows(table).toString(), rows(table).size() > 1);
    }

    @Test
    public void xmlTreeDecodesEachEntityOnceInTextAndAttributes() throws Exception {
        // The text "&amp;lt;" must decode once to "&lt;", and the attribute "1 &amp; 2" must
        // become "1 & 2".
        Transaction t = transaction("/x", null, null, "text/xml", "<a x=\"1 &amp; 2\">&amp;lt;</a>".getBytes());
        JTreeTable table = (JTreeTable) new XMLTreeBodyViewer().computeResult(t, TransactionViewer.FLAG_RESPONSE).getView();
        List values = new ArrayList();
        // Calls rows again on each pass, which expands the tree fully before column 2 of the row
        // is read.
        for (int i = 0; i < rows(table).size(); i++) {
            values.add(table.getValueAt(i, 2));
        }
        assertEquals(Arrays.asList(new String[] {"&lt;", "1 & 2", "&lt;"}), values);
    }

    private static String message(ViewerResult result) {
        // Failed results are shown as a JLabel; a successful result would fail this cast.
        return ((JLabel) result.getView()).getText();
    }
}
