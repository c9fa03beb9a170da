/*
 * Defines a local_record command with no payload: nothing is read from requests or replies, and
 * both write methods add no fields and return true.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class LocalRecord extends Command {
  public LocalRecord()
  {
  }

  @Override
  public String getName()
  {
    return ("local_record");
  }

  @Override
  public void parseRequest(XmlParser parser)
  {
  }

  @Override
  protected boolean writeRequestFields(XmlWriter writer)
  {
    return true;
  }

  @Override
  public void parseEvent(XmlParser parser)
  {
  }

  @Override
  protected boolean writeResponseFields(XmlWriter writer)
  {
    return true;
  }
}
