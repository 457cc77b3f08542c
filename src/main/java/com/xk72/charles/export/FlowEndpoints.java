/*
 * Identifies one direction of a TCP connection by source and destination address and port, with
 * value equality so it can serve as a hash key. Equality and hashing cover all four fields, null
 * addresses included, and reversed swaps both sides to give the opposite direction.
 */
package com.xk72.charles.export;

import java.net.InetAddress;

public final class FlowEndpoints
{
    /**
     * Package-private, so SessionReconstructor reads these directly: src is treated as the client
     * and dst as the server.
     */
    InetAddress srcAddress;
    InetAddress dstAddress;
    int srcPort;
    int dstPort;

    public FlowEndpoints(InetAddress srcAddress, InetAddress dstAddress, int srcPort, int dstPort)
    {
        this.srcAddress = srcAddress;
        this.dstAddress = dstAddress;
        this.srcPort = srcPort;
        this.dstPort = dstPort;
    }

    public final FlowEndpoints reversed()
    {
        // Swaps sides only: a flow from A:5000 to B:80 becomes B:80 -> A:5000, and the two are
        // unequal unless both ends are identical.
        return new FlowEndpoints(dstAddress, srcAddress, dstPort, srcPort);
    }

    public final String toString()
    {
        return srcAddress + ":" + srcPort + " -> " + dstAddress + ":" + dstPort;
    }

    public final int hashCode()
    {
        int prime = 31;
        int result = 1;
        // Field order matters here, so a flow and its reverse usually hash differently.
        result = prime * result + ((dstAddress == null) ? 0 : dstAddress.hashCode());
        result = prime * result + dstPort;
        result = prime * result + ((srcAddress == null) ? 0 : srcAddress.hashCode());
        result = prime * result + srcPort;
        return result;
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        FlowEndpoints other = (FlowEndpoints) obj;
        if (dstAddress == null)
        {
            if (other.dstAddress != null)
            {
                return false;
            }
        }
        else if (!dstAddress.equals(other.dstAddress))
        {
            return false;
        }
        if (dstPort != other.dstPort)
        {
            return false;
        }
        if (srcAddress == null)
        {
            if (other.srcAddress != null)
            {
                return false;
            }
        }
        else if (!srcAddress.equals(other.srcAddress))
        {
            return false;
        }
        if (srcPort != other.srcPort)
        {
            return false;
        }
        return true;
    }
}
