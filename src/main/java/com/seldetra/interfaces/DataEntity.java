package com.seldetra.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Low level interface representing a minimal set of operations related to entity and its value.
 * Usually you don't need to use directly this, but its inheritances. If not <b>ABSOLUTELY NEEDED</b>
 * implement this interface directly.
 *
 * @param <SELF> Class itself.
 * @param <DATA> Type of entity.
 */
public interface DataEntity<SELF, DATA> {

    /**
     * If user want to store some value within the key of custom entity,
     * <code>setData()</code> method should be present and should set entity value.
     *
     * @param value
     *            New entity value.
     * @param flag
     *            Some flag.
     * @param isUserChanged
     *            Flag which indicate who actually changes the value (user/auxiliary code).
     * @param objects
     *            Some unpredictable data.
     */
    void setData (@Nullable DATA value, int flag, boolean isUserChanged,
                  @NonNull Object... objects);

    /**
     * It depends on implementation, but basically there should be a <code>getData()</code>. If not the case it
     * should be {@link IDataEntity}.
     *
     * @return The entity value.
     */
    @Nullable
    DATA getData ();

    /**
     * Note! Classes which implement this method must be careful to keep track of any Android
     * Activity/Context and if so, you <b>MUST</b> have it as a WeakReference.
     * <P>
     * Allow to obtain the origin implementation within some interface.
     *
     * @return Exact implementation of this interface.
     */
    @NonNull
    SELF getSelf ();
}
