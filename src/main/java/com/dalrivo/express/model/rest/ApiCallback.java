/*
 * Adapts Retrofit's callback into two methods, and each Retrofit callback leads to exactly one of
 * onSuccess or onError.
 */
package com.dalrivo.express.model.rest;

import com.dalrivo.express.model.event.RequestLimitEvent;
import com.dalrivo.express.model.event.UnauthorizedEvent;
import com.dalrivo.express.model.rest.bean.BaseBean;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the envelope. Errors carry the HTTP code, 0 for a cancelled call and -1 for a call that
 * got no answer; 401 and 429 are also posted on the default bus.
 */
public abstract class ApiCallback<T> implements Callback<BaseBean<T>> {

    public abstract void onSuccess(T result);

    public abstract void onError(int code, String message);

    @Override
    public void onResponse(Call<BaseBean<T>> call, Response<BaseBean<T>> response) {
        // Success needs both a 2xx status and a parsed body. A 2xx answer with no body falls
        // through and reaches onError with its 2xx code. The payload passed on may itself be null,
        // as it is for Void answers.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body().getResponse());
            return;
        }
        // These bus events are posted before onError runs, so subscribers hear of a 401 or 429
        // even when the caller's onError does nothing.
        if (response.code() == 401) {
            EventBus.getDefault().post(new UnauthorizedEvent());
        } else if (response.code() == 429) {
            EventBus.getDefault().post(new RequestLimitEvent());
        }
        onError(response.code(), response.message());
    }

    @Override
    public void onFailure(Call<BaseBean<T>> call, Throwable t) {
        // t.getMessage() may be null, so onError can receive a null message.
        onError(call.isCanceled() ? 0 : -1, t.getMessage());
    }
}
