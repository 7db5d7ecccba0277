/*
 * Incoming LonWorks message that parses a reply stream into an ExplicitMessage made of a one-byte
 * code followed by a byte array. Callers read the result through getResponseMsg and check
 * isSuccess. Only the read direction is supported.
 */
package com.teltezo.messages;

import java.util.logging.Logger;

import javax.baja.lonworks.LonException;
import javax.baja.lonworks.LonMessage;
import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;

public class ExplicitMessageResponse
  extends LonMessage
{

  public ExplicitMessageResponse(LonInputStream in)
    throws LonException
  {
    this.fromInputStream(in);
  }

  public ExplicitMessageResponse(LonInputStream in, int code)
    throws LonException
  {
    this.code = code;
    this.fromInputStream(in);
  }

  @Override
  public void toOutputStream(LonOutputStream out)
  {
    // Responses are only ever parsed, so any attempt to write one throws.
    throw new RuntimeException("ExplicitMessageResponse.toOutputStream() not implemented");
  }

  @Override
  public void fromInputStream(LonInputStream in)
    throws LonException
  {
    // Both reads fill rspMsg rather than this message's own code field, and setData also records
    // the payload size.
    rspMsg.setCode(in.readUnsigned8());
    rspMsg.setData(in.readByteArray());
    // The flag becomes true only after both reads return; if either read throws, it stays false.
    success = true;
  }

  public ExplicitMessage getResponseMsg()
  {
    return rspMsg;
  }

  public boolean isSuccess()
  {
    return success;
  }

  private ExplicitMessage rspMsg = new ExplicitMessage();
  private boolean success = false;
  private static final Logger log = Logger.getLogger("bcs.messages");
}
