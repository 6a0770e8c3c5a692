/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zenvolix.documentscanner.activities;

public abstract class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
