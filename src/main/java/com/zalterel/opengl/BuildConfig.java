package com.zalterel.opengl;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
