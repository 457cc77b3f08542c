/*
 * Opens a TCP stream through an external SOCKS5 proxy. connect gets a socket to the proxy from
 * createSocket and offers no-auth, or username/password too when both are set. It runs the login
 * exchange if the proxy picks it, then sends a CONNECT for the destination by IPv4, IPv6 or host
 * name. The reply's bound address is read and discarded, so the returned ProxyContext starts at
 * tunnelled data. On any failure both streams are closed before the exception leaves. Credentials
 * must be set before connect, since they decide which methods are offered.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.ProxyContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class SocksProxyClient {
  private final static int SOCKS_VERSION = 0x5;
  private final static int AUTH_NONE = 0x0;
  private final static int AUTH_USERNAME_PASSWORD = 0x2;
  private final static int AUTH_GSSAPI = 0x1;

  private final static int REPLY_SUCCEEDED = 0x0;

  /**
   * The setters are private and the no-argument constructor leaves these as null and 0, so only
   * the two-argument constructor sets them.
   */
  private InetAddress proxyAddress;
  private int proxyPort;
  private String username;
  private String password;

  public SocksProxyClient() {
  }

  public SocksProxyClient(InetAddress proxyAddress, int proxyPort) {
    this.proxyAddress = proxyAddress;
    this.proxyPort = proxyPort;
  }

  /**
   * @param url         host name of the destination, used when no destination address is given
   */
  public final ProxyContext connect(String txid, InetAddress destinationAddress, String url, int destinationPort) throws IOException {
    // open a connection to the SOCKS proxy
    ProxyContext pc = createSocket(txid, proxyAddress, url, proxyPort);

    DataOutputStream dos = new DataOutputStream(pc.getOutputStream());
    DataInputStream dis = new DataInputStream(pc.getInputStream());
    boolean connected = false;
    try {
      // write negotiation header to socks proxy
      dos.writeByte(SOCKS_VERSION);
      // The greeting is the version byte, a count of methods, then the method codes. Method 2 is
      // offered only when both credentials are non-null.
      if (username != null && password != null) {
        // write authentication
        dos.writeByte(2);
        dos.writeByte(AUTH_NONE);
        dos.writeByte(AUTH_USERNAME_PASSWORD);
      } else {
        // write non-authentication
        dos.writeByte(1);
        dos.writeByte(AUTH_NONE);
      }
      dos.flush();

      // read negotiation back
      int version = dis.readUnsignedByte();
      if (version != SOCKS_VERSION) {
        throw new IOException("External SOCKS proxy version is incompatible: " + version);
      }
      int ret = dis.readUnsignedByte();
      // Any other choice, such as GSSAPI or the no-acceptable-methods reply, ends the handshake.
      if (ret != AUTH_NONE && ret != AUTH_USERNAME_PASSWORD) {
        throw new IOException("Authentication required for external SOCKS proxy: " + ret);
      }
      if (ret == AUTH_USERNAME_PASSWORD) {
        // extra handshake required
        dos.writeByte(1);
        dos.writeByte(username.length());
        dos.writeBytes(username);
        dos.writeByte(password.length());
        dos.writeBytes(password);
        dos.flush();

        // The first reply byte is the subnegotiation version and is not checked. A status of 0
        // means the login was accepted.
        dis.readUnsignedByte();
        int status = dis.readUnsignedByte();
        if (status != 0) {
          throw new IOException("Authentication failed for external SOCKS proxy");
        }
      }

      // negotiation complete, now initiate connection
      dos.writeByte(SOCKS_VERSION);
      dos.writeByte(1); // establish a TCP/IP stream connection
      dos.writeByte(0);
      // A resolved address is used before the name: type 1 carries 4 bytes, type 4 carries 16
      // bytes, and type 3 carries a length byte and the name.
      if (destinationAddress != null) {
        if (destinationAddress instanceof Inet4Address) {
          dos.writeByte(1);
          dos.write(destinationAddress.getAddress());
        } else if (destinationAddress instanceof Inet6Address) {
          dos.writeByte(4);
          dos.write(destinationAddress.getAddress());
        } else {
          throw new IllegalArgumentException("Invalid host address class provided to SOCKSProxyClient: " + destinationAddress.getClass().getName());
        }
      } else {
        if (url != null) {
          dos.writeByte(3);
          dos.writeByte(url.length());
          dos.writeBytes(url);
        } else {
          throw new IllegalArgumentException("Neither host address or name were provided to SOCKSProxyClient");
        }
      }
      // The port is written big-endian in two bytes, so 443 is sent as 0x01 0xBB.
      dos.writeShort(destinationPort);
      dos.flush();

      // parse response
      dis.readUnsignedByte();
      ret = dis.readUnsignedByte();
      if (ret != REPLY_SUCCEEDED) {
        switch (ret) {
          case 0x1:
            throw new IOException("External SOCKS proxy reports: general SOCKS server failure");
          case 0x2:
            throw new IOException("External SOCKS proxy reports: connection not allowed by ruleset");
          case 0x3:
            throw new IOException("External SOCKS proxy reports: Network unreachable");
          case 0x4:
            throw new IOException("External SOCKS proxy reports: Host unreachable");
          case 0x5:
            throw new IOException("External SOCKS proxy reports: Connection refused");
          case 0x6:
            throw new IOException("External SOCKS proxy reports: TTL expired");
          case 0x7:
            throw new IOException("External SOCKS proxy reports: Command not supported");
          case 0x8:
            throw new IOException("External SOCKS proxy reports: Address type not supported");
          case 0x9:
            throw new IOException("External SOCKS proxy reports: unknown error: " + ret);
          default:
            throw new IOException("External SOCKS proxy rejected connection with status: " + ret);
        }
      }

      // Skips the reserved byte. The bound address and port must be consumed so that the caller's
      // first read returns data from the destination.
      dis.readUnsignedByte();
      int addressType = dis.readUnsignedByte();
      switch (addressType) {
        case 0x1: // IP4
          dis.readUnsignedByte();
          dis.readUnsignedByte();
          dis.readUnsignedByte();
          dis.readUnsignedByte();
          break;
        case 0x3: // domainname
          int length = dis.readUnsignedByte();
          for (int i = 0; i < length; i++) {
            dis.readUnsignedByte();
          }
          break;
        case 0x4: // IP6
          for (int i = 0; i < 16; i++) {
            dis.readUnsignedByte();
          }
          break;
        default:
          throw new IOException("Unsupported address type in connect reply: " + addressType);
      }
      dis.readUnsignedShort(); // port

      // The streams stay open on success because they wrap the context's own streams, which the
      // caller keeps using.
      connected = true;
      return pc;
    } finally {
      if (!connected) {
        try {
          dos.close();
        } catch (IOException ignored) {
        }
        try {
          dis.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * Override point for how the proxy socket is opened. The default builds a ProxyContext from the
   * proxy address and port only, and passes txid and url along for subclasses.
   */
  protected ProxyContext createSocket(String txid, InetAddress proxyAddress, String url, int proxyPort) throws IOException {
    return new ProxyContext(proxyAddress, proxyPort);
  }
  private String getPassword() {
    return password;
  }

  public final void setPassword(String password) {
    this.password = password;
  }

  private String getUsername() {
    return username;
  }

  public final void setUsername(String username) {
    this.username = username;
  }

  private InetAddress getProxyAddress() {
    return proxyAddress;
  }

  private void setProxyAddress(InetAddress proxyAddress) {
    this.proxyAddress = proxyAddress;
  }

  private int getProxyPort() {
    return proxyPort;
  }

  private void setProxyPort(int proxyPort) {
    this.proxyPort = proxyPort;
  }
}
