package com.google.a;

/** Formatter for the {@link Long} type. */
public enum f {

  /**
   * Each constant passes the value to its own formatter.
   */
  DEFAULT(new d()),
  /** Formatter for String. */
  STRING(new b_2());

  private final c c;

  f(c formatter) {
    c = formatter;
  }

  /** Formats the specified input as an {@link com.google.gson.JsonElement}. */
  public final com.google.gson.JsonElement a(Long value) {
    return c.a(value);
  }
}
