package com.google.a;

/** Strategy that gives the JSON name of a field. */
interface FieldNamingStrategy2 {
  String translateName(com.google.gson.FieldAttributes f);
}
