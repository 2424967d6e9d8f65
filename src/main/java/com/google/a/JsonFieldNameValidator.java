package com.google.a;

/** Checks JSON field names. */
final class JsonFieldNameValidator {

  /**
   * Returns the name unchanged when it is a valid field name: a letter, '$' or '_' first, then
   * letters, digits, '$' or '_'. Any other name throws IllegalArgumentException.
   */
  static String validate(String name) {
    boolean valid = name.length() > 0;
    for (int i = 0; valid && i < name.length(); i++) {
      char ch = name.charAt(i);
      valid = Character.isLetter(ch) || ch == '$' || ch == '_' || (i > 0 && Character.isDigit(ch));
    }
    if (!valid) {
      throw new IllegalArgumentException(name + " is not a valid JSON field name.");
    }
    return name;
  }
}
