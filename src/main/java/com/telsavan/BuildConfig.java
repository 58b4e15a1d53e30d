package com.telsavan;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
