// Stand-in for com.gu:option's UnitFunction (not served here): a function with no result, as the
// served dirchooser library calls it through Option.foreach.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
