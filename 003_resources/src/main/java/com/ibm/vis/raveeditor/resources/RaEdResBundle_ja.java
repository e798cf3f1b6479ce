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
public class RaEdResBundle_ja extends ListResourceBundle {
	/**
     * Return the fully qualified default resource bundle name that should be used 
     * as default resource bundle for all the desktop appliations.
     * 
     * @return the fully qualified default resource bundle name
     */
    public static String getDefaultResourceBundleName() {
        // Always the base bundle name, not "_ja", so loading by this name picks the locale variant
        // through normal fallback.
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
	    // No leading slash, trailing slash kept: image names from properties are appended straight
	    // onto this path.
	    return "com/ibm/vis/raveeditor/resources/images/";
	}
    	
	/**
	 * The contents of this resource bundle.
	 */	
	protected Object[][] getContents() {
		// The static pairs array handed to ListResourceBundle. Each row holds a key then its
		// value, and a key may appear once.
		return contents;
	}

	/**
	 * The contents of this resource bundle.
	 */
	static final Object[][] contents = {

		{ "EditorFrameTitle", "Rave 図表エディタ" },
		
        { "File", "ファイル(F)" },
        { "File_TOOLTIP", "メニュー ファイル" },
        { "File_KEY", (int) 'F' },
        
        { "Edit", "編集(E)" },
        { "Edit_TOOLTIP", "メニューの編集..." },
        { "Edit_KEY", (int) 'E' },
        
        { "Close", "閉じる(C)" },
        { "Close_TOOLTIP", "メニュー項目を閉じる" },
        { "Close_KEY", (int) 'C' },
        { "Close_SHORTCUT", KeyStroke.getKeyStroke(!isMacOS() ? KeyEvent.VK_F4 : KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },  
         
        
        { "Undo", "元に戻す(U)" },
        { "Undo_TOOLTIP", "元に戻す" },
        { "Undo_KEY", (int) 'U' },
        
        { "Redo", "やり直し(E)" },
        { "Redo_TOOLTIP", "やり直し" },
        { "Redo_KEY", (int) 'R' },
        
        
        
        //properties dialog
        
        { "Property_Dlg_Title", "プロパティ" },
        { "Property_BackG_TabTitle", "背景" },
        { "Property_BackG_Label", "背景(B):" },
        { "Property_BackG_Label_KEY", (int) 'B' },
        
        { "Property_ChartSize_TabTitle", "図表サイズ" },
        { "Property_ChartSize_Label", "図表サイズ:" }, 
        { "Property_ChartSize_Label_KEY", (int) 'C' },
        { "Property_AspectRatio_Check", "縦横比をロック" },
        { "Property_AspectRatio_Check_KEY", (int) 'R' },
        
        { "Property_LineBorder_TabTitle", "線と枠線" },
        { "Property_LineBorder_Label", "線と枠線(L):" }, 
        { "Property_LineBorder_Label_KEY", (int) 'L' },
        
        { "Property_TextFormat_TabTitle", "テキストの書式" },
        { "Property_TextFormat_Label", "テキストの書式(F):" }, 
        { "Property_TextFormat_Label_KEY", (int) 'F' },
        
        { "Property_AxisOption_TabTitle", "軸オプション" },
        { "Property_AxisOption_Label", "軸オプション(A):" }, 
        { "Property_AxisOption_Label_KEY", (int) 'A' },
        { "Property_AxisLabel_Check", "軸のタイトルの表示" },
        { "Property_AxisLabel_Check_KEY", (int) 'T' },
        { "Property_Ticks_Check", "軸のラベルと目盛りを表示(T)" },
        { "Property_Ticks_Check_KEY", (int) 'T' },
       
        { "Property_NumberFormat_TabTitle", "数値書式" },
        { "Property_NumberFormat_Label", "数値書式(N):" }, 
        { "Property_NumberFormat_Label_KEY", (int) 'N' }
        
	};
	
	// -------------------------------------------------------------------
	
	static boolean isMacOS() {
	    // Chooses the Close shortcut key. It runs once, during static initialization of contents.
	    boolean isMacOS = false;
            // Defaults to "Windows" when os.name is missing, which yields false.
            String name = System.getProperty("os.name", "Windows");
            // Lower-cases before the prefix test so the reported "Mac OS X" casing matches.
            if (name.toLowerCase().startsWith("mac os x")) {
                isMacOS = true;
            }
	    return isMacOS;
	}
	
	
	/**
	 * Copyright method  
	 */
	static String copyright() { 
         // Notice string only; it is not part of the bundle contents.
         return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
     } 

} // end class RaEdResBundle_ja
