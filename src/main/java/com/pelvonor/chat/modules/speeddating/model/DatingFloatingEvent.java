/*
 * An empty class with no state, so an instance carries information only through its type.
 */
package com.pelvonor.chat.modules.speeddating.model;

public class DatingFloatingEvent {
}
