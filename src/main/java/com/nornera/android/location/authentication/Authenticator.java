/*
 * Device registration contract: an implementation takes both tokens and reports the outcome to the
 * listener instead of returning it.
 */
package com.nornera.android.location.authentication;

/**
 * Registers the device with the server from a reCAPTCHA token and an attestation token.
 */
public interface Authenticator
{
    void register(String recaptchaToken, String attestationToken, AuthenticationRegisterListener listener);
}
