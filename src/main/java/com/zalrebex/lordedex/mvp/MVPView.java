/*
 * Callbacks a presenter uses to report an error code and show or hide progress.
 */
package com.zalrebex.lordedex.mvp;

public interface MVPView {

    public void showError(final int errorCode);

    public void showProgress();

    public void hideProgress();
}
