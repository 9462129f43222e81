package com.garbeno.app.blocksmscall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
