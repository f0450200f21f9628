/*
 * Wraps one TCP socket with sized sends and several styles of read, logging failures instead of
 * throwing them. A client is either built from an address and opened with connect, or wrapped
 * around a socket that is already connected. Both routes go through setStream, which creates the
 * streams that reads and writes use. recv returns raw counts, readBytes gathers bytes until its
 * buffer fills or a timeout or end of stream stops it, and readLine decodes text lines. The hasEof
 * flag, set by disconnect, end of stream and socket errors, makes readBytes return null from then
 * on.
 */
package quatedex.net.tools;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TcpClient {
   private Socket client;
   /**
    * These package-visible streams over the socket stay null until setStream succeeds.
    */
   DataInputStream din;
   DataOutputStream dout;
   BufferedReader myReader;
   private String addr;
   private int port;
   /**
    * Once this is true, readBytes returns null without reading; recv and readLine ignore it.
    */
   private boolean hasEof = false;

   public TcpClient(String addr, int port) {
      this.addr = addr;
      this.port = port;
   }

   public TcpClient(Socket client) {
      this.client = client;
      // For a wrapped socket, addr is the peer's numeric address text and port is its remote port.
      this.addr = client.getInetAddress().getHostAddress();
      this.port = client.getPort();
      setStream();
   }

   private void setStream() {
      try {
         din = new DataInputStream(client.getInputStream());
         dout = new DataOutputStream(client.getOutputStream());
         // With linger off, close returns at once and leaves unsent data to the system; no-delay
         // sends small writes at once instead of batching them.
         client.setSoLinger(false, 0);
         client.setTcpNoDelay(true);
      } catch (Exception e) {
         Logger.error(e);
      }
   }

   public boolean connect(int timeout) {
      // Each attempt makes a fresh socket, and a timeout of 0 waits without limit. Refused,
      // timed-out and unroutable attempts are expected and are logged only at TRACE.
      client = new Socket();
      try {
         client.connect(new InetSocketAddress(addr, port), timeout);
         setStream();
         return true;
      } catch (ConnectException e) {
         Logger.trace("TcpClient.connect: " + e.toString());
      } catch (SocketTimeoutException e) {
         Logger.trace("TcpClient.connect: " + e.toString());
      } catch (NoRouteToHostException e) {
         Logger.trace("TcpClient.connect: " + e.toString());
      } catch (Exception e) {
         Logger.error(e);
      }
      // Any failure closes and nulls the socket, so isConnected reports false and the client can
      // connect again.
      try {
         client.close();
         client = null;
      } catch (Exception e) {
         Logger.error(e);
      }
      return false;
   }

   public boolean connect() {
      return connect(0);
   }

   /**
    * Not synchronized, so it can close the socket under a reader that another thread has blocked
    * in readBytes or readLine; that read then fails and returns null.
    */
   public void disconnect() {
      hasEof = true;
      try {
         if (client == null || client.isClosed()) {
         } else {
            Logger.trace("TcpClient.disconnect: client is not closed");
            dout.flush();
            client.shutdownInput();
            client.shutdownOutput();
            client.close();
            din.close();
            dout.close();
            if (this.myReader != null)
               this.myReader.close();
            client = null;
         }
      } catch (Exception e) {
         Logger.error(e);
         // A failed flush or shutdown still closes the socket, and with it its streams.
         try {
            client.close();
            client = null;
         } catch (Exception e2) {
            Logger.error(e2);
         }
      }
   }

   public boolean isConnected() {
      boolean connected = false;
      // Socket.isConnected stays true after a close once a connection was made, so this result
      // relies on disconnect and failed connects setting client to null.
      if (client != null) {
         connected = client.isConnected();
      }
      return connected;
   }

   public int available() {
      try {
         // A null client or stream also lands in the catch and gives -1.
         if (!client.isBound())
            return -1;
         return din.available();
      } catch (Exception e) {
         Logger.error(e);
      }
      return -1;
   }

   public int send(byte[] message, int size) {
      if (client == null || client.isConnected() == false) {
         Logger.trace("TcpClient.send...socket is not open");
         return 0;
      }
      if (message == null || size == 0) {
         Logger.trace("TcpClient.send...zero length message");
         return 0;
      }
      try {
         // Writes go out in chunks no larger than the send buffer: 100000 bytes with a 65536
         // buffer are written as 65536 then 34464.
         int bufferSize = client.getSendBufferSize();
         int remain = size;
         int offset = 0;
         int value = 0;
         while (offset < size) {
            value = remain > bufferSize ? bufferSize : remain;
            dout.write(message, offset, value);
            remain -= value;
            offset += value;
         }
         if (size > 1)
            dout.flush();
         // Returns the count written, or 0 for a closed socket, an empty message or a failed
         // write; it never returns -1.
         return offset;
      } catch (Exception e) {
         Logger.error(e);
      }
      return 0;
   }

   // return -1 on error
   // return on timeout : the count read before it, 0 when nothing arrived
   public int recv(byte[] message, int byteSize) {
      int offset = 0;
      try {
         if (client == null) {
            Logger.trace("TcpClient.recv...socket closed");
            return -1;
         }
         // Reads repeat until byteSize bytes arrive, each asking for at most the receive buffer
         // size. An end of stream partway through discards the partial count and returns -1.
         int bufferSize = client.getReceiveBufferSize();
         int remain = byteSize;
         int value = 0;
         while (offset < byteSize) {
            value = remain > bufferSize ? bufferSize : remain;
            value = din.read(message, offset, value);
            if (value < 0) {
               Logger.trace("TcpClient.recv...recv EOF from " + toDebug());
               return -1;
            }
            remain -= value;
            offset += value;
         }
         return offset;
      } catch (SocketTimeoutException e) {
         Logger.trace("TcpClient.recv...timeout");
         return offset;
      } catch (SocketException e) {
         // Only a socket error sets hasEof here; a plain end of stream returns -1 and leaves it
         // unset.
         hasEof = true;
         Logger.trace(e.toString());
      } catch (Exception e) {
         Logger.error(e);
      }
      return -1;
   }

   public int recv(byte[] message) {
      try {
         // A single read of up to message.length bytes may return fewer than asked; a timeout
         // returns 0, and a closed or missing stream returns -1.
         int value = din.read(message);
         if (value < 0) {
            Logger.trace("TcpClient.recv...recv EOF from " + toDebug());
            return -1;
         }
         return value;
      } catch (SocketTimeoutException e) {
         Logger.trace("TcpClient.recv...timeout");
         return 0;
      } catch (SocketException e) {
         hasEof = true;
         Logger.trace(e.toString());
      } catch (Exception e) {
         Logger.error(e);
      }
      return -1;
   }

   public synchronized byte[] readBytes() {
      if (hasEof)
         return null;
      int recvBufferSize = 0;
      try {
         recvBufferSize = client.getReceiveBufferSize();
      } catch (Exception e) {
         Logger.error(e);
         return null;
      }
      // The receive buffer size caps one call. Bytes are read one at a time until the buffer fills
      // or a timeout or end of stream stops it, then copied into an array of exactly the count
      // read.
      byte[] buffer = new byte[recvBufferSize];
      int offset = 0;
      for (offset = 0; offset < recvBufferSize; offset++) {
         try {
            buffer[offset] = din.readByte();
         } catch (SocketTimeoutException e) {
            Logger.trace("TcpClient.readBytes: timeout..." + toDebug());
            // A timeout returns the bytes gathered so far, possibly an empty array, unless
            // disconnect has set hasEof meanwhile, which gives null.
            if (hasEof)
               return null;
            break;
         } catch (EOFException e) {
            Logger.trace("TcpClient.readBytes: eof..." + toDebug());
            // End of stream still returns the bytes gathered before it; only later calls get null.
            hasEof = true;
            break;
         } catch (SocketException e) {
            Logger.trace("TcpClient.readBytes: socket error..." + toDebug());
            hasEof = true;
            return null;
         } catch (Exception e) {
            Logger.error(e);
            hasEof = true;
            return null;
         }
      }
      byte[] temp = new byte[offset];
      System.arraycopy(buffer, 0, temp, 0, offset);
      return temp;
   }

   /**
    * The reader is built once, so the first call's encoding sticks. It may buffer bytes past the
    * line that recv and readBytes then never see. Null means end of stream, an error or a
    * timeout; only a timeout keeps the connection open.
    */
   public synchronized String readLine(String encoding) {
      try {
         if (myReader == null)
            myReader = new BufferedReader(new InputStreamReader(din, encoding));
         // An end of stream comes back as null from readLine itself, with no exception, so the
         // reader is not closed on that path.
         return myReader.readLine();
      } catch (SocketTimeoutException e) {
         // A timeout leaves the connection open for the next read.
         Logger.trace("TcpClient.readLine: timeout..." + toDebug());
         return null;
      } catch (EOFException e) {
         Logger.trace("TcpClient.readLine: eof..." + toDebug());
      } catch (SocketException e) {
         Logger.trace("TcpClient.readLine: socket error..." + toDebug());
      } catch (Exception e) {
         Logger.error(e);
      }
      // Closing the BufferedReader also closes din beneath it.
      try {
         if (myReader != null)
            myReader.close();
      } catch (Exception e) {
         Logger.trace("TcpClient.readLine: close error..." + toDebug());
      }
      return null;
   }

   public synchronized String readLine() {
      try {
         if (myReader == null)
            myReader = new BufferedReader(new InputStreamReader(din));
         return myReader.readLine();
      } catch (SocketTimeoutException e) {
         // A timeout leaves the connection open for the next read.
         Logger.trace("TcpClient.readLine: timeout..." + toDebug());
         return null;
      } catch (EOFException e) {
         Logger.trace("TcpClient.readLine: eof..." + toDebug());
      } catch (SocketException e) {
         Logger.trace("TcpClient.readLine: socket error..." + toDebug());
      } catch (Exception e) {
         Logger.error(e);
      }
      try {
         if (myReader != null)
            myReader.close();
      } catch (Exception e) {
         Logger.trace("TcpClient.readLine: close error..." + toDebug());
      }
      return null;
   }

   /**
    * millis 0 lets reads block without limit. A read timeout makes recv return the count read
    * before it, 0 when nothing arrived.
    */
   public void setTimeout(int millis) {
      try {
         if (client != null)
            client.setSoTimeout(millis);
      } catch (Exception e) {
         Logger.error(e);
      }
   }

   public String getAddress() {
      return addr;
   }

   /**
    * Returns the same value as getAddress.
    */
   public String getHost() {
      return addr;
   }

   public int getPort() {
      return port;
   }

   public String toDebug() {
      return this.addr + ":" + this.port;
   }

   public String toString() {
      return this.addr + ":" + this.port;
   }

   /**
    * Reports the send buffer size, or 0 with no socket or on error.
    */
   public int getBufferSize() {
      try {
         if (client == null)
            return 0;
         return client.getSendBufferSize();
      } catch (Exception e) {
         Logger.error(e);
      }
      return 0;
   }
}
