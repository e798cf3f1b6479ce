/*
 * Drives the example application through its Swing window. Tests open example specs found as
 * resources beside ChartExample, wait for the scene tree and any animation, then inspect element
 * items, send synthetic mouse events, and read tooltip and error dialogs by scanning open windows.
 * Others step through keyboard navigation, run main to write a PNG, and dispatch an event to
 * listeners that throw. Swing work runs on the event dispatch thread through invokeAndWait, and
 * every window is disposed after each test, so later window scans see only the current test's
 * windows.
 */
package com.ibm.vis.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.events.RaveEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.interaction.events.SpecChangeEvent;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.interaction.navigation.FeatureShift;
import com.ibm.vis.interaction.navigation.MoveWeight;
import com.ibm.vis.interaction.navigation.Navigation;
import com.ibm.vis.interaction.navigation.NavigationDirection;
import com.ibm.vis.ui.awt.VisControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example's window and PNG; needs a display (Xvfb). */
class ChartExampleTest {

	@BeforeAll
	static void registerProviders() {
		// Runs once before any test, so data providers are in place before the first spec is
		// shown.
		ChartExample.registerDataProviders();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing runs on the event thread and finishes before the next test starts. Without it,
		// a leftover dialog could be read as the next test's tooltip or error.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	static File example(String name) throws Exception {
		// The name resolves against ChartExample's package. A missing resource makes getResource
		// return null, so toURI throws. A resource inside a jar cannot become a File.
		return new File(ChartExample.class.getResource(name).toURI());
	}

	static VisControl open(JSONObject spec, String name) throws Exception {
		File folder = example(name).getParentFile();
		// A one-element array lets the lambda hand the control back from the event thread, since
		// captured locals must be effectively final.
		VisControl[] control = new VisControl[1];
		SwingUtilities.invokeAndWait(() -> control[0] = ChartExample.show(spec, folder, name));
		return control[0];
	}

	/** Opens the example spec in the window and waits until it is drawn. */
	static VisControl show(String name) throws Exception {
		return show(ChartExample.readSpec(example(name)), name);
	}

	static VisControl show(JSONObject spec, String name) throws Exception {
		VisControl control = open(spec, name);
		// Polls up to 100 times at 100 ms, about ten seconds, for a scene tree. The method goes on
		// even if none appears, and the later calls then fail.
		for (int i = 0; i < 100 && control.getSceneTree() == null; i++)
			Thread.sleep(100);
		control.waitForAnimationCompletion();
		// An empty task returns only after all events already queued on the event thread have run.
		SwingUtilities.invokeAndWait(() -> { });
		return control;
	}

	static List<SceneItem> elements(VisControl control) {
		List<SceneItem> result = new ArrayList<SceneItem>();
		// Keeps only items of type "element", leaving out every other item type.
		for (SceneItem item : control.getInteractivity().getItems())
			if ("element".equals(item.getType()))
				result.add(item);
		return result;
	}

	@Test
	void barAndLineChartsFromInlineDataAreDrawnInTheWindow() throws Exception {
		VisControl bar = show("bar.json");
		// bar.json gives six element items, a control 500 wide and an image 350 high.
		assertEquals(6, elements(bar).size());
		assertEquals(500, bar.getWidth());
		Image image = bar.makeImage();
		assertEquals(350, image.getHeight(null));

		VisControl line = show("line.json");
		// The line chart is a single element item that holds all seven data rows.
		assertEquals(1, elements(line).size());
		assertEquals(7, elements(line).get(0).getRows().length);
	}

