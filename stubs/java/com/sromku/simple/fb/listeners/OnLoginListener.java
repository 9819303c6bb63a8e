/*
 * Stand-in for SimpleFacebook (not served): hears how a Facebook sign-in went.
 */
package com.sromku.simple.fb.listeners;

public interface OnLoginListener {

    void onLogin(String accessToken);

    void onFail(String reason);
}
