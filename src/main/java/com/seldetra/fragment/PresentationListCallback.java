/*
 * Stores the server's presentation list for one symposium. It inserts the rows through
 * DomainHelper.insertAsync, then queues one task on the single-thread executor. That task updates
 * each stored row by presentation id and restarts CheckAgendaService with the fragment's context.
 */
package com.seldetra.fragment;

import android.content.ContentResolver;

import com.seldetra.domain.Presentation;
import com.seldetra.domain.response.ResponsePresentation;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.system.CheckAgendaService;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PresentationListCallback implements Callback<ResponsePresentation> {

    /**
     * Kept only to supply a context when the agenda service is started.
     */
    final PresentationFragment fragment;

    PresentationListCallback(PresentationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<ResponsePresentation> call, Response<ResponsePresentation> response) {
        try {
            // A missing body throws here and is only printed, so nothing is inserted or updated.
            final Presentation[] presentations = Utils.toArray(response.body().getPresentationList(), Presentation.class);

            DomainHelper.insertAsync(Provider.CONTENT_PRESENTATION, presentations);
            Utils.EXECUTOR_SINGLE.execute(() -> {
                ContentResolver contentResolver = AppContext.getContentResolver();
                for (Presentation presentation : presentations) {
                    // Matches rows by presentation id; for example, id 42 becomes the selection
                    // argument "42".
                    contentResolver.update(Provider.CONTENT_PRESENTATION,
                                           presentation.toContentValuesForUpdate(),
                                           "presentationId = ?",
                                           new String[]{
                                                   String.valueOf(presentation.getPresentationId())
                                           });
                }
                CheckAgendaService.start(fragment.getContext());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponsePresentation> call, Throwable t) {

    }
}
