/*
 * Contract for a visualization implementation as used by internal engine classes: specification
 * input and validation, scene-tree construction, formatter and logger configuration, data lookup,
 * a registry of identifiable items, and contrast and mirroring options. Reading a stream, setting
 * a specification, updating its data and building or rebuilding the scene tree all return a
 * VisState, so each step hands back the resulting state. getVisContext exposes the VisContext that
 * holds the per-visualization settings the rest of the engine reads.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;
import com.ibm.vis.engine.configuration.ContrastParameters;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.internal.json.Diagnostic;
import com.ibm.vis.monitor.Logger;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.spec.internal.LocalizationSpec;
import com.ibm.vis.spec.internal.ResourceSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is an internal implemented interface
 */
public interface VisInterface {

	/**
	 * Takes another VisContext, the same argument type that VisContext.copySettings copies from.
	 */
	void copyVisContextSettings(VisContext copy);

    /**
     * Looked up by String id, the same key type that put and remove take.
     */
    IdentifiableItem getByID(String id);

	String getDescription();

    /**
     * Unlike makeSceneTree, this also takes an int newState alongside the present VisState.
     */
    VisState recreateSceneTree(Dim drawSize, VisState presentVisState, int newState);

    VisState makeSceneTree(Dim drawSize, VisState visState);

    void replaceSharedScalesInGrammar(Object scalesSpec, int computeFlags);

    Dim getSize();

    void put(String elementId, IdentifiableItem obj);

    void remove(String id);

    /** read specificationContent as a JSONSpecification */
    VisState read(InputStream specificationContent) throws IOException;

    public VisState updateSpecificationData(JSONArray data);
    public VisState setSpecification(JSONObject specification);

    /** getter for jsonSpecification */
    public JSONObject getSpecification();

    public VisState setTypedSpecification(VisJSONSpec specification);

    public void setNumberFormatter(NumberFormatter numberFormatter);

    public NumberFormatter getNumberFormatter();

    public void setLocalizedNumberFormatter(LocalizedNumberFormatter formatter);

    public LocalizedNumberFormatter getLocalizedNumberFormatter();

    public void setDateFormatter(DateFormatter dateFormatter);

    public DateFormatter getDateFormatter();

    public void setLocalizedDateFormatter(LocalizedDateFormatter formatter);

    public LocalizedDateFormatter getLocalizedDateFormatter();

    public void setStringFormatter(StringFormatter formatter);

    public StringFormatter getStringFormatter();

    /**
     * The setter accepts the public Logger type while getLogger returns the internal LoggerImpl.
     */
    public void setLogger(Logger logger);

    public LoggerImpl getLogger();

    public int[] getMatchingRows(String[] ID, double[] value, boolean isImpactFull);

    public Integer getMatchingData(String[] ID);

    public Integer getDataIndex(String ID);

    /**
     * Single data sets are reached by String id here and through getDataIndex; getData and setData
     * exchange the whole array.
     */
    public Data getDataByID(String ID);

    /** Set the defaultLocalization value */
    public void setDefaultLocalization(LocalizationSpec localizationSpec);

    /** determine if the specification will be validated */
    public void setSpecificationValidation(boolean validate);

    /** getter of specificationValidation value */
    public boolean getSpecificationValidation();

    /** setter for specificationDefaultVersion value */
    public void setSpecificationDefaultVersion(Version version);

    public Version getSpecificationDefaultVersion();

    public Data[] getData();
    public void setData(Data[] dataArray);

    public VisJSONSpec getCurrentSpec();
    public void setCurrentSpec(VisJSONSpec spec);

    public VisContext getVisContext();

    void  setMirror(boolean mirrorEnabled);
    public boolean getMirror();

    /** validate given specification against the expected JSON format */
    public Diagnostic validateSpecification(JSONObject specification);

    Dim getExtent();

    ResourceSpec getResourceDefinition(String name);

    /**
     * Returns a boolean, like VisContext.setContrast, which reports whether its converter changed.
     */
    boolean setContrast(ContrastParameters params);
    public ContrastParameters getContrast();


}
