package com.google.a;

/** Default formatting for Long values: a numeric JSON primitive. */
final class d implements c {

  @Override
  public final com.google.gson.JsonElement a(Long v) {
    return new com.google.gson.JsonPrimitive(v);
  }
}
