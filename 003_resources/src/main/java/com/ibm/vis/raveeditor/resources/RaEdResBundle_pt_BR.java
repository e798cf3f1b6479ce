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
public class RaEdResBundle_pt_BR extends ListResourceBundle {
	/**
     * Return the fully qualified default resource bundle name that should be used 
     * as default resource bundle for all the desktop appliations.
     * 
     * @return the fully qualified default resource bundle name
     */
    public static String getDefaultResourceBundleName() {
        // Always the base bundle name, not "_pt_BR", so a lookup by this name reaches this class
        // through locale fallback.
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
	    // Classpath-relative root with a trailing slash for appending image names taken from
	    // properties.
	    return "com/ibm/vis/raveeditor/resources/images/";
	}
    	
	/**
	 * The contents of this resource bundle.
	 */	
	protected Object[][] getContents() {
		// Returns the static key/value array that ListResourceBundle caches. Keys must be unique
		// within it.
		return contents;
	}

	/**
	 * The contents of this resource bundle.
	 */
	static final Object[][] contents = {

		{ "EditorFrameTitle", "Editor de Gráfico Rave" },
		
        { "File", "Arquivo" },
        { "File_TOOLTIP", "Menu Arquivo" },
        { "File_KEY", (int) 'F' },
        
        { "Edit", "Editar" },
        { "Edit_TOOLTIP", "Menu Editar" },
        { "Edit_KEY", (int) 'E' },
        
        { "Close", "Fechar" },
        { "Close_TOOLTIP", "Fechar item do menu" },
        { "Close_KEY", (int) 'C' },
        { "Close_SHORTCUT", KeyStroke.getKeyStroke(!isMacOS() ? KeyEvent.VK_F4 : KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },
        
        
        { "Undo", "Desfazer" },
        { "Undo_TOOLTIP", "Desfazer" },
        { "Undo_KEY", (int) 'U' },
        
        { "Redo", "Refazer" },
        { "Redo_TOOLTIP", "Refazer" },
        { "Redo_KEY", (int) 'R' },
        
        
        
        //properties dialog
        
        { "Property_Dlg_Title", "Propriedades" },
        { "Property_BackG_TabTitle", "Segundo plano" },
        { "Property_BackG_Label", "Segundo plano:" },
        { "Property_BackG_Label_KEY", (int) 'B' },
        
        { "Property_ChartSize_TabTitle", "Tamanho do gráfico" },
        { "Property_ChartSize_Label", "Tamanho do gráfico" }, 
        { "Property_ChartSize_Label_KEY", (int) 'C' },
        { "Property_AspectRatio_Check", "Proporção de aspecto do bloqueio " },
        { "Property_AspectRatio_Check_KEY", (int) 'R' },
        
        { "Property_LineBorder_TabTitle", "Linhas e bordas" },
        { "Property_LineBorder_Label", "Linhas e bordas" }, 
        { "Property_LineBorder_Label_KEY", (int) 'L' },
        
        { "Property_TextFormat_TabTitle", "Formato de texto" },
        { "Property_TextFormat_Label", "Formato de texto:" }, 
        { "Property_TextFormat_Label_KEY", (int) 'F' },
        
        { "Property_AxisOption_TabTitle", "Opções de eixo" },
        { "Property_AxisOption_Label", "Opções de eixo:" }, 
        { "Property_AxisOption_Label_KEY", (int) 'A' },
        { "Property_AxisLabel_Check", "Exibir título do eixo" },
        { "Property_AxisLabel_Check_KEY", (int) 'T' },
        { "Property_Ticks_Check", "Exibir Rótulo do Eixo e Marcações" },
        { "Property_Ticks_Check_KEY", (int) 'T' },
       
        { "Property_NumberFormat_TabTitle", "Formato numérico" },
        { "Property_NumberFormat_Label", "Formato Numérico:" }, 
        { "Property_NumberFormat_Label_KEY", (int) 'N' }
        
	};
	
	// -------------------------------------------------------------------
	
	static boolean isMacOS() {
	    // Decides the Close shortcut key once, when the static contents array is created.
	    boolean isMacOS = false;
            // If os.name is not set, the "Windows" default gives false.
            String name = System.getProperty("os.name", "Windows");
            // Case-insensitive prefix test; "Mac OS X" matches and any other name gives false.
            if (name.toLowerCase().startsWith("mac os x")) {
                isMacOS = true;
            }
	    return isMacOS;
	}
	
	
	/**
	 * Copyright method  
	 */
	static String copyright() { 
         // Notice text only; it is not among the bundle keys.
         return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
     } 

} // end class RaEdResBundle_pt_BR
