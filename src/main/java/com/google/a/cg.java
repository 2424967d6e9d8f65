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
  public final String a(com.google.gson.FieldAttributes request) {
    // An annotation on the request takes precedence, and the wrapped strategy is asked only when
    // the request carries none.
    au.a(request);
    com.google.gson.annotations.SerializedName annotation = request.getAnnotation(com.google.gson.annotations.SerializedName.class);
    return annotation != null ? m.a(annotation.value())
        : b.a(request);
  }
}
