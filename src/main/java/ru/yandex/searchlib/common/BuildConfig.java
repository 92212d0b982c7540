package ru.yandex.searchlib.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.yandex.searchlib.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String STARTUP_URL = "https://startup.example/startup";
  public static final String SEARCHLIB_CONFIG_URL = "https://tracker.example/track";
  public static final String SEARCHLIB_INFORMERS_URL = "https://mobile.example";
  public static final int SEARCHLIB_VERSION_NUMBER = 427;
  public static final String SEARCHLIB_VERSION_NUMBER_STRING = "427";
}
