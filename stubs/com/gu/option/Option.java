// Stand-in for com.gu:option (the Guardian's Option type, not served here), which the served
// dirchooser library calls: a value that is there (some) or not (none), with only the members
// that dirchooser uses.
package com.gu.option;

import java.util.NoSuchElementException;

public abstract class Option<T> {

    /** A value that is there. */
    public static <T> Option<T> some(T value) {
        return new Some<>(value);
    }

    /** No value. */
    public static <T> Option<T> none() {
        return new None<>();
    }

    /** some for a non-null value, none for null. */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    /** The value; none has no value and throws. */
    public abstract T get();

    /** Runs the function on the value, if there is one. */
    public abstract void foreach(UnitFunction<T> function);

    private static final class Some<T> extends Option<T> {
        private final T value;

        Some(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public void foreach(UnitFunction<T> function) {
            function.apply(value);
        }
    }

    private static final class None<T> extends Option<T> {
        @Override
        public T get() {
            throw new NoSuchElementException("none has no value");
        }

        @Override
        public void foreach(UnitFunction<T> function) {
        }
    }
}
