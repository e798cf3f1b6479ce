package com.ibm.vis.engine.diagramService;

import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.ShapeInfo;

/**
 * The services of the layout to a diagram: its rows, parameters and element shapes, and the place
 * to add the shapes the diagram makes.
 */
public interface DiagramConnector {

	public int columnCount();

	public int getRowCount();

	/**
	 * @return the values of the row, null for a missing value; null past the last row
	 */
	public Double[] row(int nrow);

	/**
	 * @return the row whose id field holds the given id, or null
	 */
	public Integer getReferencedRow(Double id);

	public Boolean booleanParameter(String id, Boolean dflt);

	public Number numericParameter(String id, Number dflt);

	public String stringParameter(String id, String dflt);

	public Object objectParameter(String id, Object dflt);

	/**
	 * An element shape is tied to a row. The non-element methods below add shapes and labels that
	 * belong to no row.
	 */
	public ShapeInfo addElementShape(Geom shape, int row, String[] targets);

	public ShapeInfo addNonElementShape(Geom shape, String[] targets);

	public ShapeInfo addNonElementLabel(String content, Geom location, String[] targets);

	public boolean targetStyleExists(String[] targets);

	/**
	 * @return the shapes of the other elements, indexed by their id
	 */
	public Geom[] getTargetShapes();

	/**
	 * @return one shape for each row at its natural size, not yet placed
	 */
	public Geom[] makeUnplacedShapes();

	/**
	 * The flag chooses whether element padding is applied along with the insets.
	 */
	public Rect applyInsets(Rect extent, boolean includeElementPadding, String[] targets);

	public String getDataLabel(double idx, int reference);

	public Dim getElementSize();

	public Object getStoredItem(String id);

	public void putStoredItem(String id, Object value);
}
