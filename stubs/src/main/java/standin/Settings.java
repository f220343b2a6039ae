/*
 * Stand-in for the messaging client's settings: reads the client's own settings (qualifier
 * com.ibm.collaboration.realtime) through the real Eclipse preference service. Defaults ship in
 * stubs/plugin_customization.ini; a test or a user may override them in the instance scope.
 */
package standin;

import org.eclipse.core.runtime.Platform;

/**
 * The client's settings.
 */
public final class Settings
{
  /** Qualifier of the client's settings. */
  public static final String QUALIFIER = "com.ibm.collaboration.realtime"; //$NON-NLS-1$

  private Settings()
  {
  }

  public static String getString(String key, String def)
  {
    return Platform.getPreferencesService().getString(QUALIFIER, key, def, null);
  }

  public static int getInt(String key, int def)
  {
    return Platform.getPreferencesService().getInt(QUALIFIER, key, def, null);
  }

  public static long getLong(String key, long def)
  {
    return Platform.getPreferencesService().getLong(QUALIFIER, key, def, null);
  }

  public static boolean getBoolean(String key, boolean def)
  {
    return Platform.getPreferencesService().getBoolean(QUALIFIER, key, def, null);
  }
}
