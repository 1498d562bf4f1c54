package unnamed;

public class StackTraceTrimmer implements StackTraceFilter {
  private final int maxDepth;

  public StackTraceTrimmer(int i) {
    this.maxDepth = i;
  }

  @Override
  public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
    if (elements.length <= this.maxDepth) {
      return elements;
    }

    final int depth = maxDepth / 2;
    final int remainder = maxDepth - depth;

    StackTraceElement[] elements2 = new StackTraceElement[this.maxDepth];

    System.arraycopy(elements, 0, elements2, 0, remainder);

    System.arraycopy(elements, elements.length - depth, elements2, remainder, depth);

    return elements2;
  }
}
