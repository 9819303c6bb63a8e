/*
 * Stand-in for SimpleFacebook (not served): hears how a publish went.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    public abstract void onComplete(String postId);

    public void onThinking() {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
