package com.google.a;

/** Strategy that gives the JSON name of a field. */
interface s {
  String a(com.google.gson.FieldAttributes f);
}
