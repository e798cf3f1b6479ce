/*
 * Supplies Russian menu and property-dialog labels, tooltips, mnemonic codes and one keystroke as
 * a ListResourceBundle table, which Java's ResourceBundle lookup reads through getContents. The
 * Close shortcut is built once, when the class loads, by asking isMacOS which key code to use and
 * pairing it with the toolkit's menu shortcut modifier. Static helpers also give the base bundle
 * name and the classpath folder for images.
 */
package com.ibm.vis.raveeditor.resources;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

import javax.swing.KeyStroke;

/**
 * This is the Russian resource bundle for the Rave Editor.
 */

public class RaEdResBundle_ru extends ListResourceBundle
{

	// Cyrillic mnemonics are given as the character codes of their letters.
	static final Object[][] contents = {
		/** ***** Property and its default value *********** */
	   	{ "EditorFrameTitle", "Редактор Rave Chart" },
		{ "File", "Файл" },
		{ "File_TOOLTIP", "Меню Файл" },
		{ "File_KEY", new Integer( KeyEvent.VK_F ) },
		{ "Edit", "Правка" },
		{ "Edit_TOOLTIP", "Меню Правка" },
		{ "Edit_KEY", new Integer( KeyEvent.VK_E ) },
		{ "Close", "Закрыть" },
		{ "Close_TOOLTIP", "Пункт меню Закрыть" },
		{ "Close_KEY", new Integer( 1061 ) },
		{ "Close_SHORTCUT", KeyStroke.getKeyStroke(isMacOS() ? 1052 : KeyEvent.VK_F4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) },
		{ "Undo", "Откат" },
		{ "Undo_TOOLTIP", "Откат" },
		{ "Undo_KEY", new Integer( KeyEvent.VK_U ) },
		{ "Redo", "Повторить" },
		{ "Redo_TOOLTIP", "Повторить" },
		{ "Redo_KEY", new Integer( KeyEvent.VK_R ) },
		/** ** Property Dialog ************************ */
		{ "Property_Dlg_Title", "Свойства" },
		{ "Property_BackG_TabTitle", "Фон" },
		{ "Property_BackG_Label", "Фон:" },
		{ "Property_BackG_Label_KEY", new Integer( 1053 ) },
		{ "Property_ChartSize_TabTitle", "Размер диаграммы" },
		{ "Property_ChartSize_Label", "Размер диаграммы:" },
		{ "Property_ChartSize_Label_KEY", new Integer( 1056 ) },
		{ "Property_AspectRatio_Check", "Зафиксировать соотношение сторон" },
		{ "Property_AspectRatio_Check_KEY", new Integer( 1064 ) },
		{ "Property_LineBorder_TabTitle", "Линии и границы" },
		{ "Property_LineBorder_Label", "Линии и границы:" },
		{ "Property_LineBorder_Label_KEY", new Integer( 1053 ) },
		{ "Property_TextFormat_TabTitle", "Текстовый формат" },
		{ "Property_TextFormat_Label", "Текстовый формат:" },
		{ "Property_TextFormat_Label_KEY", new Integer( 1055 ) },
		{ "Property_AxisOption_TabTitle", "Опции оси" },
		{ "Property_AxisOption_Label", "Опции оси:" },
		{ "Property_AxisOption_Label_KEY", new Integer( 1043 ) },
		{ "Property_AxisLabel_Check", "Показать заголовок оси" },
		{ "Property_AxisLabel_Check_KEY", new Integer( 1085 ) },
		{ "Property_Ticks_Check", "Показать надпись и отметки оси" },
		{ "Property_Ticks_Check_KEY", new Integer( 1085 ) },
		{ "Property_NumberFormat_TabTitle", "Формат чисел" },
		{ "Property_NumberFormat_Label", "Формат чисел:" },
		{ "Property_NumberFormat_Label_KEY", new Integer( 1061 ) } 
	};
	
	static String copyright()
	{
		// Returns a fixed notice padded with blank lines; nothing in this file calls it.
		return "\n\n(C) Copyright IBM Corp. 1989, 2013.\n\n";
	}

	public static String getDefaultResourceBundleName()
	{
		// Base name with no locale suffix, so ResourceBundle.getBundle can resolve this variant or
		// the others from it.
		return "com.ibm.vis.raveeditor.resources.RaEdResBundle";
	}

	public static String getImageResourceFullPath()
	{
		// Slash-separated classpath folder ending in a slash, so an image file name can be
		// appended directly.
		return "com/ibm/vis/raveeditor/resources/images/";
	}

	protected Object[][] getContents()
	{
		// Hands back the shared static array itself, built when the class loaded.
		return contents;
	}
	
	/**
	 * Runs during class initialization, because the contents initializer calls it for the Close
	 * shortcut.
	 */
	static boolean isMacOS() {
		boolean isOSMac = false;
		// Falls back to "Windows" when os.name is unset, which makes the check false.
		String osName = System.getProperty("os.name", "Windows");
		// Lowercasing first makes "Mac OS X" match, so Close uses the other key code instead of
		// VK_F4.
		if (osName.toLowerCase().startsWith("mac os x")) {
			isOSMac = true;
		}
		return isOSMac;		
	}
}
