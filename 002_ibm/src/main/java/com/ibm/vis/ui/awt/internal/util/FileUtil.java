package com.ibm.vis.ui.awt.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class FileUtil {

    /**
     * Returns the extension of a file without the dot, like 'txt' or 'json'.
     * 
     * @param f the file whose extension will be returned
     * @return the extension of the file, not including the dot
     */
    public static String getExtension(File f) {
        String ext = "";
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // Needs a dot that is neither first nor last, so ".bashrc" and "file." give "" rather than
        // null.
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    public static String readFileContents(File f, String encoding) throws IOException {
        StringBuilder sb = new StringBuilder();

        // The encoding name must be valid, or the InputStreamReader constructor throws.
        Reader reader = new InputStreamReader(new FileInputStream(f), encoding);
        try {
            char[] buffer = new char[20000];
            // ready() can be false before the end of the file, for example on a pipe, and then the
            // read stops early. For a regular file it reads until the end.
            while (reader.ready()) {
                int read = reader.read(buffer);
                if (read < 0) {
                    break;
                }
                sb.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

}
