/*
 * Reads one entity of a given type from a stream with the shared mapper, and closes the stream
 * whether or not the read succeeds.
 */
package com.alravik.android.content;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an entity from a stream (a bundled resource or a response body); the parser runs the
 * entity's transform(). Gives null when the stream cannot be read or the entity is not valid.
 */
public class ResourceRequest<T> {
    public T load(InputStream inputStream, Class<? extends T> type) {
        try {
            return Parser.getObjectMapper().readValue(inputStream, type);
        } catch (IOException e) {
            e.printStackTrace();
            // Read and parse errors give null, just as an entity that fails transform() does.
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
