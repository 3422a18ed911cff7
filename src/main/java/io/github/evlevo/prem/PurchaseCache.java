package io.github.evlevo.prem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the details of the SKU's purchase, so that the ads can be decided while billing is
 * unavailable.
 */
public interface PurchaseCache {

    void put(@NonNull Purchase purchase);

    /**
     * Returns null when no purchase is kept.
     */
    @Nullable
    Purchase get();

    void clear();
}
