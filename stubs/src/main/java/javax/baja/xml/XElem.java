// Stand-in for the host framework's javax.baja.xml.XElem: written from the project's calls.
package javax.baja.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An XML element: a name, attributes in insertion order, and content (child elements and text)
 * in document order.
 */
public class XElem
{
	private final String name;
	private final ArrayList<String[]> attrs = new ArrayList<>();
	private final ArrayList<Object> content = new ArrayList<>();

	public XElem(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	/** Appends an attribute; the value may be null (such an attribute is not written). */
	public XElem addAttr(String attrName, String value)
	{
		attrs.add(new String[] { attrName, value });
		return this;
	}

	/** The value of the attribute; throws NoSuchElementException when there is none. */
	public String get(String attrName)
	{
		int i = indexOfAttr(attrName);
		if (i < 0)
			throw new NoSuchElementException("<" + name + "> has no attribute '" + attrName + "'");
		return attrs.get(i)[1];
	}

	/** The value of the attribute, or def when there is none. */
	public String get(String attrName, String def)
	{
		int i = indexOfAttr(attrName);
		return i < 0 ? def : attrs.get(i)[1];
	}

	private int indexOfAttr(String attrName)
	{
		for (int i = 0; i < attrs.size(); i++)
			if (attrs.get(i)[0].equals(attrName))
				return i;
		return -1;
	}

	////////////////////////////////////////////////////////////////
	// Content
	////////////////////////////////////////////////////////////////

	public XElem addContent(XElem child)
	{
		content.add(child);
		return this;
	}

	public XElem addContent(String text)
	{
		content.add(text);
		return this;
	}

	/** The first child element with that name, or null. */
	public XElem elem(String childName)
	{
		for (Object o : content)
			if (o instanceof XElem && ((XElem) o).name.equals(childName))
				return (XElem) o;
		return null;
	}

	/** All child elements, in order. */
	public XElem[] elems()
	{
		return elems(null);
	}

	/** The child elements with that name, in order (all of them when childName is null). */
	public XElem[] elems(String childName)
	{
		ArrayList<XElem> list = new ArrayList<>();
		for (Object o : content)
			if (o instanceof XElem && (childName == null || ((XElem) o).name.equals(childName)))
				list.add((XElem) o);
		return list.toArray(new XElem[list.size()]);
	}

	/** The element's own text (its text pieces joined), or null when it has none. */
	public String string()
	{
		StringBuilder sb = null;
		for (Object o : content)
		{
			if (o instanceof String)
			{
				if (sb == null)
					sb = new StringBuilder();
				sb.append((String) o);
			}
		}
		return sb == null ? null : sb.toString();
	}

	/** A deep copy: attributes and the whole content tree. */
	public XElem copy()
	{
		XElem c = new XElem(name);
		for (String[] a : attrs)
			c.attrs.add(new String[] { a[0], a[1] });
		for (Object o : content)
			c.content.add(o instanceof XElem ? ((XElem) o).copy() : o);
		return c;
	}

	////////////////////////////////////////////////////////////////
	// Parse
	////////////////////////////////////////////////////////////////

	/**
	 * Reads an XML document and returns its root element. Comments and processing instructions
	 * are dropped, CDATA becomes text, and text that is only whitespace is dropped. External
	 * DTDs and entities are not loaded. The stream is not closed.
	 */
	public static XElem parse(InputStream in) throws IOException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setValidating(false);
			f.setCoalescing(true);
			f.setExpandEntityReferences(false);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			DocumentBuilder b = f.newDocumentBuilder();
			// an external DTD is read as empty, and problems are thrown instead of printed
			b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			b.setErrorHandler(new ErrorHandler()
			{
				public void warning(SAXParseException e)
				{
				}

				public void error(SAXParseException e) throws SAXException
				{
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException
				{
					throw e;
				}
			});
			doc = b.parse(in);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			throw new IOException("XML parse failed: " + e.getMessage(), e);
		}
		return fromDom(doc.getDocumentElement());
	}

	private static XElem fromDom(Element e)
	{
		XElem x = new XElem(e.getTagName());
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			Node a = map.item(i);
			x.addAttr(a.getNodeName(), a.getNodeValue());
		}
		StringBuilder text = null;
		NodeList kids = e.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node k = kids.item(i);
			switch (k.getNodeType())
			{
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				if (text == null)
					text = new StringBuilder();
				text.append(k.getNodeValue());
				break;
			case Node.ELEMENT_NODE:
				addText(x, text);
				text = null;
				x.addContent(fromDom((Element) k));
				break;
			default:
				break;
			}
		}
		addText(x, text);
		return x;
	}

	private static void addText(XElem x, StringBuilder text)
	{
		if (text != null && !text.toString().isBlank())
			x.addContent(text.toString());
	}

	////////////////////////////////////////////////////////////////
	// Write
	////////////////////////////////////////////////////////////////

	/**
	 * Writes this element and its content as XML text (no XML declaration). Elements holding
	 * only child elements are indented with tabs; elements holding text are written on one line
	 * so the text is kept exactly.
	 */
	public void write(Writer out) throws IOException
	{
		write(out, 0);
		out.write('\n');
		out.flush();
	}

	private void write(Writer out, int depth) throws IOException
	{
		out.write('<');
		out.write(name);
		for (String[] a : attrs)
		{
			if (a[1] == null)
				continue;
			out.write(' ');
			out.write(a[0]);
			out.write("=\"");
			escape(out, a[1], true);
			out.write('"');
		}
		if (content.isEmpty())
		{
			out.write("/>");
			return;
		}
		out.write('>');
		boolean hasText = string() != null;
		for (Object o : content)
		{
			if (o instanceof XElem)
			{
				if (!hasText)
				{
					out.write('\n');
					indent(out, depth + 1);
				}
				((XElem) o).write(out, hasText ? depth : depth + 1);
			}
			else
			{
				escape(out, (String) o, false);
			}
		}
		if (!hasText)
		{
			out.write('\n');
			indent(out, depth);
		}
		out.write("</");
		out.write(name);
		out.write('>');
	}

	private static void indent(Writer out, int depth) throws IOException
	{
		for (int i = 0; i < depth; i++)
			out.write('\t');
	}

	private static void escape(Writer out, String s, boolean attr) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&':
				out.write("&amp;");
				break;
			case '<':
				out.write("&lt;");
				break;
			case '>':
				out.write("&gt;");
				break;
			case '"':
				out.write(attr ? "&quot;" : "\"");
				break;
			case '\t':
			case '\n':
			case '\r':
				if (attr || c == '\r')
					out.write("&#x" + Integer.toHexString(c) + ";");
				else
					out.write(c);
				break;
			default:
				// chars XML 1.0 cannot hold at all are dropped
				if (c < 0x20 || c == 0xfffe || c == 0xffff)
					break;
				out.write(c);
				break;
			}
		}
	}
}
