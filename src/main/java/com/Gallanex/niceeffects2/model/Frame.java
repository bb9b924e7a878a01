/*
 * Declares an empty model type with no fields or methods.
 */
package com.Gallanex.niceeffects2.model;

public class Frame {
}
