package nz.garravel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.clientapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "11.3.1";
  public static final int VERSION_CODE = 87283598;
}
