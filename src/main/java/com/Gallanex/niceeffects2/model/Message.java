/*
 * Holds one public, mutable text field that starts as a non-null string.
 */
package com.Gallanex.niceeffects2.model;

public class Message {
    public String text = "";
}
