/*
 * Shows the search results that SearchLoader produces for one SearchResult query, and lets an item
 * add its presentation to the user's agenda. The query comes from the fragment arguments or the
 * saved state, and onCreateLoader reads it. An item tap reaches onObjectsReceived, which queues
 * the result on WorkerHandler. That handler runs on the worker looper: it checks the local
 * presentation or downloads it, flags it in the agenda, and posts spinner and message requests to
 * UiHandler, which applies them to the fragment. Both handlers are created in onViewCreated and
 * released in onCleanUp.
 */
package com.seldetra.fragment;

import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.R;
import com.seldetra.adapter.SearchResultsAdapter;
import com.seldetra.constants.Const;
import com.seldetra.domain.Presentation;
import com.seldetra.domain.SearchResult;
import com.seldetra.domain.response.ResponsePresentation;
import com.seldetra.loader.SearchLoader;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.system.CheckAgendaService;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;
import com.seldetra.views.DividerItemDecoration;

import retrofit2.Call;
import retrofit2.Response;

public class SearchResultsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SearchResult[]>, View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * The query passed to SearchLoader. It is restored from the saved state under the same key
     * that newInstance uses, so a recreated fragment repeats the same search.
     */
    private SearchResult mSearchResult;
    private SwipeRefreshLayout mRefreshLayout;
    private SearchResultsAdapter mAdapter;

    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;

    public SearchResultsFragment() {
        super();
    }

    public static SearchResultsFragment newInstance(@NonNull SearchResult searchResult) {
        final Bundle b = new Bundle();
        b.putSerializable(Const.EXTRA_SERIALIZABLE_1, searchResult);
        final SearchResultsFragment f = new SearchResultsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUiHandler = new UiHandler(this);
        // UiHandler is built first because the worker handler needs it as the target for every
        // spinner and message request.
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);

        final Bundle args = getArgs(savedInstanceState);

        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        mRefreshLayout.setDrawingCacheEnabled(false);
        mRefreshLayout.setWillNotCacheDrawing(true);
        mRefreshLayout.setNestedScrollingEnabled(true);
        // User swipes are disabled. The layout serves only as a busy indicator, turned on and off
        // through UiHandler while an agenda request runs.
        mRefreshLayout.setEnabled(false);
        // Must be read before initLoader below, because onCreateLoader builds the SearchLoader
        // from this field.
        mSearchResult = Utils.getSerializable(args, Const.EXTRA_SERIALIZABLE_1);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
        mAdapter = new SearchResultsAdapter(this);

        view.findViewById(R.id.back).setOnClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // If a loader with this id already exists, LoaderManager reuses it and redelivers its last
        // result instead of calling onCreateLoader again.
        LoaderManager.getInstance(this).initLoader(R.id.code_search, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Const.EXTRA_SERIALIZABLE_1, mSearchResult);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search_results;
    }

    @NonNull
    @Override
    public Loader<SearchResult[]> onCreateLoader(int id, @Nullable Bundle args) {
        return new SearchLoader(mSearchResult);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SearchResult[]> loader, @Nullable SearchResult[] data) {
        // The array may be null. It goes to the adapter unchanged, and the whole list is redrawn.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_search_result:
                // The first object is taken as the chosen SearchResult. A null or missing one is
                // dropped by addToAgenda, so no work is queued.
                mWorkerHandler.addToAgenda(Utils.getFromArray(objects, 0));
                break;
            default:
                super.onObjectsReceived(code, objects);
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchResult[]> loader) {
        // Drops the adapter's rows once the loader's data is no longer valid.
        mAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        // Releases the worker handler before the UI handler it posts to.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    /**
     * Reached through UiHandler for each agenda outcome. The close button has no listener, so it
     * only dismisses the dialog.
     */
    private void showMessageAlert(@StringRes int messageRes) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(messageRes)
                .setPositiveButton(R.string.close, null)
                .create()
                .show();
    }

    private static final class WorkerHandler extends com.seldetra.utils.worker.WorkerHandler<UiHandler> {
        /**
         * The only message code. Its obj carries the SearchResult.
         */
        private static final int WHAT_ADD_AGENDA = 1;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        void addToAgenda(@Nullable SearchResult searchResult) {
            if (searchResult != null) {
                // Posting to this handler moves the database and network work off the caller's
                // thread onto the worker looper.
                sendMessage(obtainMessage(WHAT_ADD_AGENDA, searchResult));
            }
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) {
            switch (msg.what) {
                case WHAT_ADD_AGENDA:
                    // The spinner is switched on for the whole request and switched off at the end
                    // of the case, whether the request succeeded, failed or carried no result.
                    uiHandler.setRefreshing(true);
                    final SearchResult searchResult = Utils.cast(msg.obj);
                    if (searchResult != null) {
                        try {
                            // A null presentation means it is not stored locally, so the
                            // symposium's full list is fetched before the agenda flag is set.
                            Presentation presentation = Presentation.obtain(searchResult.getPresentationId());
                            if (presentation == null) {
                                // Presentation not stored locally yet: fetch the symposium's presentations first
                                final Api.Common service = Api.createService(Api.Common.class);
                                final Call<ResponsePresentation> call = service.getPresentationList(searchResult.getSymposiumId());
                                // execute() blocks until the server answers, which is why this
                                // runs on the worker looper rather than the main thread.
                                final Response<ResponsePresentation> response = call.execute();
                                final ResponsePresentation body = response.body();
                                final Presentation[] presentationList = Utils.toArray(body.getPresentationList(), Presentation.class);
                                // Inserts the fetched list. The loop below then overwrites each
                                // row whose presentationId matches with that presentation's update
                                // values, one update per presentation.
                                DomainHelper.insert(Provider.CONTENT_PRESENTATION, presentationList);

                                final ContentResolver resolver = AppContext.getContentResolver();
                                for (Presentation p : presentationList) {
                                    resolver.update(Provider.CONTENT_PRESENTATION, p.toContentValuesForUpdate(), "presentationId = ?", new String[]{String.valueOf(p.getPresentationId())});
                                }

                                Presentation.addToMyAgenda(searchResult.getPresentationId(), true);
                                uiHandler.showMessage(R.string.Search__add_my_agenda);
                            } else {
                                // A presentation that is already flagged is not added twice; the
                                // user gets the error message instead.
                                if (presentation.isInMyAgenda()) {
                                    uiHandler.showMessage(R.string.Search__error_add_my_agenda);
                                } else {
                                    Presentation.addToMyAgenda(searchResult.getPresentationId(), true);
                                    uiHandler.showMessage(R.string.Search__add_my_agenda);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in the lookup, the download or the storage ends here
                            // with the generic search error. The exception is only logged.
                            uiHandler.showMessage(R.string.Search__error);
                        }
                        // Started after every non-null request, whichever branch it took and
                        // whether or not it failed.
                        CheckAgendaService.start(AppContext.getApplicationContext());
                    }
                    uiHandler.setRefreshing(false);
                    break;
            }
        }
    }

    private static final class UiHandler extends com.seldetra.utils.worker.UiHandler<SearchResultsFragment> {
        public static final int WHAT_SHOW_MESSAGE = 1;
        /**
         * Message codes. The payload travels in arg1, never in obj.
         */
        public static final int WHAT_SET_REFRESHING = 2;

        void showMessage(@StringRes int messageRes) {
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, messageRes, 0));
        }

        void setRefreshing(boolean refreshing) {
            // The flag is encoded as 1 or 0 in arg1 and decoded below by comparing with 1. For
            // example, setRefreshing(false) sends arg1 0, which hides the spinner.
            sendMessage(obtainMessage(WHAT_SET_REFRESHING, refreshing ? 1 : 0, 0));
        }

        UiHandler(@NonNull SearchResultsFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull SearchResultsFragment fragment) {
            switch (msg.what) {
                case WHAT_SHOW_MESSAGE:
                    fragment.showMessageAlert(msg.arg1);
                    break;
                case WHAT_SET_REFRESHING:
                    Utils.setRefreshing(fragment.mRefreshLayout, msg.arg1 == 1);
                    break;
            }
        }
    }
}
