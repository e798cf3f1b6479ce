/*
 * Connects a VisControl's mouse input to the interactivity engine and forwards hit testing, values
 * and scene access to the control and its renderings. The constructor passes the inherited
 * highlight effects and scroll unit to the control's rendering, then registers an inner adapter as
 * the control's mouse and motion listener. A press fires a viewport-select event and records its x
 * position. A later drag that moves far enough, while scrolling is on, fires a viewport-move event
 * and rebuilds the scene. Plain moves either show a tooltip or send coordinates to a consumer,
 * chosen by the move action set through setMoveAction.
 */
package com.ibm.vis.ui.awt;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.interaction.defender.DefenderInteractivityListener;
import com.ibm.vis.engine.internal.interaction.defender.DefenderViewPortEvent;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.EventCoordinateHelper;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.interaction.Popup;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.events.EventDispatcher;
import com.ibm.vis.interaction.internal.events.InteractivityEventImpl;
import com.ibm.vis.monitor.Logger;
import com.ibm.vis.ui.awt.internal.render.TooltipPanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")

public class VisControlInteractivity extends InteractivityImpl {

	private final VisControl control;
	private final SceneRendering rendering;
	/**
	 * Created by the first showTooltip and added to the control as a child. After that it is
	 * reused and only switched between visible and hidden.
	 */
	private TooltipPanel tooltipPanel;
	private final VCMouseInteractivity adapter;
	/**
	 * Read on every mouse move, so a call to setMoveAction changes the behaviour from the next
	 * move onward.
	 */
	private Move moveAction = Move.TOOLTIP;
	/**
	 * May be null, in which case coordinate mode does nothing on a move.
	 */
	private CoordinatesConsumer coordsLabel;
	private Logger logger;
	private boolean selectUsingLasso;
	/**
	 * Created by the first getPopup call and reused afterwards.
	 */
	private Popup popup;

	public VisControlInteractivity(VisControl control, SceneRendering rendering, EventDispatcher eventDispatcher) {
		super(control.getVis(), new EventCoordinateHelper(), eventDispatcher);
		this.control = control;
		this.rendering = rendering;

		this.control.getRendering().setEffects(highlightEffect );
		control.getRendering().setScrollUnit(scrollUnitRenderer);
		adapter = new VCMouseInteractivity();
		// The adapter listens on the control itself, so event points are in the control's own
		// pixel coordinates.
		control.addMouseListener(adapter);
		control.addMouseMotionListener(adapter);
		
		addInteractivityListener(new DefenderInteractivityListener());
	}
  
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setSelectUsingLasso(boolean selectUsingLasso) {
		this.selectUsingLasso = selectUsingLasso;
	}

	/**
	 * Only hides the tooltip; the panel stays attached to the control for reuse.
	 */
	public void reset() {
		adapter.hideTooltip();
	}

