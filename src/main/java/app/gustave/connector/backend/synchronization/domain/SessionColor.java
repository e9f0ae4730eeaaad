/*
 * Fixed set of ten colors that a Session can optionally carry.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum SessionColor {
  WHITE, GRAY, BLUE, RED, GREEN, YELLOW, ORANGE, PINK, DARK_BLUE, PURPLE
}
