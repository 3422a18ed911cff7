package io.github.evlevo.prem;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies a purchase against the app's base64 RSA public key: the purchase data must carry the
 * payload that was sent, and its SHA1withRSA signature must check against the key.
 */
final class SignatureVerifier implements PurchaseVerifier {

    private final String signatureBase64;

    SignatureVerifier(@NonNull String signatureBase64) {
        this.signatureBase64 = signatureBase64;
    }

    @Override
    public boolean verify(@Nullable String developerPayload, @NonNull String purchaseData, @NonNull String signature) {
        try {
            if (!TextUtils.equals(developerPayload, new Purchase(purchaseData).getDeveloperPayload())) {
                return false;
            }
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
