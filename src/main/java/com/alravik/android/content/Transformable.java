/*
 * The parser calls this hook on each Transformable right after reading it; throwing makes that
 * object read as null.
 */
package com.alravik.android.content;

import com.alravik.android.exceptions.InvalidEntityException;

/**
 * An entity that finishes itself after parsing; it throws when what was read is not usable.
 */
public interface Transformable {
    void transform() throws InvalidEntityException;
}