	@Test
	void tooltipFollowsTheMouseAndAClickSelects() throws Exception {
		VisControl control = show("bar.json");
		SceneItem march = null;
		for (SceneItem item : elements(control))
			if (item.getRows()[0] == 2)
				march = item;
		Point[] outline = march.getHitOutlinePoints();
		// The bar's centre is taken as the midpoint of outline points 0 and 2, which holds when
		// those are opposite corners.
		int x = (int) ((outline[0].getX() + outline[2].getX()) / 2);
		int y = (int) ((outline[0].getY() + outline[2].getY()) / 2);

		mouse(control, MouseEvent.MOUSE_MOVED, x, y);
		assertTrue(shownTooltip().contains("Mar: 143"));

		mouse(control, MouseEvent.MOUSE_CLICKED, x, y);
		SceneItem[] selected = ((InteractivityImpl) control.getInteractivity()).getSelected(0);
		assertEquals(1, selected.length);
		assertArrayEquals(new int[] { 2 }, selected[0].getRows());

		// Point (2, 2) near the top-left corner is taken to hit no bar, so moving there hides the
		// tooltip and clicking there clears the selection.
		mouse(control, MouseEvent.MOUSE_MOVED, 2, 2);
		assertEquals(null, shownTooltip());
		mouse(control, MouseEvent.MOUSE_CLICKED, 2, 2);
		assertEquals(0, ((InteractivityImpl) control.getInteractivity()).getSelected(0).length);
	}

