/*
 * Turns each BaseResponse from an RxJava 2 stream into one of two callbacks: a response whose
 * isSuccess() is true goes to onSuccess with its result, while an unsuccessful response or a
 * stream error goes to onFailure.
 */
package com.mibetia.magic.puzzle.retrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 基类观察者
 */

public abstract class BaseDataObserver<T> implements Observer<BaseResponse<T>> {

    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> tBaseResult) {
        // 这里处理，根据接口返回的code值做相应的处理
        if (tBaseResult.isSuccess()) {
            onSuccess(tBaseResult.getResult());
        } else {
            // No exception exists here, so onFailure receives a null Throwable and must allow for
            // it.
            onFailure(null, tBaseResult.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, RxExceptionUtil.exceptionHandler(e));
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, String errorMsg);
}
