/*
 * Completion callback with no arguments: implementers learn of success or failure but get no
 * detail.
 */
package com.lorlaren.decoration.callback;

/**
 * 成功 失败回调
 */
public interface ResultCallback {
    void onDone();
    void onFailure();
}
