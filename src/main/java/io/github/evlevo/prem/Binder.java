/*
 * Abstracts connecting to the billing service: it checks an intent for support, binds with a
 * connection, turns the returned IBinder into the service, and wraps that service as a Billing for
 * a package.
 */
package io.github.evlevo.prem;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;

/**
 * Binds to the {@link IInAppBillingService}.
 */
interface Binder {

    @NonNull Billing billing(@NonNull String packageName, @NonNull IInAppBillingService service);

    boolean hasBillingCapabilities(@NonNull Intent intent);

    boolean bind(@NonNull Intent intent, @NonNull ServiceConnection connection,
                 int flags);

    @NonNull IInAppBillingService service(IBinder binder);

    boolean isBound();

    void unbind();
}
