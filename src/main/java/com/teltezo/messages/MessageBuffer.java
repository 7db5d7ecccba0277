/*
 * Bounded FIFO of ExplicitMessage objects. When the queue is full, add drops the oldest entry to
 * make room. getMessages drains up to a per-call limit into a ByteBuffer, and removeMessages
 * filters the queue by code. The capacity defaults to 100 and the per-call limit to 20.
 */
package com.teltezo.messages;

import java.util.Iterator;
import java.util.LinkedList;

import javax.baja.lonworks.LonMessage;
import javax.baja.nre.util.ByteBuffer;

public class MessageBuffer
{

  private final static int DEFAULT_RETURN_NUMBER = 20;
  private final static int DEFAULT_BUFFER_SIZE = 100;

  private int m_returnNumber = DEFAULT_RETURN_NUMBER;
  private int m_bufferSize = DEFAULT_BUFFER_SIZE;

  private LinkedList<ExplicitMessage> m_queue = new LinkedList<ExplicitMessage>();

  public MessageBuffer()
  {
    m_bufferSize = DEFAULT_BUFFER_SIZE;
    m_returnNumber = DEFAULT_RETURN_NUMBER;
  }

  /**
   * A non-positive size keeps the default of 100.
   */
  public MessageBuffer(int bufferSize)
  {
    if (bufferSize > 0)
    {
      m_bufferSize = bufferSize;
    }

    m_returnNumber = DEFAULT_RETURN_NUMBER;
  }

  public MessageBuffer(int bufferSize, int numerOfReturnMessages)
  {
    if (bufferSize > 0)
    {
      m_bufferSize = bufferSize;
    }
    // Accepted only when positive and smaller than the buffer size; otherwise the default stays.
    if (numerOfReturnMessages > 0 && numerOfReturnMessages < m_bufferSize)
    {
      m_returnNumber = numerOfReturnMessages;
    }
  }

  /**
   * The LonMessage is first wrapped in an ExplicitMessage. Once the queue holds m_bufferSize
   * entries, each new message evicts the oldest one, so the size never exceeds the capacity.
   */
  public void add(LonMessage msg)
  {
    if (m_queue.size() < m_bufferSize)
    {
      m_queue.addLast(new ExplicitMessage(msg));
    }
    else
    {
      m_queue.removeFirst();
      m_queue.addLast(new ExplicitMessage(msg));
    }
  }

  public void add(ExplicitMessage msg)
  {
    if (m_queue.size() < m_bufferSize)
    {
      m_queue.addLast(msg);
    }
    else
    {
      m_queue.removeFirst();
      m_queue.addLast(msg);
    }
  }

  /**
   * Writes a count, then that many serialized messages, removing each one as it goes. With 35
   * messages queued and a limit of 20, the count written is 20 and 15 messages remain.
   */
  public void getMessages(ByteBuffer buf)
  {
    int size = Math.min(m_queue.size(), m_returnNumber);

    buf.writeShort(size);

    if (size > 0)
    {
      for (int i = 0; i < size; i++)
      {
        getSingleMessage(buf);
      }
    }
  }

  private void getSingleMessage(ByteBuffer buf)
  {
    if (m_queue.size() > 0)
    {
      m_queue.removeFirst().serialize(buf);
    }
  }

  /**
   * Removes every queued message with a matching code, using the iterator so that removal during
   * the walk is permitted.
   */
  public void removeMessages(int code)
  {
    Iterator<ExplicitMessage> itr = m_queue.iterator();
    while (itr.hasNext())
    {
      ExplicitMessage msg = itr.next();
      if (msg.getCode() == code)
      {
        itr.remove();
      }
    }
  }

  public int size()
  {
    return m_queue.size();
  }
}
