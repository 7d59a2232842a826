/*
 * Bundles the four SAX handler interfaces so one object can serve all roles.
 */
package ch.hin.cs.client.info.parser;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public interface InfoContentHandler extends ContentHandler, DTDHandler, EntityResolver, ErrorHandler {

}
