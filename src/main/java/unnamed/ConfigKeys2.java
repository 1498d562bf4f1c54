/*
 * Holds fifty-six public string constants and two private ones, each produced once during class
 * initialization by passing a literal through cUBNLkC.EMHytTF. The public constants are read
 * directly as static fields. The two private values are reachable only through instance getters,
 * so callers use the single INSTANCE object for them. Because every value comes from a method call
 * rather than a literal, none of them is a compile-time constant.
 */
package unnamed;

import okio.internal.cUBNLkC;

public final class ConfigKeys2
{

  /**
   * Not a compile-time constant, so it cannot be a switch case label or an annotation value. Any
   * outside read triggers initialization of this class, which evaluates all the field initializers
   * in source order.
   */
  public static final String stringKey01 = cUBNLkC.EMHytTF("");
  public static final String stringKey02 = cUBNLkC.EMHytTF("");
  public static final String stringKey03 = cUBNLkC.EMHytTF("");
  public static final String stringKey04 = cUBNLkC.EMHytTF("");
  public static final String stringKey05 = cUBNLkC.EMHytTF("");
  public static final String stringKey06 = cUBNLkC.EMHytTF("");
  public static final String stringKey07 = cUBNLkC.EMHytTF("");
  public static final String stringKey08 = cUBNLkC.EMHytTF("");
  public static final String stringKey09 = cUBNLkC.EMHytTF("");
  public static final String stringKey10 = cUBNLkC.EMHytTF("");
  public static final String stringKey11 = cUBNLkC.EMHytTF("");
  public static final String stringKey12 = cUBNLkC.EMHytTF("");
  public static final String stringKey13 = cUBNLkC.EMHytTF("");
  public static final String stringKey14 = cUBNLkC.EMHytTF("");
  public static final String stringKey15 = cUBNLkC.EMHytTF("");
  public static final String stringKey16 = cUBNLkC.EMHytTF("");
  public static final String stringKey17 = cUBNLkC.EMHytTF("");
  public static final String stringKey18 = cUBNLkC.EMHytTF("");
  public static final String stringKey19 = cUBNLkC.EMHytTF("");
  public static final String stringKey20 = cUBNLkC.EMHytTF("");
  public static final String stringKey21 = cUBNLkC.EMHytTF("");
  public static final String stringKey22 = cUBNLkC.EMHytTF("");
  public static final String stringKey23 = cUBNLkC.EMHytTF("");
  public static final String stringKey24 = cUBNLkC.EMHytTF("");
  public static final String stringKey25 = cUBNLkC.EMHytTF("");
  public static final String stringKey26 = cUBNLkC.EMHytTF("");
  public static final String stringKey27 = cUBNLkC.EMHytTF("");
  public static final String stringKey28 = cUBNLkC.EMHytTF("");
  public static final String stringKey29 = cUBNLkC.EMHytTF("");
  public static final String stringKey30 = cUBNLkC.EMHytTF("");
  public static final String stringKey31 = cUBNLkC.EMHytTF("");
  public static final String stringKey32 = cUBNLkC.EMHytTF("");
  public static final String stringKey33 = cUBNLkC.EMHytTF("");
  public static final String stringKey34 = cUBNLkC.EMHytTF("");
  public static final String stringKey35 = cUBNLkC.EMHytTF("");
  public static final String stringKey36 = cUBNLkC.EMHytTF("");
  public static final String stringKey37 = cUBNLkC.EMHytTF("");
  public static final String stringKey38 = cUBNLkC.EMHytTF("");
  public static final String stringKey39 = cUBNLkC.EMHytTF("");
  public static final String stringKey40 = cUBNLkC.EMHytTF("");
  public static final String stringKey41 = cUBNLkC.EMHytTF("");
  public static final String stringKey42 = cUBNLkC.EMHytTF("");
  public static final String stringKey43 = cUBNLkC.EMHytTF("");
  public static final String stringKey44 = cUBNLkC.EMHytTF("");
  public static final String stringKey45 = cUBNLkC.EMHytTF("");
  public static final String stringKey46 = cUBNLkC.EMHytTF("");
  public static final String stringKey47 = cUBNLkC.EMHytTF("");
  public static final String stringKey48 = cUBNLkC.EMHytTF("");
  public static final String stringKey49 = cUBNLkC.EMHytTF("");
  public static final String stringKey50 = cUBNLkC.EMHytTF("");
  public static final String stringKey51 = cUBNLkC.EMHytTF("");
  public static final String stringKey52 = cUBNLkC.EMHytTF("");
  public static final String stringKey53 = cUBNLkC.EMHytTF("");
  public static final String stringKey54 = cUBNLkC.EMHytTF("");
  public static final String stringKey55 = cUBNLkC.EMHytTF("");
  public static final String stringKey56 = cUBNLkC.EMHytTF("");

  /**
   * Created during class initialization before hiddenValue1 and hiddenValue2 are assigned; the
   * constructor reads neither field.
   */
  public static final ConfigKeys2 INSTANCE = new ConfigKeys2();

  /**
   * Private so that INSTANCE stays the only object, which callers need in order to call the two
   * getters.
   */
  private ConfigKeys2()
  {
  }

  /**
   * Kept private, unlike the keys above, so code outside this class reaches it through
   * getHiddenValue1 on INSTANCE.
   */
  private static final String hiddenValue1 = cUBNLkC.EMHytTF("");
  private static final String hiddenValue2 = cUBNLkC.EMHytTF("");

  /**
   * An instance method although it returns a static field, so every instance would return the same
   * value.
   */
  public final String getHiddenValue1()
  {
    return hiddenValue1;
  }

  public final String getHiddenValue2()
  {
    return hiddenValue2;
  }
}
