package com.tellalin.sdk.listeners;

/** Result callbacks of the SDK's asynchronous calls. */
public interface Callbacks {
    /**
     * S is the type of the success result and F the type of the failure.
     */
    interface WithSuccessAndFailure<S, F> {
        void onSuccess(S val);

        void onFailure(F val);
    }

    interface WithOnlyFailure<F> {
        void onFailure(F val);
    }

    interface WithOnlySuccess<S> {
        void onSuccess(S val);
    }
}
