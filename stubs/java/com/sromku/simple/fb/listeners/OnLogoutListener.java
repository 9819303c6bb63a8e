/*
 * Stand-in for SimpleFacebook (not served): hears that the Facebook session ended.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
