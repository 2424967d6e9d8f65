package com.google.a;

/** Formats a Long as a JSON element. */
interface c {
  com.google.gson.JsonElement a(Long v);
}
