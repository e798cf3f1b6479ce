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
public class RaEdResBundle_es extends ListResourceBundle {
	/**
     * Return the fully qualified default resource bundle name that should be used 
     * as default resource bundle for all the desktop appliations.
     * 
     * @return the fully qualified default resource bundle name
     */
    public static String getDefaultResourceBundleName() {
        // Always names the base bundle, not this locale's class, so callers loading by this name
        // get the Java fallback chain to the matching locale.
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
	    // Classpath-relative with no leading slash and a trailing slash, so an image name from a
	    // property can be appended directly.
	    return "com/ibm/vis/raveeditor/resources/images/";
	}
    	
	/**
	 * The contents of this resource bundle.
	 */	
	protected Object[][] getContents() {
		// ListResourceBundle reads this array once and caches it. Each row is a key then a value,
		// and keys must be unique within the array.
		return contents;
	}

	/**
	 * The contents of this resource bundle.
	 */
	static final Object[][] contents = {

		{ "EditorFrameTitle", "Editor de gráficos Rave" },
		
        { "File", "Archivo" },
        { "File_TOOLTIP", "Menú Archivo" },
        { "File_KEY", (int) 'H' },
        
        { "Edit", "Editar" },
        { "Edit_TOOLTIP", "Menú Editar" },
        { "Edit_KEY", (int) 'E' },
        
        { "Close", "Cerrar" },
        { "Close_TOOLTIP", "Cerrar elemento de menú" },
        { "Close_KEY", (int) 'C' },
        { "Close_SHORTCUT", KeyStroke.getKeyStroke(!isMacOS() ? KeyEvent.VK_F4 : KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },  
        
        { "Undo", "Deshacer" },
        { "Undo_TOOLTIP", "Deshacer" },
        { "Undo_KEY", (int) 'H' },
        
        { "Redo", "Rehacer" },
        { "Redo_TOOLTIP", "Rehacer" },
        { "Redo_KEY", (int) 'R' },
        
        
        
        //properties dialog
        
        { "Property_Dlg_Title", "Propiedades" },
        { "Property_BackG_TabTitle", "Fondo" },
        { "Property_BackG_Label", "Fondo:" },
        { "Property_BackG_Label_KEY", (int) 'F' },
        
        { "Property_ChartSize_TabTitle", "Tamaño del gráfico" },
        { "Property_ChartSize_Label", "Tamaño del gráfico:" }, 
        { "Property_ChartSize_Label_KEY", (int) 'T' },
        { "Property_AspectRatio_Check", "Bloquear relación de aspecto" },
        { "Property_AspectRatio_Check_KEY", (int) 'B' },
        
        { "Property_LineBorder_TabTitle", "Líneas y bordes" },
        { "Property_LineBorder_Label", "Líneas y bordes:" }, 
        { "Property_LineBorder_Label_KEY", (int) 'L' },
        
        { "Property_TextFormat_TabTitle", "Formato del texto" },
        { "Property_TextFormat_Label", "Formato del texto:" }, 
        { "Property_TextFormat_Label_KEY", (int) 'O' },
        
        { "Property_AxisOption_TabTitle", "Opciones de eje" },
        { "Property_AxisOption_Label", "Opciones de eje:" }, 
        { "Property_AxisOption_Label_KEY", (int) 'I' },
        { "Property_AxisLabel_Check", "Mostrar título del eje" },
        { "Property_AxisLabel_Check_KEY", (int) 'S' },
        { "Property_Ticks_Check", "Mostrar etiquetas y marcas de los ejes" },
        { "Property_Ticks_Check_KEY", (int) 'U' },
       
        { "Property_NumberFormat_TabTitle", "Formato de numeración" },
        { "Property_NumberFormat_Label", "Formato de numeración:" }, 
        { "Property_NumberFormat_Label_KEY", (int) 'R' }
        
	};
	
	// -------------------------------------------------------------------
	
	static boolean isMacOS() {
	    // Decides the Close shortcut. The check runs once, while the contents array is built at
	    // class initialization.
	    boolean isMacOS = false;
            // With no os.name property the default "Windows" is used, so the result is false and
            // the F4 shortcut applies.
            String name = System.getProperty("os.name", "Windows");
            // Lower-casing makes "Mac OS X" match. Any name not starting with "mac os x" counts as
            // not Mac.
            if (name.toLowerCase().startsWith("mac os x")) {
                isMacOS = true;
            }
	    return isMacOS;
	}
	
	
	/**
	 * Copyright method  
	 */
	static String copyright() { 
         // Only a notice string; no key in the bundle reads it.
         return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
     } 

} // end class RaEdResBundle_es
