/*
 * Loads the presentations of one symposium, ordered by start time then title, and reloads whenever
 * the presentation content URI reports a change.
 */
package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Presentation;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Utils;

import java.util.List;

public class PresentationLoader extends BaseDataLoader<List<Presentation>> {
    public static final int CODE=R.id.code_loader_presentation;

    /**
     * Fixed at construction, so showing another symposium needs a new loader instance.
     */
    private final int mSymposiumId;

    public PresentationLoader(int symposiumId){
        super();
        mSymposiumId = symposiumId;
    }

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Presentation> data) {
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[] {Provider.CONTENT_PRESENTATION};
    }

    @Override
    protected List<Presentation> obtainData() throws Exception {
        // The id is bound to the ? placeholder as a string argument, so symposium 7 is passed as
        // "7" instead of being written into the selection text.
        return Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION, null, "symposiumID = ?", new String[] {String.valueOf(mSymposiumId)}, "presStartTime,presTitle");
    }
}
