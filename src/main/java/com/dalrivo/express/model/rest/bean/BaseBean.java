/*
 * Gson fills the response field, by its name, from each answer's JSON.
 */
package com.dalrivo.express.model.rest.bean;

/**
 * Envelope of every API answer; the payload is in response.
 */
public class BaseBean<T> {
    private T response;

    public T getResponse() {
        return response;
    }
}