	public void setStartAnimation(Effect startEffect) {
		this.control.getRendering().setStartEffect(startEffect);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected SceneItem[] getItemsMatching(final Poly polygon, final String itemType, final int[] filterRows) {
		// Hit tests and mouseMoved both lock the control's Vis object, so they run one at a time.
		synchronized(control.getVis()) {
			return control.getRendering().getHitItemsMatching(polygon, itemType, filterRows);
		}	
	}

	@Override
	protected SceneItem[] nativeGetItemsMatchingAnyRows(final int[] filterRows) {
		synchronized(control.getVis()) {
			return control.getRendering().getItemsMatchingAnyRows(filterRows);
		}	
	}

	/**
	 * Both values are replaced together. COORDINATES with a null consumer makes mouse moves do
	 * nothing.
	 */
	public void setMoveAction(Move action, CoordinatesConsumer coordsLabel) {
		this.moveAction = action;
		this.coordsLabel = coordsLabel;
	}

	/**
	 * Takes only the first hit of each item type. A null or empty result becomes null and reaches
	 * the consumer as a null array.
	 */
	public void moveShowCoordinates(final MouseEvent event) {
		final Point point = event.getPoint();
		final SceneItem[] coordinatesByItemType = getItemsAtPointForType(point.x, point.y, "coordinates");
		final SceneItem coordinates = coordinatesByItemType == null || coordinatesByItemType.length == 0 ?
				null : coordinatesByItemType[0];
		final SceneItem[] elementByItemType = getItemsAtPointForType(point.x, point.y, "element");
		final SceneItem element = elementByItemType == null || elementByItemType.length == 0 ?
				null : elementByItemType[0];

		showCoords(coordinates, element);
	}

	/**
	 * For example, a cursor over a coordinates item but no element sends that item's coordinates
	 * plus null.
	 */
	private void showCoords(SceneItem coordinates, SceneItem element) {
		if (coordsLabel == null) {
			return;
		}
		
		double[] coordValues = coordinates == null ? null : coordinates.coordinates();
		double[] elementValues = element == null ? null : element.coordinates();
		
		coordsLabel.setCoordinates(coordValues, elementValues);
	}

	@Override
	public void installMoreEffects() {
		this.rendering.installMoreEffects();
	}

	@Override
	public void rendererShowHighlights() {
		this.rendering.buildImageAndRepaintOwner();
	}

	@Override
	public Object getValue(final String item, final String property) {
		return rendering.getValue(item, property);
	}

	@Override
	public Dim getCanvasDimensions() {
		// Built from the control's current size on each call, so it follows resizes.
		return new Dim(control.getWidth(), control.getHeight());
	}

	@Override
	@Deprecated
	public void setScene(final JSONArray scene) {
		control.setScene(scene);
	}

	@Override
	@Deprecated
	public JSONArray getScene() {
		return control.getScene();
	}

	public enum Move { TOOLTIP, COORDINATES }

	private final class VCMouseInteractivity implements MouseListener, MouseMotionListener {
		/**
		 * X position of the last press; mouseDragged measures the drag threshold from it.
		 */
		double startX;
		private final String VIEWPORT_SELECT_EVENT = "viewport_select";
		private final String VIEWPORT_MOVE_EVENT = "viewport_move";
		/**
		 * A move event is fired only when the rounded viewport span stays above this value.
		 */
		double zoomInRestriction = 365.0;

		@Override
		public void mouseClicked(final MouseEvent e) {
			
		}

		@Override
		public void mousePressed(final MouseEvent event) {
			startX = event.getPoint().x;
			final InteractivityEventImpl evt = createDefenderViewPortEvent(event.getPoint().x, event.getPoint().y, VIEWPORT_SELECT_EVENT);
			fireEvent(evt);
		}

		@Override
		public void mouseReleased(final MouseEvent e) {}

		@Override
		public void mouseDragged(final MouseEvent event) {
			
			// Locks the control object, not the Vis object used by mouseMoved and the hit tests.
			synchronized(control) {
				final Point point = event.getPoint();

				// Ignores small horizontal jitter. After a press at x=100, a drag to 103 differs
				// by 3 and does nothing, while 104 continues.
				if (Math.abs(startX - point.x) > 3) {
					if (scrollUnitRenderer.isBlnScroll()) {
						final InteractivityEventImpl evt = createDefenderViewPortEvent(point.x, point.y, VIEWPORT_MOVE_EVENT);
						// The cast expects the created event to be a DefenderViewPortEvent.
						double[] viewPorts = ((DefenderViewPortEvent)evt).getDefenderViewPortEndPoints();
						// The span is the end point minus the start point, rounded. Ends 100.0 and
						// 500.4 give 400, which is above 365, so the event fires. Ends 100 and 450
						// give 350, so the drag is dropped.
						double endPoint = Math.round(viewPorts[1] - viewPorts[0]); 
						//restrict when the zoom in goes below the min
						if (endPoint > zoomInRestriction) {
						fireEvent(evt);	
						// The scene is rebuilt only after the move event has been fired.
						control.setScene(buildDefenderScene());
						}
					}				
				}
			}
		}

		@Override
		public void mouseEntered(final MouseEvent e) {}

		@Override
		public void mouseExited(final MouseEvent e) {}

		@Override
		public void mouseMoved(final MouseEvent event) {
			synchronized(control.getVis()) {
				if (moveAction == Move.TOOLTIP) {
					moveShowToolip(event);
				} else {
					moveShowCoordinates(event);
				}				
			}
		}

		/**
		 * With no item under the cursor the tooltip is hidden. A visible tooltip is updated in
		 * place, and otherwise it is shown.
		 */
		private void moveShowToolip(final MouseEvent event) {
			final Point point = event.getPoint();
			final SceneItem item = getTooltipItem(point.x, point.y);

			if (item == null) {
				hideTooltip();
			} else if (tooltipVisible()) {
				updateTooltip(event, item);
			} else {
				showTooltip(event, item);
			}
		}

		private boolean tooltipVisible() {
			return tooltipPanel != null && tooltipPanel.isVisible();
		}

		private void updateTooltip(final MouseEvent event, final SceneItem item) {
			final String tooltipString = item.tooltipText();
			tooltipPanel.setTooltipString(tooltipString);
			// Placed 10 pixels right of the cursor so the tooltip does not sit under the pointer.
			tooltipPanel.setPosition(event.getPoint().x + 10, event.getPoint().y);
			tooltipPanel.repaint();
		}

		private void hideTooltip() {
			if (tooltipVisible()) {
				tooltipPanel.setVisible(false);
			}
		}

		private void showTooltip(final MouseEvent event, final SceneItem item) {
			if (tooltipPanel == null) {
				tooltipPanel = new TooltipPanel(control);

				control.add(tooltipPanel);

				// validate lays out the control again so the newly added panel is part of its
				// layout.
				control.validate();
			}

			// Text and position are set before the panel becomes visible, so it never appears with
			// stale content.
			updateTooltip(event, item);

			tooltipPanel.setVisible(true);
		}
	}

	@Override
	public Popup getPopup() {
		if (popup == null) {
			popup = new VisPopup(control);
		}
		return popup; 
	}
}
