/*
 * Binds keys on a Swing component to steps through scene items and shows a short text summary of
 * the item each step lands on. The constructor takes the Navigation from the interactivity object,
 * then registers each key stroke in the component's InputMap under an action name and puts an
 * inner action object under that same name in the ActionMap. Arrow keys, Home/End, 1, 2, Space and
 * 3 call a Navigation method and pass the returned item to setDescription, which writes
 * getDescription's summary into the text component while it is visible. Enter and Escape call
 * move(null, null) and then show or hide the control's popup.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.navigation.FeatureShift;
import com.ibm.vis.interaction.navigation.MoveWeight;
import com.ibm.vis.interaction.navigation.Navigation;
import com.ibm.vis.interaction.navigation.NavigationDirection;
import com.ibm.vis.ui.awt.VisControl;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class KeyNavigationAdapter {

	/**
	 * Shared by every inner action, so all key bindings drive this one Navigation, fetched once at
	 * construction.
	 */
	private final Navigation navigation;
	/**
	 * Target for item summaries; setDescription calls it without a null check, so a null component
	 * makes any move key throw.
	 */
	private final JTextComponent textComponent;

	/**
	 * Used both as the InputMap value and as the ActionMap key, which is what links the Enter
	 * stroke to the popup-opening action.
	 */
	private static final String KEY_ENTER = "ENTER";
    private static final String KEY_ESCAPE = "ESCAPE";

	public KeyNavigationAdapter(JComponent owner, InteractivityImpl interactivity, JTextComponent component) {
		this.navigation = interactivity.getNavigation();
		this.textComponent = component;
		// Runs after both fields are set because the actions read them; the owner must be a
		// VisControl, since addKeybindings casts it.
		addKeybindings(owner);
	}

	/**
	 * Returns null here, so OpenPopUpAction shows a popup only when a subclass overrides this to
	 * return a spec.
	 */
	protected JSONObject getVisSpecForSceneItem(SceneItem item) {
		return null;
	}

	private void addKeybindings(JComponent component) {

		// The no-argument getInputMap is the focused-component map, so these keys act only while
		// the owner has keyboard focus.
		InputMap im = component.getInputMap();
		ActionMap am = component.getActionMap();

		addMoveAction(im, am, "moveGreaterXNormalWeight", NavigationDirection.GREATER_X, MoveWeight.NORMAL, KeyEvent.VK_RIGHT, 0);
		addMoveAction(im, am, "moveLesserXNormalWeight", NavigationDirection.LESSER_X, MoveWeight.NORMAL, KeyEvent.VK_LEFT, 0);
		addMoveAction(im, am, "moveGreaterYNormalWeight", NavigationDirection.GREATER_Y, MoveWeight.NORMAL, KeyEvent.VK_DOWN, 0);
		addMoveAction(im, am, "moveLesserYNormalWeight", NavigationDirection.LESSER_Y, MoveWeight.NORMAL, KeyEvent.VK_UP, 0);

		// The same arrow keys with Shift form distinct key strokes, so they coexist with the plain
		// bindings and select HEAVY instead of NORMAL weight.
		addMoveAction(im, am, "moveGreaterXHeavyWeight", NavigationDirection.GREATER_X, MoveWeight.HEAVY, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
		addMoveAction(im, am, "moveLesserXHeavyWeight", NavigationDirection.LESSER_X, MoveWeight.HEAVY, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
		addMoveAction(im, am, "moveGreaterYHeavyWeight", NavigationDirection.GREATER_Y, MoveWeight.HEAVY, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
		addMoveAction(im, am, "moveLesserYHeavyWeight", NavigationDirection.LESSER_Y, MoveWeight.HEAVY, KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
		
        // Throws ClassCastException if the owner is not a VisControl.
        openPopupAction(im, am, (VisControl)component, KeyEvent.VK_ENTER);
        closePopupAction(im, am, (VisControl)component, KeyEvent.VK_ESCAPE);

		addFirstLastAction(im, am, "firstItem", KeyEvent.VK_HOME, 0, true);
		addFirstLastAction(im, am, "lastItem", KeyEvent.VK_END, 0, false);

		// Keys 1 and 2 step between features, Space steps between parts of a feature, and
		// Shift+Space steps back a part.
		addShiftMoveAction(im, am, "shiftFeatureNext", FeatureShift.NEXT, false, KeyEvent.VK_1, 0);
		addShiftMoveAction(im, am, "shiftFeaturePrevious", FeatureShift.PREVIOUS, false, KeyEvent.VK_2, 0);
		addShiftMoveAction(im, am, "shiftPartNext", FeatureShift.NEXT, true, KeyEvent.VK_SPACE, 0);
		addShiftMoveAction(im, am, "shiftPartPrevious", FeatureShift.PREVIOUS, true, KeyEvent.VK_SPACE, InputEvent.SHIFT_DOWN_MASK);

		String backName = "back";
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0), backName);
		am.put(backName, new BackMoveAction());
	}

	/**
	 * Each name links one stroke to one action; reusing a name replaces the earlier action for
	 * every stroke bound to that name.
	 */
	private void addMoveAction(InputMap im, ActionMap am, String name, NavigationDirection direction, MoveWeight weight, int keyEventCode, int modifiers) {
		im.put(KeyStroke.getKeyStroke(keyEventCode, modifiers), name);
		am.put(name, new MoveAction(direction, weight));
	}
	
    private void openPopupAction(InputMap im, ActionMap am, VisControl control, int keyEventCode) {
        im.put(KeyStroke.getKeyStroke(keyEventCode, 0), KEY_ENTER);
        am.put(KEY_ENTER, new OpenPopUpAction(control));
    }

    private void closePopupAction(InputMap im, ActionMap am, VisControl control, int keyEventCode) {
        im.put(KeyStroke.getKeyStroke(keyEventCode, 0), KEY_ESCAPE);
        am.put(KEY_ESCAPE, new ClosePopUpAction(control));
    }
	
	private void addShiftMoveAction(InputMap im, ActionMap am, String name, FeatureShift shift, boolean part, int keyEventCode, int modifiers) {
		im.put(KeyStroke.getKeyStroke(keyEventCode, modifiers), name);
		am.put(name, new ShiftMoveAction(shift, part));
	}

	private void addFirstLastAction(InputMap im, ActionMap am, String name, int keyEventCode, int modifiers, boolean isFirst) {
		im.put(KeyStroke.getKeyStroke(keyEventCode, modifiers), name);
		am.put(name, new FirstLastAction(isFirst));
	}

	private class ClosePopUpAction extends AbstractAction {
		private final VisControl control;

		public ClosePopUpAction(VisControl control) {
			this.control = control;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// The item returned by this move is ignored; only the popup is hidden.
			navigation.move(null, null);
			control.getInteractivity().getPopup().hidePopup();
		}
	}
	
	private class OpenPopUpAction extends AbstractAction {
		private final VisControl control;

		public OpenPopUpAction(VisControl control) {
			this.control = control;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// The item from a move with null direction and weight is the one the popup describes;
			// nothing is shown when no spec comes back.
			SceneItem item = navigation.move(null, null);
			JSONObject visSpec = getVisSpecForSceneItem(item);
			if (visSpec != null) {
				control.getInteractivity().getPopup().showPopup(visSpec, item, null);
			}
		}
	}

	private class MoveAction extends AbstractAction {
		private final NavigationDirection direction;
		private final MoveWeight weight;

		public MoveAction(NavigationDirection direction, MoveWeight weight) {
			this.direction = direction;
			this.weight = weight;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SceneItem item = navigation.move(direction, weight);
			setDescription(item);
		}
	}
	
	private class ShiftMoveAction extends AbstractAction {
		private final FeatureShift shift;
		private final boolean part;
		private String msg;
		public ShiftMoveAction(FeatureShift shift, boolean part) {
			this.shift = shift;
			this.part = part;
			if(part) msg = (FeatureShift.NEXT == shift? "next part" : "previous part");
			else msg = (FeatureShift.NEXT == shift? "next feature " : "previous feature");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// The part flag picks moveFeaturePart, which moves within a feature, over nextFeature,
			// which moves across features.
			SceneItem item = part ? navigation.moveFeaturePart(shift) : navigation.nextFeature(shift);
			setDescription(item);
		}
	}

	private class BackMoveAction extends AbstractAction {

		public BackMoveAction() {
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SceneItem item = navigation.back();
			setDescription(item);
		}
	}

	private class FirstLastAction extends AbstractAction {
		/**
		 * True binds the action to firstItem (Home), false to lastItem (End).
		 */
		boolean isFirst;
		FirstLastAction(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SceneItem fl = null;
			if (isFirst) {
				fl = navigation.firstItem();
				setDescription(fl);
			} else {
				fl = navigation.lastItem();
				setDescription(fl);
			}
		}
	}

	/**
	 * Skips the update while the text component is hidden; a null item gives null text, which
	 * clears the component.
	 */
	void setDescription(SceneItem item) {
		if (textComponent.isVisible()) {
			textComponent.setText(getDescription(item));
		}
	}

	/**
	 * Starts with "type/subType" and appends up to three entries each of rows, coordinates and
	 * aesthetic values; a null or empty array adds nothing. Rows {4,7,9,12} add " ROWS
	 * [4,7,9,...]", rows {5} add " ROWS [5]".
	 */
	public static String getDescription(SceneItem item) {
		if (item == null) {
			return null;
		}
		String msg = item.getType() + "/" + item.subType();
		int[] rows = item.getRows();
		if (rows != null && rows.length > 0) {
			msg += " ROWS [";
			// Caps the printed entries at three, so long arrays keep the summary short.
			int len = rows.length > 3 ? 3 : rows.length;
			for (int i = 0; i < len; i++) {
				msg += String.valueOf(rows[i]);
				// The last printed entry closes the bracket, adding ",..." only when entries were
				// cut off; every earlier entry is followed by a comma.
				msg += (i == len-1 ?
						(rows.length > 3 ? ",...]" : "]") :
						",") ;
			}
		}
		double[] coords = item.coordinates();
		if (coords != null && coords.length > 0) {
			msg += " COORDS [";
			int len = coords.length > 3 ? 3 : coords.length;
			for (int i = 0; i < len; i++) {
				msg += String.valueOf(coords[i]);
				msg += (i == len-1 ?
						(coords.length > 3 ? ",...]" : "]") :
						",") ;
			}
		}
		double[] values = item.aestheticValues();
		if (values != null && values.length > 0) {
			msg += " AESTHETICS [";
			int len = values.length > 3 ? 3 : values.length;
			for (int i = 0; i < len; i++) {
				msg += String.valueOf(values[i]);
				msg += (i == len-1 ?
						(values.length > 3 ? ",...]" : "]") :
						",") ;
			}
		}
		return msg;
	}

}
