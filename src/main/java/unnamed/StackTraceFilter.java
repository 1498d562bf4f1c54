/*
 * Implementations take the frames of a trace and return the frames to keep.
 */
package unnamed;

/** Shortens a stack trace before it is stored or sent. */
public interface StackTraceFilter {
  StackTraceElement[] trimStackTrace(StackTraceElement[] elements);
}
