/*
 * Completion callback; DO_NOTHING is a shared instance whose done() does nothing.
 */
package com.selsavio.cordage.util;

public interface DoneMethod {
    void done();

    public static final DoneMethod DO_NOTHING = new DoneMethod() {
        @Override
        public void done() {
            // do nothing
        }
    };
}
