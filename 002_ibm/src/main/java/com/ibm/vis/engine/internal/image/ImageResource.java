/*
 * Wraps a native graphic obtained from ResourceService for a copied ResourceSpec and exposes its
 * size once it is available. create loads eagerly; if the native resource is still blocked, load
 * leaves the resource unloaded with zero width and height, and each later isLoaded call retries
 * until it succeeds.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.resource.GraphicNativeResource;
import com.ibm.vis.engine.internal.resource.ResourceService;
import com.ibm.vis.spec.internal.ResourceSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ImageResource {

  private   GraphicNativeResource iGraphRes;
  protected boolean               loaded;
  protected double                width;
  protected double                height;

  private String[] URIs;
  private String embeddedData;
  private String type;
  private ResourceSpec spec;


  /**
   * The spec is copied and its URIs, embedded data and type are cached from that copy.
   */
  protected ImageResource(ResourceSpec spec) {
    this.spec = (ResourceSpec) spec.copy();
    this.URIs = this.spec.URIs;
    this.embeddedData = this.spec.embeddedData;
    this.type = this.spec.type;
    loaded = false;
  }

  public static ImageResource create(ResourceSpec spec) {
    ImageResource image = new ImageResource(spec);
    image.load();
    return image;
  }

  public boolean isLoaded() {
    if(!loaded) load();
    return loaded;
  }

  protected void load() {
    // The native resource is requested only once and reused on retries; getData is called before
    // the size is read.
    if(iGraphRes == null) iGraphRes = (GraphicNativeResource) ResourceService.getInstance().getResource(spec, null);
    if(!iGraphRes.isBlocked()) {
      iGraphRes.getData();
      width = iGraphRes.getWidth();
      height= iGraphRes.getHeight();
      loaded = true;
    }
  }

  /**
   *
   * @return the underlying native image.
   */
  public final GraphicNativeResource getNativeResource() {
    return iGraphRes;
  }

  public String[] getURIs() {
    return URIs;
  }

  public String getEmbeddedData() {
    return embeddedData;
  }

  public String getType() {
    return type;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }


}
