/*
 * Reads a classic pcap capture record by record and turns each Ethernet frame that carries an
 * unfragmented IPv4 TCP segment into a TcpPacket. The constructor consumes the 24-byte global
 * header, uses the magic number to decide whether later header fields need their bytes reversed,
 * and rejects any link type but Ethernet. Each readPacket call consumes one record header and its
 * captured bytes, then parses the Ethernet, IPv4 and TCP headers from an in-memory bit stream. It
 * returns a TcpPacket, null for a record it skips, or InstanceHolder.instance once the file ends,
 * so a read loop must tell these three apart. Static factory methods build ordered lists of
 * transaction viewers and editors.
 */
package com.xk72.charles.export;

import org.lanreren.io.BitInputStream;
import com.xk72.charles.gui.transaction.editors.CookiesEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.JsonEditor;
import com.xk72.charles.gui.transaction.editors.TextBodyEditor;
import com.xk72.charles.gui.transaction.editors.URLEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.URLEncodedBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.URLEncodedQueryEditor;
import com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFRPCBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CompressedBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CookieViewer;
import com.xk72.charles.gui.transaction.viewers.gen.FlvBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HexEditor;
import com.xk72.charles.gui.transaction.viewers.gen.HexBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HtmlRenderedViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ImageBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ProtobufViewer;
import com.xk72.charles.gui.transaction.viewers.gen.RawBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.SwfBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.TextBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.XmlBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONRPCBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonHeaderViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.xk72.charles.gui.transaction.viewers.urlencoded.URLEncodedBodyViewer;
import com.xk72.charles.gui.transaction.viewers.urlencoded.URLEncodedQueryViewer;
import com.xk72.charles.gui.transaction.viewers.xml.SoapViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XMLTreeBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTextViewer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads TCP packets from an Ethernet pcap capture file.
 */
public class PcapReader
{
    /**
     * Every header and packet read goes through this stream, so reads must stay in record order.
     */
    private DataInputStream input;
    /**
     * True when the magic number came out byte-reversed; readShort and readInt then reverse every
     * later header field.
     */
    private boolean         swapped;
    /**
     * Magic number as first read, before any byte swapping.
     */
    private long            magic;
    /**
     * Remaining global header fields in file order; of these only linkType is consulted
     * afterwards.
     */
    private int             versionMajor;
    private int             versionMinor;
    private int             thisZone;
    private long            sigFigs;
    private long            snapLength;
    private long            linkType;

    // Constants
    private static final int LINKTYPE_ETHERNET = 1;
    /**
     * The constructor accepts only LINKTYPE_ETHERNET, so a file with this link type fails to open.
     */
    private static final int LINKTYPE_IEEE802_11 = 105;

    /**
     * Opens the file and reads the whole global header, leaving the stream at the first record
     * header; an unknown magic number or a non-Ethernet link type throws IOException.
     */
    public PcapReader(File file) throws IOException
    {
        input = new DataInputStream(new FileInputStream(file));

        // This is the plain big-endian DataInputStream read, since the byte order is not known
        // yet. Both constants are negative int literals and the int result is sign-extended into
        // the long, so the comparisons match bit for bit.
        magic = input.readInt();
        if (magic == 0xa1b2c3d4)
        {
            // Native byte order
        }
        else if (magic == 0xd4c3b2a1)
        {
            // A file written little-endian yields 0xd4c3b2a1 when read big-endian, so every later
            // multi-byte header field must be reversed.
            swapped = true;
        }
        else
        {
            throw new IOException("Not a valid pcap file");
        }
        // The two version fields are 16 bits; the four fields after them are 32 bits, making 24
        // bytes with the magic.
        versionMajor = readShort();
        versionMinor = readShort();
        thisZone = readInt();
        sigFigs = readInt();
        snapLength = readInt();
        linkType = readInt();

        if (linkType != LINKTYPE_ETHERNET)
        {
            throw new IOException("Only Ethernet pcap files are supported");
        }
    }

