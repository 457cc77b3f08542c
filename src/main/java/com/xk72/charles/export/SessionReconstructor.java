/*
 * Rebuilds HTTP transactions for one TCP connection from captured segments and records them into a
 * Session. Packets are added per direction with addClientPacket and addServerPacket, and
 * buildSession lays each direction's payloads into a byte array by sequence number, starting one
 * past the SYN. The two arrays are replayed as in-memory input through a ProxyHttpExchange driven
 * by a DummyProxyServer whose SessionRecordingListener receives the events. Capture times of the
 * packets holding the bytes being read become each transaction's start, request, response and end
 * times.
 */
package com.xk72.charles.export;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionRecordingListener;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.http.ProxyHttpExchange;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.server.DummyProxyServer;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.CountingInputStream;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.io.HeaderLineReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reconstructs sessions from TCP packet info.
 */
public class SessionReconstructor
{
    /**
     * src is reported as the client for every transaction, dst as the remote server and the
     * fallback host.
     */
    private FlowEndpoints endpoints;

    /**
     * Kept in the order added; findPacketAt scans them in this order.
     */
    private List clientPackets;
    private List serverPackets;

    /**
     * All packets must be added before buildSession, which reads both lists.
     */
    public SessionReconstructor(FlowEndpoints endpoints)
    {
        clientPackets = new ArrayList();
        serverPackets = new ArrayList();
        this.endpoints = endpoints;
    }

    // Finds the first packet in the list whose data extends past the given sequence number
    private static TcpPacket findPacketAt(List l, int i)
    {
        // A packet at seq 1001 with 100 bytes ends at 1101, so it matches any i below 1101, such
        // as 1000; a packet with no payload matches only if its seq exceeds i. Returns null when
        // no packet reaches that far.
        Iterator it = l.iterator();
        while (it.hasNext())
        {
            TcpPacket packet = (TcpPacket)it.next();
            if (packet.sequenceNumber + packet.payload.length > i)
            {
                return packet;
            }
        }
        return null;
    }

    /**
     * Capture time of the first packet reaching past sequence number i, or 0 when none does, so a
     * transaction can get a zero timestamp.
     */
    private static long getTimestampAt(List l, int i)
    {
        TcpPacket packet = findPacketAt(l, i);
        if (packet != null)
        {
            return packet.timestampMillis;
        }
        return 0;
    }

