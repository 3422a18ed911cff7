/*
 * Declares the purchase entry point; bind, unbind, purchase and result handling are marked for the
 * main thread, while the three query and consume calls return a boolean.
 */
package io.github.evlevo.prem;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

/**
 * Premiumer abstraction for purchasing in-app products.
 */
public interface Premiumer {

    @MainThread
    void bind();

    @MainThread
    boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    @MainThread
    void unbind();

    @MainThread
    boolean purchase(@Nullable Activity activity);

    boolean skuDetails();

    boolean purchaseDetails();

    boolean consumeSku();
}
