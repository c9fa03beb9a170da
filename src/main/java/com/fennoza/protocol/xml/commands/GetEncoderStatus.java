/*
 * A single EncoderStatusQuery carries both the request and the reply. parseRequest and parseEvent
 * parse the current node or the reply node into it, creating it on first use. The request,
 * response and extra-field writers all write that same query.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.EncoderStatusQuery;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * Get the status of the encoders described by the query.
 */
public class GetEncoderStatus extends Command
{
  private EncoderStatusQuery query;

  public GetEncoderStatus()
  {
    super();
    commandType = 200;
  }

  @Override
  public String getName()
  {
    return "get_encoder_status";
  }

  @Override
  public void parseRequest(XmlParser p)
  {
    // The query is created once and then reused, so a reply parsed after a request fills the same
    // object.
    if (query == null) {
      query = new EncoderStatusQuery();
    }
    query.parseXml(p.getCurrentNode());
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    // Requires a query to exist, which means a parse must have run before this is called;
    // otherwise query is null here.
    query.writeXml(out);
    return true;
  }

  @Override
  public void parseEvent(XmlParser p)
  {
    if (query == null) {
      query = new EncoderStatusQuery();
    }
    query.parseXml(p.getReplyNode());
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    query.writeXml(out);
    return true;
  }

  @Override
  protected boolean writeExtraFields(XmlWriter out)
  {
    query.writeXml(out);
    return true;
  }
}
