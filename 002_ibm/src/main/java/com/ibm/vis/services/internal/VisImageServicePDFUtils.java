/*
 * Writes a BufferedImage to a stream as a one-page PDF using PDFBox. The page is sized to the
 * image's width and height, and the image is drawn at the origin at that size before the document
 * is saved to the stream. A COSVisitorException from PDFBox is rethrown as IOException, and the
 * document is closed in a finally block whether or not writing succeeds.
 */
package com.ibm.vis.services.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisImageServicePDFUtils {
    public static void writePDFImage(OutputStream oStream, BufferedImage image) throws IOException {
        PDDocument doc = new PDDocument();
        try {
            PDRectangle rect = new PDRectangle(image.getWidth(), image.getHeight());
            PDPage page = new PDPage(rect);
            doc.addPage(page);
            PDPixelMap xImage = new PDPixelMap(doc, image);

            PDPageContentStream contentStream = new PDPageContentStream(doc, page);

            contentStream.drawImage(xImage, 0, 0);
            // The content stream is closed before doc.save so its drawing commands are part of the
            // saved page.
            contentStream.close();

            doc.save(oStream);
        }
        catch (COSVisitorException e) {
            throw new IOException(e);
        }
        finally
        {
            // Only the PDF document is closed here; the caller's stream stays open.
            doc.close();
        }
    }
}
