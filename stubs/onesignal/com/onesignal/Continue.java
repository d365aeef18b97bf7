/*
 * Stand-in for the OneSignal push SDK (see OneSignal.java): the continuation that an
 * asynchronous call answers.
 */
package com.onesignal;

public final class Continue<T> {

    public interface Result<T> {
        boolean isSuccess();

        T getData();
    }

    public interface Consumer<T> {
        void accept(Result<T> result);
    }

    private final Consumer<T> onFinish;

    private Continue(Consumer<T> onFinish) {
        this.onFinish = onFinish;
    }

    public static <T> Continue<T> none() {
        return new Continue<>(null);
    }

    /**
     * This stub calls the consumer at once on the resuming thread, whereas OneSignal's
     * Continue.with defaults to the main thread.
     */
    public static <T> Continue<T> with(Consumer<T> onFinish) {
        return new Continue<>(onFinish);
    }

    void resume(boolean success, T data) {
        if (onFinish == null) {
            return;
        }
        onFinish.accept(new Result<T>() {
            @Override
            public boolean isSuccess() {
                return success;
            }

            @Override
            public T getData() {
                return data;
            }
        });
    }
}
