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
public class RaEdResBundle_pl extends ListResourceBundle {
	/**
     * Return the fully qualified default resource bundle name that should be used 
     * as default resource bundle for all the desktop appliations.
     * 
     * @return the fully qualified default resource bundle name
     */
    public static String getDefaultResourceBundleName() {
        // Names the locale-neutral base bundle, so callers get this Polish class only through the
        // Java locale fallback.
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
	    // Path with no leading slash and a trailing slash, so image file names from properties are
	    // appended directly.
	    return "com/ibm/vis/raveeditor/resources/images/";
	}
    	
	/**
	 * The contents of this resource bundle.
	 */	
	protected Object[][] getContents() {
		// The static key/value table read and cached by ListResourceBundle. Each key must appear
		// only once.
		return contents;
	}

	/**
	 * The contents of this resource bundle.
	 */
	static final Object[][] contents = {

		{ "EditorFrameTitle", "Edytor wykresów RAVE" },
		
        { "File", "Plik" },
        { "File_TOOLTIP", "Menu Plik" },
        { "File_KEY", (int) 'P' },
        
        { "Edit", "Edytuj" },
        { "Edit_TOOLTIP", "Menu Edycja" },
        { "Edit_KEY", (int) 'E' },
        
        { "Close", "Zamknij" },
        { "Close_TOOLTIP", "Zamknij element menu" },
        { "Close_KEY", (int) 'M' },
        { "Close_SHORTCUT", KeyStroke.getKeyStroke(!isMacOS() ? KeyEvent.VK_F4 : KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },
        
        { "Undo", "Cofnij" },
        { "Undo_TOOLTIP", "Cofnij" },
        { "Undo_KEY", (int) 'F' },
        
        { "Redo", "Powtórz" },
        { "Redo_TOOLTIP", "Powtórz" },
        { "Redo_KEY", (int) 'P' },
        
        
        
        //properties dialog
        
        { "Property_Dlg_Title", "Właściwości" },
        { "Property_BackG_TabTitle", "Tło" },
        { "Property_BackG_Label", "Tło:" },
        { "Property_BackG_Label_KEY", (int) 'T' },
        
        { "Property_ChartSize_TabTitle", "Rozmiar wykresu" },
        { "Property_ChartSize_Label", "Rozmiar wykresu:" }, 
        { "Property_ChartSize_Label_KEY", (int) 'R' },
        { "Property_AspectRatio_Check", "Zablokuj współczynnik proporcji" },
        { "Property_AspectRatio_Check_KEY", (int) 'Z' },
        
        { "Property_LineBorder_TabTitle", "Linie i obramowania" },
        { "Property_LineBorder_Label", "Linie i obramowania:" }, 
        { "Property_LineBorder_Label_KEY", (int) 'L' },
        
        { "Property_TextFormat_TabTitle", "Format tekstu" },
        { "Property_TextFormat_Label", "Format tekstu:" }, 
        { "Property_TextFormat_Label_KEY", (int) 'F' },
        
        { "Property_AxisOption_TabTitle", "Opcje osi" },
        { "Property_AxisOption_Label", "Opcje osi:" }, 
        { "Property_AxisOption_Label_KEY", (int) 'O' },
        { "Property_AxisLabel_Check", "Wyświetl tytuł osi" },
        { "Property_AxisLabel_Check_KEY", (int) 'T' },
        { "Property_Ticks_Check", "Wyświetl etykiety i znaczniki osi" },
        { "Property_Ticks_Check_KEY", (int) 'E' },
       
        { "Property_NumberFormat_TabTitle", "Format liczb" },
        { "Property_NumberFormat_Label", "Format liczb:" }, 
        { "Property_NumberFormat_Label_KEY", (int) 'L' }
        
	};
	
	// -------------------------------------------------------------------
	
	static boolean isMacOS() {
	    // Called once, during static initialization, to choose the platform key for the Close
	    // shortcut.
	    boolean isMacOS = false;
            // When os.name is absent the "Windows" default makes this return false.
            String name = System.getProperty("os.name", "Windows");
            // The prefix comparison ignores case by lower-casing the name first.
            if (name.toLowerCase().startsWith("mac os x")) {
                isMacOS = true;
            }
	    return isMacOS;
	}
	
	
	/**
	 * Copyright method  
	 */
	static String copyright() { 
         // Notice string only; the bundle never looks it up.
         return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
     } 

} // end class RaEdResBundle_pl
