/*
 * Caps a stack trace at maxDepth frames by keeping frames from both ends and dropping the middle.
 */
package unnamed;

public class StackTraceTrimmer implements StackTraceFilter {
  private final int maxDepth;

  public StackTraceTrimmer(int maxDepth) {
    this.maxDepth = maxDepth;
  }

  @Override
  public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
    if (elements.length <= this.maxDepth) {
      return elements;
    }

    // The head gets the extra frame when maxDepth is odd: maxDepth 5 on 8 frames keeps frames 0-2
    // and 6-7.
    final int tailLength = maxDepth / 2;
    final int headLength = maxDepth - tailLength;

    StackTraceElement[] trimmed = new StackTraceElement[this.maxDepth];

    System.arraycopy(elements, 0, trimmed, 0, headLength);

    System.arraycopy(elements, elements.length - tailLength, trimmed, headLength, tailLength);

    return trimmed;
  }
}
