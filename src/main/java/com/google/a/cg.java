package com.google.a;

/**
 * Uses the value of the annotation when the request carries one, otherwise asks the wrapped strategy.
 */
final class cg implements s {
  private static final m a = new m();
  private final s b;

  public cg(s delegate) {
    this.b = delegate;
  }

  @Override
  public final String a(z request) {
    // An annotation on the request takes precedence, and the wrapped strategy is asked only when
    // the request carries none.
    au.a(request);
    com.google.a.a.a_2 annotation = (com.google.a.a.a_2) request.a(com.google.a.a.a_2.class);
    return annotation != null ? m.a(annotation.a())
        : b.a(request);
  }
}
