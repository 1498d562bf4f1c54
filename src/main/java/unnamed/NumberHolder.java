/*
 * Declares one accessor through which implementers expose an int value.
 */
package unnamed;

public interface NumberHolder
{
  public int getNumber();
}
