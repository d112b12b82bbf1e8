/*
 * Owns process-wide parsing state: one ObjectMapper and one two-thread executor, both created when
 * the class loads and handed out as they are. The mapper's behavior comes from createObjectMapper
 * plus any later addAnnotation and addTypeMapping calls, so every reader sees the same settings.
 * TransformingDeserializer wraps each Transformable class's normal deserializer and adds the
 * validity step.
 */
package com.alravik.android.content;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.alravik.android.exceptions.InvalidEntityException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one ObjectMapper of the content layer and the executor that parses responses off the main
 * thread. The mapper binds private setters too, skips unknown fields, and runs transform() on
 * every Transformable it builds, nested ones included, right after that object is read; one that
 * transform() rejects reads as null.
 */
public class Parser {
    private static final ObjectMapper objectMapper = createObjectMapper();
    /**
     * At most two parses run at once; further tasks wait in the pool's queue.
     */
    private static final ExecutorService parserExecutor = Executors.newFixedThreadPool(2);

    private Parser() {}

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Fields the classes do not declare are skipped instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Lets Jackson use setters of any visibility, private ones included.
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.ANY);
        SimpleModule module = new SimpleModule("Transformables");
        module.setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                // Checked against the bean class, so subclasses and implementations of
                // Transformable are wrapped too.
                if (Transformable.class.isAssignableFrom(beanDesc.getBeanClass())) {
                    // The wrapper keeps Jackson's own bean reading and adds the transform step
                    // after it.
                    return new TransformingDeserializer(deserializer);
                }
                return deserializer;
            }
        });
        mapper.registerModule(module);
        return mapper;
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static ExecutorService getParserExecutor() {
        return parserExecutor;
    }

    /**
     * Reads the annotations of the annotation class as if they stood on the target class.
     */
    public static void addAnnotation(Class<?> target, Class<?> annotation) {
        objectMapper.addMixIn(target, annotation);
    }

    /**
     * Reads values declared as the abstract type (an entity interface) as the implementation.
     */
    public static synchronized <T> void addTypeMapping(Class<T> abstractType, Class<? extends T> implementation) {
        // Each mapping gets its own module name, so mappings for different abstract types register
        // side by side.
        SimpleModule module = new SimpleModule("TypeMapping-" + abstractType.getName());
        module.addAbstractTypeMapping(abstractType, implementation);
        objectMapper.registerModule(module);
    }

    private static class TransformingDeserializer extends DelegatingDeserializer {
        TransformingDeserializer(JsonDeserializer<?> delegate) {
            super(delegate);
        }

        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            // Jackson calls this when it resolves or contextualizes the delegate; returning a new
            // wrapper keeps the transform step on the replacement.
            return new TransformingDeserializer(newDelegatee);
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            Object result = _delegatee.deserialize(p, ctxt);
            // A null result fails the instanceof check and is returned without a transform.
            if (result instanceof Transformable) {
                try {
                    ((Transformable) result).transform();
                } catch (InvalidEntityException e) {
                    // An entity that is not valid reads as null, so a list or map holding it
                    // keeps its valid entries (a puzzle of a day, say) and a lone one is absent.
                    Log.d("Parser", "invalid " + result.getClass().getSimpleName() + ": " + e.getMessage());
                    return null;
                }
            }
            return result;
        }
    }
}
