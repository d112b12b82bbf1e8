/*
 * Converts a parsed value into the caller's type; determineResult treats InvalidEntityException as
 * a null result.
 */
package com.alravik.android.content;

import com.alravik.android.exceptions.InvalidEntityException;

/**
 * Turns a parsed value into the value handed to the caller.
 */
public interface Transformer<Input, Output> {
    Output transform(Input input) throws InvalidEntityException;
}
