package com.dalvirix.mainModuels;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
