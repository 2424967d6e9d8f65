package com.google.a;

/** String formatting for Long values. */
final class b_2 implements c {

  @Override
  public final com.google.gson.JsonElement a(Long longValue) {
    return new com.google.gson.JsonPrimitive(String.valueOf(longValue));
  }
}
