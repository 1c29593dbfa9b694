/*
 * Lazily built process-wide event bus; post pushes each event into one serialized PublishSubject.
 */
package com.ixterix.read;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: post hands the event to whoever subscribed to the subject.
 */
public class RxBus {
    private static volatile RxBus sInstance;
    /**
     * toSerialized lets post run from several threads at once; a PublishSubject passes on only
     * events posted after a subscription.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }
}
