/*
 * Loads all symposiums ordered by date then start time, and reloads when the symposium content URI
 * reports a change.
 */
package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Symposium;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Utils;

import java.util.List;

/**
 * Loading symposiums from database
 *
 */
public class SymposiumLoader extends BaseDataLoader<List<Symposium>> {
    public static final  int CODE=R.id.code_symposium_loader;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Symposium> data) {
        // An empty list forces a fresh query on every start instead of reusing the cached one.
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[]{Provider.CONTENT_SYMPOSIUM};
    }

    @Override
    protected List<Symposium> obtainData() {
        // Any unchecked exception from the query is caught by the base class, which logs it and
        // delivers null.
        return Utils.fromCursorList(Symposium.class,Provider.CONTENT_SYMPOSIUM,null,null,null,"symposiumDate,symposiumStartTime");

    }

}
