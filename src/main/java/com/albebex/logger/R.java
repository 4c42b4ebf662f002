package com.albebex.logger;

public final class R {
  private R() {}
}
