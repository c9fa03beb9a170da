/*
 * Wraps one received event chunk and later resolves it into an Event, or into a Command when no
 * event class matches the element name. Before resolving, getText returns the received text.
 * Afterwards it formats from the resolved object, and an event takes precedence over a command.
 */
package com.fennoza.protocol.xml;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.events.Event;

public class ReplyResult {

  protected Event event = null;
  protected Command command = null;
  protected int status;
  protected XmlParser parser;
  protected String text;
  protected String to = null;
  protected String from = null;

  public ReplyResult(XmlParser p, String reply) {
    this(null, p.getTo(), p.getFrom());
    status = p.getVersion();
    parser = p;
    text = reply;
  }

  public ReplyResult(Event e, String to, String from) {
    status = 200;
    parser = null;
    text = null;
    event = e;
    this.to = to;
    this.from = from;
  }

  /**
   * An event class is tried first; an XmlProtocolException from creating it is swallowed and the
   * command factory is tried instead, and that factory's failure does propagate. The parser's
   * version becomes the event's sequence number or the command's type. Once an event or command is
   * set, later calls return it without parsing again.
   */
  public Reply resolve() throws XmlProtocolException {
    if (event == null && parser != null) {
      Event created = null;
      try {
        created = ProtocolHandler.createEvent(parser.getName());
      } catch (XmlProtocolException e) {
        // not an event; fall back to parsing it as a command below
      }
      if (created != null) {
        created.parseXml(parser);
        created.setSequenceNumber(getStatus());
        event = created;
      }
    }

    if (command == null && event == null && parser != null) {
      command = ProtocolHandler.createCommand(parser.getName());
      command.parseRequest(parser);
      command.setCommandType(getStatus());
    }
    if (event != null) {
      return event;
    }

    return command;
  }

  public Event getEvent() {
    return event;
  }

  public Command getCommand() {
    return command;
  }

  public String getName() {
    if (parser != null) {
      return parser.getName();
    } else if (event != null) {
      return event.eventName();
    } else if (command != null) {
      return command.getName();
    } else {
      return null;
    }
  }

  public String getText() {
    if (event != null) {
      return event.toXml(from, to);
    } else if (command != null) {
      return command.formatEvent(from, to);
    } else if (text != null) {
      return text;
    }

    return null;
  }

  public String getFrom() {
    return from;
  }

  public int getStatus() {
    return status;
  }

}
