/*
 * Produces the developer payload string for a purchase request; the nested default returns a new
 * random UUID string on each call.
 */
package io.github.evlevo.prem;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Generates the developer payload sent with a purchase request.
 */
public interface PayloadGenerator {

    @MainThread
    @Nullable
    String generate();

    final class UuidPayloadGenerator implements PayloadGenerator {

        @Override
        @MainThread
        public @Nullable String generate() {
            return UUID.randomUUID().toString();
        }
    }
}
