/*
 * Places a legend's title frame above its content frame inside a parent ContentFrame, and reports
 * the pair's combined sizes to the layout system. layout resolves each child's size limits against
 * the container and reference sizes. It gives the title its preferred height and hands the
 * remaining height to the content. Either child collapses to zero size when its minimum cannot be
 * met.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.layout.ContentLayout;
import com.ibm.vis.engine.internal.layout.Layoutable;
import com.ibm.vis.engine.internal.layout.length.Length;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Rect;

/**
 * Lays out the legend title and legend contents, each in its own nested Content Frame.
 * This layout just puts up the title at the top, below which is the contents.
 */

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LegendFrameLayout implements ContentLayout {

    private ContentFrame titleFrame;
    private ContentFrame legendContentFrame;

    public LegendFrameLayout (ContentFrame titleFrame, ContentFrame legendContentFrame) {
        this.titleFrame = titleFrame;
        this.legendContentFrame = legendContentFrame;
    }

    @Override
    public void layout(Layoutable layoutable, Dim containerSize, Dim referenceSize) {
        // The cast below relies on this; with assertions disabled, a different Layoutable fails
        // with ClassCastException.
        assert(layoutable instanceof ContentFrame);

        ContentFrame frame = (ContentFrame)layoutable;
        Rect availableBounds = frame.getContentBounds();

        Dim titleFrameMaxSize = titleFrame.getMaximumSize().toDim(containerSize, referenceSize);
        Dim contentMaxSize = legendContentFrame.getMaximumSize().toDim(containerSize, referenceSize);
        Dim titleFramePreferredSize = titleFrame.getPreferredSize().toDim(containerSize, referenceSize);
        Dim titleFrameMinSize = titleFrame.getMinimumSize().toDim(containerSize, referenceSize);
        Dim contentMinSize = legendContentFrame.getMinimumSize().toDim(containerSize, referenceSize);

        // The title takes the full available width up to its maximum, but only its preferred
        // height. With 300 by 200 available, a 500 maximum width and a 30 preferred height, it
        // gets 300 by 30.
        double titleWidth = Math.min(availableBounds.width, titleFrameMaxSize.width);
        double titleHeight = Math.min(availableBounds.height, titleFramePreferredSize.height);
        // A title that cannot reach its minimum size is hidden by giving it zero size, which also
        // leaves the whole height to the content.
        if (titleFrameMinSize.greaterThan(titleWidth, titleHeight)) {
            titleWidth = 0;
            titleHeight = 0;
        }

        double contentWidth = Math.min(availableBounds.width, contentMaxSize.width);
        // In the example the content gets 200 minus 30, so 170, cut down to its maximum height if
        // that is smaller.
        double contentHeight = availableBounds.height - titleHeight;
        if (contentHeight > contentMaxSize.height) {
            contentHeight = contentMaxSize.height;
        }
        if (contentMinSize.greaterThan(contentWidth, contentHeight)) {
            contentWidth = 0;
            contentHeight = 0;
        }

        // the following bounds are relative to the container itself
        titleFrame.layoutWithBounds(new Rect(0, 0, titleWidth, titleHeight), containerSize, referenceSize);
        // Starts at y equal to the title height, directly under the title.
        legendContentFrame.layoutWithBounds(new Rect(0, titleHeight, contentWidth, contentHeight), containerSize, referenceSize);
    }

    @Override
    public Size getPreferredSize(Layoutable layoutable) {
        Size titlePreferredSize = titleFrame.getPreferredSize();
        Size contentPreferredSize = legendContentFrame.getPreferredSize();

        // Width is the wider of the two children and height is their sum, matching the stacked
        // arrangement.
        Length width = Lengths.max(titlePreferredSize.getWidth(), contentPreferredSize.getWidth());
        Length height = Lengths.sum(titlePreferredSize.getHeight(), contentPreferredSize.getHeight());

        return new Size(width, height);
    }

    @Override
    public Size getMinimumSize(Layoutable layoutable) {
        return Size.ZERO;
    }

    @Override
    public Size getMaximumSize(Layoutable layoutable) {
        return Size.UNLIMITED;
    }

}
