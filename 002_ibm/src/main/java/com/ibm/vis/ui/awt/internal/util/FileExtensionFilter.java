/*
 * Swing file-chooser filter that always shows directories, so the user can browse into them, and
 * shows a plain file only when its lowercased extension is one of the strings given at
 * construction.
 */
package com.ibm.vis.ui.awt.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class FileExtensionFilter extends FileFilter {
    private final Set<String> extensions;
    private final String description;

    public FileExtensionFilter(String description, String... extensions) {
        // Entries are matched exactly as given, so they must be lowercase and have no dot:
        // getExtension turns "Chart.JSON" into "json", which a set holding only "JSON" would
        // reject.
        this.extensions = new HashSet<String>(Arrays.asList(extensions));
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            // always allow directories
            return true;
        }

        String ext = FileUtil.getExtension(f);
        return ((ext != null) && extensions.contains(ext));
    }

    @Override
    public String getDescription() {
        return description;
    }
}
