package com.ibm.vis.ui.awt;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitRenderer;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.EffectBuilder;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.Logger;
import com.ibm.vis.ui.awt.internal.render.AWTGraphicsRenderer;
import com.ibm.vis.ui.awt.internal.render.AWTRenderItem;
import com.ibm.vis.ui.awt.internal.render.Renderer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Handles the overall scene rendering for a single scene.
 * The renderer and the scene image are built on a pool of render threads; effects run on
 * a separate effects executor that is recreated for each new scene.
 */
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Example\r\n" + 
"\r\n" + 
"Example Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
"\r\n" + 
"(C) Copyright Example Corp. 2011,2013\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
"\r\n")
class SceneRendering implements EffectBuilder.SceneOwner
{
	private VisControl owner;
	private final ExecutorService mainExecutor;		// handles rendering renderers and images
	private ExecutorService effectExecutor;			// handles interaction effects
	
	private Effect startEffect;
	private int startTime;
	private ScrollUnitRenderer scrollUnitRenderer;
	private Map<Integer, Effect> effects;
	private Future<Renderer> rendererFuture;		// Renderer		***protected by this in setScene
	private Future<Image> imageFuture;				// Image		***protected by this
	private FutureTask<Boolean> startAnimationFuture;							// for waiting for animation completion
	private JSONArray storedScene;					// Renderer works on a JSONArray
	private Logger logger;
	private boolean parentMapRecreatNeeded = false;
	
	/**
	 * @param owner in case it has to call back for image, etc.
	 */
	public SceneRendering(VisControl owner)
	{
		this.owner = owner;

		// For now, 4 threads. This means possible parallel processing of scene elements.
		mainExecutor = Executors.newFixedThreadPool(4, new SceneThreadFactory(owner.getName() + "-render"));
	}

	public final boolean isParentMapRecreateNeeded()
	{
		return parentMapRecreatNeeded;
	}
	
	public final void setParentMapRecreateNeeded(boolean parentMapRecreatNeeded)
	{
		this.parentMapRecreatNeeded = parentMapRecreatNeeded;
	}
	
	/** 
	 * Runs the given task on the effects executor. When not run directly, the task is wrapped in a
	 * future so that callers can wait for the start animation to complete.
	 */
	public void execute(Runnable runnable, boolean runDirectly)
	{
		try {
			if (runDirectly) {
				effectExecutor.execute(runnable);
			} else {
				// Use a Future here so we know when the start animation is done before letting
				// certain mouse gestures through.
				startAnimationFuture = new FutureTask<Boolean>(runnable, true);
				effectExecutor.execute(startAnimationFuture);
			}
		} catch (Exception  npwp) {
			npwp.printStackTrace();
		}			
	}

	/**
	 * Called when the scene effects have changed. Either queues a new image on the render threads
	 * (optionally waiting for it) or rebuilds the image directly.
	 */
	public void sceneEffectsChanged(boolean waitUntilRefreshed, boolean needsImage)
	{
		if (needsImage) {
			if (logger != null)
				logger.detail(LogComponent.AWTEngine, "SceneRendering: sceneEffectsChanged");
			// The image task waits on the current rendererFuture inside its own call, so it never
			// draws before the renderer for this scene exists.
			Future<Renderer> currentRenderer;
			synchronized(this) {
				currentRenderer = rendererFuture;
			}
			Future<Image> newImageFuture = mainExecutor.submit(new MakeImage(currentRenderer, owner));
			
			if (waitUntilRefreshed)
			{
				try {
					if (logger != null)
						logger.trace(LogComponent.AWTEngine, "SceneRendering: sceneEffectsChanged waitUntilRefreshed");
					// Waits here but assigns imageFuture only afterwards, so getImage keeps
					// returning the previous image until the new one is complete.
					newImageFuture.get();	// wait until created
				} 
				catch (InterruptedException ie)
				{
					Thread.currentThread().interrupt();
					return;
				}
				catch (Exception e)
				{
					if (logger != null)	logger.log(LogLevel.Error, LogComponent.AWTEngine, "Error processing effects change", "exception", e);
					throw new RuntimeException(e);
				}
			}
			// imageFuture is swapped under the same lock setScene holds, so it cannot interleave
			// with a scene change that also replaces it.
			synchronized(this) {
				if (rendererFuture == currentRenderer)
					imageFuture = newImageFuture;
			}
		} else {
			// Runs on the calling thread and blocks in getSize until the renderer exists; it
			// renders storedScene afresh instead of reusing the built renderer.
			buildImageAndRepaintOwner();
		}
	}

