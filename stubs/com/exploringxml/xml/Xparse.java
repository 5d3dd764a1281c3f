package com.exploringxml.xml;

import java.util.Vector;

/**
 * Stand-in for the Xparse class of the small exploringxml XML parser, which no registry serves.
 * It reads elements, self-closing elements and their name="value" attributes, and skips the XML
 * declaration, comments, other declarations and text. No entities are decoded.
 */
public class Xparse
{
	public Xparse()
	{
	}

	/**
	 * Parses a whole document.
	 * @return a root node whose children are the document's top elements.
	 */
	public Node parse(String xml)
	{
		Node root = new Node(null);
		Vector open = new Vector();
		open.addElement(root);
		int i = xml.indexOf('<');
		while (i != -1)
		{
			if (xml.startsWith("<!--", i)) i = xml.indexOf("-->", i) + 3;
			else if (xml.startsWith("<?", i)) i = xml.indexOf("?>", i) + 2;
			else if (xml.startsWith("<!", i)) i = xml.indexOf('>', i) + 1;
			else if (xml.startsWith("</", i))
			{
				open.removeElementAt(open.size() - 1);
				i = xml.indexOf('>', i) + 1;
			}
			else i = readElement(xml, i + 1, open);
			i = xml.indexOf('<', i);
		}
		return root;
	}

	/**
	 * Reads one start tag from just after its '<', adds the element to the open one, and opens it
	 * unless it closes itself.
	 * @return the index just after the tag.
	 */
	private int readElement(String xml, int i, Vector open)
	{
		int start = i;
		while (xml.charAt(i) > ' ' && xml.charAt(i) != '/' && xml.charAt(i) != '>') i++;
		Node node = new Node(xml.substring(start, i));
		((Node)open.lastElement()).children.addElement(node);
		while (true)
		{
			char c = xml.charAt(i);
			if (c <= ' ') i++;
			else if (c == '/') return xml.indexOf('>', i) + 1;
			else if (c == '>')
			{
				open.addElement(node);
				return i + 1;
			}
			else
			{
				int eq = xml.indexOf('=', i);
				String name = xml.substring(i, eq).trim();
				int quote = eq + 1;
				while (xml.charAt(quote) <= ' ') quote++;
				int end = xml.indexOf(xml.charAt(quote), quote + 1);
				node.attributes.put(name, xml.substring(quote + 1, end));
				i = end + 1;
			}
		}
	}
}
