package cn.jpush.im.android.message;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * JSON of messages and contents; field names are written in lower case with underscores.
 */
public final class JsonUtils
{
  /**
   * One shared Gson for all callers. Gson instances are thread-safe, so no lock is needed.
   */
  private static final Gson GSON = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

  /** the object read from the JSON, or null when the JSON is empty or not of that shape */
  public static <T> T fromJson(String json, Class<T> type)
  {
    try
    {
      // JsonSyntaxException extends JsonParseException, so malformed text also ends in the catch
      // and gives null.
      return GSON.fromJson(json, type);
    }
    catch (JsonParseException e)
    {
      return null;
    }
  }

  /**
   * Same rule as the String overload: a tree that doesn't fit the type gives null instead of
   * throwing.
   */
  public static <T> T fromJson(JsonElement json, Class<T> type)
  {
    try
    {
      return GSON.fromJson(json, type);
    }
    catch (JsonParseException e)
    {
      return null;
    }
  }

  public static String toJson(Object object)
  {
    return GSON.toJson(object);
  }

  public static JsonElement toJsonTree(Object object)
  {
    return GSON.toJsonTree(object);
  }
}