	/** 
	 * Renders the stored scene into a new image on the calling thread and hands it to the owner.
	 */
	void buildImageAndRepaintOwner()
	{
		// getSize returns null on error, and the next line then throws a NullPointerException.
		Dim sceneSize = getSize();
		int width = (int)sceneSize.width;
		int height = (int)sceneSize.height;
		
		// Get/Create the image
		Image newImage = owner.createImage(width, height);
		Graphics2D gc;
		if (newImage == null) {
			// Fallback when the owner cannot supply an image, for example before it is displayed;
			// the 4-byte ABGR type keeps an alpha channel.
			BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			newImage = bufferedImage;
			gc = bufferedImage.createGraphics();
		} else {
			gc = (Graphics2D)newImage.getGraphics();
		}
		new Renderer(AWTRenderItem.makeRoot(storedScene)).render(new AWTGraphicsRenderer(gc, owner.usesFractionalMetrics()));
		
		// The graphics context is disposed before the image is handed over, so no drawing into it
		// happens after setCurrentImage.
		gc.dispose();
		owner.setCurrentImage(newImage);
	}
	
	/**
	 * Just forward to the Renderer built on the renderer thread.
	 */
	public SceneItem [] getHitItemsMatching(Poly point, String fieldsKey, int [] rows)
	{
		try {
			// Blocks until the renderer built by the latest setScene is ready; any failure,
			// including a missing renderer, yields an empty array.
			Renderer r = rendererFuture.get();
			if (r == null) 
				return new SceneItem[0];
			SceneItem [] items = r.getHitItemsMatching(point, fieldsKey, rows);
			return items;
		} catch (Exception cce) {
			return new SceneItem[0];
		}
	}

	/**
	 * Just forward to the Renderer built on the renderer thread.
	 */
	public SceneItem [] getItemsMatchingAnyRows(int [] rows)
	{
		try {
			Renderer r = rendererFuture.get();
			if (r == null) 
				return new SceneItem[0];
			SceneItem [] items = r.getItemsMatchingAnyRows(rows);
			return items;
		} catch (Exception cce) {
			return new SceneItem[0];
		}
	}

	/**
	 * Looks up the value stored under key on the scene item with the given id.
	 * Returns null if no such item is found.
	 */
	@SuppressWarnings("unchecked")
	public Object getValue(String operationId, String key)
	{
		ArrayList o = new ArrayList();
		getKeyValue(operationId, key, storedScene, o);
		
		if (o.size() > 0)
			return o.get(0);
		else
			return null;
	}

	@SuppressWarnings("unchecked")
	/** Iterate through the scene and find the id/key/value. If not there at top level, search children. */
	private void getKeyValue(String operationId, String key, JSONArray scene, ArrayList oob)
	{
		// The walk is depth first and stops at the first matching id in each array, but the search
		// still continues into sibling subtrees, so the caller takes only the first value found.
		for (Iterator it = scene.iterator(); it.hasNext(); ) {
			JSONObject object = (JSONObject)it.next();
			Object oid = BasicFactory.getItem(object, "id");
			if (oid != null && oid.toString().equals(operationId)) {
				// Adds whatever is stored under key, possibly null, so getValue can return null
				// even when the item exists.
				oob.add(BasicFactory.getItem(object, key));
				break;
			}
			
			// not there at top level? check children, if present
			JSONArray children = (JSONArray) BasicFactory.getItem(object, "children");
			if (children != null)
				getKeyValue(operationId, key, children, oob);
		}
	}
	
	
	
