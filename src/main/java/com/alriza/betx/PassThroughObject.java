package com.alriza.betx;

/**
 * Equality stays identity, as defined by Object.
 */
public class PassThroughObject {
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);  //delegates to Object's equals method
    }

}