    /**
     * Reads one record: a 16-byte header of seconds, microseconds, captured length and original
     * length, then the captured bytes. The header goes through readInt so it honours the file's
     * byte order, while the frame bytes are parsed without any swapping.
     */
    public final InstanceHolder readPacket() throws IOException
    {
        long timestampSeconds;
        try
        {
            // Only this first field is guarded: an EOFException here means the file ended between
            // records, and the shared InstanceHolder.instance is returned as the end marker. An
            // EOF later in the record is an IOException and propagates.
            timestampSeconds = readInt();
        }
        catch (EOFException eofe)
        {
            return InstanceHolder.instance;
        }
        long timestampMicros = readInt();
        int capturedLength = readInt();
        int len = readInt();

        byte[] bytes = new byte[capturedLength];
        // Read before the truncation check so that a skipped record still leaves the stream at the
        // next record header.
        input.read(bytes);
        if (capturedLength < len)
        {
            // TCP reconstruction only works on untruncated packets
            return null;
        }

        // Parsing from the in-memory copy keeps bit-level reads from running into the next record.
        final BitInputStream packetStream = new BitInputStream(new ByteArrayInputStream(bytes));

        // Always true for a reader built from a file, since the constructor rejects other link
        // types.
        if (linkType == LINKTYPE_ETHERNET)
        {
            // The Ethernet header is destination MAC, source MAC and a 2-byte EtherType, 14 bytes
            // in all; the MAC addresses are read only to move past them.
            byte[] destinationMACAddress = new byte[6];
            byte[] sourceMACAddress = new byte[6];
            packetStream.read(destinationMACAddress);
            packetStream.read(sourceMACAddress);

            int ethertype = packetStream.readUnsignedShort();

            switch (ethertype)
            {
                // 0x0800 is IPv4; any other EtherType is logged to stderr and the record yields
                // null.
                case(0x0800):
                    // IP
                    int ipVersion = packetStream.readBits(4);

                    // The version nibble and the header-length nibble share the first IP byte,
                    // hence the 4-bit reads.
                    switch (ipVersion)
                    {
                        case(4):
                        {
                            //
                            // IPv4
                            //
                            int ipHeaderLength = packetStream.readBits(4) << 2;
                            // The header length just read counts 32-bit words, so the shift by 2
                            // gives bytes: 5 becomes 20, the minimum. This next byte holds DSCP
                            // and ECN together and is read only to move past it.
                            int diffServCodePoint = packetStream.readUnsignedByte();
                            // Covers the IP header and all that follows but not Ethernet padding,
                            // so it, not capturedLength, later bounds the TCP payload.
                            int totalLength = packetStream.readUnsignedShort();
                            int ipIdentification = packetStream.readUnsignedShort();
                            // Three flag bits and the 13-bit fragment offset fill the next 16
                            // bits; the offset is only compared with zero.
                            boolean reservedBit = packetStream.readBoolean();
                            boolean dontFragmentFlag = packetStream.readBoolean();
                            boolean moreFragmentsFlag = packetStream.readBoolean();
                            int fragmentOffset = packetStream.readBits(13);
                            int ipTTL = packetStream.readUnsignedByte();
                            int ipProtocol = packetStream.readUnsignedByte();
                            int ipHeaderChecksum = packetStream.readUnsignedShort();
                            byte[] sourceAddress = new byte[4];
                            byte[] destAddress = new byte[4];
                            packetStream.read(sourceAddress);
                            packetStream.read(destAddress);
                            // Skips IP options: a 24-byte header skips 4 bytes, a 20-byte header
                            // none.
                            packetStream.skipFully(ipHeaderLength - 20);
                            // Fragments cannot be reassembled
                            if (fragmentOffset != 0)
                            {
                                // Only a nonzero offset is rejected, so a packet with offset zero
                                // passes whatever its more-fragments flag.
                                System.err.println("Fragmented packet not supported");
                                break;
                            }

                            // Protocol 6 is TCP; any other protocol is logged and yields null.
                            switch (ipProtocol)
                            {
                                case(0x06):
                                {
                                    //
                                    // TCP
                                    //
                                    int sourcePort = packetStream.readUnsignedShort();
                                    int destPort = packetStream.readUnsignedShort();
                                    // Unsigned 32-bit on the wire but kept as signed int, so
                                    // values of 2^31 and above appear negative.
                                    int sequenceNumber = packetStream.readInt();
                                    int ackNumber = packetStream.readInt();
                                    // The data offset also counts 32-bit words: 8 gives a 32-byte
                                    // header holding 12 bytes of options.
                                    int tcpHeaderLength = packetStream.readBits(4) << 2;
                                    int reserved = packetStream.readBits(3);
                                    // These three bits and the six flags after them complete 16
                                    // bits with the 4-bit offset and 3 reserved bits: 4 + 3 + 3 +
                                    // 6 = 16.
                                    boolean tcpReservedBit = packetStream.readBoolean();
                                    boolean tcpReservedBit2 = packetStream.readBoolean();
                                    boolean tcpReservedBit3 = packetStream.readBoolean();
                                    boolean urg = packetStream.readBoolean();
                                    // ack and fin are read only to advance the bit position;
                                    // TcpPacket does not store them.
                                    boolean ack = packetStream.readBoolean();
                                    boolean psh = packetStream.readBoolean();
                                    boolean rst = packetStream.readBoolean();
                                    boolean syn = packetStream.readBoolean();
                                    boolean fin = packetStream.readBoolean();
                                    int tcpWindowSize = packetStream.readUnsignedShort();
                                    int tcpChecksum = packetStream.readUnsignedShort();
                                    int urgentPointer = packetStream.readUnsignedShort();
                                    // Skips TCP options so the stream sits on the first payload
                                    // byte.
                                    int tcpHeaderSkip = tcpHeaderLength - 20;
                                    packetStream.skipFully(tcpHeaderSkip);
                                    // The payload is what remains of the IP datagram: totalLength
                                    // 1500 with a 20-byte IP header and a 32-byte TCP header gives
                                    // 1448 bytes, and any trailing Ethernet padding is left
                                    // unread.
                                    byte[] payload = new byte[totalLength - ipHeaderLength - tcpHeaderLength];
                                    packetStream.read(payload);

                                    // Create packet
                                    TcpPacket packet = new TcpPacket();
                                    // Converts to milliseconds and drops sub-millisecond
                                    // precision: 12 seconds and 345678 microseconds give 12345.
                                    packet.timestampMillis = timestampSeconds * 1000 + timestampMicros / 1000L;
                                    packet.sourceAddressBytes = sourceAddress;
                                    packet.destAddressBytes = destAddress;
                                    packet.sourcePort = sourcePort;
                                    packet.destPort = destPort;
                                    packet.urg = urg;
                                    packet.syn = syn;
                                    packet.rst = rst;
                                    packet.psh = psh;
                                    packet.sequenceNumber = sequenceNumber;
                                    packet.ackNumber = ackNumber;
                                    // The payload and both address arrays are handed over by
                                    // reference, without copying.
                                    packet.payload = payload;
                                    return packet;
                                }
                                default:
                                    System.err.println("Non-TCP protocol not supported: " + ipProtocol);
                                    break;
                            }
                            break;
                        }
                        default:
                            // Reached for any version nibble other than 4; the outer break then
                            // leads to the final null.
                            System.err.println("Only IPv4 supported: " + ipVersion);
                            break;
                    }
                    break;
                default:
                    System.err.println("Only IP packets supported: " + ethertype);
                    break;
            }
        }
        // Common exit for every unsupported frame; null means skip this record, unlike the
        // end-of-file marker.
        return null;
    }

