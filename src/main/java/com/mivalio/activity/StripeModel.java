/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.mivalio.activity;

public class StripeModel {
}
