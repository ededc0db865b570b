/*
 * Runnable base that holds a success flag, false by default, set through the chainable setSuccess.
 */
package uk.co.peldevik.chopshop.utils;

public abstract class SuccessStateCallback implements Runnable {
    private boolean isSuccess = false;

    public SuccessStateCallback setSuccess(boolean success) {
        this.isSuccess = success;
        return this;
    }
}