    /**
     * Parses IPv4 and TCP headers from a stream already positioned past the Ethernet header, by
     * the same steps readPacket takes inline, returning a TcpPacket or null for anything it does
     * not handle. The timestamp parts are passed in because the record header has already been
     * consumed.
     */
    private static InstanceHolder parsePacket(BitInputStream packetStream, long timestampSeconds, long timestampMicros) throws IOException
    {
        int ipVersion = packetStream.readBits(4);

        switch (ipVersion)
        {
            case(4):
            {
                //
                // IPv4
                //
                int ipHeaderLength = packetStream.readBits(4) << 2;
                int diffServCodePoint = packetStream.readUnsignedByte();
                int totalLength = packetStream.readUnsignedShort();
                int ipIdentification = packetStream.readUnsignedShort();
                boolean reservedBit = packetStream.readBoolean();
                boolean dontFragmentFlag = packetStream.readBoolean();
                boolean moreFragmentsFlag = packetStream.readBoolean();
                int fragmentOffset = packetStream.readBits(13);
                int ipTTL = packetStream.readUnsignedByte();
                int ipProtocol = packetStream.readUnsignedByte();
                int ipHeaderChecksum = packetStream.readUnsignedShort();
                byte[] sourceAddress = new byte[4];
                byte[] destAddress = new byte[4];
                packetStream.read(sourceAddress);
                packetStream.read(destAddress);
                packetStream.skipFully(ipHeaderLength - 20);
                // Fragments cannot be reassembled
                if (fragmentOffset != 0)
                {
                    System.err.println("Fragmented packet not supported");
                    // Returning here stops before any TCP bytes are read.
                    return null;
                }

                switch (ipProtocol)
                {
                    case(0x06):
                    {
                        //
                        // TCP
                        //
                        int sourcePort = packetStream.readUnsignedShort();
                        int destPort = packetStream.readUnsignedShort();
                        int sequenceNumber = packetStream.readInt();
                        int ackNumber = packetStream.readInt();
                        int tcpHeaderLength = packetStream.readBits(4) << 2;
                        int reserved = packetStream.readBits(3);
                        boolean tcpReservedBit = packetStream.readBoolean();
                        boolean tcpReservedBit2 = packetStream.readBoolean();
                        boolean tcpReservedBit3 = packetStream.readBoolean();
                        boolean urg = packetStream.readBoolean();
                        boolean ack = packetStream.readBoolean();
                        boolean psh = packetStream.readBoolean();
                        boolean rst = packetStream.readBoolean();
                        boolean syn = packetStream.readBoolean();
                        boolean fin = packetStream.readBoolean();
                        int tcpWindowSize = packetStream.readUnsignedShort();
                        int tcpChecksum = packetStream.readUnsignedShort();
                        int urgentPointer = packetStream.readUnsignedShort();
                        int tcpHeaderSkip = tcpHeaderLength - 20;
                        packetStream.skipFully(tcpHeaderSkip);
                        // Same length rule as in readPacket: totalLength minus both header
                        // lengths.
                        byte[] payload = new byte[totalLength - ipHeaderLength - tcpHeaderLength];
                        packetStream.read(payload);

                        // Create packet
                        TcpPacket packet = new TcpPacket();
                        // Same millisecond conversion as in readPacket.
                        packet.timestampMillis = timestampSeconds * 1000 + timestampMicros / 1000L;
                        packet.sourceAddressBytes = sourceAddress;
                        packet.destAddressBytes = destAddress;
                        packet.sourcePort = sourcePort;
                        packet.destPort = destPort;
                        packet.urg = urg;
                        packet.syn = syn;
                        packet.rst = rst;
                        packet.psh = psh;
                        packet.sequenceNumber = sequenceNumber;
                        packet.ackNumber = ackNumber;
                        packet.payload = payload;
                        return packet;
                    }
                    default:
                        System.err.println("Non-TCP protocol not supported: " + ipProtocol);
                        break;
                }
                break;
            }
            default:
                System.err.println("Only IPv4 supported: " + ipVersion);
                break;
        }

        return null;
    }

