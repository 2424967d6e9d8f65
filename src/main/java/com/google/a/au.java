package com.google.a;

/** Argument checks. */
final class au {
  static void a(Object o) {
    if (o == null) throw new IllegalArgumentException();
  }
}
