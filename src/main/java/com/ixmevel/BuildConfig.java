package com.ixmevel;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
