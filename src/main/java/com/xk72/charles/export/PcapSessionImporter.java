/*
 * Reads a capture file packet by packet, groups the TCP packets into flows, and has each flow's
 * SessionReconstructor add its results to a Session. readConnections keeps one reconstructor per
 * flow in a map keyed by FlowEndpoints, so a packet and its reply reach the same reconstructor.
 * importSession then asks every reconstructor, in map iteration order, to build into the given
 * session or a new one. Null records and records that are not TCP packets are skipped.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PcapSessionImporter implements SessionImporter {
  private static String formatName = "pcap";

  public final Session importSession(File file, Session session) throws IOException {
    Map map = readConnections(file);

    if (session == null)
      session = new Session();

    SessionReconstructor sr;

    // The update clause runs after each assignment, so every reconstructor in the map builds
    // exactly once; an empty map returns the session unchanged.
    for(Iterator i = map.values().iterator(); i.hasNext(); sr.buildSession(session))
      sr = (SessionReconstructor)i.next();

    return session;
  }

  private static Map readConnections(File file) throws IOException {
    PcapReader r = new PcapReader(file);
    HashMap hashmap = new HashMap();
    try {
      Object record = r.readPacket();
      while(record != InstanceHolder.instance) {
        if(record != null && (record instanceof TcpPacket)) {
          TcpPacket packet = (TcpPacket)record;
          FlowEndpoints endpoints = new FlowEndpoints(packet.getSourceAddress(), packet.getDestinationAddress(), packet.sourcePort, packet.destPort);
          SessionReconstructor reconstructor;
          // packets matching the reversed endpoints belong to the server side
          boolean fromClient = true;
          if((reconstructor = (SessionReconstructor) hashmap.get(endpoints)) == null) {
            reconstructor = (SessionReconstructor) hashmap.get(endpoints.reversed());
            fromClient = false;
          }
          // Neither key matched, so this packet opens a new flow, and its sender is treated as the
          // client for all later packets of that flow.
          if(reconstructor == null) {
            reconstructor = new SessionReconstructor(endpoints);
            hashmap.put(endpoints, reconstructor);
            fromClient = true;
          }
          if(fromClient)
            reconstructor.addClientPacket(packet);
          else
            reconstructor.addServerPacket(packet);
        }
        try {
          record = r.readPacket();
        } catch(EOFException eofexception) {
          // End of file becomes the end marker, so the loop exits normally and the reader is still
          // closed in finally.
          record = InstanceHolder.instance;
        }
      }

    } finally {
      r.close();
    }
    return hashmap;
  }

  public static void main(String args[]) throws IOException {
    File file = new File("/Users/sample/Desktop/153B.pcap");
    PcapSessionImporter importer = new PcapSessionImporter();
    importer.importSession(file, null);
  }
}
