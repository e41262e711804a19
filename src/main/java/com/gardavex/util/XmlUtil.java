/*
 * Parses a stream into a DOM Document using the default factory settings, which are not
 * namespace-aware. Parse and I/O errors propagate to the caller.
 */
package com.gardavex.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML解析
 */
public class XmlUtil {

	public static Document parseXml(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}
