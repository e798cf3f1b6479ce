package com.ibm.vis.engine.internal.grammar.layout.pack;

import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.PackParametersSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PackLayout extends Layout {

	public final static String ORIENTATION_TOP_TO_BOTTOM = "top-to-bottom";
	public final static String ORIENTATION_BOTTOM_TO_TOP = "bottom-to-top";
	public final static String ORIENTATION_LEFT_TO_RIGHT = "left-to-right";
	public final static String ORIENTATION_RIGHT_TO_LEFT = "right-to-left";

	private final static String METHOD_PACKED = "packed";
	private final static String METHOD_GRID = "grid";
	
	private final static String MAJOR_ROW = "row";
	private final static String MAJOR_COLUMN = "column";

	private String method;
	private int specRows;
	private int specColumns;
	private boolean rowMajor;
	private boolean rowOrder;
	private boolean columnOrder;
	private String align;
	private String valign;
	private boolean includeEllipsis;
	private Number ellipsisPosition;
	private Dim maximumShapeSize;
	private Insets padding;
	private Dim gridCellSize;
	int numRows;
	int numColumns;
	
	private Shape ellipsis = null;

	public PackLayout(LayoutAdapter adapter) {
		super(adapter);
	}

	@Override
	public boolean needsAestheticsPreApplied() {
		return true;
	}

	@Override
	public boolean respectsTransforms() {
		return false;
	}

	@Override
	public List<Shape> makeElementShapes(int elementCount, Dim targetSize) {
		setParameters();
		List<Shape> preliminaryShapes = createShapes(elementCount);
		computeCellSize(preliminaryShapes, targetSize);
		getGridSize(targetSize);

		return packShapes(preliminaryShapes, targetSize);
	}

	@Override
	public List<Shape> makeNonElementShapes(Dim targetSize) {
		List<Shape> shapes = new ArrayList<Shape>();

		if (ellipsis != null) {
			shapes.add(ellipsis);
		}

		return shapes;
	}
	
	/**
	 * Resets every field to its default on each call, so settings from an earlier spec never carry
	 * over. Orientation is applied next, and explicit pack parameters override it.
	 */
	private void setParameters() {
		// Start with default parameters
		LayoutSpec layoutSpec = adapter.getSpec();
		String orientation = layoutSpec == null ? 
				ORIENTATION_TOP_TO_BOTTOM : layoutSpec.orientation;
		method = METHOD_PACKED;
		specRows = 0;
		specColumns = 0;
		rowMajor = false;
		rowOrder = true;
		columnOrder = true;
		align = "start";
		valign = "middle";
		includeEllipsis = true;
		ellipsisPosition = null;
		
		// Update parameters for the orientation
		if (ORIENTATION_LEFT_TO_RIGHT.equals(orientation)) {
			rowMajor = true;
		} else if (ORIENTATION_RIGHT_TO_LEFT.equals(orientation)) {
			rowMajor = true;
			columnOrder = false;
		} else if (ORIENTATION_BOTTOM_TO_TOP.equals(orientation)) {
			rowOrder = false;
		}

		// Update parameters for specified particulars
		if (layoutSpec != null && layoutSpec.packParameters != null) {
			PackParametersSpec packParameters = layoutSpec.packParameters;
	
			// Get packing method if there is one
			if (METHOD_PACKED.equals(packParameters.method)) {
				method = METHOD_PACKED;
			} else if (METHOD_GRID.equals(packParameters.method)) {
				method = METHOD_GRID;
			}
	
			// Get maximum rows and columns
			if (packParameters.rows != null) {
				specRows = packParameters.rows.intValue();
			}
	
			// Get maximum rows and columns
			if (packParameters.columns != null) {
				specColumns = packParameters.columns.intValue();
			}
	
			// Get major orientation from palette style specification if there is one
			if (MAJOR_ROW.equals(packParameters.major)) {
				rowMajor = true;
			} else if (MAJOR_COLUMN.equals(packParameters.major)) {
				rowMajor = false;
			}
	
			// Get row order from palette style specification if there is one
			if (ORIENTATION_TOP_TO_BOTTOM.equals(packParameters.rowOrder)) {
				rowOrder = true;
			} else if (ORIENTATION_BOTTOM_TO_TOP.equals(packParameters.rowOrder)) {
				rowOrder = false;
			}
	
			// Get column order from palette style specification if there is one
			if (ORIENTATION_LEFT_TO_RIGHT.equals(packParameters.columnOrder)) {
				columnOrder = true;
			} else if (ORIENTATION_RIGHT_TO_LEFT.equals(packParameters.columnOrder)) {
				columnOrder = false;
			}
	
			// Get ellipsis presence from palette style specification if there is one
			if (packParameters.includeEllipsis != null) {
				includeEllipsis = packParameters.includeEllipsis.booleanValue();
			}
			// This is copied even when null, so a null clears any position from an earlier call.
			ellipsisPosition = packParameters.ellipsisPosition;
		}
		
		// Get alignment from style
		StyleSpec style = adapter.getStyle();
		if (style != null) {
			// Alignment values other than start, middle or end are ignored, and the defaults stay.
			if (isValidAlign(style.align)) {
				align = style.align;
			}			
			if (isValidAlign(style.valign)) {
				valign = style.valign;
			}
		}
	}

	public static boolean isValidAlign(String align) {
		return "start".equals(align) || "end".equals(align) || "middle".equals(align);
	}

	private List<Shape> createShapes(int elementCount) {
		// Make native shapes for each value
		List<Shape> shapes = new ArrayList<Shape>();
		for (int i = 0; i < elementCount; i++) {
			// Shapes are created at the origin with raw coordinates. Null items are dropped, so
			// the list can be shorter than elementCount.
			Shape nativeShape = adapter.makeItemAtSimpleCoordinates(new double[] { 0, 0 }, i,
					true /* raw coordinates */);
			if (nativeShape != null) {
				shapes.add(nativeShape);
			}
		}

		return shapes;
	}
	
	/**
	 * The cell size is the largest shape plus padding. The shape part is never below 1 in either
	 * dimension, which keeps the grid-size divisions finite.
	 */
	private void computeCellSize(List<Shape> shapes, Dim targetSize) {
		// Get the size of the largest shape, at least one pixel in each dimension
		double maxWidth = 1d;
		double maxHeight = 1d;
		for (Shape shape : shapes) {
			Rect shapeRect = shape.getBounds();
			maxWidth = Math.max(maxWidth, shapeRect.getWidth());
			maxHeight = Math.max(maxHeight, shapeRect.getHeight());
		}
		maximumShapeSize = new Dim(maxWidth, maxHeight);
		
		// Fit padding in target space
		StyleSpec style = adapter.getStyle();

		Insets stylePadding = style != null ? Insets.makeForStylePadding(style.padding, maximumShapeSize, targetSize) : Insets.NONE;
		Insets specPadding = adapter.getSpec() != null ? Insets.makeForStylePadding(adapter.getSpec().padding, maximumShapeSize, targetSize) : Insets.NONE;
		
		// Style padding and spec padding combine per side by taking the larger value, and negative
		// values are clamped to 0.
		double top = Math.max(0d, Math.max(stylePadding.top, specPadding.top));
		double left = Math.max(0d, Math.max(stylePadding.left, specPadding.left));
		double bottom = Math.max(0d, Math.max(stylePadding.bottom, specPadding.bottom));
		double right = Math.max(0d, Math.max(stylePadding.right, specPadding.right));
		padding = new Insets(top, left, bottom, right);
		
		gridCellSize = new Dim(
				maximumShapeSize.getWidth() + padding.left + padding.right, maximumShapeSize.getHeight()
						+ padding.top + padding.bottom);
	}
	
	private void getGridSize(Dim targetSize) {
		// Whole cells that fit in the target, at least one. For example, a 24x14 cell in a 100x50
		// target gives 3 rows and 4 columns.
		numRows = (int)Math.floor(targetSize.getHeight() / gridCellSize.getHeight());
		if (numRows <= 0) {
			numRows = 1;
		}
		numColumns = (int)Math.floor(targetSize.getWidth() / gridCellSize.getWidth());
		if (numColumns <= 0) {
			numColumns = 1;
		}
		// A spec value can only lower the fitted count, never raise it.
		if (specRows > 0) {
			numRows = Math.min(numRows, specRows);
		}
		if (specColumns > 0) {
			numColumns = Math.min(numColumns, specColumns);
		}
		// In packed mode the count along the minor direction comes only from the spec, and 0 means
		// no count limit. packShapes then treats 0 as "as many as fit in the space".
		if (METHOD_PACKED.equals(method)) {
			if (rowMajor) {
				// Row-major packs along rows, so the column count is the limit within a line. Any
				// column count computed from the target size is discarded here.
				numColumns = Math.max(0, specColumns);
			} else {
				numRows = Math.max(0, specRows);
			}
		}
	}

	private List<Shape> packShapes(List<Shape> shapes, Dim targetSize) {
		List<Shape> packedShapes = new ArrayList<Shape>();

		int remainingShapes = shapes.size();
		int shapeIndex = 0;

		boolean grid = METHOD_GRID.equals(method);
		
		// Size and position all the shapes
		int major;
		double majorSize;
		double majorSpace;
		int minor;
		double minorSpace;
		if (rowMajor) {
			major = numRows;
			majorSize = gridCellSize.getHeight();
			majorSpace = targetSize.getHeight();
			minor = numColumns;
			minorSpace = targetSize.getWidth();
		} else {
			major = numColumns;
			majorSize = gridCellSize.getWidth();
			majorSpace = targetSize.getWidth();
			minor = numRows;
			minorSpace = targetSize.getHeight();
		}
		// A minor count of 0 (packed mode with no spec limit) becomes the minor extent in pixels.
		// Since every shape is at least one pixel wide, this never limits before the space test
		// does.
		if (minor == 0) {
			minor = (int) minorSpace;
		}
		double majorOffset = 0d;
		double minorOffset = 0d;
		List<Point> packedShapeOffsets = new ArrayList<Point>();
		boolean clipped = false;
		int majorIndex = 0;
		int minorIndex = 0;
		while (shapeIndex < remainingShapes && majorIndex < major) {

			// Start a new line of shapes 
			majorOffset = majorIndex * majorSize;
			minorOffset = 0;
			minorIndex = 0;
			// Add shapes up to the minor dimension size or as many shapes as there are for the line
			while (shapeIndex < remainingShapes && minorIndex < minor) {
				Shape shape = shapes.get(shapeIndex);
				Rect shapeRect = shape.getBounds();
				double shapeSize = grid 
						? (rowMajor ? gridCellSize.getWidth() : gridCellSize.getHeight())
						: (rowMajor ? (shapeRect.getWidth() + padding.left + padding.right)
								: (shapeRect.getHeight() + padding.top + padding.bottom));
				
				// If the shape fit (or we are not clipping because of grid), then position it
				if (grid || shapeSize <= minorSpace) {
					// The line is full, or the major extent has run out. The break leaves
					// shapeIndex on this shape, so the next line starts with it.
					if ((minorOffset + shapeSize <= minorSpace) && (majorOffset <= majorSpace)) {
						// Position the shape
						placeShape(shape, targetSize, majorOffset, minorOffset, majorSize, shapeSize,
								align, valign, 0d);
						packedShapeOffsets.add(new Point(majorOffset, minorOffset));
						packedShapes.add(shape);
					} else {
						break;
					}
				} else {
					// Clip this shape and continue
					clipped = true;
					shapeIndex++;
					continue;
				}
		
				// Increment shape index, minor offset, minor index
				shapeIndex++;
				minorIndex++;
				minorOffset += shapeSize;
			}
			
			// Advance major offset
			majorIndex++;
		}

		// determine if we need to display an Ellipsis, and if so place it
		if (includeEllipsis && (shapeIndex < remainingShapes || clipped)) {
			createEllipsis();
			placeEllipsis(packedShapes, packedShapeOffsets, majorOffset, minorOffset, targetSize, majorSpace, minorSpace, 
					(majorIndex < major - 1) || (minorIndex < minor - 1));
		} else {
			ellipsis = null;
		}

		return packedShapes;
	}

	private void placeEllipsis(List<Shape> packedShapes, List<Point> packedShapeOffsets, double majorOffset, double minorOffset, Dim targetSize,  
			double majorSpace, double minorSpace, boolean showOnPreviousLine) {
		
		// If the ellipsis fits, then place it
		Rect ellipsisRect = ellipsis.getBounds();
		// An ellipsis larger than the target is dropped entirely, and no non-element shape is
		// returned.
		if ((ellipsisRect.getHeight() > targetSize.getHeight()) 
				|| (ellipsisRect.getWidth() > targetSize.getWidth())) {
			ellipsis = null;
			return;
		}
				
		// Size of the cell the ellipsis occupies
		double major = 0d;
		double minor = 0d;
		if (rowMajor) {
			major = Math.min(gridCellSize.getHeight(), majorSpace);
			minor = Math.min(ellipsisRect.getWidth(), minorSpace);
		} else {
			major = Math.min(gridCellSize.getWidth(), majorSpace);
			minor = Math.min(ellipsisRect.getHeight(), minorSpace);
		}
		String eAlign = "middle";
		// Add ellipsis position from style definition
		double xOffset = 0d;
		if (ellipsisPosition != null) {
			eAlign = "start";
			xOffset = ellipsisPosition.doubleValue();
			// Make sure that the ellipsis does not lie off the edges
			if (xOffset < 0) {
				xOffset = 0;
			}
			// Keeps the requested offset so the ellipsis ends at least 5 pixels inside the cell's
			// right edge.
			if (xOffset > gridCellSize.getWidth() - 5.0 - ellipsisRect.getWidth()) {
				xOffset = gridCellSize.getWidth() - 5.0 - ellipsisRect.getWidth();
			}
		}
		
		// Put the ellipsis in the next grid location if there is room and it fits
		if (showOnPreviousLine && (majorOffset + major <= majorSpace) && (minorOffset + minor <= minorSpace)) {
			placeShape(ellipsis, targetSize, majorOffset, minorOffset, major, minor, eAlign, "start", xOffset);
			return;
		}
		
		// Otherwise start a new line after the current one, dropping the shapes it overlaps
		if (showOnPreviousLine && (majorOffset + major * 2d <= majorSpace)) {
			placeShape(ellipsis, targetSize, majorOffset + major, 0d, major, minor, eAlign, "start", xOffset);
			packedShapes.remove(packedShapes.size() - 1); // Remove last shape
			ellipsisRect = ellipsis.getBounds();
			while (packedShapes.size() > 0 && ellipsisRect.intersectsRect(packedShapes.get(packedShapes.size() - 1).getBounds())) {
				packedShapes.remove(packedShapes.size() - 1); // Remove shape that was overlapped with ellipsis
			}
			return;
		}

		// In the case of a full grid, remove the last shape to make room for the ellipsis
		// Do not exceed the bounds
		while (packedShapes.size() > 0) {
			Point lastShapeOffsets = packedShapeOffsets.get(packedShapes.size() - 1);
			packedShapes.remove(packedShapes.size() - 1);
			
			// Put ellipsis in the location of the last shape that we removed
			if ((lastShapeOffsets.getX() + major <= majorSpace) && (lastShapeOffsets.getY() + minor <= minorSpace)) {				
				placeShape(ellipsis, targetSize, lastShapeOffsets.getX(), lastShapeOffsets.getY(), major, minor, eAlign,
						"start", xOffset);
				return;
			}
		}
		
		// As a fallback, place the ellipsis at the origin
		if (packedShapes.size() == 0) {
			placeShape(ellipsis, targetSize, 0d, 0d, major, minor, eAlign, "start", xOffset);
		}
	}

	private void placeShape(Shape shape, Dim targetSize, double majorOffset, double minorOffset,
			double majorSize, double minorSize, String align, String valign, double xOffset) {
		
			double xOff;
			double yOff;
			double xSize;
			double ySize;
			
			// Adjust offsets and sizes for row, column major settings
			if (rowMajor) {
				xOff = minorOffset;
				yOff = majorOffset;
				xSize = minorSize;
				ySize = majorSize;
			} else {
				xOff = majorOffset;
				yOff = minorOffset;
				xSize = majorSize;
				ySize = minorSize;
			}

			// Adjust size positioning for row order setting
			if (!rowOrder) {
				// Mirrors the cell vertically. For example, with a height of 50, a cell at y 0 and
				// 14 high moves to y 36.
				yOff = targetSize.getHeight() - yOff - ySize;
			}
			
			// Adjust size positioning for column order setting
			if (!columnOrder) {
				// Mirrors the cell horizontally, in the same way as the row order case.
				xOff = targetSize.getWidth() - xOff - xSize;
			}
			
			// Apply padding and the extra horizontal offset
			xOff += padding.left;
			yOff += padding.top;
			xOff += xOffset;

			// Align shape within its cell
			Rect shapeRect = shape.getBounds();
			// Free space left in the cell after the shape, padding and extra offset. "start" adds
			// none, "middle" adds half and "end" adds all of it.
			double xEmpty = xSize - shapeRect.getWidth() - xOffset - padding.left - padding.right;
			double yEmpty = ySize - shapeRect.getHeight() - padding.top - padding.bottom;
			if ("middle".equals(align)) {
				xOff += xEmpty / 2d;
			} else if ("end".equals(align)) {
				xOff += xEmpty;
			}
			if ("middle".equals(valign)) {
				yOff += yEmpty / 2d;
			} else if ("end".equals(valign)) {
				yOff += yEmpty;
			}
			// Translates the shape so that its bounds origin lands on the computed offset. The
			// scale stays at 1.
			shape.affine(1.0d, xOff - shapeRect.getX(), 1.0d, yOff - shapeRect.getY(), true);
	}
	
	private void createEllipsis() {
		ElementLabelSpec ellipsisSpec = new ElementLabelSpec();
		ellipsisSpec.content = new Object[] { "\u2026" };	
		
		// Bold ellipsis label
		ellipsisSpec.style = new StyleSpec();
		ellipsisSpec.style.font = new FontSpec();
		ellipsisSpec.style.font.weight = "bold";
		
		// Label box spans a full grid cell
		Rect adjustedRect = Rect.makeRectFromDim(gridCellSize);
		Shape rect = ShapeFactory2.CreateRect(adjustedRect.getX(), adjustedRect.getY(),
				adjustedRect.getWidth(), adjustedRect.getHeight());
		
		ellipsis = adapter.makeLabelShape(ellipsisSpec, rect);
		// If no label can be made, the bare rectangle serves as the ellipsis.
		if (ellipsis == null) {
			ellipsis = rect;
		}
	}

	@Override
	public Dim getPreferredSize(int elementCount) {
		setParameters();
		List<Shape> shapes = createShapes(elementCount);
		// Padding is resolved against a fixed 500x400 target here, because the real target size is
		// not known yet.
		computeCellSize(shapes, new Dim(500.0, 400.0));

		// Compute preferred size for the packing method
		Dim preferredSize;
		if (METHOD_GRID.equals(method)) {
			if (rowMajor) {
				preferredSize = getGridRowMajorPreferredSize(elementCount, shapes);
			} else {
				preferredSize = getGridColumnMajorPreferredSize(elementCount, shapes);
			}
			// A spec count can enlarge the preferred size to that many cells, never shrink it.
			if (specColumns > 0) {
				preferredSize.setWidth(Math.max(preferredSize.getWidth(),
						specColumns * gridCellSize.getWidth()));
			}
			if (specRows > 0) {
				preferredSize.setHeight(Math.max(preferredSize.getHeight(),
						specRows * gridCellSize.getHeight()));
			}
		} else {
			assert METHOD_PACKED.equals(method);
			if (rowMajor) {
				preferredSize = getPackedRowMajorPreferredSize(elementCount, shapes);
			} else {
				preferredSize = getPackedColumnMajorPreferredSize(elementCount, shapes);
			}
			// Packed mode uses the spec count across lines (columns when column-major, rows when
			// row-major) as a floor on the size.
			if (!rowMajor && (specColumns > 0)) {
				preferredSize.setWidth(Math.max(preferredSize.getWidth(),
						specColumns * gridCellSize.getWidth()));
			}
			if (rowMajor && (specRows > 0)) {
				preferredSize.setHeight(Math.max(preferredSize.getHeight(),
						specRows * gridCellSize.getHeight()));
			}
		}
		
		return preferredSize;
	}
	
	// Column major packed preferred size
	private Dim getPackedColumnMajorPreferredSize(int elementCount, List<Shape> packedShapes) {
		int rows = 0;
		int columns = 1;
		double width = 0d;
		double height = 0d;
		double maxWidth = 0d;
		double maxHeight = 0d;
		for (Shape shape : packedShapes) {
			// A new column starts after specRows shapes. Packing stops after specColumns full
			// columns, and with no column limit it never stops early.
			if (specRows > 0 && rows >= specRows) {
				if (specColumns > 0 && columns >= specColumns) {
					break; // Finished
				}
				rows = 0;
				height = 0d;
				columns++;
			}

			Dim dim = padding.expandRect(shape.getBounds()).getExtent();
			maxWidth = Math.max(maxWidth, dim.getWidth());
			height += dim.getHeight();
			rows++;
			maxHeight = Math.max(maxHeight, height);
		}

		// Each column is sized to the widest padded shape, and the height is that of the tallest
		// column.
		width = columns * maxWidth;
		height = maxHeight;
		
		// Return preferred size
		return new Dim(width, height);
	}

	// Row major packed preferred size
	private Dim getPackedRowMajorPreferredSize(int elementCount, List<Shape> shapes) {
		int columns = 0;
		int rows = 1;
		double width = 0d;
		double height = 0d;
		double maxHeight = 0d;
		double maxWidth = 0d;
		for (Shape shape : shapes) {
			// A new row starts after specColumns shapes. Packing stops after specRows full rows.
			if (specColumns > 0 && columns >= specColumns) {
				if (specRows > 0 && rows >= specRows) {
					break; // Finished
				}
				columns = 0;
				width = 0d;
				rows++;
			}

			Dim dim = padding.expandRect(shape.getBounds()).getExtent();
			maxHeight = Math.max(maxHeight, dim.getHeight());
			width += dim.getWidth();
			columns++;
			maxWidth = Math.max(maxWidth, width);
		}

		width = maxWidth;
		// The width is that of the widest row, and each row is as tall as the tallest padded
		// shape.
		height = rows * maxHeight;
		
		// Return preferred size
		return new Dim(width, height);
	}

	// Column major grid preferred size
	private Dim getGridColumnMajorPreferredSize(int elementCount, List<Shape> shapes) {
		int rows = elementCount;
		if (specRows > 0) {
			rows = Math.min(specRows, rows);
		}
		// No rows means no columns either
		int columns = rows > 0 ? (int) Math.floor((elementCount + rows - 1) / rows) : 0;
		if (specColumns > 0) {
			columns = Math.min(specColumns, columns);
		}

		// Return preferred size
		return new Dim(gridCellSize.getWidth() * columns, gridCellSize.getHeight() * rows);
	}

	// Row major grid preferred size
	private Dim getGridRowMajorPreferredSize(int elementCount, List<Shape> shapes) {
		int columns = elementCount;
		if (specColumns > 0) {
			columns = Math.min(specColumns, columns);
		}
		// No columns means no rows either
		int rows = columns > 0 ? (int) Math.floor((elementCount + columns - 1) / columns) : 0;
		if (specRows > 0) {
			rows = Math.min(specRows, rows);
		}
		
		// Return preferred size
		return new Dim(gridCellSize.getWidth() * columns, gridCellSize.getHeight() * rows);
	}
}
