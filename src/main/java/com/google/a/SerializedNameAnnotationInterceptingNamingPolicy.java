/*
 * Picks a field's JSON name: a SerializedName annotation's value, checked by
 * JsonFieldNameValidator, takes precedence, and only unannotated fields reach the wrapped
 * strategy.
 */
package com.google.a;

/**
 * Uses the value of the annotation when the request carries one, otherwise asks the wrapped strategy.
 */
final class SerializedNameAnnotationInterceptingNamingPolicy implements FieldNamingStrategy2 {
  private static final JsonFieldNameValidator fieldNameValidator = new JsonFieldNameValidator();
  private final FieldNamingStrategy2 delegate;

  public SerializedNameAnnotationInterceptingNamingPolicy(FieldNamingStrategy2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public final String translateName(com.google.gson.FieldAttributes request) {
    Preconditions.checkNotNull(request);
    com.google.gson.annotations.SerializedName annotation = request.getAnnotation(com.google.gson.annotations.SerializedName.class);
    // An annotated name that fails validation throws IllegalArgumentException instead of falling
    // back to the delegate; for example "2x" is rejected because it starts with a digit.
    return annotation != null ? JsonFieldNameValidator.validate(annotation.value())
        : delegate.translateName(request);
  }
}
