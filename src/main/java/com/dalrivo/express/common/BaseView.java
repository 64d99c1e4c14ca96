/*
 * Lets a presenter report a failed request's code and message.
 */
package com.dalrivo.express.common;

public interface BaseView {
    void onError(int code, String message);
}
