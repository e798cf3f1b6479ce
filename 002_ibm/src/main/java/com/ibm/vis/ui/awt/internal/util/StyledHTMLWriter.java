/*
 * Writes a StyledDocument as minimal HTML through MinimalHTMLWriter and changes two hooks. Each
 * space in leaf content becomes a non-breaking entity, and indentation is turned off, so the
 * spacing of the source text survives in the output.
 */
package com.ibm.vis.ui.awt.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.MinimalHTMLWriter;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class StyledHTMLWriter extends MinimalHTMLWriter {

    public StyledHTMLWriter(StringWriter writer, StyledDocument doc) {
        super(writer, doc);
    }

    /**
     * Style attributes are written before the text, so the opening tags come before the content
     * they apply to.
     */
    @Override
    protected void writeContent(Element elem, boolean needsIndenting) throws IOException, BadLocationException {
        AttributeSet attr = elem.getAttributes();
        writeNonHTMLAttributes(attr);
        writeHTMLTags(attr);
        String text = getText(elem);
        // non-breaking spaces keep runs of spaces intact
        text = text.replaceAll(" ", "&nbsp;");
        // After the replacement, "a  b" goes out as "a&nbsp;&nbsp;b", so an HTML viewer cannot
        // merge the two spaces.
        write(text);
    }

    /**
     * Left empty so that no indent spaces are added to the output.
     */
    @Override
    protected void indent() throws IOException {
        // no indentation, so the text layout is kept as-is
    }
}
