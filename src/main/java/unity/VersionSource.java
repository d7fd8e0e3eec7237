package unity;

/**
 * Supplies the Unity version the app was built with, or null when there is none.
 */
public interface VersionSource {
    String getUnityVersion();
}