    /**
     * Returns false without touching the session when either direction lacks a SYN or any payload.
     * Otherwise it replays transactions until the client data runs out, a response closes the
     * connection or an exception occurs, and returns true.
     */
    public final boolean buildSession(Session session)
    {
        // Check whether we have complete endpoints
        boolean clientHasSynFlag = false;
        boolean serverHasSynFlag = false;
        Integer synClientSeqNum = null;
        Integer synServerSeqNum = null;
        Integer maxClientSeqNum = null; // exclusive
        Integer maxServerSeqNum = null; // exclusive
        Iterator li = clientPackets.iterator();
        while (li.hasNext())
        {
            TcpPacket packet = (TcpPacket)li.next();
            // Check for valid start flag
            if (packet.syn)
            {
                clientHasSynFlag = true;
                // With more than one SYN, the last in list order becomes the base.
                synClientSeqNum = Integer.valueOf(packet.sequenceNumber);
            }

            // Check sequence numbers reached by data; the FIN takes one that carries none
            if (packet.payload.length > 0)
            {
                // Keeps the highest end (seq + length): segments at 1001 with 100 bytes and at
                // 1101 with 50 bytes give 1151.
                if (maxClientSeqNum == null || packet.sequenceNumber + packet.payload.length > maxClientSeqNum.intValue())
                {
                    maxClientSeqNum = Integer.valueOf(packet.sequenceNumber + packet.payload.length);
                }
            }
        }
        li = serverPackets.iterator();
        while (li.hasNext())
        {
            TcpPacket packet = (TcpPacket)li.next();
            // Check for valid start flag
            if (packet.syn)
            {
                serverHasSynFlag = true;
                synServerSeqNum = Integer.valueOf(packet.sequenceNumber);
            }

            // Check sequence numbers reached by data; the FIN takes one that carries none
            if (packet.payload.length > 0)
            {
                if (maxServerSeqNum == null || packet.sequenceNumber + packet.payload.length > maxServerSeqNum.intValue())
                {
                    maxServerSeqNum = Integer.valueOf(packet.sequenceNumber + packet.payload.length);
                }
            }
        }

        // Both flows need a start flag and data
        if (!clientHasSynFlag || !serverHasSynFlag || maxClientSeqNum == null || maxServerSeqNum == null)
        {
            return false;
        }

        // Reconstruct request and response streams
        byte[] clientFlowData = new byte[maxClientSeqNum.intValue() - synClientSeqNum.intValue() - 1];
        // The SYN uses one sequence number, hence the -1: with a SYN at 1000 and data ending at
        // 1151 the array holds 1151 - 1000 - 1 = 150 bytes, and byte k has sequence 1001 + k.
        byte[] serverFlowData = new byte[maxServerSeqNum.intValue() - synServerSeqNum.intValue() - 1];
        li = clientPackets.iterator();
        while (li.hasNext())
        {
            TcpPacket packet = (TcpPacket)li.next();
            byte[] payload = packet.payload;
            if (payload.length > 0)
            {
                // Each payload lands at seq - SYN - 1, so out-of-order segments fall into place, a
                // retransmission overwrites the same bytes and a missing segment leaves zeros.
                System.arraycopy(payload, 0, clientFlowData, packet.sequenceNumber - synClientSeqNum.intValue() - 1, payload.length);
            }
        }
        li = serverPackets.iterator();
        while (li.hasNext())
        {
            TcpPacket packet = (TcpPacket)li.next();
            byte[] payload = packet.payload;
            if (payload.length > 0)
            {
                System.arraycopy(payload, 0, serverFlowData, packet.sequenceNumber - synServerSeqNum.intValue() - 1, payload.length);
            }
        }

        // Build proxy event
        ProxyServer proxyEventListener = new DummyProxyServer();
        // Every event fired below reaches this listener, and the session is written through it.
        proxyEventListener.addListener(new SessionRecordingListener(session));

        // Build client streams
        CountingInputStream inputStream = new CountingInputStream(new ByteArrayInputStream(clientFlowData));
        // Despite its name this reads the server's bytes; its count is the response bytes consumed
        // so far.
        CountingInputStream outputStream = new CountingInputStream(new ByteArrayInputStream(serverFlowData));

        // Setup readers
        HeaderLineReader clientInputReader;
        HeaderLineReader serverInputReader;
        ProxyHandler serverHandler;

        clientInputReader = new HeaderLineReader(inputStream);
        serverInputReader = new HeaderLineReader(outputStream)
        {
            // The whole flow is here at once, so the next response is not extra data after this one
            public int available()
            {
                return 0;
            }
        };

        // Process requests
        while (true)
        {
            // A fresh event per pass; each pass handles one request and its response on the same
            // connection.
            ProxyEvent proxyEvent = new ProxyEvent(proxyEventListener);
            try
            {
                // The SYN plus bytes consumed so far; with nothing read yet this is the SYN
                // itself, which maps to the first data packet.
                final long startTime = getTimestampAt(clientPackets, synClientSeqNum.intValue() + (int)inputStream.getCount());

                // Client address
                proxyEvent.setClientAddress(endpoints.srcAddress);
                proxyEvent.setClientPort(endpoints.srcPort);

                HttpFields clientRequestFields = new HttpFields();
                boolean fieldsRead;
                // Stops when the client data is exhausted or no header block can be read, and
                // buildSession then returns true.
                if (clientInputReader.peek() == -1 || !(fieldsRead = clientRequestFields.read(clientInputReader)))
                {
                    break;
                }

                // Connect fires only after a request header has been read, so an empty trailing
                // read adds no transaction.
                proxyEventListener.fireTransactionConnect(proxyEvent);

                // Set request headers
                proxyEvent.setRequestHeader(clientRequestFields);

                // Request line
                RequestLine requestLine = clientRequestFields.parseRequestFirstLine();
                proxyEvent.setMethod(requestLine.getMethod());
                proxyEvent.setProtocolVersion(requestLine.getProtocolVersion());

                // Defaults for plain HTTP
                proxyEvent.setProtocol("http");
                // Set first so they stand for a relative target; an absolute URL overwrites the
                // protocol.
                proxyEvent.setDefaultPort(80);

                // Target URL
                String url = requestLine.getUrl();
                try
                {
                    URL targetURL = new URL(url);
                    proxyEvent.setProtocol(targetURL.getProtocol());
                    proxyEvent.setHost(targetURL.getHost());
                    // getPort gives -1 when the URL has no explicit port.
                    proxyEvent.setPort(targetURL.getPort());
                    proxyEvent.setPath(targetURL.getPath());
                    proxyEvent.setQuery(targetURL.getQuery());
                }
                catch (MalformedURLException e)
                {
                    // Relative target; host comes from the Host header or the endpoints
                    proxyEvent.setFile(url);

                    String hostHeader = clientRequestFields.get("Host");
                    if (hostHeader != null)
                    {
                        int colon = hostHeader.lastIndexOf(':');
                        // The colon must follow any closing bracket so an IPv6 literal is not
                        // split: '[::1]:8080' gives host '[::1]' and port 8080, '[::1]' or
                        // 'myhost' alone keep the whole value with port -1, and a non-numeric port
                        // also gives -1.
                        if (colon != -1 && colon > hostHeader.lastIndexOf(']'))
                        {
                            proxyEvent.setHost(hostHeader.substring(0, colon));
                            try
                            {
                                proxyEvent.setPort(Integer.parseInt(hostHeader.substring(colon + 1)));
                            }
                            catch (NumberFormatException nfe)
                            {
                                proxyEvent.setPort(-1);
                            }
                        }
                        else
                        {
                            proxyEvent.setHost(hostHeader);
                            proxyEvent.setPort(-1);
                        }
                    }
                    else
                    {
                        // InetAddress.toString gives hostname/literal, with nothing before the
                        // slash when no name is known.
                        proxyEvent.setHost(endpoints.dstAddress.toString());
                        proxyEvent.setPort(endpoints.dstPort);
                    }
                }

                // These three events fire only after the target fields above are set.
                proxyEventListener.fireRequestAddress(proxyEvent);
                proxyEventListener.fireRequestUrl(proxyEvent);
                proxyEventListener.fireRequestHeader(proxyEvent);

                proxyEvent.setRemoteAddress(endpoints.dstAddress);
                proxyEvent.setRemotePort(endpoints.dstPort);

                // Build response
                serverHandler = new ProxyHandler(null, serverInputReader, new ChunkWriter(new NullOutputStream()));

                // The exchange gets the client reader for the request and serverHandler, built on
                // serverInputReader, for the response; output goes to ChunkWriters over
                // NullOutputStream.
                ProxyHttpExchange httpExchange = new ProxyHttpExchange(proxyEventListener, proxyEvent, false, clientInputReader, new ChunkWriter(new NullOutputStream()), serverHandler, false, true);
                httpExchange.sendRequest(clientRequestFields, false);

                // Timestamps bracket each phase by stream position: requestTime from the client
                // count after sending, responseTime from the server count before the response,
                // endTime from the server count after it.
                final long requestTime = getTimestampAt(clientPackets, synClientSeqNum.intValue() + (int)inputStream.getCount() - 1);
                final long responseTime = getTimestampAt(serverPackets, synServerSeqNum.intValue() + (int)outputStream.getCount());
                boolean closeConnection;
                closeConnection = httpExchange.receiveResponse(clientRequestFields, httpExchange.readResponseHeader(false), false, false);
                final long endTime = getTimestampAt(serverPackets, synServerSeqNum.intValue() + (int)outputStream.getCount() - 1);

                // Set timestamps based on received data
                proxyEvent.setStartTime(startTime);
                proxyEvent.setRequestTime(requestTime);
                proxyEvent.setResponseTime(responseTime);
                proxyEvent.setEndTime(endTime);

                proxyEventListener.fireTransactionComplete(proxyEvent);

                // A response that keeps the connection open loops to the next request in the same
                // client data; otherwise the pass falls through to return true.
                if (!closeConnection)
                {
                    continue;
                }
            }
            catch (IOException e)
            {
                // An I/O or proxy error is recorded on the event and ends reconstruction for this
                // connection, yet buildSession still returns true.
                proxyEvent.setException(e);
                proxyEventListener.fireTransactionException(proxyEvent);
            }
            catch (ProxyException e)
            {
                proxyEvent.setException(e);
                proxyEventListener.fireTransactionException(proxyEvent);
            }
            return true;
        }

        return true;
    }

    /**
     * Leaves endpoints and both packet lists null, so adding packets or building a session needs
     * the other constructor.
     */
    public SessionReconstructor()
    {
    }

    private static Object createLocationConfiguration()
    {
        // Builds a new LocationPatternConfiguration on each call.
        return new LocationPatternConfiguration();
    }

    public final void addClientPacket(TcpPacket packet)
    {
        clientPackets.add(packet);
    }

    public final void addServerPacket(TcpPacket packet)
    {
        serverPackets.add(packet);
    }

    private FlowEndpoints getEndpoints()
    {
        return endpoints;
    }
}
