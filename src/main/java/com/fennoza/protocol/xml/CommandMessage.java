/*
 * Wraps one command request, either built locally from a Command or received as parsed XML with
 * its raw text. A received message has no Command until resolveCommand creates one from the parsed
 * element name and lets it parse the request. After that, getText formats from the Command instead
 * of returning the received text.
 */
package com.fennoza.protocol.xml;

import com.fennoza.protocol.xml.commands.Command;

public class CommandMessage implements Reply {

  protected Command command;
  protected String to = null;
  protected String from = null;
  protected int status;
  protected XmlParser parser;
  protected String text;

  public CommandMessage(Command res, String to, String from) {
    status = 200;
    parser = null;
    text = null;
    command = res;
    this.to = to;
    this.from = from;
  }

  public CommandMessage(Command rep) {
    this(rep, "", "");
  }

  /**
   * status takes the parser's version, which is 200 when the message had no positive numeric
   * version attribute.
   */
  public CommandMessage(XmlParser p, String req) {
    this(null, p.getTo(), p.getFrom());
    status = p.getVersion();
    parser = p;
    text = req;
  }

  public Command getCommand() {
    return command;
  }

  public Command resolveCommand() throws XmlProtocolException {

    if (command == null && parser != null) {
      command = ProtocolHandler.createCommand(parser.getName());
      command.parseRequest(parser);
      command.setCommandType(getStatus());

    }

    return command;
  }

  /**
   * The parsed element name wins over the command's own name.
   */
  public String getName() {
    if (parser != null) {
      return parser.getName();
    } else if (command != null) {
      return command.getName();
    }

    return "";
  }

  public String getText() {
    if (command != null) {
      return command.formatRequest(from, to);
    } else if (text != null) {
      return text;
    }

    return "";
  }

  public String getFrom() {
    return from;
  }

  public String getTo() {
    return to;
  }

  protected void finalize() throws Throwable {
    super.finalize();
  }

  public int getStatus() {
    return status;
  }
}
