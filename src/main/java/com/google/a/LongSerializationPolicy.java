package com.google.a;

/** Formatter for the {@link Long} type. */
public enum LongSerializationPolicy {

  /**
   * Each constant passes the value to its own formatter.
   */
  DEFAULT(new DefaultStrategy()),
  /** Formatter for String. */
  STRING(new StringStrategy());

  private final LongSerializationStrategy strategy;

  LongSerializationPolicy(LongSerializationStrategy formatter) {
    strategy = formatter;
  }

  /** Formats the specified input as an {@link com.google.gson.JsonElement}. */
  public final com.google.gson.JsonElement serialize(Long value) {
    return strategy.serialize(value);
  }
}
