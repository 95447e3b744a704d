/*
 * Loads images packaged as app assets. canHandle accepts file URIs whose first path segment is
 * android_asset. load strips the URI prefix to get the asset path, opens it through the
 * AssetManager, and reports the result as loaded from disk.
 */
package lib.image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

class AssetRequestHandler extends RequestHandler
{
  // Length of the "file:///android_asset/" prefix
  private static final int ASSET_PREFIX_LENGTH = 22;

  private final AssetManager assetManager;

  public AssetRequestHandler(Context context)
  {
    this.assetManager = context.getAssets();
  }

  @Override
  public boolean canHandle(Request data)
  {
    Uri uri = data.uri;
    return (ContentResolver.SCHEME_FILE.equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty()
        && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override
  public Result load(Request data, int networkPolicy) throws IOException
  {
    InputStream is = assetManager.open(getFilePath(data));

    return new Result(is, Picasso.LoadedFrom.DISK);
  }

  static String getFilePath(Request data)
  {
    return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }
}
