/*
 * Serves one SOCKS 4, 4a or 5 client. It reads the version byte, parses a CONNECT request in that
 * version's wire format into a host string and port, then either tunnels through an
 * HttpConnectHandler or connects directly and relays. Other commands and unknown address types
 * throw ProxyException. Output is buffered, so each reply is flushed before more input is read or
 * the socket is handed on.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.forwarding.ConnectProxy;
import com.xk72.proxy.server.ServerHandlerBase;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class SocksRequestHandler extends ServerHandlerBase {
	private SOCKSProxyServer server;

	public SocksRequestHandler(SOCKSProxyServer server, SocketProxyServer owner) {
		super(owner);
		this.server = server;
	}

	public final void handle(Socket clientSocket) throws ProxyException, IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
		DataInputStream in = new DataInputStream(clientSocket.getInputStream());
		int socksVersion = in.readUnsignedByte();
		// Any version byte of 5 or higher is treated as SOCKS5, and versions 0 to 3 are rejected.
		if(socksVersion >= 5)
			handleSocks5(clientSocket, in, out);
		else if(socksVersion == 4)
			handleSocks4(clientSocket, in, out);
		else
			throw new ProxyException("Unsupported SOCKS client version: " + socksVersion);
	}

	/**
	 * The method count and that many method bytes are read, and the reply is 5 then 0 (no
	 * authentication) whatever was offered, even a count of zero.
	 */
	private void handleSocks5(Socket clientSocket, DataInputStream in, DataOutputStream out) throws ProxyException, IOException {
		int noAuthMethods = in.readUnsignedByte();
		for(int i = 0; i < noAuthMethods; i++)
			in.readUnsignedByte(); // client's auth modes, ignored
		out.writeByte(5);
		out.writeByte(0); // No auth needed
		out.flush();
		in.readUnsignedByte(); // version again
		int command = in.readUnsignedByte(); // command
		if(command != 1) {
			throw new ProxyException("SOCKS implementation only supports CONNECT command");
		}
		in.readUnsignedByte(); // reserved
		int addressType = in.readUnsignedByte();
		String host = null;
		// Type 1 carries 4 address bytes, type 3 a length byte and then that many name bytes each
		// cast to a char, and type 4 carries 16 bytes; InetAddress turns the IP forms into text.
		switch(addressType) {
			case 1: // IPV4
				byte[] ipV4 = new byte[4];
				for(int i = 0; i < ipV4.length; i++)
					ipV4[i] = in.readByte();
				host = java.net.InetAddress.getByAddress(ipV4).getHostAddress();
				break;
			case 3: // host name
				int hostLen = in.readUnsignedByte();
				StringBuffer hostBuf = new StringBuffer();
				for(int i = 0; i < hostLen; i++)
					hostBuf.append((char) in.readUnsignedByte());
				host = hostBuf.toString();
				break;
			case 4: // IPV6
				byte[] ipV6 = new byte[16];
				for(int j = 0; j < ipV6.length; j++)
					ipV6[j] = in.readByte();
				host = java.net.InetAddress.getByAddress(ipV6).getHostAddress();
				break;
			default:
				throw new ProxyException("SOCKS proxy; unsupported address type: " + addressType);
		}
		// The port is two bytes, high byte first, so 0x01 0xBB gives 443.
		int port = in.readUnsignedShort();
		connectToTarget(clientSocket, in, out, host, port, 5);
	}

	private void handleSocks4(Socket clientSocket, DataInputStream in, DataOutputStream out) throws ProxyException, IOException {
		int command = in.readUnsignedByte();
		if(command == 1) {
			// fine
		} else {
			throw new ProxyException("SOCKS implementation only supports CONNECT command");
		}
		int port = in.readUnsignedShort();
		byte[] ipaddr = new byte[4];
		for(int i = 0; i < ipaddr.length; i++)
			ipaddr[i] = in.readByte();
		// Skips the null-terminated user id that follows the address.
		int b = in.readUnsignedByte();
		while(b != 0) { // read to null char
			b = in.readUnsignedByte();
		}
		String host;
		// An address 0.0.0.x with x not zero marks SOCKS4a, where the real host name follows as a
		// second null-terminated string.
		if(ipaddr[0] == 0 && ipaddr[1] == 0 && ipaddr[2] == 0 && ipaddr[3] != 0) {
			// SOCKS4a
			StringBuffer s = new StringBuffer();
			b = in.readUnsignedByte();
			while(b != 0) {
				s.append((char) b);
				b = in.readUnsignedByte();
			}
			host = s.toString();
		} else {
			host = java.net.InetAddress.getByAddress(ipaddr).getHostAddress();
		}
		connectToTarget(clientSocket, in, out, host, port, 4);
	}

	private void connectToTarget(Socket clientSocket, DataInputStream in, DataOutputStream out, String host, int port, int socksVersion) throws ProxyException, IOException {
		// Without forwarding enabled, even ports 80 and 443 connect directly.
		if(server.httpForwardingEnabled && isHttpPort(port)) {
			connectViaHttpTunnel(clientSocket, out, host, port, socksVersion);
		} else {
			connectDirect(clientSocket, out, host, port, socksVersion);
		}
	}

	private boolean isHttpPort(int port) {
		// forwardedPorts is checked whether or not auto-forward is set, and may be null.
		if(server.httpPortsAutoForward && (port == 80 || port == 8080 || port == 443 || port == 8443)) return true;
		if(server.forwardedPorts != null)
			for(int i = 0; i < server.forwardedPorts.length; i++)
				if(server.forwardedPorts[i] == port) return true;
		return false;
	}

	private void connectViaHttpTunnel(Socket clientSocket, DataOutputStream out, String host, int port, int socksVersion) throws ProxyException, IOException {
		// Success is reported, with the client socket's local address and port, before any
		// upstream connection is tried.
		writeSuccessReply(out, clientSocket, socksVersion);
		HttpConnectHandler httpConnectHandler = new HttpConnectHandler(this, server, host, port);
		httpConnectHandler.handle(clientSocket);
	}

	private void connectDirect(Socket clientSocket, DataOutputStream out, String host, int port, int socksVersion) throws ProxyException, IOException {
		ProxyEvent event = new ProxyEvent(server);
		Socket targetSocket = null;
		try {
			targetSocket = ConnectProxy.connect(event, clientSocket, host, port);
		} catch(IOException e) {
			if(socksVersion == 5) {
				// SOCKSv5 error reply
				out.writeByte(5);
				out.writeByte(5);
				out.writeByte(0);
				out.writeByte(1);
				out.writeInt(0);
				out.writeShort(0);
			} else {
				// SOCKSv4 error reply
				out.writeByte(0);
				out.writeByte(91);
				out.writeShort(0);
				out.writeInt(0);
			}
			out.flush();
			return;
		}
		// The finally closes the target socket whether relay returns or throws, and ignores any
		// error from close.
		try {
			writeSuccessReply(out, targetSocket, socksVersion);
			ConnectProxy.relay(event, clientSocket, targetSocket);
		} finally {
			try {
				targetSocket.close();
			} catch(IOException ex) { // ignore
			}
		}
	}

	/**
	 * For v5 the reply is 5, 0, 0, then address type 1 for a 4-byte or 4 for a 16-byte local
	 * address, then the address and local port; other lengths throw. For v4 it is 0, 90, the port
	 * and the first four address bytes.
	 */
	private static void writeSuccessReply(DataOutputStream out, Socket targetSocket, int socksVersion) throws ProxyException, IOException {
		if(socksVersion == 5) {
			out.writeByte(5); // socks v5
			out.writeByte(0); // success
			out.writeByte(0); // reserved
			byte[] localAddress = targetSocket.getLocalAddress().getAddress();
			if(localAddress.length == 4) {
				out.writeByte(1);
			} else if(localAddress.length == 16) {
				out.writeByte(4);
			} else {
				throw new ProxyException("Unsupported localAddress byte length: " + localAddress.length);
			}
			out.write(localAddress);
			out.writeShort(targetSocket.getLocalPort());
		} else {
			// SOCKSv4 success reply
			out.writeByte(0); // reserved
			out.writeByte(90); // success
			out.writeShort(targetSocket.getLocalPort());
			out.write(targetSocket.getLocalAddress().getAddress(), 0, 4);
		}
		out.flush();
	}

	/**
	 * Writes the same bytes as the error replies in connectDirect's catch block.
	 */
	private static void writeFailureReply(DataOutputStream out, int socksVersion) throws IOException {
		if(socksVersion == 5) {
			// SOCKSv5 error reply
			out.writeByte(5);
			out.writeByte(5);
			out.writeByte(0);
			out.writeByte(1);
			out.writeInt(0);
			out.writeShort(0);
		} else {
			// SOCKSv4 error reply
			out.writeByte(0);
			out.writeByte(91);
			out.writeShort(0);
			out.writeInt(0);
		}
		out.flush();
	}
}
