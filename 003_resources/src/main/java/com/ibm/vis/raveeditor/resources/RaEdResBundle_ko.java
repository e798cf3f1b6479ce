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
public class RaEdResBundle_ko extends ListResourceBundle {
	/**
     * Return the fully qualified default resource bundle name that should be used 
     * as default resource bundle for all the desktop appliations.
     * 
     * @return the fully qualified default resource bundle name
     */
    public static String getDefaultResourceBundleName() {
        // Returns the base bundle name shared by all locales, so the Java lookup resolves this
        // Korean class from the user's locale.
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
	    // Relative classpath root with a trailing slash; image names from properties are
	    // concatenated onto it.
	    return "com/ibm/vis/raveeditor/resources/images/";
	}
    	
	/**
	 * The contents of this resource bundle.
	 */	
	protected Object[][] getContents() {
		// Gives ListResourceBundle the static key/value rows, which it caches after the first
		// read. Keys must not repeat.
		return contents;
	}

	/**
	 * The contents of this resource bundle.
	 */
	static final Object[][] contents = {

		{ "EditorFrameTitle", "레이브 도표 편집기" },
		
        { "File", "파일(F)" },
        { "File_TOOLTIP", "파일 메뉴" },
        { "File_KEY", (int) 'F' },
        
        { "Edit", "편집(E)" },
        { "Edit_TOOLTIP", "편집 메뉴" },
        { "Edit_KEY", (int) 'E' },
        
        { "Close", "닫기(C)" },
        { "Close_TOOLTIP", "메뉴 항목 닫기" },
        { "Close_KEY", (int) 'C' },
        { "Close_SHORTCUT", KeyStroke.getKeyStroke(!isMacOS() ? KeyEvent.VK_F4 : KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },
        
        { "Undo", "실행 취소(U)" },
        { "Undo_TOOLTIP", "실행 취소" },
        { "Undo_KEY", (int) 'U' },
        
        { "Redo", "다시 실행(R)" },
        { "Redo_TOOLTIP", "다시 실행" },
        { "Redo_KEY", (int) 'R' },
        
        
        
        //properties dialog
        
        { "Property_Dlg_Title", "특성" },
        { "Property_BackG_TabTitle", "배경(B)" },
        { "Property_BackG_Label", "배경(B):" },
        { "Property_BackG_Label_KEY", (int) 'B' },
        
        { "Property_ChartSize_TabTitle", "도표 크기" },
        { "Property_ChartSize_Label", "도표 크기(C):" }, 
        { "Property_ChartSize_Label_KEY", (int) 'C' },
        { "Property_AspectRatio_Check", "잠금 종횡 비율(R)" },
        { "Property_AspectRatio_Check_KEY", (int) 'R' },
        
        { "Property_LineBorder_TabTitle", "선 및 경계" },
        { "Property_LineBorder_Label", "선 및 경계(L):" }, 
        { "Property_LineBorder_Label_KEY", (int) 'L' },
        
        { "Property_TextFormat_TabTitle", "텍스트 형식" },
        { "Property_TextFormat_Label", "텍스트 형식(F):" }, 
        { "Property_TextFormat_Label_KEY", (int) 'F' },
        
        { "Property_AxisOption_TabTitle", "축 옵션" },
        { "Property_AxisOption_Label", "축 옵션(A):" }, 
        { "Property_AxisOption_Label_KEY", (int) 'A' },
        { "Property_AxisLabel_Check", "축 제목 표시" },
        { "Property_AxisLabel_Check_KEY", (int) 'T' },
        { "Property_Ticks_Check", "축 레이블 및 눈금 표시(T)" },
        { "Property_Ticks_Check_KEY", (int) 'T' },
       
        { "Property_NumberFormat_TabTitle", "숫자형식" },
        { "Property_NumberFormat_Label", "숫자형식(N):" }, 
        { "Property_NumberFormat_Label_KEY", (int) 'N' }
        
	};
	
	// -------------------------------------------------------------------
	
	static boolean isMacOS() {
	    // Selects VK_W instead of VK_F4 for Close. It is called once, while the contents array is
	    // initialized.
	    boolean isMacOS = false;
            // A missing os.name falls back to "Windows", giving false.
            String name = System.getProperty("os.name", "Windows");
            // Prefix match after lower-casing; every other OS name returns false.
            if (name.toLowerCase().startsWith("mac os x")) {
                isMacOS = true;
            }
	    return isMacOS;
	}
	
	
	/**
	 * Copyright method  
	 */
	static String copyright() { 
         // Notice text, unused by any bundle key.
         return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
     } 

} // end class RaEdResBundle_ko
