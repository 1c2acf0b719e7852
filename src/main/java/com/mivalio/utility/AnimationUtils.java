/*
 * Declares the AnimationUtils class, which has no fields or methods.
 */
package com.mivalio.utility;

public class AnimationUtils {

}
