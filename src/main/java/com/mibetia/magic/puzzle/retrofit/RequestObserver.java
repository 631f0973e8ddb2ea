/*
 * Abstract observer type for requests that adds only a constructor taking a Context to
 * BaseDataObserver.
 */
package com.mibetia.magic.puzzle.retrofit;

import android.content.Context;

/**
 * 每个请求使用的观察者，结果由 onSuccess / onFailure 交给页面
 */
public abstract class RequestObserver<T> extends BaseDataObserver<T> {

    public RequestObserver(Context context) {
    }
}
