/*
 * Formats a Long as a JSON string primitive, so 42 becomes "42" and null becomes "null".
 */
package com.google.a;

/** String formatting for Long values. */
final class StringStrategy implements LongSerializationStrategy {

  @Override
  public final com.google.gson.JsonElement serialize(Long longValue) {
    return new com.google.gson.JsonPrimitive(String.valueOf(longValue));
  }
}
