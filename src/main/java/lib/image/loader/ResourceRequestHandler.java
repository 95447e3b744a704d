/*
 * Loads images from Android resources, and is chosen when the Request has a nonzero resourceId or
 * an android.resource URI. load resolves the Resources and the id through Utils, then decodes the
 * bitmap with options from createBitmapOptions and returns it as loaded from disk.
 */
package lib.image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

class ResourceRequestHandler extends RequestHandler
{
  private final Context context;

  ResourceRequestHandler(Context context)
  {
    this.context = context;
  }

  @Override
  public boolean canHandle(Request data)
  {
    // A nonzero resourceId is enough, whatever the URI.
    if (data.resourceId != 0)
    {
      return true;
    }

    return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme());
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException
  {
    Resources res = Utils.getResources(context, request);
    int id = Utils.getResourceId(res, request);
    return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
  }

  private static Bitmap decodeResource(Resources resources, int id, Request data)
  {
    final BitmapFactory.Options options = createBitmapOptions(data);
    // The first decode's result is discarded; calculateInSampleSize then uses the options that
    // decode filled, together with the target width and height, and the second decode returns the
    // bitmap.
    if (requiresInSampleSize(options))
    {
      BitmapFactory.decodeResource(resources, id, options);
      calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
