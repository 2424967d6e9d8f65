package com.google.a;

/** Default formatting for Long values: a numeric JSON primitive. */
final class DefaultStrategy implements LongSerializationStrategy {

  @Override
  public final com.google.gson.JsonElement serialize(Long v) {
    return new com.google.gson.JsonPrimitive(v);
  }
}
