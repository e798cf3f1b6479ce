package com.ibm.vis.example;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.CSVDataProvider.CsvDataProviderFactory;
import com.ibm.sampleDataProvider.SampleDataProviderFactory;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.services.VisService;
import com.ibm.vis.ui.awt.VisControl;
import com.ibm.vis.ui.awt.internal.render.TooltipPanel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows the chart of a JSON spec file in a VisControl in a window (tooltip on mouse move, selection
 * on click) and writes the same spec as a PNG through VisService. The CSV and sample data providers
 * are registered first; relative resource URIs in the spec are read from the spec's folder.
 * <p>
 * Usage: ChartExample spec.json [out.png]
 */
public class ChartExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: ChartExample spec.json [out.png]");
			return;
		}
		// Made absolute so that getParentFile below is never null, even for a bare file name.
		final File specFile = new File(args[0]).getAbsoluteFile();
		File pngFile = new File(args.length > 1 ? args[1] : "chart.png");
		registerDataProviders();
		final JSONObject spec = readSpec(specFile);
		// The Swing window is built on the event dispatch thread; invokeAndWait returns only after
		// it is shown.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				show(spec, specFile.getParentFile(), specFile.getName());
			}
		});
		// A second read gives the image its own spec object, apart from the one the control holds.
		writePNG(readSpec(specFile), pngFile);
		System.out.println("Wrote " + pngFile.getAbsolutePath());
	}

	/**
	 * Called before any spec is read or shown, so specs that name these providers find them.
	 */
	public static void registerDataProviders() {
		CsvDataProviderFactory.register();
		SampleDataProviderFactory.register();
	}

	public static JSONObject readSpec(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return JSONObject.parse(in);
		} finally {
			// Closed even when parsing fails.
			in.close();
		}
	}

	/**
	 * Opens a window with a VisControl showing the spec. Moving the mouse over an item shows its
	 * tooltip, a click selects the item under the mouse (highlight 0), a click elsewhere clears it.
	 */
	public static VisControl show(JSONObject spec, File resourceFolder, String title) {
		final VisControl control = new VisControl(null, "ChartExample");
		// The trailing separator marks the folder itself as the base for relative URIs.
		control.setBaseURI(resourceFolder.getAbsolutePath() + File.separator);
		final TooltipPanel tooltip = new TooltipPanel(control);
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				SceneItem item = control.getInteractivity().getTooltipItem(e.getX(), e.getY());
				// Runs on every move, so the tooltip follows the pointer and is given null when no
				// item is under it.
				tooltip.showTooltipText(item == null ? null : item.tooltipText(), e.getX(), e.getY());
			}

			public void mouseClicked(MouseEvent e) {
				Interactivity interactivity = control.getInteractivity();
				SceneItem item = interactivity.getTooltipItem(e.getX(), e.getY());
				HighlightState state = interactivity.makeHighlightState();
				// An empty array is applied rather than skipped, so a click on empty space clears
				// the earlier selection.
				state.setMultiple(item == null ? new SceneItem[0] : new SceneItem[] { item }, 0);
				state.apply();
			}
		};
		control.addMouseListener(mouse);
		// One adapter serves both: clicks arrive through the mouse listener and moves through the
		// motion listener.
		control.addMouseMotionListener(mouse);

		JFrame frame = new JFrame(title);
		// Closing the window ends the whole program, even if the PNG has not been written yet.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(control));
		control.setSpecification(spec);
		frame.pack();
		frame.setVisible(true);
		return control;
	}

	public static void writePNG(JSONObject spec, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			VisService.generateImage(SpecUtil.fromJSONObject(spec), out, "png", (Color) null, (VisControl) null);
		} finally {
			// Closed even when rendering fails; a partial file may be left behind.
			out.close();
		}
	}
}
