/*
 * Overrides equals only to pass the call on to Object's identity comparison.
 */
package com.alriza.betx;

public class EqualsDelegate {
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
