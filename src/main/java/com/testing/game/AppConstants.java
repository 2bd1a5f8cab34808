/*
 * Declares an empty final class with no fields or methods.
 */
package com.testing.game;

public final class AppConstants {
}
