/*
 * Holds a message code, a request/response flag and a payload, and moves them between LonWorks
 * messages, binary buffers and log text. Instances are built from raw values, from a little-endian
 * ByteBuffer record, or from a LonMessage. They are written back out with serialize and shown with
 * toString. The payload length is cached in m_dataSize, and every path that sets m_data also sets
 * it.
 */
package com.teltezo.messages;

import java.io.IOException;
import java.util.logging.Logger;

import javax.baja.lonworks.LonMessage;
import javax.baja.nre.util.ByteBuffer;

public class ExplicitMessage
{

  private static final Logger log = Logger.getLogger("bcs.messages");

  private int m_code;
  /**
   * A value of 1 makes ExplicitMessageRequest mark the outgoing message as a request; any other
   * value does not. The value stays 0 unless it is set by a constructor or by the setter.
   */
  private int m_useRequestResponse = 0;
  /**
   * serialize writes this count and uses it to decide whether to write the payload, so it must
   * match m_data's length.
   */
  private int m_dataSize = 0;
  private byte[] m_data;

  public int getCode()
  {
    return m_code;
  }

  public void setCode(int code)
  {
    m_code = code;
  }

  public int getUseRequestResponse()
  {
    return m_useRequestResponse;
  }

  public void setUseRequestResponse(int useRequestResponse)
  {
    m_useRequestResponse = useRequestResponse;
  }

  public byte[] getData()
  {
    return m_data;
  }

  /**
   * The setter keeps the cached size in step with the array, and a null array counts as size 0.
   */
  public void setData(byte[] data)
  {
    m_data = data;
    if (data != null)
    {
      m_dataSize = data.length;
    }
    else
    {
      m_dataSize = 0;
    }
  }

  public int getDataSize()
  {
    return m_dataSize;
  }

  public ExplicitMessage()
  {
  }

  public ExplicitMessage(int code, byte[] data)
  {
    m_code = code;
    m_data = data;
    if (data != null)
    {
      m_dataSize = data.length;
    }
    else
    {
      m_dataSize = 0;
    }
  }

  public ExplicitMessage(int code, int useRequestResponse, byte[] data)
  {
    m_code = code;
    m_useRequestResponse = useRequestResponse;
    m_data = data;
    if (data != null)
    {
      m_dataSize = data.length;
    }
    else
    {
      m_dataSize = 0;
    }
  }

  /**
   * Reads three unsigned 16-bit little-endian fields (code, flag, size) and then that many payload
   * bytes. For example, bytes 05 00 01 00 02 00 AA BB give code 5, flag 1, size 2 and payload AA
   * BB. A null buffer, an empty buffer or a read failure is logged at fine level and the
   * constructor returns normally.
   */
  public ExplicitMessage(ByteBuffer buffer)
  {
    try
    {
      if (buffer != null)
      {
        if (buffer.getLength() > 0)
        {
          buffer.setBigEndian(false);
          m_code = buffer.readUnsignedShort();
          m_useRequestResponse = buffer.readUnsignedShort();
          m_dataSize = buffer.readUnsignedShort();
          // The buffer is switched to big-endian before the payload read and stays that way for
          // later reads by the caller.
          buffer.setBigEndian(true);
          byte[] data = new byte[m_dataSize];
          buffer.read(data);
          m_data = data;
        }
        else
        {
          log.fine("Buffer size is 0");
        }
      }
      else
      {
        log.fine("Buffer is null");
      }

    }
    catch (IOException ex)
    {
      log.fine("ExplicitMessage constructor IOException. ex=" + ex.getMessage());
    }
    catch (Exception ex)
    {
      log.fine("ExplicitMessage constructor Exception. ex=" + ex.getMessage());
    }
  }

  /**
   * The LonMessage carries no flag, so m_useRequestResponse stays 0. A null msg leaves every field
   * at its default.
   */
  public ExplicitMessage(LonMessage msg)
  {
    if (msg != null)
    {
      m_code = msg.getMessageCode();
      m_data = msg.getMessageData();

      if (msg.getMessageData() != null)
      {
        m_dataSize = msg.getMessageData().length;
      }
      else
      {
        m_dataSize = 0;
      }
    }

  }

  public void serialize(ByteBuffer bbuf)
  {
    bbuf.writeShort(m_code);
    bbuf.writeShort(m_dataSize);
    if (m_dataSize > 0)
    {
      bbuf.write(m_data);
    }
  }

  @Override
  public String toString()
  {

    // Bytes print as signed decimals, so code 3, flag 0 and data {1, -2} produce
    // "[3][0][2][1|-2]".
    return "[" + m_code + "][" + m_useRequestResponse + "][" + m_dataSize + "][" + writeBytes(m_data, "|") + "]";
  }

  /**
   * Appends each byte followed by the delimiter. Removing one trailing character then fits the
   * one-character delimiter that toString passes, so {5} becomes "5|" and then "5". A null array
   * gives an empty string.
   */
  private String writeBytes(byte[] value, String delimeter)
  {
    String s = "";
    if (value != null)
    {

      for (int i = 0; i < value.length; i++)
      {
        s += value[i] + delimeter;
      }

      // drop the trailing delimiter
      if (s.length() >= 2)
      {
        s = s.substring(0, s.length() - 1);
      }
    }

    return s;
  }

}
