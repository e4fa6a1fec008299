package com.seldetra.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Set entity to keep value.
 * if user want to store some value within the key of custom entity,
 * <code>updateData</code> should be present and set entity value.
 *
 * <P>Note!<br>
 * Classes which implement this abstraction must be careful to keep track of any Android Activity/Context and
 * if so you <b>MUST have it as a WeakReference</b>.
 */
public interface IDataEntity<SELF, DATA> {

    /**
     * One of the methods for setting entity value. Values which come through this method should not raise
     * appearance of {@link IObjectsReceiver}.
     *
     * @param value
     *            New entity value.
     * @param objects
     *            Some unpredictable data.
     */
    void bindData (@Nullable DATA value, @NonNull Object... objects);

    /**
     * Another way for setting entity value. Values which come through this method should raise appearance
     * of {@link IObjectsReceiver}.
     *
     * @param value
     *            New entity value.
     * @param objects
     *            Some unpredictable data.
     */
    void updateData (@Nullable DATA value, @NonNull Object... objects);

    /**
     * Receiver gives some way to communicate with some other object without having strictly defined behaviour of
     * this communication. basically just set the receiver and be sure that it will knew what to do with data
     * come from this object.
     *
     * @param receiver
     *            Any receiver for some objects.
     */
    void setReceiver (@Nullable WeakReference<IObjectsReceiver> receiver);

    /**
     * It depends on implementation, but basically there should be a <code>getData()</code>. If not the case it
     * should be {@link DataEntity}.
     *
     * @return The entity value.
     */
    @Nullable
    DATA getData ();

    /**
     * Important interface for usages within Java anonymous classes.
     *
     * @return Exact implementation of this interface.
     */
    @NonNull
    SELF getSelf ();
}
