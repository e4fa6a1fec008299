/*
 * Shows the presentations the user has added to their agenda, loaded by MyAgendaLoader, and lets
 * the user remove entries or open one through the parent. Each time the view is created it also
 * fetches the list of dates from the API. For every date returned it then requests that day's
 * symposium list and stores each result under Provider.CONTENT_SYMPOSIUM. A removal updates the
 * list at once, is persisted on the database pool and then restarts CheckAgendaService.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.R;
import com.seldetra.adapter.MyAgendaAdapter;
import com.seldetra.domain.Date;
import com.seldetra.domain.Presentation;
import com.seldetra.domain.response.ResponseDate;
import com.seldetra.domain.response.ResponseSympoList;
import com.seldetra.loader.MyAgendaLoader;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.system.CheckAgendaService;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;
import com.seldetra.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAgendaFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Presentation>>,
                                                              MyAgendaAdapter.OnMyAgendaSelectedListener {

    private RecyclerView mRecyclerView;
    private MyAgendaAdapter mAdapter;
    /**
     * Shared by every per-date request, so each day's response is inserted on its own as it
     * arrives. A missing body throws inside the try and is only printed.
     */
    private final Callback<ResponseSympoList> mSympoListCallback = new Callback<ResponseSympoList>() {
        @Override
        public void onResponse(Call<ResponseSympoList> call, Response<ResponseSympoList> response) {
            try {
                DomainHelper.insertAsync(Provider.CONTENT_SYMPOSIUM, response.body().getSympoArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseSympoList> call, Throwable t) {

        }
    };

    public static MyAgendaFragment newInstance() {
        return new MyAgendaFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mAdapter = new MyAgendaAdapter();
        mAdapter.setOnMyAgendaSelectedListener(this);
        // The adapter holds the fragment only through a WeakReference.
        mAdapter.setReceiver(new WeakReference<>(this));

        mRecyclerView.setAdapter(mAdapter);
        getLoaderManager().initLoader(R.id.code_loader_my_agenda, null, this);

        // The same service instance issues the dates call and all the per-date follow-up calls.
        Api.Common service = Api.createService(Api.Common.class);
        service.getDates()
               .enqueue(new Callback<ResponseDate>() {
                   @Override
                   public void onResponse(Call<ResponseDate> call, Response<ResponseDate> response) {
                       ResponseDate body = response.body();
                       // A missing body or date list ends the chain before any symposium request
                       // is made.
                       if (body == null || body.getDates() == null) {
                           return;
                       }
                       List<Date> dates = body.getDates();

                       // Makes one getSimpoList request per date; for example, three dates give
                       // three enqueued calls that all share mSympoListCallback.
                       for (Date date : dates) {
                           Log.LOG.toLog("Catch date: " + AppContext.getGson().toJson(date));
                           service.getSimpoList(date.getDate()).enqueue(mSympoListCallback);
                       }
                   }

                   @Override
                   public void onFailure(Call<ResponseDate> call, Throwable t) {
                       Log.LOG.toLog("Catch date failure " + t.getLocalizedMessage());
                   }
               });
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        if (code == R.id.code_remove_my_agenda) {
            final Presentation presentation = Utils.getFromArray(objects, 0);
            if (presentation != null) {
                // The flag is cleared and the row removed from the adapter before the database
                // write, so the list changes without waiting for it.
                presentation.setInMyAgenda(false);
                mAdapter.remove(presentation);
                DbThreadPoolManager.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Persists the removal by presentation id, then restarts
                        // CheckAgendaService with the fragment's current context.
                        Presentation.addToMyAgenda(presentation.getPresentationId(), false);
                        CheckAgendaService.start(MyAgendaFragment.this.getContext());
                    }
                });
            }
        }
    }

    @Override
    public Loader<List<Presentation>> onCreateLoader(int id, Bundle args) {
        return new MyAgendaLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Presentation>> loader, List<Presentation> data) {
        mAdapter.setData(data);
        Utils.updatePresentations(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Presentation>> loader) {
        // Passing null clears the adapter when the loader's data is released.
        mAdapter.setData(null);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my_agenda;
    }

    @Override
    public void onMyAgendaSelected(@NonNull Presentation presentation) {
        // A tap is forwarded to the parent with code_my_agenda_clicked and the chosen
        // presentation.
        receiveObjectsToParent(R.id.code_my_agenda_clicked, presentation);
    }
}
