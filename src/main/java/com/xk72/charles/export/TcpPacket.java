/*
 * Holds the fields kept from one captured TCP segment, with addresses as raw bytes that the two
 * getters turn into InetAddress objects.
 */
package com.xk72.charles.export;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class TcpPacket extends InstanceHolder
{
    // IP addresses
    public byte[] sourceAddressBytes;
    public byte[] destAddressBytes;

    // Port
    public int sourcePort;
    public int destPort;

    // Flags
    public boolean syn;
    public boolean rst;
    public boolean psh;
    public boolean urg;

    /**
     * Raw 32-bit values, negative when the top bit is set.
     */
    public int sequenceNumber;
    public int ackNumber;

    // Capture time in milliseconds
    public long timestampMillis;

    // Payload
    public byte[] payload;

    /**
     * InetAddress.getByAddress accepts 4 or 16 bytes without any name lookup; any other length
     * throws UnknownHostException, rethrown here as IllegalStateException.
     */
    public final InetAddress getSourceAddress()
    {
        try
        {
            return InetAddress.getByAddress(sourceAddressBytes);
        }
        catch (UnknownHostException e)
        {
            throw new IllegalStateException("TCPPacket sourceAddress invalid length");
        }
    }

    public final InetAddress getDestinationAddress()
    {
        try
        {
            return InetAddress.getByAddress(destAddressBytes);
        }
        catch (UnknownHostException e)
        {
            throw new IllegalStateException("TCPPacket destAddress invalid length");
        }
    }
}
