/*
 * Declares a public class that has no fields or methods.
 */
package com.torvalia.roomlibrary;

public class ZegoApiManagerImpl {

}
