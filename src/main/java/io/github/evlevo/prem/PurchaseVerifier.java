package io.github.evlevo.prem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

/**
 * Verifies whether a purchase is valid or not.
 */
public interface PurchaseVerifier {

    /**
     * Verifies a purchase.
     *
     * @param developerPayload The developerPayload.
     * @param purchaseData     The purchase data.
     * @param signature        The signature.
     * @return true if the purchase is valid, false otherwise.
     */
    @WorkerThread
    boolean verify(@Nullable String developerPayload, @NonNull String purchaseData, @NonNull String signature);
}
