/*
 * Builds spec migration extensions from an extension name and a parameter. Converter names yield a
 * Converter. Other "migration." names with an ExtensionParameter yield a MigrationStrategy chosen
 * by exact version. Any name or version pair it does not know gives null.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.migration.Converter;
import com.ibm.vis.engine.internal.migration.ExtensionParameter;
import com.ibm.vis.engine.internal.migration.MigrationStrategy;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

/**
 * Extension factory for spec migration strategies.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
class SpecMigrationExtensionFactory implements ExtensionFactory {
	private static final String MIGRATION_PREFIX = "migration."; //$NON-NLS-1$
	private static final String CONVERTER_PREFIX = MIGRATION_PREFIX + "converter."; //$NON-NLS-1$

	private static final String LEGENDS = MIGRATION_PREFIX + "legends"; //$NON-NLS-1$
	private static final String CIRCLE_SHAPE = MIGRATION_PREFIX + "circleShape"; //$NON-NLS-1$
	private static final String CUSTOM_SHAPE = MIGRATION_PREFIX + "customShape"; //$NON-NLS-1$
	private static final String LEVELS = MIGRATION_PREFIX + "levels"; //$NON-NLS-1$
	private static final String LEVELS_LABEL = MIGRATION_PREFIX + "levelsLabel"; //$NON-NLS-1$

	private static final String UNIT_CONVERTER = CONVERTER_PREFIX + "units"; //$NON-NLS-1$
	private static final String STRING_FORMAT_CONVERTER = CONVERTER_PREFIX + "stringFormat"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.engine.internal.extension.ExtensionFactory#newInstance(java.lang.String, java.lang.Object)
	 */
	public Object newInstance(String name, Object parameter) {
		Object o = null;
		if (name != null) {
			// Checked before the general prefix because every converter name also starts with
			// "migration."; swapping the order would send converter names to strategy creation.
			if (name.startsWith(CONVERTER_PREFIX)) {
				o = createConverter(name, parameter);
			} else if (name.startsWith(MIGRATION_PREFIX) && (parameter instanceof ExtensionParameter)) {
				o = createMigrationStrategy(name, (ExtensionParameter) parameter);
			}
		}

		return o;
	}

	private static MigrationStrategy createMigrationStrategy(String name, ExtensionParameter parameter) {
		MigrationStrategy migrationStrategy = null;
		Version version = parameter.getVersion();
		// Versions must match exactly: "migration.levelsLabel" at 5.0.0 gives
		// LevelLabelMigrator5_0, but at 5.1.0 it gives null. A null version throws
		// NullPointerException here.
		if (version.equals(new Version(1, 3, 0))) {
			if (LEGENDS.equals(name)) {
				migrationStrategy = new LegendMigrator1_3();
			}
		} else if (version.equals(new Version(3, 0, 0))) {
			if (CIRCLE_SHAPE.equals(name)) {
				migrationStrategy = new CircleShapeMigrator3_0();
			}
		} else if (version.equals(new Version(5, 0, 0))) {
			if (LEVELS.equals(name)) {
				migrationStrategy = new LevelMigrator5_0();
			}
			else if(LEVELS_LABEL.equals(name)){
				migrationStrategy = new LevelLabelMigrator5_0();
			}
		}else if(version.equals(new Version(5, 1, 0))) {
			// At 1.3.0 the same "migration.legends" name gives LegendMigrator1_3; at 5.1.0 it
			// gives LegendLocationStrategy.
			if(LEGENDS.equals(name)){
				migrationStrategy = new LegendLocationStrategy();
			}
			else if(CUSTOM_SHAPE.equals(name)){
				// Obtained through getInstance instead of being constructed like the other
				// strategies.
				migrationStrategy = CustomShapeStrategy.getInstance();
			}
		}
		return migrationStrategy;
	}

	private static Converter createConverter(String name, Object parameter) {
		Converter converter = null;
		if (UNIT_CONVERTER.equals(name)) {
			// The parameter is passed on as it is. The unit converter reads "multiplier" and
			// "unit" from it when it is a JSON object, and the string format converter ignores it.
			converter = new MigrationUnitConverter(parameter);
		} else if (STRING_FORMAT_CONVERTER.equals(name)) {
			converter = new StringFormatConverter(parameter);
		}

		return converter;
	}

}
