/*
 * Parses XML text into a DOM and reads the simple child values of elements. string2Element turns
 * the text into the root element. element2string and the numeric helpers built on it read the
 * first direct child with a given tag.
 */
package lib.app.store.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the API's XML answers: the root element of a text, and the values of an element's child
 * elements by tag name.
 */
public class XmlUtils {

    /**
     * The document element of the text, or null when the text is no XML.
     */
    public static Element string2Element(String xml) {
        // A null text gives null without attempting to parse.
        if (xml == null)
            return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Any parser failure, whether from configuration or malformed text, is logged and
            // turned into null.
            Utils.printStackTrace(e);
            return null;
        }
    }

    /**
     * The text of the first child element with that tag, or "" when there is none.
     */
    public static String element2string(Element element, String tag) {
        // Only direct children are searched, not deeper descendants.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && Utils.isStringsEquals(node.getNodeName(), tag))
                return node.getTextContent().trim();
        }
        return "";
    }

    public static int element2int(Element element, String tag) {
        // A missing tag reaches Utils.obj2int as "".
        return Utils.obj2int(element2string(element, tag));
    }

    public static double element2double(Element element, String tag) {
        return Utils.obj2double(element2string(element, tag));
    }
}
