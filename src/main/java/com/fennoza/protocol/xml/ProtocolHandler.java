/*
 * Turns a stream of received XML into queues of command requests, command responses and events.
 * Each feed call appends data to an XmlStreamBuffer and then drains every complete chunk it holds.
 * Each chunk is parsed with a fresh XmlParser and wrapped in a CommandMessage, CommandResponse or
 * ReplyResult. Callers poll the next methods, which remove entries oldest first and return null
 * when a queue is empty. The static factories map an element name to a command or event class by
 * reflection.
 */
package com.fennoza.protocol.xml;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.events.Event;

import java.util.LinkedList;
import java.util.logging.Logger;

import com.fennoza.utils.logging.Loggers;

public class ProtocolHandler {

  protected XmlStreamBuffer streamBuffer;

  protected LinkedList commandMessages;
  protected LinkedList commandResponses;
  protected LinkedList eventReplies;
  private Logger logger = Loggers.getLogger();

  public ProtocolHandler() {
    streamBuffer = new XmlStreamBuffer();

    commandMessages = new LinkedList();
    commandResponses = new LinkedList();
    eventReplies = new LinkedList();
  }

  /**
   * Builds the full class name from the package prefix and the converted element name, then
   * creates the class with its no-argument constructor; lookup, instantiation and access failures
   * are rethrown as XmlProtocolException.
   */
  private static Object createInstance(final String pkgName, final String className) throws XmlProtocolException {
    if (pkgName == null) {
      throw new XmlProtocolException("Package name is not valid: " + pkgName);
    }

    final String className2 = pkgName + toClassName(className);

    Object obj;

    try {
      obj = Class.forName(className2).newInstance();

    } catch (ClassNotFoundException e) {
      throw new XmlProtocolException("ClassNotFoundException creating class: " + className + ", " + className2);
    } catch (InstantiationException e) {
      throw new XmlProtocolException("InstantiationException creating class: " + className + ", " + className2);
    } catch (IllegalAccessException e) {
      throw new XmlProtocolException("IllegalAccessException creating class: " + className + ", " + className2);
    }

    return obj;
  }

  /**
   * For example "account_info" loads com.fennoza.protocol.xml.commands.AccountInfo; a class that
   * is not a Command fails at the cast with ClassCastException.
   */
  public static Command createCommand(final String className) throws XmlProtocolException {
    final Object obj = createInstance("com.fennoza.protocol.xml.commands.", className);

    return (Command) obj;
  }

  public static Event createEvent(final String className) throws XmlProtocolException {
    final Object obj = createInstance("com.fennoza.protocol.xml.events.", className);

    return (Event) obj;
  }

  /**
   * All pending messages are drained before any response, and responses before any event, so order
   * is kept within each kind but not across kinds. Each take call removes its chunk before
   * parsing, so a chunk that fails to parse is gone and the exception leaves later chunks in the
   * buffer until the next feed.
   */
  private void drainBuffer() throws XmlProtocolException {
    for (String chunk = streamBuffer.takeMessage(); chunk != null; chunk = streamBuffer.takeMessage()) {
      handleMessage(chunk);
    }

    for (String chunk = streamBuffer.takeResponse(); chunk != null; chunk = streamBuffer.takeResponse()) {
      handleResponse(chunk);
    }

    for (String chunk = streamBuffer.takeEvent(); chunk != null; chunk = streamBuffer.takeEvent()) {
      handleEvent(chunk);
    }
  }

  private void handleMessage(String chunk) throws XmlProtocolException {
    XmlParser p = new XmlParser();
    p.parseMessage(chunk);
    commandMessages.add(new CommandMessage(p, chunk));

  }

  private void handleResponse(String chunk) throws XmlProtocolException {
    XmlParser p = new XmlParser();
    p.parseResponse(chunk);
    commandResponses.add(new CommandResponse(p, chunk));
  }

  private void handleEvent(String chunk) throws XmlProtocolException {
    XmlParser p = new XmlParser();
    p.parseEvent(chunk);
    eventReplies.add(new ReplyResult(p, chunk));
  }

  /**
   * Lower-cases the trimmed name, capitalizes its first letter, then removes each underscore and
   * capitalizes the letter after it: "ACCOUNT_info" becomes "account_info", then "Account_info",
   * then "AccountInfo".
   */
  private static String toClassName(final String name) throws XmlProtocolException {
    assert name != null;
    assert name.length() > 1;

    // The asserts run only with assertions enabled, so this check is what rejects null, empty and
    // one-character names.
    if (name == null || name.length() <= 1) {
      throw new XmlProtocolException("Object name is not valid: " + name);
    }

    final StringBuffer buf = new StringBuffer(name.trim().toLowerCase());

    buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));

    // The search resumes at i because deleting the underscore shifts the next character into
    // position i; a trailing underscore is just removed.
    for (int i = buf.indexOf("_"); i >= 0; i = buf.indexOf("_", i)) {
      buf.deleteCharAt(i);
      if (i < buf.length()) {
        buf.setCharAt(i, Character.toUpperCase(buf.charAt(i)));
      }
    }

    return buf.toString();
  }

  /******************************************************************
   * Public
   ******************************************************************/

  public CommandMessage nextCommandMessage() {
    return commandMessages.isEmpty() ? null : (CommandMessage) commandMessages.removeFirst();
  }

  public void feed(String data) throws XmlProtocolException {
    if (data == null) {
      throw new XmlProtocolException("String was null");
    }

    streamBuffer.append(data);
    drainBuffer();
  }

  public void feed(byte[] data) throws XmlProtocolException {
    if (data == null) {
      throw new XmlProtocolException("Byte array was null");
    }

    streamBuffer.append(data);
    drainBuffer();
  }

  public void feed(byte[] data, int offset, int length) throws XmlProtocolException {
    if (data == null) {
      throw new XmlProtocolException("Byte array was null");
    }

    streamBuffer.append(data, offset, length);
    drainBuffer();
  }

  public CommandResponse nextCommandResponse() {
    return commandResponses.isEmpty() ? null : (CommandResponse) commandResponses.removeFirst();
  }

  public ReplyResult nextEventReply() {
    return eventReplies.isEmpty() ? null : (ReplyResult) eventReplies.removeFirst();
  }
}
