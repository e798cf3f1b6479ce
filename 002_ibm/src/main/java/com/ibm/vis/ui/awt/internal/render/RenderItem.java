package com.ibm.vis.ui.awt.internal.render;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.engine.internal.struct.Rect;

import java.util.List;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class RenderItem
{
   public final JSONObject item;
   public final String id;
   protected final Affine transform;
   protected final Rect clip;
   protected List<RenderItem> children;

   public RenderItem(JSONObject item)
   {
      this.item = item;
      this.id = (String) BasicFactory.getItem(item, "id");
      JSONObject jTransform = (JSONObject) item.get("transform");
      this.transform = Affine.fromJSON(jTransform);
      this.clip = Rect.toRect(item.get("clip"));
   }

   public abstract boolean intersects(Poly poly);

   public abstract void draw(GraphicsRenderer renderer);

   /**
    * Returns the (logical) center of this shape.
    * 
    * @return The (logical) center of the current shape.
    */
   protected abstract Point getShapeCenter();

   public abstract RenderItem fromJSON(JSONObject item, String baseTextDirection);

   /**
    * Returns a count the caller uses to undo the setup: 2 per pushed transform and 1 per pushed
    * clip, so 0 = none, 1 = clip, 2 = transform, 3 = both.
    */
   public int modifyDrawingEnvironment(GraphicsRenderer renderer)
   {
      int nSetups = 0;
      Affine itemTransform = getItemTransform();
      if (itemTransform != null)
      {
         renderer.pushTransform();
         renderer.transform(itemTransform);
         // The even weight lets the caller tell the two pushes apart with modified % 2 and
         // modified > 1.
         nSetups += 2; // Double to indicate a push
      }
      Rect itemClip = getItemClip();
      if (itemClip != null)
      {
         renderer.pushClip();
         renderer.clip(itemClip);
         nSetups++;
      }
      return nSetups;
   }

   /**
    * Maps the given point through the inverse of the transform associated with this item. If
    * there is no such transform, the point is returned unchanged.
    * 
    * @param point The point to transform
    * @return The transformed point.
    */
   public Point inverseTransform(Point point)
   {
      Affine itemTransform = getItemTransform();
      if (itemTransform != null)
      {
         return itemTransform.getInverse().transform(point.x, point.y);
      }
      else
      {
         return point;
      }
   }

   private Affine getItemTransform()
   {
      // An effectCoordinate replaces the item's own transform outright instead of combining with
      // it.
      JSONObject ec = (JSONObject) item.get("effectCoordinate");
      if (ec != null)
      {
         JSONObject jTransform = (JSONObject) ec.get("transform");
         // A present effectCoordinate is expected to carry a transform object; an empty one means
         // no transform at all.
         if (jTransform.size() > 0)
         {
            return Affine.fromJSON(jTransform);
         }
         else
         {
            return null; // (effectCoordinate) and (empty transform) = no transform.
         }
      }
      else
      {
         // An effectTransform is combined with the item's own transform.
         JSONObject jEffectTransform = (JSONObject) item.get("effectTransform");
         if (jEffectTransform != null)
         {
            Affine trafo = Affine.fromJSON(jEffectTransform);
            if (transform != null)
            {
               // The item's transform is applied first and the effect transform within it, so the
               // effect is expressed in the item's coordinates.
               trafo = transform.multiply(trafo);
            }
            return trafo;
         }
         else
         {
            return transform; // (no effect) and (no effectCoordinate) = regular transform
         }
      }
   }

   private Rect getItemClip()
   {
      JSONObject effectCoord = (JSONObject) item.get("effectCoordinate");
      if (effectCoord != null)
      {
         // As with the transform, an effectCoordinate clip replaces the item's clip, and an empty
         // object means no clip.
         JSONObject jClip = (JSONObject) effectCoord.get("clip");
         if (jClip.size() > 0)
         {
            return Rect.toRect(jClip);
         }
         else
         {
            return null; // Use of an effect coordinate and an empty clip indicates no clip
         }
      }
      else
      {
         // See getItemTransform() for more details
         JSONObject jEffectClip = (JSONObject) item.get("effectClip");
         Rect effectClip = null;
         if (jEffectClip != null)
         {
            effectClip = Rect.toRect(jEffectClip);
         }
         if (effectClip == null)
         {
            return clip;
         }
         if (clip == null)
         {
            return effectClip;
         }
         // Both clips exist; return the intersection.
         double minX = Math.max(clip.x, effectClip.x);
         double maxX = Math.min(clip.x + clip.width, effectClip.x + effectClip.width);
         double minY = Math.max(clip.y, effectClip.y);
         double maxY = Math.min(clip.y + clip.height, effectClip.y + effectClip.height);
         double width = maxX - minX;
         double height = maxY - minY;
         if (width > 0 && height > 0)
         {
            return new Rect(minX, minY, width, height);
         }
         else
         {
            // The clips do not intersect -- so, we return some empty clip
            return new Rect(0, 0, 0, 0);
         }
      }
   }
}
