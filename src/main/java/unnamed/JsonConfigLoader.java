/*
 * Loads a JSON configuration for the app from packaged resources and hands out single values from
 * it. Public getters call loadDefaultConfig, which passes one raw resource id and one string
 * resource holding a name to loadConfig. That method tries the memory cache, then the raw resource
 * by id, then a raw resource found by name (with a suffixed fallback name), then an asset of that
 * name. Every parsed object is kept in one static map shared by all paths, and some getters also
 * keep the single value they read.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okio.internal.R;
import okio.internal.cUBNLkC;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigLoader
{
  private static final String fallbackSuffix = cUBNLkC.EMHytTF("");
  private static final String secondaryVersionKey = cUBNLkC.EMHytTF("");
  private static final String primaryVersionKey = cUBNLkC.EMHytTF("");

  public static final String appIdKey = cUBNLkC.EMHytTF("");
  public static final String channelKey = cUBNLkC.EMHytTF("");
  public static final String extraKey = cUBNLkC.EMHytTF("");

  /**
   * Keys are either a resource id written as decimal text or a resource or asset name. Only
   * successful loads are stored, so a missing or unparseable config is looked up again on every
   * call.
   */
  private static HashMap<String, JSONObject> cache = new HashMap<>(20);
  private static String cachedAppId = "";
  private static String cachedChannel = "";
  private static int cachedSecondaryVersion = 0;
  private static int cachedPrimaryVersion = 0;

  private static JSONObject loadDefaultConfig(Context context)
  {
    return loadConfig(context, R.raw.abc_mmc, R.string.abc_mmc);
  }

  public static int getPrimaryVersion(Context context)
  {
    if (cachedPrimaryVersion != 0)
    {
      return cachedPrimaryVersion;
    }

    JSONObject config = loadDefaultConfig(context);
    if (config != null)
    {
      return config.optInt(primaryVersionKey);
    }
    return 0;
  }

  public static int getSecondaryVersion(Context context)
  {
    if (cachedSecondaryVersion != 0)
    {
      return cachedSecondaryVersion;
    }

    JSONObject config = loadDefaultConfig(context);
    int result = 0;
    if (config != null)
    {
      result = config.optInt(secondaryVersionKey);
    }
    // A zero result, whether from a missing key or a missing config, is not cached, so the lookup
    // repeats on the next call.
    if (result != 0)
    {
      cachedSecondaryVersion = result;
    }
    return result;
  }

  @Nullable
  private static JSONObject loadConfigFromAssets(Context context, String assetName)
  {
    JSONObject cachedConfig = cache.get(assetName);
    if (cachedConfig != null)
    {
      return cachedConfig;
    }

    try
    {
      JSONObject config = parseConfigStream(context.getAssets().open(assetName));
      if (config != null)
      {
        cache.put(assetName, config);
      }
      return config;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * loads the channel parameter from the default config and caches it
   */
  public static String getChannel(Context context)
  {
    if (!TextUtils.isEmpty(cachedChannel))
    {
      return cachedChannel;
    }
    JSONObject config = loadDefaultConfig(context);
    String channel = "";
    if (config != null)
    {
      channel = config.optString(channelKey, "");
    }
    // An empty channel is never kept, since the empty string also means not cached, so later calls
    // load again.
    if (TextUtils.isEmpty(cachedChannel))
    {
      cachedChannel = channel;
    }
    return channel;
  }

  private static synchronized JSONObject loadConfig(Context context, int resource, int nameResource)
  {
    // Ids are cached as their decimal text, so an id of 42 is stored under "42"; names share the
    // same map.
    JSONObject object = cache.get("" + resource);
    if (object != null)
    {
      return object;
    }

    String name = context.getResources().getString(nameResource);
    if (!TextUtils.isEmpty(name))
    {
      object = cache.get(name);
      if (object != null)
      {
        return object;
      }
    }

    // Tried before the name lookup; a zero id makes loadConfigFromRaw return null at once.
    object = loadConfigFromRaw(context, resource);
    if (object != null)
    {
      return object;
    }

    object = loadConfigByName(context, name);
    if (object != null)
    {
      return object;
    }

    // now try assets as fallback
    return loadConfigFromAssets(context, name);
  }

  /**
   * loads the appId parameter from the default config and caches it
   */
  public static String getAppId(Context context)
  {
    if (!TextUtils.isEmpty(cachedAppId))
    {
      return cachedAppId;
    }
    JSONObject config = loadDefaultConfig(context);
    String appId = "";
    if (config != null)
    {
      appId = config.optString(appIdKey, "");
    }
    if (TextUtils.isEmpty(cachedAppId))
    {
      cachedAppId = appId;
    }
    return appId;
  }

  public static JSONObject getConfig(Context context)
  {
    return loadDefaultConfig(context);
  }

  @Nullable
  private static JSONObject loadConfigFromRaw(Context context, int resourceId)
  {
    // Zero is never a valid Android resource id, so it marks no resource.
    if (resourceId == 0)
    {
      return null;
    }

    String key = "" + resourceId;
    JSONObject cachedConfig = cache.get(key);
    if (cachedConfig != null)
    {
      return cachedConfig;
    }

    JSONObject config = null;

    try
    {
      config = parseConfigStream(context.getResources().openRawResource(resourceId));

      if (config != null)
      {
        cache.put(key, config);
      }

    }
    catch (Exception e)
    {

    }

    // Null when opening or parsing failed, since any exception above, such as a missing resource,
    // is swallowed.
    return config;
  }

  /**
   * Static synchronized like loadConfig, so both hold the class lock and loadConfig can call into
   * it without blocking itself. Text that fails to parse gets one pass through JsonRepairer before
   * null is returned.
   */
  private static synchronized JSONObject parseConfigStream(InputStream fis)
  {
    String jsonString = null;
    try
    {
      jsonString = StreamReader.readString(fis, "");

      if (TextUtils.isEmpty(jsonString))
      {
        return null;
      }

      try
      {
        return new JSONObject(jsonString);
      }
      catch (JSONException ex)
      {
        // try to repair json
        jsonString = JsonRepairer.repair(jsonString);
        try
        {
          return new JSONObject(jsonString);
        }
        catch (JSONException exRe)
        {
          exRe.printStackTrace();
        }
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * load config from raw resources (not xml!)
   */
  @Nullable
  public static JSONObject loadConfigByName(Context context, String rawResourceName)
  {
    int resourceId = findRawResourceId(context, rawResourceName);

    if (resourceId == 0)
    {
      // check if there is a fallback available
      rawResourceName += fallbackSuffix;
      resourceId = findRawResourceId(context, rawResourceName);
      if (resourceId == 0)
      {
        return null;
      }

    }

    JSONObject config = loadConfigFromRaw(context, resourceId);
    if (config != null)
    {
      cache.put(rawResourceName, config);
    }
    return config;
  }

  private static int findRawResourceId(Context context, String rawResourceName)
  {
    return ResourceLookup.findResourceId(context, rawResourceName, 10);
  }

}
