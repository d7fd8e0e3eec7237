/*
 * Checks that SafeSuppressor.addSuppressed attaches the second exception to the first as its only
 * suppressed entry.
 */
package compat.errors;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SafeSuppressorTest {

    @Test
    public void recordsSuppressedException() {
        Throwable cause = new Exception(), suppressed = new Exception();
        new SafeSuppressor().addSuppressed(cause, suppressed);
        assertArrayEquals(new Throwable[] {suppressed}, cause.getSuppressed());
    }
}
