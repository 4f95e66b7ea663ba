package app.signin;

import api.Options;

import java.util.Arrays;

import util.Equality;

/**
 * An immutable container for sign-in options.
 *
 * <p>Prefer using the provided {@link #DEFAULT} instance instead of creating new instances.</p>
 */
public final class DefaultSignInOptions implements Options {

    /** Default options instance (immutable). */
    public static final DefaultSignInOptions DEFAULT = new DefaultSignInOptions();

    /**
     * The class has no state, so any two instances compare equal; the Equality calls only compare
     * nulls.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DefaultSignInOptions)) return false;
        // No state: always equal to DEFAULT
        return Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null);
    }

    /**
     * A constant hash over a fixed array, consistent with equals treating all instances as one.
     */
    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
