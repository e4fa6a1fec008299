package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Presentation;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Utils;

import java.util.List;

public class MyAgendaLoader extends BaseDataLoader<List<Presentation>> {
    public static final int CODE=R.id.code_loader_my_agenda;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Presentation> data) {
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        // Reloads on any presentation change, not just rows with myAgenda set, and when the
        // symposia are refreshed, so the fragment brings the listed ones up to date.
        return new Uri[] {Provider.CONTENT_PRESENTATION, Provider.CONTENT_SYMPOSIUM};
    }

    @Override
    protected List<Presentation> obtainData() throws Exception {
        // Only rows with myAgenda = 1; date, then start time, then title, so presentations
        // starting together sort alphabetically.
        return Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION,null,"myAgenda = 1",null,"symposiumDate,presStartTime,presTitle");
    }
}