	// --------------------------------------
	/** Return the full image, waiting for it to be created if need be. */
	public Image getImage()
	{
		try {
			// Have this instead of the NPE happening
			if (imageFuture == null)
				return null;
			
			return imageFuture.get();
		} catch (InterruptedException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Get the Scene Size. Will block if need be. If there's an error, return null.
	 * @return
	 */
	public Dim getSize()
	{
		try {
			// Blocks until the renderer exists and throws NullPointerException inside the try when
			// no scene has been set yet, which is reported as null.
			return rendererFuture.get().getSceneSize();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Set the arbitrary effects */
	public void setEffects(Map<Integer, Effect> effects)
	{
		this.effects = effects;
	}

	public final Map<Integer, Effect> getEffects()
	{
		return effects;
	}

	public final JSONArray getStoredScene()
	{
		return storedScene;
	}

	public final void setStoredScene(JSONArray scene)
	{
		this.storedScene = scene;
	}

	/** Absolutely can be null */
	public void setScrollUnit(ScrollUnitRenderer scrollUnitRenderer)
	{
		this.scrollUnitRenderer = scrollUnitRenderer;
	}

	/**
	 *	Set the Scene to work with. Stores a deep clone of the scene, restarts the effects executor,
	 *  installs the start effect and the other effects, and queues the renderer (and the image, if
	 *  no start effect was installed).
	 */
	public void setScene(JSONArray jsonScene)
	{
		synchronized (this)
		{
			// Save off the old scene to use the effects on when creating the new one.
			JSONArray old = storedScene;

			// Saved off as a deep clone.
			storedScene = (JSONArray)BasicFactory.deepClone(jsonScene);
			
			// shutdown the Effects executor. This will interrupt any waiting thread
			if (effectExecutor != null)
				effectExecutor.shutdownNow();
			
			// Create a new one with the proper named thread
			effectExecutor = Executors.newCachedThreadPool(new SceneThreadFactory(owner.getName() + "-effects"));
			
			// Install the start effect against the old scene, if any.
			boolean installed = installStartEffect(old) && old != null;
			
			// Set the other effects, then run the ones attached to this scene.
			installMoreEffects();

			// The renderer is always queued after the effects are installed; MakeImage waits on
			// this future, so order within the pool does not matter.
			rendererFuture = mainExecutor.submit(new MakeRenderer(storedScene));

			// If no start effect, we create the image up front.
			if (!installed) {
				// With a start effect installed, the image comes later through sceneEffectsChanged
				// as the effect progresses.
				imageFuture = mainExecutor.submit(new MakeImage(rendererFuture, owner));
			}
		}
	}
	
	/** Sets the default start effect */
	public void setStartEffect(Effect install)
	{
		// Only come in here if we've never done it before or the effect is different.
		if (startEffect != null && startEffect.equals(install))
			return;			// don't bother
		
		// Set the last effect and get the time the user has defined it for.
		startEffect = install;
		// A time of zero or less disables the start effect in installStartEffect.
		startTime = install == null ? 0 : startEffect.getTime();
		
		if (rendererFuture != null) {
			// Install the new effect on the current scene.
			installStartEffect(storedScene);
		}
	}

	/** Install all of the arbitraryEffects if any. */
	void installMoreEffects()
	{
		if (effects != null) {
			EffectBuilder seb;
			
			// The key 0 entry decides whether the whole builder is animated; it must exist
			// whenever effects is non-null, otherwise this throws.
			Effect first = effects.get(0);
			if (first.isAnimated()) {
				// Animated effects run over 100 time units; non-animated ones use a zero duration.
				seb = new EffectBuilder(storedScene, this, true, 100, 0, 0, false);
			} else { 
				seb = new EffectBuilder(storedScene, this, false, 0, 0, 0, false);
			}
			
			if (effects != null && effects.size() > 0)
			{
				for (Effect e : effects.values())
					e.install(seb);
			}
			
			seb.start();
		}
		
		if (scrollUnitRenderer != null)
		{
			EffectBuilder seb;
			// The scroll unit gets its own animated builder with a duration of 1 and is not
			// started here.
			seb = new EffectBuilder(storedScene, this, true, 1, 0, 0, false);
			scrollUnitRenderer.install(seb, owner.getVis());
		}
	}

	/**
	 * Install the start effect after setting the scene, if any.
	 */
	private boolean installStartEffect(JSONArray old)
	{
		// don't bother if there isn't one to start with
		if (startEffect == null || startTime <= 0) 
			return false;
		
		// Install it with the previous scene into the effect builder and set it off.
		EffectBuilder seb = new EffectBuilder(storedScene, this, startEffect.isAnimated(), startTime, 0.2, 0.2, false);
		startEffect.installWithPrevious(seb, old);
		
		seb.start();
		return true;
	}
	
	public void waitForStartAnimationCompletion()
	{
		try {
			// The future is only set when execute was called with runDirectly false; without one
			// this returns at once. Interruption and failure are both ignored.
			if (startAnimationFuture != null)
				startAnimationFuture.get();
		} catch (Exception ignore) {}
	}

	/** Set the logger to use when creating renderers, etc. */
	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}
	
	/** Shuts down the executors and releases the owner. The creator of this object is in charge of closing it down. */
	public void dispose()
	{
		// Interrupts running render and effect tasks, so anyone waiting on their futures gets an
		// exception.
		mainExecutor.shutdownNow();
		if (effectExecutor != null)
			effectExecutor.shutdownNow();
		
		// Release the owner so this object and the scene it holds can be collected.
		owner = null;		
	}
	
	/** 
	 * Creates threads with a specific name in a specific thread group
	 */
	private final static class SceneThreadFactory implements ThreadFactory
	{
		/**
		 * Each factory owns its own group, so the render and effects factories put their threads
		 * in separate groups that share one name.
		 */
		private final ThreadGroup threadGroup = new ThreadGroup("SceneRendering");
		private final String name;
		private int count; // Needn't be reset
		
		public SceneThreadFactory(String name)
		{
			this.name = name;
		}
		
		public Thread newThread(Runnable r)
		{
			// The counter is not synchronized; this relies on the executor calling newThread from
			// a single thread at a time, and it keeps thread names distinct, for example
			// "chart-render-0" through "chart-render-3".
			return new Thread(threadGroup, r, name + "-" + (count++));
		}
		
	}
	
	/**
	 * Create the Renderer from the scene.
	 */
	private class MakeRenderer implements Callable<Renderer> 
	{
		private final JSONArray scene;

		public MakeRenderer(JSONArray scene)
		{
			this.scene = scene;
		}
		
		@Override
		public Renderer call() throws Exception
		{
			if (logger != null)	logger.logStartTime(LogComponent.AWTEngine, "MakeRenderer: Building");
			
			// Create the Root of the Renderer tree
			Renderer renderer = new Renderer(AWTRenderItem.makeRoot(scene));
			
			if (logger != null)	logger.logEndTime(LogComponent.AWTEngine, "MakeRenderer: Building");
			return renderer;
		}
	}

	
	/**
	 * This one now creates the image FROM the renderer.
	 */
	private class MakeImage implements Callable<Image>
	{
		private final Future<Renderer> futureRenderer;
		private final VisControl owner;
		
		public MakeImage(Future<Renderer> futureRenderer, VisControl owner)
		{
			this.futureRenderer = futureRenderer;
			this.owner = owner;
		}
		
		@Override
		public Image call() throws Exception
		{
			// Propagates any renderer build failure as an ExecutionException to whoever gets this
			// image.
			Renderer renderer = futureRenderer.get();
			
			// Get the Scene Size
			Dim sceneSize = renderer.getSceneSize();
			int width = (int)sceneSize.width;
			int height = (int)sceneSize.height;

			// Get/Create the image
			Image newImage = owner.createImage(width, height);
			Graphics2D gc;
			if (newImage == null) {
				BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
				newImage = bufferedImage;
				gc = bufferedImage.createGraphics();
			} else {
				gc = (Graphics2D)newImage.getGraphics();
			}
			
			// Log the fact that we are rendering
			if (logger != null)
				logger.logStartTime(LogComponent.AWTEngine, "MakeImage: Rendering Scene");
			
			renderer.render(new AWTGraphicsRenderer(gc, owner.usesFractionalMetrics()));
			gc.dispose();
			
			if (logger != null)
				logger.logEndTime(LogComponent.AWTEngine, "MakeImage: Rendering Scene");
			
			// The owner receives the image before the future completes, so a repaint can show it
			// before waiters wake.
			owner.setCurrentImage(newImage);
			
			if (logger != null)
				logger.trace(LogComponent.AppVisBoard, "MakeImage: Returning image");
			
			return newImage;
		}
		
	}

}
