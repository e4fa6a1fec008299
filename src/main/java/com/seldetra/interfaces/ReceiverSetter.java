package com.seldetra.interfaces;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Determine Activity or Class which is going to get/set object as a receiver.
 *
 */
public interface ReceiverSetter {

    /**
     * Set objects receiver.
     *
     * @param receiver
     *            Receiver.
     */
    void setObjectsReceiver (@Nullable WeakReference<IObjectsReceiver> receiver);
}
