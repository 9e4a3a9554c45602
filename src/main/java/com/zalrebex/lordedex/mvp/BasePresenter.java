/*
 * Holds the bound view until unBindView sets it back to null.
 */
package com.zalrebex.lordedex.mvp;

public abstract class BasePresenter<T> {

    protected MVPView mvpView;

    public void bindView(MVPView view) {
        this.mvpView = view;
    }

    public void unBindView() {
        mvpView = null;
    }
}
