/*
 * A functional predicate with composition helpers. and() and or() short-circuit, so the second
 * predicate runs only when the first does not decide the result; negate() inverts the result.
 */
package uk.co.peldevik.chopshop.utils;

import java.util.Objects;

@FunctionalInterface
public interface Predicate<T> {
    default Predicate<T> and(Predicate<? super T> other) {
        // A null argument fails immediately, not when the combined predicate is first tested.
        Objects.requireNonNull(other);

        return (t) -> test(t) && other.test(t);
    }

    boolean test(T t);

    default Predicate<T> negate() {
        return (t) -> !test(t);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        Objects.requireNonNull(other);

        return (t) -> test(t) || other.test(t);
    }

    /**
     * A null target matches only null; otherwise the target's equals is called with the tested
     * object.
     */
    static <T> Predicate<T> isEqual(Object targetRef) {
        return (null == targetRef)
                ? Objects::isNull
                : object -> targetRef.equals(object);
    }
}
