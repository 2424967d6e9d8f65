/*
 * Throws IllegalArgumentException, without a message, when the checked argument is null.
 */
package com.google.a;

/** Argument checks. */
final class Preconditions {
  static void checkNotNull(Object o) {
    if (o == null) throw new IllegalArgumentException();
  }
}
