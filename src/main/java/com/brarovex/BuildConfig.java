package com.brarovex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
