/*
 * Links BillingPremiumer to the store through a Context. It checks that some service answers the
 * bind intent, binds to it, and wraps the returned IBinder as an IInAppBillingService inside an
 * InAppBilling. The connection field remembers a successful bind, so isBound and unbind act only
 * on a connection that exists.
 */
package io.github.evlevo.prem;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

/**
 * Binds to the store's billing service through a Context.
 */
final class ServiceBinder implements Binder {

    private final Context context;
    private ServiceConnection connection;

    ServiceBinder(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Billing billing(@NonNull String packageName, @NonNull IInAppBillingService service) {
        return new InAppBilling(packageName, service);
    }

    @Override
    public boolean hasBillingCapabilities(@NonNull Intent intent) {
        // With flags 0, any matching service counts; a null or empty list means no service answers
        // the intent.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }

    @Override
    public boolean bind(@NonNull Intent intent, @NonNull ServiceConnection connection, int flags) {
        if (context.bindService(intent, connection, flags)) {
            // Stored only when binding succeeds, so after a failed bind isBound stays false and
            // unbind does nothing.
            this.connection = connection;
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public IInAppBillingService service(IBinder binder) {
        return IInAppBillingService.Stub.asInterface(binder);
    }

    @Override
    public boolean isBound() {
        return connection != null;
    }

    @Override
    public void unbind() {
        if (connection != null) {
            context.unbindService(connection);
            // Cleared so that a second unbind does not call unbindService again.
            connection = null;
        }
    }
}