    /**
     * Closing the DataInputStream also closes the FileInputStream it wraps.
     */
    public final void close() throws IOException
    {
        input.close();
    }

    /**
     * Reads a 16-bit header field. When swapped, the bytes are exchanged and the result
     * sign-extended if its top bit is set; otherwise it stays unsigned, 0 to 65535. Swapped
     * example: bytes 02 00 are read as 0x0200 and become 0x0002, that is 2.
     */
    private int readShort() throws IOException
    {
        int value;
        if (swapped)
        {
            value = input.readUnsignedShort();
            value = ((value >>> 8) & 0x00ff) | ((value << 8) & 0xff00);
            if ((value & 0x8000) != 0)
            {
                value |= 0xffff0000;
            }
        }
        else
        {
            value = input.readUnsignedShort();
        }
        return value;
    }

    /**
     * Reads a 32-bit header field, reversing its bytes when swapped: bytes 10 00 00 00 are read as
     * 0x10000000 and returned as 16.
     */
    private int readInt() throws IOException
    {
        int value;
        if (swapped)
        {
            value = input.readInt();
            // The unsigned shift on the first term keeps sign bits out of the low byte; each mask
            // drops the bits its shift drags along.
            return ((value >>> 24) & 0x000000ff) | ((value >> 8) & 0x0000FF00) | ((value << 8) & 0x00ff0000) | ((value << 24) & 0xff000000);
        }
        else
        {
            value = input.readInt();
        }
        return value;
    }

    /**
     * The same four-byte reversal as readInt on a value already in hand: 0x11223344 becomes
     * 0x44332211.
     */
    private static int swapInt(int value)
    {
        return ((value >>> 24) & 0x000000ff) | ((value >> 8) & 0x0000FF00) | ((value << 8) & 0x00ff0000) | ((value << 24) & 0xff000000);
    }

    /**
     * Exchanges the two low bytes and sign-extends, like readShort's swapped path: 0x3412 becomes
     * 0x1234, and 0x0080 becomes 0x8000, returned as -32768.
     */
    private static int swapShort(int value)
    {
        value = ((value >>> 8) & 0x00ff) | ((value << 8) & 0xff00);
        if ((value & 0x8000) != 0)
        {
            value |= 0xffff0000;
        }
        return value;
   }

    /**
     * The same exchange without sign extension, so 0x0080 gives 32768.
     */
    private static int swapUnsignedShort(int value)
    {
        value = ((value >>> 8) & 0x00ff) | ((value << 8) & 0xff00);
        return value;
   }

    /**
     * Leaves input null and every header field at its default; readPacket and close need a reader
     * built from a file.
     */
    public PcapReader()
    {
    }

