/*
 * Declares an empty class with no fields, constructors beyond the default, or methods.
 */
package com.pelvonor.chat.customview.animator;

public class MyFadeInAnimator {
}
