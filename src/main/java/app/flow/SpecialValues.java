/*
 * Shared marker symbols for a null value, an uninitialized slot and completion.
 */
package app.flow;

import internal.Symbol;

import kotlin.jvm.JvmField;

public final class SpecialValues {
  @JvmField
  public static final Symbol NULL_VALUE = new Symbol("NULL");
  @JvmField
  public static final Symbol UNINITIALIZED_VALUE = new Symbol("UNINITIALIZED");
  @JvmField
  public static final Symbol DONE_VALUE = new Symbol("DONE");
}
