/*
 * A common base for list row views. It stores the item last bound, reflects the selected flag as
 * the activated state, and holds the click receiver only through a weak reference. Subclasses call
 * super.setData first, then fill their own widgets, and read the receiver through getReceiver when
 * a tap arrives.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.interfaces.Cleaning;
import com.seldetra.interfaces.DataEntity;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.interfaces.ReceiverSetter;
import com.seldetra.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class BaseDataView<DATA> extends LinearLayout implements Cleaning, DataEntity<BaseDataView, DATA>, ReceiverSetter {

    private DATA mData;
    /**
     * The reference is weak so a row does not keep its receiver alive. Because of this,
     * getReceiver can return null and callers check for it.
     */
    private WeakReference<IObjectsReceiver> mReceiver;

    public BaseDataView(Context context) {
        this(context, null);
    }

    public BaseDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setObjectsReceiver(@Nullable WeakReference<IObjectsReceiver> objectsReceiver) {
        this.mReceiver = objectsReceiver;
    }

    @Override
    public void setData(@Nullable DATA data, int position, boolean isSelected, @NonNull Object... args) {
        // The item is stored even when it is null, so getData always returns the latest bind.
        this.mData = data;
        setActivated(isSelected);
    }

    @Nullable
    @Override
    public DATA getData() {
        return mData;
    }

    @Nullable
    protected final IObjectsReceiver getReceiver() {
        return Utils.getObjectFromReference(mReceiver);
    }

    @Override
    public void onCleanUp() throws Exception {
    }

    @NonNull
    @Override
    public BaseDataView getSelf() {
        return this;
    }
}
