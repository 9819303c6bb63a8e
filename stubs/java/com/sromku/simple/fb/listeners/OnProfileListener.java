/*
 * Stand-in for SimpleFacebook (not served): receives the signed-in user's profile.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {

    void onComplete(Profile profile);

    void onFail(String reason);
}
