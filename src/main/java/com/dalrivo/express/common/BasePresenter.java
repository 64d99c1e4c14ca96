/*
 * Contract between a presenter and its view of type V.
 */
package com.dalrivo.express.common;

public interface BasePresenter<V> {
    void attachView(V view);

    /**
     * The view is gone; results that arrive later are dropped.
     */
    void onDetach();
}
