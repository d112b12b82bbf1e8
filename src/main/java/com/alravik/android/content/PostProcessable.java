/*
 * Marks an entity whose built state gets a second, validity-checking pass.
 */
package com.alravik.android.content;

/**
 * An entity with a second pass after it is built; returns false when the result is not usable.
 */
public interface PostProcessable {
    boolean postProcess();
}
