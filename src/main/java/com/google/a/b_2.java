package com.google.a;

/** String formatting for Long values. */
final class b_2 implements c {

  @Override
  public final ak a(Long longValue) {
    return new aj(String.valueOf(longValue));
  }
}
