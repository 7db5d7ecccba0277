/*
 * Serves one protocol client over a socket. run checks BBcpService.isWizardServiceLicensed first;
 * when it returns false it reports a fault through BBcpService and never serves the socket.
 * Otherwise handleRequests loops: it reads a header, reads an optional argument, passes both to a
 * per-connection BcpHandler and writes back a response whose header is rebuilt by makeHeader.
 * Header positions and lengths come from BcpHandler arrays indexed by a header index, where 1 is
 * the extended form with 32-bit lengths, and the handler picks the index for the next request.
 * Live connections register themselves in static copy-on-write lists, and the list size is
 * reported through IServerUpdates on every add and remove.
 */
package com.teltezo.prot;

import com.teltezo.v3.ax.server.services.BBcpService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BString;
import javax.baja.util.Lexicon;

public class ClientThread implements Runnable
{
  private final static Logger log = Logger.getLogger("bcs.prot");

  // Valid range of sequence numbers
  private final static int SEQ_MIN = 7018;
  /**
   * Bounds are inclusive: a request whose sequence number falls outside 7018..8087 makes
   * handleRequests throw and end the connection.
   */
  private final static int SEQ_MAX = 8087;

  // Size of the block buffer used when reading incoming data
  private final static int READ_CHUNK = 8192;

  private Socket m_clientSocket;

  // each connection has its own instance of protocol handler class
  private BcpHandler bcpHandler;
  /**
   * Used only to build the BcpHandler for this connection.
   */
  private int m_maxClients;
  private IServerUpdates m_serverUpdates;
  /**
   * Passed to processInput with every request.
   */
  private boolean m_enforceLogin;

  /**
   * This constructor leaves the socket null, so setClientSocket must be called before run.
   */
  public ClientThread(IServerUpdates serverUpdates)
  {
    m_serverUpdates = serverUpdates;
    m_clientSocket = null;
  }

  public ClientThread(Socket s, int maxClients, boolean enforceLogin, IServerUpdates serverUpdates)
  {
    setClientSocket(s);
    m_maxClients = maxClients;
    m_serverUpdates = serverUpdates;
    m_enforceLogin = enforceLogin;
  }

  public void setClientSocket(Socket s)
  {
    m_clientSocket = s;
  }

  // copy-on-write: client threads add and remove themselves while others read or iterate
  private static List<Object> m_instancesHandlers = new CopyOnWriteArrayList<Object>();
  private static List<ClientThread> m_instancesClientThreads = new CopyOnWriteArrayList<ClientThread>();

