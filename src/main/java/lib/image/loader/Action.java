/*
 * Base for one image-load job: it bundles the Request, the load options and a weakly held target,
 * and subclasses supply complete and error. The target is wrapped in a TargetReference registered
 * on picasso.referenceQueue. Once the target is garbage collected, that reference can be polled
 * from the queue and traced back to its Action through its action field. cancelled and willReplay
 * are the only mutable fields, and cancel just sets the flag.
 */
package lib.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action<T>
{
  final Picasso picasso;
  final Request request;
  final WeakReference<T> target;
  final int resourceId;
  final String tag;
  final boolean noFade;
  final Drawable errorDrawable;
  final int errorResId;
  final int networkPolicy;

  boolean cancelled;
  boolean willReplay;
  final Object tagObject;

  Action(Picasso picasso,
         T target,
         Request request,
         int resourceId,
         int networkPolicy,
         int errorResId,
         Drawable errorDrawable,
         String tag,
         Object tagObject,
         boolean noFade)
  {
    this.picasso = picasso;
    this.request = request;
    // With a null target no reference is created, so getTarget returns null.
    this.target = (target == null) ? null : new TargetReference<T>(this, target, picasso.referenceQueue);
    this.resourceId = resourceId;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.tag = tag;
    // Without a tagObject the action itself is used, so getTagObject never returns null.
    this.tagObject = (tagObject == null ? this : tagObject);
  }

  abstract void complete(Bitmap bitmap, Picasso.LoadedFrom from);

  abstract void error();

  void cancel()
  {
    cancelled = true;
  }

  String getTag()
  {
    return tag;
  }

  int getResourceId()
  {
    return resourceId;
  }

  int getNetworkPolicy()
  {
    return networkPolicy;
  }

  Picasso getPicasso()
  {
    return picasso;
  }

  Picasso.Priority getPriority()
  {
    return request.priority;
  }

  Request getRequest()
  {
    return request;
  }

  Object getTagObject()
  {
    return tagObject;
  }

  T getTarget()
  {
    // Returns null both when no target was given and when the weakly held target has been
    // collected.
    return target == null ? null : target.get();
  }

  boolean isCancelled()
  {
    return cancelled;
  }

  boolean willReplay()
  {
    return willReplay;
  }

  static class TargetReference<M> extends WeakReference<M>
  {
    final Action action;

    public TargetReference(Action action, M target, ReferenceQueue<? super M> q)
    {
      super(target, q);

      this.action = action;
    }
  }
}
