/*
 * Converts a response string into a typed result and reports failure as a FaceException.
 */
package com.pelvonor.chat.bdface;

public interface Parser<T> {

    T parse(String string) throws FaceException;

}
