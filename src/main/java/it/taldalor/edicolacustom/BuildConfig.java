package it.taldalor.edicolacustom;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "team.vc.ilsecoloxix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ilsecoloxix";
  public static final int VERSION_CODE = 200065;
  public static final String VERSION_NAME = "10.5";
  public static final String OnboardPages = "1,2,3,4";
}