    // Viewers shown for request headers
    public static List createRequestHeaderViewers()
    {
        // A new list with new instances is built on each call, in the insertion order shown.
        List list = new ArrayList();
        list.add(new HeadersViewer());
        list.add(new URLEncodedQueryViewer());
        list.add(new CookieViewer());
        list.add(new RawBodyViewer());
        list.add(new JsonHeaderViewer());
        return list;
    }

    // Viewers shown for response headers
    public static List createResponseHeaderViewers()
    {
        // The request header list without URLEncodedQueryViewer.
        List list = new ArrayList();
        list.add(new HeadersViewer());
        list.add(new CookieViewer());
        list.add(new RawBodyViewer());
        list.add(new JsonHeaderViewer());
        return list;
    }

    // Viewers shown for request bodies
    public static List createRequestBodyViewers()
    {
        List list = new ArrayList();
        list.add(new TextBodyViewer());
        list.add(new HexBodyViewer());
        list.add(new CompressedBodyViewer());
        list.add(new HtmlBodyViewer());
        try
        {
            // Any Throwable from this constructor, Errors included, is printed and the list goes
            // on without this viewer, so it can be one entry shorter.
            list.add(new HtmlRenderedViewer());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        list.add(new JavaScriptBodyViewer());
        list.add(new XmlTextViewer());
        list.add(new XMLTreeBodyViewer());
        list.add(new AMFBodyViewer());
        list.add(new URLEncodedBodyViewer());
        list.add(new MultipartBodyViewer());
        list.add(new JsonTextViewer());
        list.add(new JsonBodyViewer());
        list.add(new JSONRPCBodyViewer());
        list.add(new SoapViewer());
        list.add(new ProtobufViewer());
        return list;
    }

    // Viewers shown for response bodies
    public static List createResponseBodyViewers()
    {
        // The request body list plus ImageBodyViewer, AMFRPCBodyViewer, FlvBodyViewer and
        // SwfBodyViewer at the positions shown; the HtmlRenderedViewer guard works the same way.
        List list = new ArrayList();
        list.add(new TextBodyViewer());
        list.add(new HexBodyViewer());
        list.add(new CompressedBodyViewer());
        list.add(new HtmlBodyViewer());
        try
        {
            list.add(new HtmlRenderedViewer());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        list.add(new JavaScriptBodyViewer());
        list.add(new ImageBodyViewer());
        list.add(new XmlTextViewer());
        list.add(new XMLTreeBodyViewer());
        list.add(new AMFRPCBodyViewer());
        list.add(new AMFBodyViewer());
        list.add(new URLEncodedBodyViewer());
        list.add(new MultipartBodyViewer());
        list.add(new FlvBodyViewer());
        list.add(new SwfBodyViewer());
        list.add(new JsonTextViewer());
        list.add(new JsonBodyViewer());
        list.add(new JSONRPCBodyViewer());
        list.add(new SoapViewer());
        list.add(new ProtobufViewer());
        return list;
    }

    // Editors shown for request headers
    public static List createRequestHeaderEditors()
    {
        // Unlike the response header editors, this list also has URL and query editors.
        List list = new ArrayList();
        list.add(new URLEditor());
        list.add(new HeadersEditor());
        list.add(new URLEncodedQueryEditor());
        list.add(new CookiesEditor());
        return list;
    }

    // Editors shown for request bodies
    public static List createRequestBodyEditors()
    {
        // The request and response body editor lists hold the same seven entries in the same
        // order.
        List list = new ArrayList();
        list.add(new TextBodyEditor());
        list.add(new URLEncodedBodyEditor());
        list.add(new MultipartBodyEditor());
        list.add(new JsonEditor());
        list.add(new HexEditor());
        list.add(new AMFBodyEditor());
        list.add(new XmlBodyViewer());
        return list;
    }

    // Editors shown for response headers
    public static List createResponseHeaderEditors()
    {
        List list = new ArrayList();
        list.add(new HeadersEditor());
        list.add(new CookiesEditor());
        return list;
    }

    // Editors shown for response bodies
    public static List createResponseBodyEditors()
    {
        // Identical in content and order to createRequestBodyEditors, with fresh instances per
        // call.
        List list = new ArrayList();
        list.add(new TextBodyEditor());
        list.add(new URLEncodedBodyEditor());
        list.add(new MultipartBodyEditor());
        list.add(new JsonEditor());
        list.add(new HexEditor());
        list.add(new AMFBodyEditor());
        list.add(new XmlBodyViewer());
        return list;
    }
}