  /**
   * Closing each registered socket makes that client's blocked read fail, so its loop ends and it
   * removes itself from the shared lists.
   */
  public void resetConnections()
  {
    // a copy: each closed client removes itself from the shared list while this loop runs
    ListIterator<ClientThread> listItr = new ArrayList<ClientThread>(getClientThreads()).listIterator();
    log.fine("Reseting connections begins");
    try
    {
      while (listItr.hasNext())
      {
        ClientThread ct = listItr.next();
        try
        {
          // A failed close is ignored so that the remaining clients are still closed.
          ct.m_clientSocket.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    catch (Exception e)
    {
      log.fine("Client reset exception...");
    }
    log.fine("Resetting connections ends");
  }

  private void addInstance(Object handler)
  {
    getHandlers().add(handler);
    getClientThreads().add(this);
    // refresh number of clients
    m_serverUpdates.refreshNbClients(getNumberInstances());
  }

  private void removeInstance(Object handler)
  {
    getHandlers().remove(handler);
    getClientThreads().remove(this);
    // refresh number of clients
    m_serverUpdates.refreshNbClients(getNumberInstances());
  }

  /**
   * The client count is the size of the handler list, which addInstance and removeInstance keep in
   * step with the thread list.
   */
  private int getNumberInstances()
  {
    return getHandlers().size();
  }

  /**
   * The lock is held only while the reference is returned; callers get the shared list itself and
   * rely on its copy-on-write behaviour for concurrent use.
   */
  public static List<Object> getHandlers()
  {
    synchronized (m_instancesHandlers)
    {
      return m_instancesHandlers;
    }
  }

  /**
   * Guarded by the same lock object as the handler list.
   */
  private List<ClientThread> getClientThreads()
  {
    synchronized (m_instancesHandlers)
    {
      return m_instancesClientThreads;
    }
  }

  /**
   * handleRequests only ever returns by throwing, so the catch plus finally is the normal end of
   * every connection: it logs the remaining count and closes the socket.
   */
  public synchronized void run()
  {
    try
    {
      if (!BBcpService.isWizardServiceLicensed())
      {
        BBcpService.getInstance().invoke(BBcpService.checkServiceFault,
            BString.make(Lexicon.make("bcsv3").getText("service.canNotExecuteAction")));
      }
      else
        handleRequests(m_clientSocket);
    }
    catch (IOException e)
    {
      // connection ended, cleanup below
    }
    finally
    {
      log.fine("BCS connection interrupted, " + getNumberInstances() + " remaining active client(s)");
      try
      {
        if (m_clientSocket != null)
          m_clientSocket.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  private void handleRequests(Socket cs) throws IOException
  {

    BufferedOutputStream out = new BufferedOutputStream(cs.getOutputStream());
    BufferedInputStream in = new BufferedInputStream(cs.getInputStream());
    // The handler is given the shared handler list and the client limit, and is registered before
    // the first read so it counts as active.
    bcpHandler = new BcpHandler(getHandlers(), m_maxClients, m_serverUpdates);
    addInstance(bcpHandler);
    try
    {
      /**
       * This read handler reads headers into header/argument buffers.
       */
      for (;;)
      {

        ByteBuffer argument = null;
        // The index comes from the previous request's processInput result and picks the header
        // layout for this read.
        int headerIndex = bcpHandler.getHeaderIndex();
        boolean isExtendedHeader = (headerIndex == 1);

        // read incoming header according to its type
        log.fine("########################");
        log.fine("BCS reading header " + (isExtendedHeader ? "(extended)" : "(default)"));
        // Reads exactly getPosArgVal bytes, the offset where the argument value begins, so the
        // buffer holds the whole header and nothing beyond it.
        ByteBuffer header = readInput(in, bcpHandler.getPosArgVal());
        header.seek(bcpHandler.getPosSeq());
        short seq = header.readShort();
        if (seq < SEQ_MIN || seq > SEQ_MAX)
        {
          throw new IOException();
        }

        // read the argument if does exist
        header.seek(bcpHandler.getPosArgLen());
        int argLen;

        // according to header type read a different length
        if (isExtendedHeader) {
          // The extended length is a signed 32-bit value; a negative one is rejected by readInput.
          argLen = header.readInt();
        }
        else
        {
          // The default length is unsigned 16 bits, so 0..65535.
          argLen = header.readUnsignedShort();
        }

        if (argLen != 0)
        {

          log.fine("BCS argument read, expected length = " + argLen);
          // Blocks until all argLen bytes arrive, or throws if the stream ends first.
          argument = readInput(in, argLen);
          log.fine("BCS argument read, length = " + argument.getLength());

        }
        else
          log.fine("BCS no argument");

        header.seek(bcpHandler.getPosCmd());
        short rspCmd = header.readShort();
        ByteBuffer response;

        // This command gets a larger initial capacity than every other command.
        if (rspCmd == BcpHandler.CMD_GET_REFRESH_CPS)
          response = new ByteBuffer(10000);
        else
          response = new ByteBuffer();
        response.setBigEndian(false);

        // Reserves header-length zero bytes at the start so the handler's output lands after them;
        // the real header is copied over them once the argument length is known.
        byte[] dummy = new byte[headerLenght(headerIndex)];
        response.write(dummy, 0, headerLenght(headerIndex));

        // parse the input BCP command
        int nextHeaderIndex = bcpHandler.processInput(header, argument, m_enforceLogin, response);

        // prepare and send response
        int rspLenght = response.getLength();
        // For example, with a 12-byte header and 40 bytes appended by the handler, getLength is 52
        // and the argument length is 40.
        int rspArgLenght = rspLenght - headerLenght(headerIndex);
        header.seek(bcpHandler.getPosSeq());
        // The response echoes the request's sequence number, with param and argument type set to
        // zero.
        short rspSeq = header.readShort();
        ByteBuffer hdr = makeHeader(headerIndex, rspCmd, rspSeq, (short) 0, (short) 0, rspArgLenght);
        byte[] rspbuf = response.getBytes();
        // Copies the built header over the first header-length bytes of rspbuf.
        System.arraycopy(hdr.getBytes(), 0, rspbuf, 0, headerLenght(headerIndex));
        log.fine("BCS response lenght = " + rspLenght);
        out.write(response.getBytes(), 0, rspLenght);
        out.flush();
        log.fine("////////////////////////");
        // The handler's choice takes effect for the next header read.
        bcpHandler.setHeaderIndex(nextHeaderIndex);

      }
    }
    catch (Exception e)
    {
      // Every failure ends here, including an out-of-range sequence or a stream that closed
      // mid-message; the streams are closed only on this path.
      log.fine("Client read exit");
      e.printStackTrace();

      if (out != null)
        out.close();
      if (in != null)
        in.close();
    }
    finally
    {
      // Runs on every exit, so the count reported through IServerUpdates drops as soon as the loop
      // ends.
      removeInstance(bcpHandler);
    }
    // Always reached after cleanup, so run's catch sees a single end-of-connection signal.
    throw new IOException();
  }

  /**
   * Construct a header according to its type.
   */

  public static ByteBuffer makeHeader(
    int indexType,
    short cmd,
    short seq,
    short param,
    short argType,
    int rspArgLen)
  {

    // The header is built byte by byte with the most significant byte first, independent of the
    // little-endian response buffer it is copied into.
    byte[] hdrb = new byte[headerLenght(indexType)];
    // message

    int rspLenght = rspArgLen + headerLenght(indexType);

    // The message length counts header plus argument. The extended type writes it as 4 bytes and
    // the default type as 2 bytes, which keep only the low 16 bits: a total of 308 is written as
    // 0x01, 0x34.
    int pos = BcpHandler.POS_MSGLEN[indexType];

    if (indexType == 1)
    {
      hdrb[pos++] = (byte) (rspLenght >> 24);
      hdrb[pos++] = (byte) ((rspLenght >> 16) & 0xff);
    }

    hdrb[pos++] = (byte) ((rspLenght >> 8) & 0xff);
    hdrb[pos] = (byte) (rspLenght & 0xff);
    // command

    pos = BcpHandler.POS_CMD[indexType];
    // Command, sequence, param and argument type are always two bytes each, high byte first.
    hdrb[pos] = (byte) (cmd >> 8);
    hdrb[pos + 1] = (byte) (cmd & 0xff);
    // seq no

    pos = BcpHandler.POS_SEQ[indexType];
    hdrb[pos] = (byte) (seq >> 8);
    hdrb[pos + 1] = (byte) (seq & 0xff);
    // param

    pos = BcpHandler.POS_PARAM[indexType];
    hdrb[pos] = (byte) (param >> 8);
    hdrb[pos + 1] = (byte) (param & 0xff);
    // arg type

    pos = BcpHandler.POS_ARGTYPE[indexType];
    hdrb[pos] = (byte) (argType >> 8);
    hdrb[pos + 1] = (byte) (argType & 0xff);
    // arg length

    pos = BcpHandler.POS_ARGLEN[indexType];

    // The argument length follows the same width rule as the message length.
    if (indexType == 1)
    {
      hdrb[pos++] = (byte) (rspArgLen >> 24);
      hdrb[pos++] = (byte) ((rspArgLen >> 16) & 0xff);
    }

    hdrb[pos++] = (byte) ((rspArgLen >> 8) & 0xff);
    hdrb[pos] = (byte) (rspArgLen & 0xff);
    return new ByteBuffer(hdrb);
  }

  /**
   * Header length equals the offset of the argument value for that header type.
   */
  private static int headerLenght(int indexType)
  {
    return BcpHandler.POS_ARGVAL[indexType];
  }

  /**
   * Returns exactly nToRead bytes, gathered in reads of at most 8192 bytes. Zero returns an empty
   * buffer, while a negative count or a stream that ends early throws IOException. For 20000 bytes
   * that arrive in full chunks, the reads take 8192, 8192 and 3616.
   */
  public static ByteBuffer readInput(BufferedInputStream in, int nToRead) throws IOException
  {
    if (nToRead < 0)
    {
      log.fine("BCS invalid read length = " + nToRead);
      throw new IOException();
    }

    int nResult = 0;
    int nRemainRead = nToRead;
    byte[] buf = new byte[Math.min(nToRead, READ_CHUNK)];
    ByteArrayOutputStream collected = new ByteArrayOutputStream(buf.length);

    for (int nRead = 0; nRead < nToRead; nRead += nResult)
    {

      try
      {

        // Capping each read at the bytes still needed leaves the next message's bytes in the
        // stream.
        nResult = in.read(buf, 0, Math.min(nRemainRead, buf.length));
      }
      catch (Exception e)
      {

        // nResult here is still the count from the previous read, not a result of the failed one.
        log.fine("Read exception = " + nResult);

        throw new IOException();
      }

      if (nResult == -1)
      {
        log.fine("BCS read result code = " + nResult);

        throw new IOException();
      }

      collected.write(buf, 0, nResult);
      nRemainRead -= nResult;
    }

    return new ByteBuffer(collected.toByteArray());
  }
}
