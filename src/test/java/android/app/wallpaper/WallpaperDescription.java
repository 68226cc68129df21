package android.app.wallpaper;

/**
 * Test-only stand-in for an API 36 class that the SDK 35 android-all jar lacks. Robolectric's
 * ShadowWallpaperManager names it in fields and method signatures, so loading WallpaperManager
 * under sdk=35 (SettingsActivity's wallpaper switch) fails with NoClassDefFoundError without it.
 * Under SDK 35 the shadow never creates or reads one; only the type has to resolve.
 */
public final class WallpaperDescription {
}
