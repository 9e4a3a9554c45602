/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalrebex.lordedex.utils;

public class VCardPars {
}
