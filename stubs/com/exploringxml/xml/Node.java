package com.exploringxml.xml;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the Node class of the small exploringxml XML parser, which no registry serves.
 * It holds only what the project calls: the attributes table and find(). An element node of the
 * document that Xparse builds.
 */
public class Node
{
	/**
	 * Attribute name to attribute value, both Strings.
	 */
	public Hashtable attributes = new Hashtable();

	String name;
	Vector children = new Vector();

	Node(String name)
	{
		this.name = name;
	}

	/**
	 * Follows a '/'-separated path of element names from this node. Step i takes the occur[i]-th
	 * child of that name, counting from 1.
	 * @return the node reached, or null where there is none.
	 */
	public Node find(String path, int[] occur)
	{
		Node node = this;
		int step = 0;
		int start = 0;
		while (node != null && start <= path.length())
		{
			int end = path.indexOf('/', start);
			if (end == -1) end = path.length();
			String part = path.substring(start, end);
			int wanted = occur[step++];
			Node found = null;
			for (int i = 0; i < node.children.size() && found == null; i++)
			{
				Node child = (Node)node.children.elementAt(i);
				if (child.name.equals(part) && --wanted == 0) found = child;
			}
			node = found;
			start = end + 1;
		}
		return node;
	}
}
