package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.layout.FlowLayout;
import com.ibm.vis.engine.internal.layout.OverlayLayout;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;

/** This is the base for a viz
 *
 */
@Copyright(value="\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
class DefaultVisContentFrame extends ContentFrame{

	/**
	 * The middle band holds the grammar and overlay frames, title and top/bottom are horizontal
	 * bands, and left/right are vertical legend columns; each is only reachable through the add
	 * methods below.
	 */
	private final ContentFrame titleFrame,topFrame,bottomFrame,leftFrame,grammarFrame,rightFrame,legendFrame;

	/**
	 * Children are added once here and never removed; layoutWithBounds positions all seven on
	 * every layout pass.
	 */
	public DefaultVisContentFrame(){
		setId("Back");

		// grammar and floating legends are overlaid
		// in the same middle area of the chart
		grammarFrame = new ContentFrame();
		grammarFrame.setLayout(OverlayLayout.INSTANCE);
		grammarFrame.setId("grammar");
		add(grammarFrame);

		legendFrame = new ContentFrame();
		legendFrame.setLayout(OverlayLayout.INSTANCE);
		legendFrame.setId("overlay");
		add(legendFrame);

		// non floating legends bounded by
		// and within the inset of chart

		titleFrame = new ContentFrame();
		titleFrame.setLayout(FlowLayout.TITLE_LAYOUT);
		titleFrame.setId("title");
		add(titleFrame);

		topFrame = new ContentFrame();
		topFrame.setLayout(FlowLayout.HORIZONTAL);
		topFrame.setId("top");
		add(topFrame);

		bottomFrame = new ContentFrame();
		bottomFrame.setLayout(FlowLayout.HORIZONTAL);
		bottomFrame.setId("bottom");
		add(bottomFrame);

		leftFrame = new ContentFrame();
		leftFrame.setLayout(FlowLayout.VERTICAL);
		leftFrame.setId("left");
		add(leftFrame);

		rightFrame = new ContentFrame();
		rightFrame.setLayout(FlowLayout.VERTICAL);
		rightFrame.setId("right");
		add(rightFrame);

	}

	public void addGrammar(ContentFrame grammarContentFrame){
		grammarFrame.add(grammarContentFrame);
	}

	public void addFloatingLegend(ContentFrame cf){
		legendFrame.add(cf);
	}

	/**
	 * Any position other than LEFT, TOP or BOTTOM, including null, lands in the right column.
	 */
	public void addLegend(ContentFrame legendFrame, LegendPosition lp){
		if (LegendPosition.LEFT == lp)
			leftFrame.add(legendFrame);
		else if (LegendPosition.TOP == lp)
			topFrame.add(legendFrame);
		else if (LegendPosition.BOTTOM == lp)
			bottomFrame.add(legendFrame);
		else
			rightFrame.add(legendFrame);
	}

	public void addTitle(ContentFrame title){
		titleFrame.add(title);
	}

	/**
	 * Footnotes share the bottom band with bottom legends, so they compete for the same height.
	 */
	public void addFootnote(ContentFrame ft){
		bottomFrame.add(ft);
	}

	@Override
	public void layoutWithBounds(
			Rect bounds,
			Dim available,
			Dim reference) {
		// The base layout must run first because getContentBounds below reads the bounds it sets.
		super.layoutWithBounds(bounds, available, reference);

		// Flows the toplevel legend, title, and grammar in the visual

		// compute sizes of each legend and title (in min, max, and preferred)
		Rect contentBounds = getContentBounds();
		Dim contentSize = contentBounds.getExtent();
		SizeInfo sizeInfo = rightFrame.getSizeInfo
				(null, null);
		SizeInfo sizeInfo2 = leftFrame.getSizeInfo
				(null, null);
		SizeInfo sizeInfo3 = grammarFrame.getSizeInfo
				(null, null);

		// get preferred values for right and left legends
		Dim wrefRight,wminRight,wrefLeft,wminLeft;
		wrefRight = sizeInfo.getConstrainedPreferred
				(contentSize, reference);
		wminRight = sizeInfo.getMinimum().toDim
				(contentSize, reference);
		wrefLeft = sizeInfo2.getConstrainedPreferred
				(contentSize, reference);
		wminLeft = sizeInfo2.getMinimum().toDim
				(contentSize, reference);
		
		// set bounds for right and left legends based on their preferred size
		double xLeft,xRight,xGrammar,wGrammar;
		// left edge of the full width bands
		xGrammar = 0;
		// The right guide is measured from the right edge, e.g. width 800 with a 150-wide right
		// legend puts xRight at 650.
		xRight = contentBounds.getWidth()-
				wrefRight.getWidth();
		double wBounds = contentSize.getWidth();
		xLeft = wrefLeft.getWidth();
		// Clamped at zero so wide side legends give an empty grammar rather than a negative width.
		wGrammar = Math.max(0,xRight-xLeft);
		
		Dim wrefTitle, wrefTop, wminTop, wrefBottom, wminBottom;

		// The title is sized to the grammar width, not the full width, because rTitle spans only
		// xLeft to xRight.
		wrefTitle = titleFrame.getSizeInfo
				(wGrammar, null).getConstrainedPreferred
				(contentSize, reference);

		SizeInfo sizeInfoTop = topFrame.getSizeInfo
				(contentSize.getWidth(), null);
		SizeInfo sizeInfoBottom =  bottomFrame.getSizeInfo
				(contentSize.getWidth(), null);
		wrefTop = sizeInfoTop.getConstrainedPreferred
				(contentSize, reference);
		wminTop = sizeInfoTop.getMinimum().toDim
				(contentSize, reference);
		wrefBottom = sizeInfoBottom.getConstrainedPreferred
				(contentSize, reference);
		wminBottom = sizeInfoBottom.getMinimum().toDim
				(contentSize, reference);
		// horizontal guides: top of title, bottom of title,
		// top of grammar, top of bottom legends
		double yTitle,yTop,yGrammar,yBottom,hGrammar;
		yTitle = 0;
		yTop = wrefTitle.getHeight();
		// Title and top legends stack, e.g. a 30 title and 40 top band put the grammar at y = 70.
		yGrammar = wrefTitle.getHeight() + wrefTop.getHeight();
		yBottom = contentBounds.getHeight()-wrefBottom.getHeight();
		double hBounds = contentSize.getHeight();
		hGrammar = yBottom - yGrammar;
		if(hGrammar < 0)
			hGrammar = 0;

		// check if the legend is higher than the grammar chart
		if(hGrammar < wrefLeft.getHeight()) {
			// resize the legend to fit in the grammar chart
			sizeInfo2 = leftFrame.getSizeInfo(null,hGrammar);
			// These re-measured sizes resolve against the available size, not the content size
			// used earlier.
			wrefLeft = sizeInfo2.getPreferred().toDim(available,reference);
			wminLeft = sizeInfo2.getMinimum().toDim(available,reference);
			xLeft = wrefLeft.getWidth();
			wGrammar = Math.max(0,xRight-xLeft);
		}
		if(hGrammar < wrefRight.getHeight()) {
			sizeInfo = rightFrame.getSizeInfo(null,hGrammar);
			wrefRight = sizeInfo.getPreferred().toDim(available,reference);
			wminRight = sizeInfo.getMinimum().toDim(available,reference);
			xRight = contentBounds.getWidth()-wrefRight.getWidth();
			wGrammar = Math.max(0,xRight-xLeft);
		}

		Dim gSize = new Dim(wGrammar,hGrammar);
		Dim gMin = sizeInfo3.getMinimum().toDim(gSize,reference);
		Dim gRef = sizeInfo3.getPreferred().toDim(gSize,reference);

		// if grammar chart is wider than the available width
		if(wGrammar < gRef.getWidth() || (gRef.getWidth()==0 && gMin.getWidth() ==0)) {
			// initialize the width that will be used as the baseline for maxes and mins of legends
			double baseLineWidth = contentSize.getWidth()/3.0;
			// width left over beside the preferred grammar width
			double minWidth = contentSize.getWidth() - gRef.getWidth();
			
			// if size of the right or left legend is invalid
			// either based on the prefered size of the 
			// same size as legend or above the allocated 
			// width mandated by the parent, just use the 
			// baseLineWidth as the bounding edge of AABB
			// for legend otherwise sandwich it between 
			// min and max of the legend
			if((wrefLeft.getWidth()>contentSize.getWidth()) || 
					(wminLeft.getWidth()>contentSize.getWidth())){
				xLeft = baseLineWidth;
			}
			else{
				// Clamped so the legend gets at least its minimum and at most its preferred width,
				// with a limit of the larger of a third of the width and the space the grammar
				// leaves over. E.g. width 900, grammar 700, legend min 50 and pref 400 gives
				// max(50, min(400, max(300, 200))) = 300.
				xLeft = Math.max(
						wminLeft.getWidth(),
						Math.min(
								wrefLeft.getWidth(),
								Math.max(
										baseLineWidth,
										minWidth
										)
							)
					);
			}
			
			if((wrefRight.getWidth()>contentSize.getWidth()) || 
					(wminRight.getWidth()>contentSize.getWidth())){
				xRight = contentSize.getWidth() - baseLineWidth;
			}
			else{
				xRight = wBounds - Math.max(wminRight.getWidth(),Math.min(wrefRight.getWidth(),Math.max(baseLineWidth,
						minWidth)));
			}
			wGrammar = Math.max(0,xRight-xLeft);
			// Legends are then interpolated between minimum and preferred widths by one shared
			// fraction, so both sides shrink in proportion.
			if(wGrammar < gMin.getWidth()) {
				// overlap needed
				// compute preferred widths 
				// with legends longer than 
				// grammar chart on both sides
				Dim leftSizeInfoPref = sizeInfo2.getPreferred().
						toDim(available,reference);
				Dim rightSizeInfoPref = sizeInfo.getPreferred().
						toDim(available,reference);
				
				// available overlap after the layout 
				// of grammar
				double overlapAvailable = contentSize.getWidth()-
						gMin.getWidth();
				
				// sum of the minimum widths of both side legends
				double minTotal = wminLeft.getWidth() + wminRight.getWidth();
				// fraction of the way from minimum to preferred widths
				// that the side legends can take
				double balance = (overlapAvailable - minTotal) /
						(leftSizeInfoPref.getWidth() + rightSizeInfoPref.getWidth() - minTotal);
				// A negative fraction means even the minimum legend widths plus the grammar
				// minimum exceed the chart width. A zero denominator gives an infinite or NaN
				// fraction, which this check does not catch.
				if(balance<0.0){
					throw new EngineException(
							"The chart cannot be laid out (horizontal width of grammar, plus widths of right and left legends, is larger than chart size)",
							ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT,
						null);
				}
				
				// find the correct width of the left 
				// slice for AABB
				Dim leftMaxInfo = sizeInfo2.getMaximum().toDim(available,reference);
				// With a fraction above 1 the width can grow past preferred, but it is capped at
				// the legend's maximum.
				xLeft = interpolate(
					balance,
					wminLeft.getWidth(),
					leftSizeInfoPref.getWidth(),
					leftMaxInfo.getWidth()
				);
				Dim rightMaxInfo = sizeInfo.getMaximum().toDim(available,reference);
				xRight = wBounds - interpolate(
					balance,
					wminRight.getWidth(),
					rightSizeInfoPref.getWidth(),
						rightMaxInfo.getWidth()
				);
			}
		}

		// if grammar chart is taller than the available height
		if(hGrammar < gRef.getHeight() 
			|| (gRef.getHeight()==0 
					&& gMin.getHeight() ==0)) {
			SizeInfo sizeInfoTitle;
			
			// initialize the height that will be used as the baseline for maxes and mins of legends
			double baseLineHeight = contentSize.getHeight()/6.0;

			// height left over beside the preferred grammar height
			double minHeight = contentSize.getHeight() - gRef.getHeight();
			
			Dim titleMin,titleMax;
			sizeInfoTitle = titleFrame.getContentSizeInfo(wGrammar, null);
			wrefTitle = sizeInfoTitle.getConstrainedPreferred
					(contentSize, reference);
			titleMin = sizeInfoTitle.getMinimum().toDim
					(contentSize, reference);
			// The title keeps at least its minimum and at most its preferred height, limited to
			// the larger of half the height and the space the grammar leaves over.
			double tRef = Math.max(titleMin.getHeight(),
					Math.min(wrefTitle.getHeight(), 
					Math.max(contentSize.getHeight()/2.0, 
							contentSize.getHeight() - gRef.getHeight()))
			);
			sizeInfoTitle = titleFrame.getContentSizeInfo(wGrammar, tRef);
			titleMax = sizeInfoTitle.getPreferred().toDim(available,reference);
			yTop = titleMax.getHeight();

			// These checks compare the minimum width, not the minimum height, against the content
			// width.
			if((wrefTop.getHeight()>contentSize.getHeight()) || 
					(wminTop.getWidth()>contentSize.getWidth())){
				// This case uses the earlier title height, not yTop.
				yGrammar = wrefTitle.getHeight() + baseLineHeight;
			}
			else{
				yGrammar = yTop + Math.max(wminTop.getHeight(),Math.min(wrefTop.getHeight(),Math.max(baseLineHeight,
						minHeight)));
			}
			
			if((wrefBottom.getHeight()>contentSize.getHeight()) || 
					(wminBottom.getWidth()>contentSize.getWidth())){
				yBottom = contentSize.getHeight() - baseLineHeight;
			}
			else{
				yBottom = hBounds - Math.max(wminBottom.getHeight(),Math.min(wrefBottom.getHeight(),Math.max(baseLineHeight,
						minHeight)));
			}
			// Title, top and bottom all shrink by one shared fraction, so yTop, yGrammar and
			// yBottom are recomputed together.
			if(yBottom - yGrammar < gMin.getHeight()) {
				// overlap needed
				Dim topSizeInfoPref = sizeInfoTop.getPreferred().
						toDim(available,reference);
				Dim bottomSizeInfoPref = sizeInfoBottom.getPreferred().
						toDim(available,reference);
				Dim titleSizeInfoPref = sizeInfoTitle.getPreferred().
						toDim(available,reference);
				// available overlap
				double overlapAvailable = contentSize.getHeight()-
						gMin.getHeight();
				// sum of the minimum heights of top and bottom legends and title
				double minTotal = wminTop.getHeight() + wminBottom.getHeight() + titleMin.getHeight();
				//  interpolate top and bottom from min to pref of available space
				double balance = (overlapAvailable - minTotal) /
						(topSizeInfoPref.getHeight() + bottomSizeInfoPref.getHeight() +
								titleSizeInfoPref.getHeight() - minTotal);
				if(balance<0.0)
					throw new EngineException(
							"The chart cannot be laid out (vertical height of grammar, plus heights of top and bottom legends and title, is larger than chart size)",
							ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT,
						null);
				Dim titleMaxInfo = sizeInfoTitle.getMaximum().toDim(available,reference);
				yTop = interpolate(
					balance,
					titleMin.getHeight(),
					titleSizeInfoPref.getHeight(),
					titleMaxInfo.getHeight()
				);
				Dim topMaxInfo = sizeInfoTop.getMaximum().toDim(available,reference);
				yGrammar = yTop + interpolate(
					balance,
					wminTop.getHeight(),
					topSizeInfoPref.getHeight(),
					topMaxInfo.getHeight()
				);
				Dim bottomMaxInfo = sizeInfoBottom.getMaximum().toDim(available,reference);
				yBottom = hBounds - interpolate(
					balance,
					wminBottom.getHeight(),
					bottomSizeInfoPref.getHeight(),
					bottomMaxInfo.getHeight()
				);
			}
		}

		// rectangles used to layout legends
		Rect rTitle = makeRectBetweenGuides(xLeft,yTitle,xRight,yTop);
		Rect rTop = makeRectBetweenGuides(xGrammar,yTop,wBounds,yGrammar);
		Rect rLeft = makeRectBetweenGuides(xGrammar,yGrammar,xLeft,yBottom);
		Rect rGrammar = makeRectBetweenGuides(xLeft,yGrammar,xRight,yBottom);
		Rect rRight = makeRectBetweenGuides(xRight,yGrammar,wBounds,yBottom);
		Rect rBottom = makeRectBetweenGuides(xGrammar,yBottom,wBounds,hBounds);
		// layout legends
		layoutSubFrame(titleFrame, rTitle,contentSize,reference,"title");
		layoutSubFrame(topFrame, rTop,contentSize,reference,"top legends");
		layoutSubFrame(leftFrame, rLeft,contentSize,reference,"left legends");
		// The grammar and overlay get their own rectangle as the reference size, so their
		// percentage sizes resolve against the middle band rather than the whole chart.
		layoutSubFrame(grammarFrame, rGrammar, rGrammar.getExtent(),reference,"grammar");
		layoutSubFrame(rightFrame, rRight,contentSize,reference,"right legends");
		layoutSubFrame(bottomFrame, rBottom,contentSize,reference,"bottom legends");
		// The overlay is laid out last into the same rectangle as the grammar, so floating legends
		// sit on top of it.
		layoutSubFrame(legendFrame, rGrammar, rGrammar.getExtent(),reference,"overlay legends");
	}

	// interpolate between confV and samev by frac and return
	// the interpolated value, capped at overflow
	private double interpolate(double frac,
			double confV,
			double samev,
			double overflow){
		// The result is capped above by overflow but has no lower bound; a negative frac goes
		// below confV, which is why callers reject balance < 0 first.
		return Math.min(overflow,  confV + frac * (samev - confV));
	}

	private Rect makeRectBetweenGuides(double x1,double y1,double x2,double y2){
		// If x2 < x1 or y2 < y1 the width or height comes out negative; layoutSubFrame then
		// rejects it unless the frame's minimum rounds to the same value.
		return new Rect(x1,y1,x2-x1,y2-y1);
	}
	
	// layout a subframe of the chart within bounds or throw an exception
	private void layoutSubFrame(ContentFrame cframe, Rect cbounds, Dim itemBounds, Dim reference, String frameName){
		// throw exceptions if the size you are trying to layout
		// is < minsize of object
		Dim minSize = cframe.getSizeInfo(null,null).getMinimum().toDim
				(itemBounds, reference);
		// Both sides are rounded so sub-pixel shortfalls, e.g. 99.6 against 100, do not fail the
		// layout.
		if(Math.round(cbounds.getWidth()) >= Math.round(minSize.getWidth())
				&& Math.round(cbounds.getHeight()) >= Math.round(minSize.getHeight())) {
			cframe.layoutWithBounds
				(cbounds, itemBounds, reference);
			return;
		}
		// Width is reported when both dimensions fail.
		if(Math.round(cbounds.getWidth()) < Math.round(minSize.getWidth()))
			throw new EngineException("The chart cannot be laid out (width of "+frameName+" is "+
			"too large for the available space)",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT,
				null);
		
		throw new EngineException("The chart cannot be laid out (height of "+frameName+" is "+
					"too large for the available space)",
							ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT,
						null);

	}

	@Override
	public SizeInfo getContentSizeInfo(Double optionalAvailableH, Double optionalAvailV){
		// find preferred size of the legends
		SizeInfo sizeInfo = legendFrame.getSizeInfo
				(null, null);
		Size legendPrefSize = sizeInfo.getPreferred();
		// Unresolved relative lengths resolve against a fixed 500 by 400 reference because there
		// are no bounds yet.
		double wlegend = legendPrefSize.getWidth().resolve(500.0, 500.0);
		double hlegend = legendPrefSize.getHeight().resolve(400.0, 400.0);
		
		sizeInfo = grammarFrame.getSizeInfo
				(null, null);
		Size grammarPrefSize = sizeInfo.getPreferred();
		double wgrammar = grammarPrefSize.getWidth().resolve(500.0, 500.0);
		double hgrammar = grammarPrefSize.getHeight().resolve(400.0, 400.0);
		
		// middle band height: the larger of the overlay/grammar heights and
		// the side legend heights, each capped at 1.5 times the grammar height
		double htop;
		{
			double h1 ,h2, h3, h4;
			// Side legends may grow the middle band to no more than 1.5 times the grammar height,
			// e.g. 400 grammar caps them at 600.
			h1 = Math.min(hgrammar*1.5, 
					rightFrame.getSizeInfo(null,null).getPreferred().getHeight().resolve(400.0, 400.0));
			h2 = Math.min(hgrammar*1.5, 
					leftFrame.getSizeInfo(null,null).getPreferred().getHeight().resolve(400.0, 400.0));
			h3 = Math.max(h1, h2);
			h4 = Math.max(hlegend, hgrammar);
			htop = Math.max(h3, h4);
		}
		double breadthPrefSide = Math.max(wlegend, wgrammar);

		// check if title needs reserved space
		Size titlePrefSize = titleFrame.getSizeInfo
				(null, null).getPreferred();
		// a narrow middle takes the available width or part of the title width
		if(breadthPrefSide < 60) {
			if(optionalAvailableH!=null) {
				breadthPrefSide = optionalAvailableH;
			}
				else {
				breadthPrefSide = Math.max(breadthPrefSide, 
						Math.min(60, titlePrefSize.getWidth().resolve(500.0, 500.0)));
			}
		}
		// if dimension for legends is 0 then the size is title
		if(breadthPrefSide==0){
			if(optionalAvailableH!=null)
				breadthPrefSide = optionalAvailableH;
			else
				breadthPrefSide = titlePrefSize.getWidth().resolve(400.0, 400.0);

		}
		// find width of left and right legends using the middle band height
		sizeInfo = rightFrame.getSizeInfo
				(null, htop);
		Size sizePref = sizeInfo.getPreferred();
		double wr;
		wr = sizePref.getWidth().resolve(500.0, 500.0);
		sizeInfo = leftFrame.getSizeInfo
				(null, htop);
		double wl;
		Size pref = sizeInfo.getPreferred();
		wl = pref.getWidth().resolve(500.0, 500.0);
		// The preferred width is the side legends measured at the middle band height plus the
		// middle width.
		double setMeUpPreferredWidth = wr + breadthPrefSide + wl;
		
		// now for height
		// use the above width to layout legends
		Size prefTop;
		double htop1;
		// Top and bottom bands are measured at the full preferred width, matching the full-width
		// bands used in layout.
		prefTop = topFrame.getSizeInfo(setMeUpPreferredWidth,null).getPreferred();
		htop1 = prefTop.getHeight().resolve(400.0, 400.0);
		Size prefBottom;
		double htop2;
		prefBottom = bottomFrame.getSizeInfo(setMeUpPreferredWidth,null).getPreferred();
		htop2 = prefBottom.getHeight().resolve(400.0, 400.0);
		
		// reserve extra space for title
		sizeInfo = titleFrame.getSizeInfo
				(breadthPrefSide, null);
		pref = sizeInfo.getPreferred();
		double titleHeight = pref.getHeight().resolve(400.0, 400.0);
		double targetHeight = titleHeight + htop1 + htop + htop2;
		// Rounded up so the fixed preferred size never falls short of the computed sum. The
		// minimum is zero and the maximum unlimited, so only layoutWithBounds rejects a fit.
		Size byMeHeightComputed = Size.makeFixed(Math.ceil(setMeUpPreferredWidth),Math.ceil(targetHeight));
		SizeInfo chartContentSizeInfo = new SizeInfo(byMeHeightComputed, Size.ZERO, Size.UNLIMITED);	
		return chartContentSizeInfo;
	}

}
