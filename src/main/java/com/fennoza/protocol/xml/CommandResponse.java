package com.fennoza.protocol.xml;

import com.fennoza.protocol.xml.commands.Command;

/**
 * A CommandResponse object is the finished resulting response from a command
 * request.
 * 
 * @see Command
 * 
 */
public class CommandResponse implements Reply {

  protected Command command;
  protected String to;
  protected String from;
  protected int status;
  protected String error;
  protected XmlParser parser;
  protected String text;
  private String identity;

  /**
   * identity is computed when the command is given. A parsed response has none yet, so it is "0".
   */
  public CommandResponse(Command res, String to, String from, String error) {
    command = res;
    identity = Integer.toString(System.identityHashCode(command));
    this.from = from;
    this.to = to;
    this.error = error;
    status = 200;
    parser = null;
    text = null;
  }

  /**
   * The parser's error name fills error, null unless the response carried an <error> element.
   * status takes the parser's version.
   */
  public CommandResponse(XmlParser p, String req) {
    this(null, p.getTo(), p.getFrom(), p.getError());
    status = p.getVersion();
    parser = p;
    text = req;
  }

  public Command getCommand() {
    return command;
  }

  /**
   * Creates the command named by the parsed response, if none is set yet, and
   * lets it parse the response.
   * 
   * @return The Command object, or null if there is neither a command nor a
   *         parsed response.
   * 
   * @throws XmlProtocolException
   */
  public Command resolveCommand() throws XmlProtocolException {
    // A response is read with parseEvent, after the command type is set from the status.
    if (command == null && parser != null) {
      command = ProtocolHandler.createCommand(parser.getName());
      command.setCommandType(getStatus());
      command.parseEvent(parser);

    }

    return command;
  }

  public String getName() {
    if (parser != null) {
      return parser.getName();
    } else if (command != null) {
      return command.getName();
    }

    return "";
  }

  /**
   * Returns the formatted text for the command response, including the from and
   * to headers, or the received text if no command is set.
   */
  public String getText() {
    if (command != null) {

      // A set error selects the error format.
      if (error != null) {
        return command.formatErrorResponse(from, to, error);
      }

      return command.formatResponse(from, to);
    } else if (text != null) {
      return text;
    }

    return "";
  }

  public String getError() {
    return error;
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
