/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.minovex.adsdk.core;

public abstract class BasePlacementAdUnit {

}
