/*
 * Reads the Unity version from the app's string resource
 * "com.google.firebase.crashlytics.unity_version" and caches it in static fields shared by all
 * instances. The cache is marked resolved only when the resource exists. A missing resource is
 * therefore looked up again on every call, and the call returns whatever unityVersion holds.
 */
package unity;

import android.content.Context;

import logging.Logger;

public class UnityVersionProvider implements VersionSource {
  public final Context context;
  public static boolean versionResolved = false;
  public static String unityVersion;

  public UnityVersionProvider(Context context) {
    this.context = context;
  }

  public static synchronized String resolveUnityVersion(Context context) {
    if (versionResolved) {
      return unityVersion;
    }

    final int resourceId =
        context.getResources().getIdentifier(
            "com.google.firebase.crashlytics.unity_version", "string", context.getPackageName());
    if (resourceId != 0) {
      unityVersion = context.getResources().getString(resourceId);
      versionResolved = true;

      Logger.debug("Unity Editor version is: " + unityVersion);
    }

    return unityVersion;
  }

  @Override
  public String getUnityVersion() {
    return resolveUnityVersion(context);
  }
}
