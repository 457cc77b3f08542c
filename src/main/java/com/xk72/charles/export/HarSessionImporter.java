/*
 * Reads a HAR JSON file with a streaming Jackson parser and adds one Transaction per log entry to
 * a session, creating the session when none is passed. importSession finds the log object, readLog
 * finds the entries array, and readEntry builds each transaction, passing the request and response
 * objects to readRequest and readResponse. Those in turn use readHeaders, readQueryString,
 * readPostData and readContent. Each reader consumes the tokens of its value up to the matching
 * end token, so the caller's loop resumes at the next field name. The only shared state is the
 * static dateFormat used for start times.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.FormBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.gui.session.TransactionFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class HarSessionImporter implements SessionImporter {

    /**
     * Expects whole seconds followed by a zone offset without a colon, such as +0100. Text that
     * does not match is read as ISO 8601 in readEntry, which throws if that fails too.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Transactions are added to the session passed in, so importing into an existing session
     * appends to it, and that same object is returned. The parser is closed in the finally block
     * even when a read throws.
     */
    public Session importSession(File file, Session session) throws IOException {
        if (session == null) {
            session = new Session();
        }

        JsonFactory factory = new JsonFactory();
        JsonParser parser = factory.createJsonParser(file);
        try {
            // Moves onto the root START_OBJECT, so the loop below sees the top-level field names.
            parser.nextToken();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String currentName = parser.getCurrentName();
                if ("log".equals(currentName)) {
                    readLog(parser, session);
                }
            }
        } finally {
            parser.close();
        }

        return session;
    }

    private void readLog(JsonParser parser, Session session) throws IOException {
        // Steps from the "log" field name onto its opening brace.
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("version".equals(currentName)) {
                // Only the version value token is consumed; it is not stored.
                parser.nextToken();
            } else if ("creator".equals(currentName)) {
                readCreator(parser);
            } else if ("entries".equals(currentName)) {
                readEntries(parser, session);
            } else {
                skipValue(parser);
            }
        }
    }

    private void readEntries(JsonParser parser, Session session) throws IOException {
        // Moves onto START_ARRAY. Each token the loop then reads is an entry's START_OBJECT, so
        // readEntry starts directly at that entry's field names.
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            readEntry(parser, session);
        }
    }

    private void readEntry(JsonParser parser, Session session) throws IOException {
        Transaction transaction = new Transaction();
        transaction.setStatus(80);
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("startedDateTime".equals(currentName)) {
                parser.nextToken();
                String text = parser.getText();
                try {
                    // Start time is kept as epoch milliseconds. The value must be parsed before
                    // "time" arrives, because the end time below is computed from it.
                    transaction.setStartTime(dateFormat.parse(text).getTime());
                } catch (ParseException e) {
                    try {
                        // ISO 8601 as browsers write it, e.g. 2023-11-14T22:13:20.123Z
                        transaction.setStartTime(OffsetDateTime.parse(text).toInstant().toEpochMilli());
                    } catch (DateTimeParseException e2) {
                        // The error carries the message of the first parse failure, not the ISO
                        // one, at the parser's current location.
                        throw new JsonParseException(e.getMessage(), parser.getCurrentLocation());
                    }
                }
            } else if ("time".equals(currentName)) {
                parser.nextToken();
                long time = parser.getLongValue();
                // time is the entry's duration in milliseconds, so a start of 1000 and a time of
                // 250 give an end of 1250. If "time" comes before "startedDateTime" in the object,
                // the end is based on whatever start the Transaction held at that point.
                transaction.setEndTime(transaction.getStartTime() + time);
            } else if ("request".equals(currentName)) {
                readRequest(parser, transaction);
            } else if ("response".equals(currentName)) {
                readResponse(parser, transaction);
            } else if ("serverIPAddress".equals(currentName)) {
                parser.nextToken();
                String text = parser.getText();
                // For an IP literal this only parses the text. For a host name it may do a DNS
                // lookup and throws UnknownHostException, an IOException, if the lookup fails.
                InetAddress inetAddress = InetAddress.getByName(text);
                transaction.setRemoteAddress(inetAddress);
            } else if ("comment".equals(currentName)) {
                parser.nextToken();
                transaction.setNotes(parser.getText());
            } else {
                skipValue(parser);
            }
        }
        // The transaction is added even when fields such as request or response were absent from
        // the entry.
        session.addTransaction(transaction);
    }

    private void readRequest(JsonParser parser, Transaction transaction) throws IOException {
        // Kept local because the version is used only to rebuild the request line after the loop.
        String httpVersion = null;
        // Steps from the "request" field name onto its opening brace; readResponse, readPostData
        // and readContent open their objects the same way.
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("method".equals(currentName)) {
                parser.nextToken();
                String method = parser.getText();
                transaction.setMethod(method);
            } else if ("headers".equals(currentName)) {
                Fields headers = readHeaders(parser);
                transaction.setRequestHeader(headers);
            } else if ("headersSize".equals(currentName)) {
                parser.nextToken();
                int headerSize = parser.getIntValue();
                transaction.setRequestHeaderSize(headerSize);
            } else if ("bodySize".equals(currentName)) {
                parser.nextToken();
                int bodySize = parser.getIntValue();
                transaction.setRequestSize(bodySize);
            } else if ("url".equals(currentName)) {
                parser.nextToken();
                String url = parser.getText();
                transaction.setURL(new URL(url));
            } else if ("httpVersion".equals(currentName)) {
                parser.nextToken();
                httpVersion = parser.getText();
            } else if ("queryString".equals(currentName)) {
                String queryString = readQueryString(parser);
                transaction.setQuery(queryString);
            } else if ("postData".equals(currentName)) {
                readPostData(parser, transaction);
            } else {
                skipValue(parser);
            }
        }

        // Runs after the loop, so the order of method, url, httpVersion and headers in the JSON
        // does not matter; all four must be present for the first line to be set.
        if (transaction.getMethod() != null && transaction.getFile() != null && httpVersion != null) {
            if (transaction.getRequestHeader() != null) {
                Fields requestHeader = transaction.getRequestHeader();

                HttpFields httpHeader = new HttpFields();
                // HttpFields carries a first line that plain Fields lacks, so the parsed headers
                // are concatenated into a new HttpFields, which then replaces the request header.
                // A method of GET, a file of /a and a version of HTTP/1.1 give the line "GET /a
                // HTTP/1.1".
                httpHeader.concat(requestHeader);
                httpHeader.setFirstLine(transaction.getMethod() + " " + transaction.getFile() + " " + httpVersion);

                transaction.setRequestHeader(httpHeader);
            }
        }
    }

    private void readResponse(JsonParser parser, Transaction transaction) throws IOException {
        // -1 marks a missing status, so a status of zero still counts as present.
        int status = -1;
        String statusText = null;
        String httpVersion = null;
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("status".equals(currentName)) {
                parser.nextToken();
                status = parser.getIntValue();
            } else if ("statusText".equals(currentName)) {
                parser.nextToken();
                statusText = parser.getText();
            } else if ("_httpVersion".equals(currentName)) {
                parser.nextToken();
                httpVersion = parser.getText();
            } else if ("headers".equals(currentName)) {
                Fields headers = readHeaders(parser);
                transaction.setResponseHeader(headers);
            } else if ("headersSize".equals(currentName)) {
                parser.nextToken();
                int headerSize = parser.getIntValue();
                transaction.setResponseHeaderSize(headerSize);
            } else if ("bodySize".equals(currentName)) {
                parser.nextToken();
                int bodySize = parser.getIntValue();
                transaction.setResponseSize(bodySize);
            } else if ("content".equals(currentName)) {
                readContent(parser, transaction);
            } else {
                skipValue(parser);
            }
        }

        if (httpVersion == null) {
            httpVersion = transaction.getProtocolVersion();
        }

        // Both status and statusText are required, and the headers must already be set. A status
        // of 404 with "Not Found" gives "HTTP/1.1 404 Not Found"; an empty statusText still passes
        // and leaves a trailing space.
        if (status != -1 && statusText != null) {
            if (transaction.getResponseHeader() != null) {
                Fields responseHeader = transaction.getResponseHeader();

                HttpFields httpHeader = new HttpFields();
                httpHeader.concat(responseHeader);
                httpHeader.setFirstLine("HTTP/1.1 " + status + " " + statusText);

                transaction.setResponseHeader(httpHeader);
            }
        }
    }

    private void readPostData(JsonParser parser, Transaction transaction) throws IOException {
        // Starts as a form body and is replaced by a multipart builder at the first parameter that
        // has a fileName.
        AbstractBodyBuilder bodyBuilder = new FormBodyBuilder();
        String text = null;

        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("params".equals(currentName)) {
                parser.nextToken();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    String name = null;
                    String value = null;
                    String fileName = null;
                    String contentType = null;
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        currentName = parser.getCurrentName();
                        if ("name".equals(currentName)) {
                            parser.nextToken();
                            name = parser.getText();
                        } else if ("value".equals(currentName)) {
                            parser.nextToken();
                            value = parser.getText();
                        } else if ("fileName".equals(currentName)) {
                            parser.nextToken();
                            fileName = parser.getText();
                        } else if ("contentType".equals(currentName)) {
                            parser.nextToken();
                            contentType = parser.getText();
                        }
                    }

                    // A fileName marks a file parameter whose value is base64 text, decoded here
                    // into the attachment bytes.
                    if (fileName != null) {
                        MultipartAttachment attachment = new MultipartAttachment();
                        attachment.setClientFileName(fileName);
                        attachment.setContentType(contentType);
                        attachment.setBytes(Base64Codec.decode(value));

                        // a file parameter switches the body to multipart, keeping the parameters read so far
                        if (!(bodyBuilder instanceof MultipartBodyBuilder)) {
                            MultipartBodyBuilder multipartBodyBuilder = new MultipartBodyBuilder();
                            if (transaction.getRequestHeader() != null) {
                                String requestBoundary = null;
                                // The boundary is taken from the request's Content-Type, so the
                                // request headers must already be read; if no headers are set yet,
                                // setBoundary is never called.
                                String requestContentType = ContentTypes.getContentType(transaction.getRequestHeader());
                                if (requestContentType != null) {
                                    String boundaryLabel = "boundary=";
                                    int boundaryIdx = requestContentType.indexOf(boundaryLabel);
                                    if (boundaryIdx != -1) {
                                        int boundaryEndIdx = requestContentType.indexOf(';', boundaryIdx);
                                        if (boundaryEndIdx == -1) {
                                            boundaryEndIdx = requestContentType.length();
                                        }

                                        // With the type multipart/form-data; boundary="xyz";
                                        // charset=x, the cut runs from after "boundary=" to the
                                        // next semicolon, giving "xyz" with its quotes, which the
                                        // check below strips to xyz.
                                        requestBoundary = requestContentType.substring(
                                                boundaryIdx + boundaryLabel.length(), boundaryEndIdx).trim();
                                        if (requestBoundary.startsWith("\"") && requestBoundary.endsWith("\"")) {
                                            requestBoundary = requestBoundary.substring(1, requestBoundary.length() - 1);
                                        }
                                    }
                                }
                                multipartBodyBuilder.setBoundary(requestBoundary);
                            }
                            // Parameters gathered by the form builder move to the multipart
                            // builder, so parameters read before the first file are kept in their
                            // order.
                            multipartBodyBuilder.addParameters(bodyBuilder.getParameters());

                            bodyBuilder = multipartBodyBuilder;
                        }

                        bodyBuilder.addParameter(name, attachment);
                    } else {
                        // A plain parameter, whose value may be null when the JSON object has no
                        // value field.
                        bodyBuilder.addParameter(name, (Object) value);
                    }
                }
            } else if ("text".equals(currentName)) {
                parser.nextToken();
                text = parser.getText();
            } else {
                skipValue(parser);
            }
        }

        // Always set. Without params the text, when present, becomes the request body as UTF-8
        // bytes, and a postData with neither still replaces the request body.
        if (text != null && bodyBuilder.getParameters().isEmpty()) {
            transaction.setRequestBody(text.getBytes("UTF-8"));
        } else {
            transaction.setRequestBody(bodyBuilder.build());
        }
        // Set whenever postData is present, since every path above replaces the request body.
        transaction.setRequestBodyDecoded(true);
    }

    private void readContent(JsonParser parser, Transaction transaction) throws IOException {
        String text = null;
        String encoding = null;
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("text".equals(currentName)) {
                parser.nextToken();
                text = parser.getText();
            } else if ("encoding".equals(currentName)) {
                parser.nextToken();
                encoding = parser.getText();
            } else {
                skipValue(parser);
            }
        }

        // A missing text field leaves the response body as it was. Only the exact encoding string
        // "base64" is decoded; any other encoding, or none, stores the text as UTF-8 bytes.
        if (text != null) {
            if ("base64".equals(encoding)) {
                transaction.setResponseBody(Base64Codec.decode(text));
            } else {
                transaction.setResponseBody(text.getBytes("UTF-8"));
            }
            transaction.setResponseBodyDecoded(true);
        }
    }

    private String readQueryString(JsonParser parser) throws IOException {
        StringBuffer buffer = new StringBuffer();
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            String name = null;
            String value = null;
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String currentName = parser.getCurrentName();
                if ("name".equals(currentName)) {
                    parser.nextToken();
                    name = parser.getText();
                } else if ("value".equals(currentName)) {
                    parser.nextToken();
                    value = parser.getText();
                } else {
                    skipValue(parser);
                }
            }
            // Each pair is appended as encoded name, '=', encoded value and '&', so two pairs
            // build name=value&name=value& before the trim below. A missing name or value is
            // passed to encode as null.
            buffer.append(TransactionFilter.encode(name));
            buffer.append('=');
            buffer.append(TransactionFilter.encode(value));
            buffer.append('&');
        }

        // Drops the trailing '&'. An empty array returns null, so the URL gets no bare '?'.
        if (buffer.length() > 0) {
            buffer.setLength(buffer.length() - 1);
        }

        return buffer.length() > 0 ? buffer.toString() : null;
    }

    private Fields readHeaders(JsonParser parser) throws IOException {
        Fields headers = new Fields();
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            String name = null;
            String value = null;
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String currentName = parser.getCurrentName();

                if ("name".equals(currentName)) {
                    parser.nextToken();
                    name = parser.getText();
                } else if ("value".equals(currentName)) {
                    parser.nextToken();
                    value = parser.getText();
                } else {
                    skipValue(parser);
                }
            }
            // Pairs are added in file order and repeated names are all kept. A missing name or
            // value is passed to addField as null.
            headers.addField(name, value);
        }

        return headers;
    }

    private void readCreator(JsonParser parser) throws IOException {
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if ("name".equals(currentName)) {
                // Creator name and version are read past and discarded, so the creator has no
                // effect on the session.
                parser.nextToken();
            } else if ("version".equals(currentName)) {
                parser.nextToken();
            } else {
                skipValue(parser);
            }
        }
    }

    /**
     * Called with the parser just before a value. A scalar consumes one token. An opening brace or
     * bracket recurses until a closing token of the same kind comes back, and the opening token is
     * returned, so a nested value does not end its parent.
     */
    private JsonToken skipValue(JsonParser parser) throws IOException {
        JsonToken first = parser.nextToken();
        JsonToken token = first;
        if (token == JsonToken.START_ARRAY) {
            // For [1,[2]], the first call returns the number 1. The next call reads the inner
            // START_ARRAY and recurses: the inner loop reads 2, then its END_ARRAY, and returns
            // START_ARRAY. The outer loop then reads the final END_ARRAY and stops.
            token = skipValue(parser);
            while (token != JsonToken.END_ARRAY) {
                token = skipValue(parser);
            }
        } else if (token == JsonToken.START_OBJECT) {
            token = skipValue(parser);
            while (token != JsonToken.END_OBJECT) {
                token = skipValue(parser);
            }
        }
        return first;
    }
}
