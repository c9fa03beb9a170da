/*
 * Parses one received XML document with DOM and pulls out the protocol envelope: the from, to and
 * version attributes of the root and the name of its first child element. parseMessage and
 * parseEvent store that child as the current node. parseResponse also checks the child for a
 * nested error element and stores the result as the reply node. Callers read these through the
 * getters after a parse call, and the node helpers let commands walk the tree.
 */
package com.fennoza.protocol.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XmlParser {

  protected DocumentBuilder builder;
  protected Document document;
  protected StringBuffer pending;
  protected NodeList children;
  protected StringBuffer buffer;
  protected String from = null;
  protected String to = null;
  protected int version;
  protected String name;
  protected String error;
  protected boolean hasError;
  protected Node node;
  protected Node replyNode;
  protected boolean isEvent;

  public XmlParser() {
    builder = null;
    document = null;
    pending = null;
    children = null;
    buffer = new StringBuffer();
    from = null;
    to = null;
    version = 0;
    name = null;
    error = null;
    hasError = false;
    node = null;
    replyNode = null;
    isEvent = false;

    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities in received XML
    try {
      docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
      // feature not supported by this parser
    }
    // The builder is created after the features are set so it inherits them; a factory that cannot
    // build one at all ends construction with an unchecked exception.
    try {
      builder = docFactory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
  }

  protected Node readMessage() throws XmlProtocolException {
    Element curNode;

    curNode = document.getDocumentElement();
    // The root must be "event" after parseEvent and "message" otherwise, both case-insensitive;
    // for example an "event" root passed to parseMessage is rejected.
    if (!(isEvent && curNode.getTagName().equalsIgnoreCase("event"))
        && (isEvent || !curNode.getTagName().equalsIgnoreCase("message"))) {
      throw new XmlProtocolException("The message did not include a message tag");
    }

    // getAttribute returns an empty string for a missing attribute, so from and to are never null
    // after a parse, and an empty version fails parseInt and leaves version at 0.
    from = ((Element) curNode).getAttribute("from");
    to = ((Element) curNode).getAttribute("to");

    try {
      version = Integer.parseInt(((Element) curNode).getAttribute("version"));
    } catch (NumberFormatException ex) {
    }

    // The first child element, skipping whitespace text and comments, names the command or event;
    // a root with no child element throws.
    curNode = getChildElement(curNode);
    name = curNode.getNodeName();
    return curNode;
  }

  public void parseEvent(String text) throws XmlProtocolException {
    // The flag stays set on this instance, so later parseMessage calls on it also expect an event
    // root.
    isEvent = true;
    parseMessage(text);
  }

  public void setNode(Node node) {
    this.name = node.getNodeName();
    this.node = node;
  }

  protected Node readResponse() throws XmlProtocolException {
    Element curNode;

    curNode = document.getDocumentElement();
    if (!curNode.getTagName().equalsIgnoreCase("response")) {
      throw new XmlProtocolException("The reply did not include a response tag");
    }

    from = ((Element) curNode).getAttribute("from");
    to = ((Element) curNode).getAttribute("to");

    try {
      version = Integer.parseInt(((Element) curNode).getAttribute("version"));
    } catch (NumberFormatException ex) {
    }

    curNode = getChildElement(curNode);
    name = curNode.getNodeName();

    Node errorNode = null;
    try {
      errorNode = getChildElement(curNode);
    } catch (XmlProtocolException ex) {
    }
    if (errorNode == null || !errorNode.getNodeName().equalsIgnoreCase("error")) {
      errorNode = curNode;
    } else {
      hasError = true;
      Element errorNameNode = null;

      try {
        // A missing element under the command just means no error; when it is an error element,
        // the error name is the tag of that element's own first child, so
        // <error><timeout/></error> gives "timeout".
        errorNameNode = getChildElement(errorNode);
        error = errorNameNode.getNodeName();
      } catch (XmlProtocolException ex) {
        throw new XmlProtocolException("The " + curNode + " failed, however no error message was returned");
      }
    }
    // the error element if the response reports one, else the response body
    return errorNode;
  }

  public NodeList getChildNodes(Node parent) {
    if (parent != null) {
      return parent.getChildNodes();
    } else {
      return null;
    }
  }

  public void parseMessage(String text) throws XmlProtocolException {
    parseText(text);
    node = readMessage();
  }

  public String getFrom() {
    return from;
  }

  /**
   * Only the first child counts: no child gives "", a text node gives its value, and any other
   * node type, such as an element, raises the exception.
   */
  public String getText(Node elt) throws XmlProtocolException {
    String text;

    Node child = elt.getFirstChild();
    if (child == null) {
      text = "";
    } else if (child.getNodeType() == Node.TEXT_NODE) {
      text = ((Text) child).getNodeValue();
    } else {
      throw new XmlProtocolException("Child node in " + elt.getNodeName() + " is not a text node.");
    }

    return text;
  }

  public void parseResponse(String text) throws XmlProtocolException {
    parseText(text);
    replyNode = readResponse();
  }

  public String getTo() {
    return to;
  }

  /**
   * Walks the siblings from the first child and returns the first element, throwing when the
   * parent has no children or only non-element ones.
   */
  public Element getChildElement(Node parent) throws XmlProtocolException {
    Node child = parent.getFirstChild();
    Element element = null;
    if (child == null) {
      throw new XmlProtocolException("Unable to find child node in " + parent.getNodeName());
    }

    for (;;) {
      int type = child.getNodeType();
      if (type == Node.ELEMENT_NODE) {
        element = (Element) child;
        break;
      } else {
        child = child.getNextSibling();
        if (child == null) {
          throw new XmlProtocolException("Unable to find next sibling in " + parent.getNodeName());
        }
      }
    }
    return element;
  }

  /**
   * The wrapper element lets several top-level elements parse as one document; the returned node
   * is that wrapper, so the fragment's nodes are its children.
   */
  public Node parseFragment(String document) throws XmlProtocolException {
    document = "<Document>" + document + "</Document>";
    parseText(document);

    Node node = this.document.getFirstChild();
    return node;
  }

  /**
   * A version of 0, left when the attribute is missing or not a number, reads as 200.
   */
  public int getVersion() {
    if (version > 0) {
      return version;
    } else {
      return 200;
    }
  }

  protected void parseText(String text) throws XmlProtocolException {
    if (text == null || text.length() == 0) {
      throw new XmlProtocolException("beginParse called with no reply");
    }

    // Any exception from parsing, including malformed XML, is printed to standard error with the
    // text and rethrown as XmlProtocolException carrying the message and the text.
    try {

      document = builder.parse(new InputSource(new StringReader(text)));

    } catch (Exception e) {
      System.err.println("Error with DOM Parser");
      System.err.println(text);
      throw new XmlProtocolException("The xml text was not valid (unable to parse as XML). msg = " + e.getMessage()
          + " xml = " + text);
    }
  }

  public String getError() {
    return error;
  }

  public String getName() {
    return name;
  }

  public Node getNode() {
    return node;
  }

  public Node getCurrentNode() {
    return node;
  }

  public Node getReplyNode() {
    return replyNode;
  }

}
