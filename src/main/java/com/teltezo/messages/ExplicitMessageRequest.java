/*
 * Outgoing LonWorks message built from an ExplicitMessage: the code and the request flag are
 * copied, and the payload is written after a one-byte code. When a reply arrives, it is parsed
 * into an ExplicitMessageResponse that carries the same code.
 */
package com.teltezo.messages;

import javax.baja.lonworks.LonException;
import javax.baja.lonworks.LonMessage;
import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;

public class ExplicitMessageRequest
  extends LonMessage
{

////////////////////////////////////////////////////////////////
// Initialization
////////////////////////////////////////////////////////////////

  public ExplicitMessageRequest(int code)
  {
    this.code = code;
  }

  public ExplicitMessageRequest(ExplicitMessage msg)
  {
    code = msg.getCode();

    // Only flag value 1 sends the message as a request; 0 and every other value send it as a
    // non-request.
    if (msg.getUseRequestResponse() == 1)
    {
      setRequest(true);
    }
    else
    {
      setRequest(false);
    }

    data = msg.getData();
  }

  @Override
  public void toOutputStream(LonOutputStream out)
  {
    // The code goes out as a single unsigned byte, followed directly by the payload bytes.
    out.writeUnsigned8(code);
    out.writeByteArray(data);
  }

  @Override
  public LonMessage toResponse(LonInputStream in) throws LonException
  {
    // The request's code is passed on, so the response object's own code field matches the request
    // code.
    return new ExplicitMessageResponse(in, code);
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private byte[] data;
}
