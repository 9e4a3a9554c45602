/*
 * Empty configuration class with no fields or methods.
 */
package com.zalrebex.lordedex;

public class AppConfig {
}
