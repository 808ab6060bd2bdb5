/*
 * Declares an empty class with no fields or methods.
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

public class Test {
}