	@Test
	void mainShowsTheCsvChartAndWritesItsPng(@TempDir Path dir) throws Exception {
		Path folder = example("csv-bar.json").toPath().getParent();
		// The spec and CSV are copied together into a temporary folder, so main reads both from
		// there and writes the PNG beside them.
		for (String name : new String[] { "csv-bar.json", "sales.csv" })
			Files.copy(folder.resolve(name), dir.resolve(name));
		File png = dir.resolve("csv-bar.png").toFile();

		ChartExample.main(new String[] { dir.resolve("csv-bar.json").toString(), png.getPath() });

		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		assertEquals(500, image.getWidth());
		assertEquals(350, image.getHeight());
		VisControl control = null;
		// main may show its window after returning, so this polls up to 50 times at 100 ms until a
		// JFrame holds a VisControl 500 wide.
		for (int i = 0; i < 50 && (control == null || control.getWidth() != 500); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JFrame)
					control = find(((JFrame) w).getContentPane());
		}
		assertEquals(500, control.getWidth());
		assertEquals(4, elements(control).size());
	}

	/**
	 * Depth-first search of the component tree that returns the first VisControl it finds, or
	 * null.
	 */
	private static VisControl find(Container c) {
		for (Component child : c.getComponents()) {
			VisControl found = child instanceof VisControl ? (VisControl) child
					: child instanceof Container ? find((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void aFailingProviderIsShownAsAnError() throws Exception {
		// Each case lists the resource, the exact text to replace, its replacement, and a part of
		// the expected error message.
		String[][] cases = { { "fish.json", "\"FISH\"", "\"WHALE\"", "not known: WHALE" },
				{ "csv-bar.json", "data/csv/text", "data/json/text", "must be a resource of type \"data/csv/text\"" } };
		for (String[] c : cases) {
			// The replacement works on the serialized JSON text, so the search text must match
			// that form exactly, quotes included.
			String text = ChartExample.readSpec(example(c[0])).toString().replace(c[1], c[2]);
			open(JSONObject.parse(text), c[0]);
			String message = null;
			for (int i = 0; i < 50 && message == null; i++) {
				Thread.sleep(100);
				message = shownError();
			}
			assertTrue(message.contains(c[3]), message);
			// Windows are closed between cases, so the next case cannot read this case's error
			// dialog.
			closeWindows();
		}
	}

	static String id(SceneItem item) {
		return ((SceneItemImpl) item).id;
	}

	@Test
	void keyboardNavigationPassesOverBarsWhoseFirstIsZoomedOutOfView() throws Exception {
		VisControl control = show("bar.json");
		// The viewport limits the second dimension to 0.6 through 1. The spec is then set again,
		// and the test waits for the resulting animation before navigating.
		control.setStartingViewport(new double[][] { { 0, 1 }, { 0.6, 1 } }, false);
		JSONObject spec = ChartExample.readSpec(example("bar.json"));
		SwingUtilities.invokeAndWait(() -> control.setSpecification(spec));
		control.waitForAnimationCompletion();
		Navigation nav = control.getInteractivity().getNavigation();
		List<String> features = new ArrayList<String>();
		// Starts at the first feature and then takes three NEXT shifts, giving four IDs.
		features.add(id(nav.first()));
		for (int i = 0; i < 3; i++)
			features.add(id(nav.nextFeature(FeatureShift.NEXT)));
		// the bars start outside the zoomed view, so they are passed over and the two axes take turns
		assertEquals(Arrays.asList("G0A0T2", "G0A1T0", "G0A0T2", "G0A1T0"), features);
	}

	@Test
	void keyboardNavigationSkipsAStackedBarWithoutAValue() throws Exception {
		// Row [3,170] loses its value, and a stack transform is added after the dimensions list.
		// Both replacements depend on the exact serialized form of bar.json.
		String text = ChartExample.readSpec(example("bar.json")).toString().replace("[3,170]", "[3,null]")
				.replace("{\"axis\":[{}]}]}", "{\"axis\":[{}]}],\"transforms\":[{\"type\":\"stack\"}]}");
		Navigation nav = show(JSONObject.parse(text), "bar.json").getInteractivity().getNavigation();
		SceneItem item = nav.first();
		// Takes up to three feature shifts until the current item is a bar of element G0E0.
		for (int i = 0; i < 3 && !id(item).startsWith("G0E0"); i++)
			item = nav.nextFeature(FeatureShift.NEXT);
		List<String> bars = new ArrayList<String>(Arrays.asList(id(item)));
		for (int i = 0; i < 5; i++)
			bars.add(id(nav.move(NavigationDirection.GREATER_X, MoveWeight.NORMAL)));
		// Five moves from V0 visit V1, V2, V4 and V5, passing over V3, which has no value. The
		// last move stays on V5.
		assertEquals(Arrays.asList("G0E0V0", "G0E0V1", "G0E0V2", "G0E0V4", "G0E0V5", "G0E0V5"), bars);
	}

	@Test
	void aThrowingListenerIsShownAsAnErrorAndTheOthersStillGetTheEvent() throws Exception {
		VisControl control = show("bar.json");
		RaveEvent event = new SpecChangeEvent();
		int[] calls = new int[1];
		// Both listeners share one counter and both throw. A count of 2 shows the second listener
		// still ran after the first one threw.
		RaveListener first = (e, vc) -> { calls[0] += e == event ? 1 : 0; throw new IllegalStateException("listener broke"); };
		RaveListener second = (e, vc) -> { calls[0] += e == event ? 1 : 0; throw new IllegalStateException("listener broke"); };
		control.addGlobalListener(first);
		control.addGlobalListener(second);
		// The dispatcher is notified on the event thread. String.valueOf below keeps the assertion
		// from throwing on a null message.
		SwingUtilities.invokeAndWait(() -> control.getEventDispatcher().notify(event));
		assertEquals(2, calls[0]);
		assertTrue(String.valueOf(shownError()).contains("listener broke"));
	}

	private static void mouse(Component c, int id, int x, int y) throws Exception {
		// Clicks carry a click count of 1 and moves carry 0. Each event is dispatched on the event
		// thread and has finished before this returns.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y,
				id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1)));
	}

	/** The text of the visible tooltip window, or null when none shows. */
	private static String shownTooltip() throws Exception {
		// Any visible JDialog counts. If several are visible, the last one scanned wins.
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible())
					text[0] = label(((JDialog) w).getContentPane());
		});
		return text[0];
	}

	/** The message of the visible error dialog, or null when none shows. */
	private static String shownError() throws Exception {
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			// Only dialogs whose first content component is a JOptionPane count as error dialogs.
			// The message is turned into text with String.valueOf.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					text[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
		});
		return text[0];
	}

	/**
	 * Depth-first search that returns the text of the first JLabel. A subtree holding a label is
	 * searched twice: once to test for it and once to return it.
	 */
	private static String label(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				return ((JLabel) child).getText();
			if (child instanceof Container && label((Container) child) != null)
				return label((Container) child);
		}
		return null;
	}
}
