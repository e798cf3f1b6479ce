/*
 * Fits an image fill to a shape as a grid of whole tiles covering the shape's bounds. Alignment
 * picks one anchor tile at the start, middle or end of each axis, using `align` and `valign`. That
 * anchor is then moved back by whole tiles until the grid starts at or before the shape's minimum
 * edge. Columns and rows are counted from the bounds, plus one extra where the shifted grid would
 * stop short of the far edge. The fill is then moved to the grid origin and tiled.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

public class TextureMethod extends ImageMethod {

    public TextureMethod (String xAlignment, String yAlignment) {
        super (xAlignment, yAlignment);
    }

    @Override
    protected int getType () {
        return ImageMethodType.texture;
    }

    @Override
    public ImageFill modifyFillForShape (ImageFill fill, Shape shape) {
        Rect shapeBounds = getImageShapeBounds (shape);
        
        // Starting tile counts. For example, width 100 with tile 30 gives ceil(3.33) = 4.
        int dimX = (int)(Math.ceil (shapeBounds.getWidth() / fill.getWidth()));
        int dimY = (int)(Math.ceil (shapeBounds.getHeight() / fill.getHeight()));
        double x;
        double y;
        
        if ("middle".equals (align)) {
            x = shapeBounds.getX() + (shapeBounds.getWidth() - fill.getWidth()) / 2d;
        } else if ("end".equals (align)) {
            x = shapeBounds.getX() + shapeBounds.getWidth() - fill.getWidth ();
        } else {
            x = shapeBounds.getX();
        }
        // Moves x back by whole tiles so the grid reaches the left edge. With bounds x 0, width
        // 100, tile 30 and "middle": x = 35, ceil(35/30) = 2, so x = -25.
        x -= Math.ceil((x - shapeBounds.getMinX()) / fill.getWidth()) * fill.getWidth();
        
        if ("middle".equals (valign)) {
            y = shapeBounds.getY() + (shapeBounds.getHeight() - fill.getHeight()) / 2d;
        } else if ("end".equals (valign)) {
            y = shapeBounds.getY() + shapeBounds.getHeight() - fill.getHeight();
        } else {
            y = shapeBounds.getY();
        }
        y -= Math.ceil((y - shapeBounds.getMinY()) / fill.getHeight()) * fill.getHeight();

        // add one more tile where the shifted tiling does not reach the far edge
        if (x + fill.getWidth() * dimX < shapeBounds.getMaxX()) {
            dimX++;
        }
        if (y + fill.getHeight() * dimY < shapeBounds.getMaxY()) {
            dimY++;
        }
        
        // The move is applied first, so the tiling starts at the computed origin.
        return fill.createMovedFill (x, y).createTiledFill (dimX, dimY);
    }

}
