package com.ibm.vis.raveeditor.resources;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

import javax.swing.KeyStroke;

/**
 * Resource bundle for the Rave Editor component. Here end the following:
 * <ul>
 * <li> Strings appearing on the UI of this component.
 * <li> Tool tips.
 * <li> Mnemonics.
 * </ul>
 * 
 * <p>
 * When localizing this product, you can modify this class specially to provide a
 * localized resource bundle.
 */
public class RaEdResBundle_it extends ListResourceBundle {

	/**
     * Return the fully qualified default resource bundle name that should be used 
     * as default resource bundle for all the desktop appliations.
     * 
     * @return the fully qualified default resource bundle name
     */
    public static String getDefaultResourceBundleName() {
        // Names the shared base bundle rather than this Italian class, so lookups by this name go
        // through the standard locale fallback.
        return "com.ibm.vis.raveeditor.resources.RaEdResBundle";
    }
    
	/**
	 * Returns the path of the root folder where images as externalized
	 * in properties are stored
	 * Here you can put your custom value
	 *
	 * @return the path of the root folder where images as externalized
	 * in properties are stored
	 */    
	public static String getImageResourceFullPath() {
	    // Relative classpath folder ending in a slash, so image file names from properties can be
	    // appended to it.
	    return "com/ibm/vis/raveeditor/resources/images/";
	}
    	
	/**
	 * The contents of this resource bundle.
	 */	
	protected Object[][] getContents() {
		// Returns the shared static array that ListResourceBundle reads and caches. Rows are
		// key/value pairs, and keys must be unique.
		return contents;
	}

	/**
	 * The contents of this resource bundle.
	 */
	static final Object[][] contents = {

		{ "EditorFrameTitle", "Editor grafico del rave" },
		
        { "File", "File" },
        { "File_TOOLTIP", "Menu File" },
        { "File_KEY", (int) 'F' },
        
        { "Edit", "Modifica" },
        { "Edit_TOOLTIP", "Menu Modifica" },
        { "Edit_KEY", (int) 'D' },
        
        { "Close", "Chiudi" },
        { "Close_TOOLTIP", "Chiude la voce di menu" },
        { "Close_KEY", (int) 'C' },
        { "Close_SHORTCUT", KeyStroke.getKeyStroke(!isMacOS() ? KeyEvent.VK_F4 : KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },  
        
        { "Undo", "Annulla" },
        { "Undo_TOOLTIP", "Annulla" },
        { "Undo_KEY", (int) 'U' },
        
        { "Redo", "Ripeti" },
        { "Redo_TOOLTIP", "Ripeti" },
        { "Redo_KEY", (int) 'R' },
        
        
        
        //properties dialog
        
        { "Property_Dlg_Title", "Proprietà" },
        { "Property_BackG_TabTitle", "Sfondo" },
        { "Property_BackG_Label", "Sfondo:" },
        { "Property_BackG_Label_KEY", (int) 'M' },
        
        { "Property_ChartSize_TabTitle", "Dimensione grafico" },
        { "Property_ChartSize_Label", "Dimensione grafico:" }, 
        { "Property_ChartSize_Label_KEY", (int) 'A' },
        { "Property_AspectRatio_Check", "Blocca rapporto delle proporzioni" },
        { "Property_AspectRatio_Check_KEY", (int) 'U' },
        
        { "Property_LineBorder_TabTitle", "Bordi e linee" },
        { "Property_LineBorder_Label", "Bordi e linee:" }, 
        { "Property_LineBorder_Label_KEY", (int) 'D' },
        
        { "Property_TextFormat_TabTitle", "Formato del testo" },
        { "Property_TextFormat_Label", "Formato testo:" }, 
        { "Property_TextFormat_Label_KEY", (int) 'M' },
        
        { "Property_AxisOption_TabTitle", "Opzioni asse" },
        { "Property_AxisOption_Label", "Opzioni asse:" }, 
        { "Property_AxisOption_Label_KEY", (int) 'R' },
        { "Property_AxisLabel_Check", "Visualizza titolo dell'asse" },
        { "Property_AxisLabel_Check_KEY", (int) 'A' },
        { "Property_Ticks_Check", "Visualizza tacche e etichetta dell'asse" },
        { "Property_Ticks_Check_KEY", (int) 'A' },
       
        { "Property_NumberFormat_TabTitle", "Formato del numero" },
        { "Property_NumberFormat_Label", "Formato numero:" }, 
        { "Property_NumberFormat_Label_KEY", (int) 'S' }
        
	};
	
	// -------------------------------------------------------------------
	
	static boolean isMacOS() {
	    // Picks F4 or W for the Close shortcut. It is evaluated once, while the static contents
	    // array is built.
	    boolean isMacOS = false;
            // If os.name is unset the "Windows" default makes the result false.
            String name = System.getProperty("os.name", "Windows");
            // A case-insensitive prefix test, so "Mac OS X" and later names with that prefix
            // match.
            if (name.toLowerCase().startsWith("mac os x")) {
                isMacOS = true;
            }
	    return isMacOS;
	}
	
	
	/**
	 * Copyright method  
	 */
	static String copyright() { 
         // Notice text only; no bundle key uses it.
         return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
     } 

} // end class RaEdResBundle_it
