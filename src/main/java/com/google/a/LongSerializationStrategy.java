package com.google.a;

/** Formats a Long as a JSON element. */
interface LongSerializationStrategy {
  com.google.gson.JsonElement serialize(Long v);
}
