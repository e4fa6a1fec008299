/*
 * Lists congress symposia from the local content provider, with a strip of date tabs, a name
 * filter and a search box whose dropdown opens a result. A WorkerHandler on the worker looper
 * checks the stored symposia and, when they are empty or a refresh is forced, downloads the dates
 * and each date's symposia synchronously, replacing the table. The symposium loader then hands the
 * list to SympoAdapter, and the distinct dates go to DatesAdapter with equal widths. Separately,
 * onResume downloads all search results into their own table, and typing two or more characters
 * restarts a SearchLoader that fills the dropdown. The refresh spinner is switched only through
 * UiHandler messages, so the worker thread never touches mRefreshLayout itself.
 */
package com.seldetra.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.R;
import com.seldetra.adapter.DatesAdapter;
import com.seldetra.adapter.SympoAdapter;
import com.seldetra.constants.Const;
import com.seldetra.domain.Date;
import com.seldetra.domain.SearchResult;
import com.seldetra.domain.Symposium;
import com.seldetra.domain.response.ResponseDate;
import com.seldetra.domain.response.ResponseSympoList;
import com.seldetra.loader.SearchLoader;
import com.seldetra.loader.SymposiumLoader;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScientificProgramFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Symposium>>,
        SympoAdapter.OnSympoSelectedListener, SwipeRefreshLayout.OnRefreshListener, Callback<SearchResult[]> {

    /**
     * Dropdown adapter whose filter does no local matching: performFiltering reports the current
     * item count for any non-null constraint, so the AutoCompleteTextView shows every item the
     * search loader put in, and the narrowing is done by the query.
     */
    private static final class SearchAdapter extends ArrayAdapter<SearchResult> implements Filterable {

        private Filter filter = new Filter() {
            @Override
            @SuppressWarnings("DuplicatedCode")
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults out = new FilterResults();
                if (constraint != null) {
                    out.count = getCount();
                }
                return out;
            }

            @Override
            @SuppressWarnings("DuplicatedCode")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero items nothing is published, so an empty result set does not redraw the
                // dropdown.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
            }
        };

        public SearchAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    /**
     * Carries the refreshing flag as a Message so that code running on the worker looper can ask
     * for the spinner change without calling the view directly.
     */
    private static final class UiHandler extends com.seldetra.utils.worker.UiHandler<ScientificProgramFragment> {

        private static final int WHAT_SET_REFRESHING = 3;

        void setRefreshing(boolean refreshing) {
            // The boolean is packed into arg1 as 1 or 0; arg2 is unused.
            sendMessage(obtainMessage(WHAT_SET_REFRESHING, refreshing ? 1 : 0, -1));
        }

        UiHandler(@NonNull ScientificProgramFragment owner) {
            super(owner);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull ScientificProgramFragment owner) {
            switch (msg.what) {
                case WHAT_SET_REFRESHING: {
                    // This is the only place where the fragment's refresh layout is changed from a
                    // UiHandler message.
                    Utils.setRefreshing(owner.mRefreshLayout, msg.arg1 == 1);
                    break;
                }
            }
        }
    }

    private static final class WorkerHandler extends com.seldetra.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_PREPARE_DATA = 1;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * clean set to true forces a download even when symposia are already stored; false
         * downloads only when the table is empty.
         */
        void prepareData(boolean clean) {
            sendMessage(obtainMessage(WHAT_PREPARE_DATA, clean ? 1 : 0, -1));
        }

        @Override
        protected void onHandleMessage(Message message, @NonNull UiHandler ui) throws Exception {
            switch (message.what) {
                case WHAT_PREPARE_DATA: {

                    try {
                        // The matching setRefreshing(false) sits in the finally block, so the
                        // spinner stops even when a synchronous call below throws.
                        ui.setRefreshing(true);

                        final boolean clean = message.arg1 == 1;
                        // The stored list serves only to test whether anything is stored; its sort
                        // order does not matter here.
                        final List<Symposium> symposiums = Utils.fromCursorList(
                                Symposium.class,
                                Provider.CONTENT_SYMPOSIUM,
                                null,
                                null,
                                null,
                                "symposiumDate,symposiumStartTime");

                        if (Utils.isNullOrEmpty(symposiums) || clean) {
                            final Api.Common service = Api.createService(Api.Common.class);
                            // execute() blocks this worker thread until the answer arrives; an
                            // IOException leaves onHandleMessage after the finally block runs.
                            final ResponseDate responseDate = service.getDates().execute().body();
                            // An error answer has no dates body and keeps the stored symposia.
                            if (responseDate != null) {
                                // The old symposia are deleted only after a dates body has
                                // arrived, then each date is fetched and inserted in turn; a date
                                // whose list answer has no body adds nothing until the next
                                // refresh.
                                DomainHelper.delete(Provider.CONTENT_SYMPOSIUM, null, null);
                                final Date[] dates = Utils.toArray(responseDate.getDates(), Date.class);
                                for (final Date date : dates) {
                                    final ResponseSympoList responseSympo = service.getSimpoList(date.getDate()).execute().body();
                                    if (responseSympo != null) {
                                        final Symposium[] symposiumsOfDate = responseSympo.getSympoArray();
                                        DomainHelper.insert(Provider.CONTENT_SYMPOSIUM, symposiumsOfDate);

                                        final ContentResolver cr = AppContext.getContentResolver();
                                        for (final Symposium symposium : symposiumsOfDate) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("symposiumDate", symposium.getDate());
                                            cv.put("symposiumEndTime", symposium.getEndTime());
                                            cv.put("symposiumStartTime", symposium.getStartTime());
                                            cv.put("symName", symposium.getName());

                                            // Copies each symposium's date, start and end time and
                                            // name into the presentation rows with the matching
                                            // symposiumID, so those rows carry the same schedule
                                            // as the symposium table.
                                            cr.update(Provider.CONTENT_PRESENTATION,
                                                    cv,
                                                    "symposiumID = ?",
                                                    new String[]{String.valueOf(symposium.getId())});
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        ui.setRefreshing(false);
                    }
                    break;
                }
            }
        }
    }

    public static ScientificProgramFragment newInstance() {
        return new ScientificProgramFragment();
    }

    private SearchAdapter mSearchAdapter;
    private SympoAdapter mAdapter;
    private DatesAdapter mDatesAdapter;

    /**
     * The worker and UI handlers are built in onViewCreated and released in onCleanUp.
     */
    private WorkerHandler mWorkerHandler;
    private UiHandler mUiHandler;

    private RecyclerView    mRecyclerView;
    private RecyclerView    mRecyclerViewDates;
    private AutoCompleteTextView mSearchField;
    private AutoCompleteTextView mSearchProgrammeField;
    private SwipeRefreshLayout mRefreshLayout;

    private Api.Common mService;

    private final LoaderManager.LoaderCallbacks<SearchResult[]> mSearchLoaderCallbacks = new LoaderManager.LoaderCallbacks<SearchResult[]>() {
        @Override
        public Loader<SearchResult[]> onCreateLoader(int i, Bundle bundle) {
            // The query comes from the bundle that restartLoader receives, and defaults to an
            // empty string when the bundle holds none.
            return new SearchLoader(Utils.getString(bundle, "query", ""));
        }

        @Override
        public void onLoadFinished(Loader<SearchResult[]> loader, SearchResult[] results) {
            // Each finished load replaces the dropdown contents; a null result leaves the list
            // empty.
            mSearchAdapter.clear();
            if (results != null) {
                mSearchAdapter.addAll(results);
            }
        }

        @Override
        public void onLoaderReset(Loader<SearchResult[]> loader) {
            mSearchAdapter.clear();
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_scientific_program;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchAdapter = new SearchAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        mAdapter = new SympoAdapter();
        mDatesAdapter = new DatesAdapter(this);

        mUiHandler = new UiHandler(this);
        // The worker handler holds the UI handler, so messages flow one way: worker posts
        // refreshing changes, UiHandler applies them to the fragment.
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);

        mService = Api.createService(Api.Common.class);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerViewDates = view.findViewById(R.id.recycler_view_dates);

        DividerItemDecoration itemDecorator =
                new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vertical_divider_white));
        // The white vertical divider goes between the date tabs; the symposium list gets its own
        // vertical-list divider below.
        mRecyclerViewDates.addItemDecoration(itemDecorator);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewDates.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new com.seldetra.views.DividerItemDecoration(getContext(),
                com.seldetra.views.DividerItemDecoration.VERTICAL_LIST));

        mSearchField = view.findViewById(R.id.search);
        mSearchProgrammeField = view.findViewById(R.id.search_programme);

        mSearchField.setAdapter(mSearchAdapter);
        mAdapter.setOnSympoSelectedListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerViewDates.setAdapter(mDatesAdapter);

        // Picking a dropdown entry forwards that SearchResult to the parent under code_search; a
        // null item is ignored.
        mSearchField.setOnItemClickListener((parent, view1, position, id) -> {
            final SearchResult sr =  mSearchAdapter.getItem(position);
            if (sr != null) {
                receiveObjectsToParent(R.id.code_search, sr);
            }
        });

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Choosing a dropdown item writes its text into the field; returning here keeps
                // that completion from starting a new search.
                if (mSearchField.isPerformingCompletion()) {
                    return;
                }
                // Fewer than two characters leave the current dropdown untouched and start no
                // load.
                if (s.length() < 2) {
                    return;
                }

                final String query = s.toString();
                mSearchAdapter.clear();

                if (!TextUtils.isEmpty(query) && query.length() > 1) {
                    final Bundle extras = new Bundle();
                    extras.putString("query", query);
                    // restartLoader with the same id drops the load for the previous text, so only
                    // the latest query fills the dropdown.
                    LoaderManager.getInstance(ScientificProgramFragment.this)
                            .restartLoader(R.id.code_search, extras, mSearchLoaderCallbacks);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mSearchProgrammeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke, including deletions down to empty, is passed to the symposium
                // adapter as the name filter.
                mAdapter.setNameFilter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        mRefreshLayout.setDrawingCacheEnabled(false);
        mRefreshLayout.setWillNotCacheDrawing(true);
        mRefreshLayout.setNestedScrollingEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);

        mSearchAdapter.clear();
        // Starts, or reattaches to, the symposium loader; its result arrives in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(R.id.code_symposium_loader, null, this);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_dates_adapter: {
                // The code_dates_adapter message carries a String at index 0, which becomes the
                // symposium adapter's filter; any other code goes to the base class.
                mAdapter.setFilter(Utils.<String>getFromArray(objects, 0));
                break;
            }
            default: {
                super.onObjectsReceived(code, objects);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Not forced: the network is used only when no symposia are stored.
        mWorkerHandler.prepareData(false);
        // Each resume fetches the full search index again; onResponse stores it.
        Api.createService(Api.Common.class).getSearchResults().enqueue(this);
        // Clearing the field gives text shorter than two characters, so the watcher starts no
        // search.
        mSearchField.setText("");
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        // Releases both handlers created in onViewCreated.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    @Override
    public Loader<List<Symposium>> onCreateLoader(int id, Bundle args) {
        return new SymposiumLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Symposium>> loader, List<Symposium> data) {
        mAdapter.setData(data);
        final int datesCount = mAdapter.getDates().size();
        if (datesCount > 0) {
            // Width per date tab: screen width minus 2 × DP_8 of outer margin and DP_2 for each of
            // the datesCount − 1 gaps, divided evenly and truncated. Taking a 1080 px screen, DP_8
            // = 24 and DP_2 = 6 as an example, three dates give (1080 − 48 − 12) / 3 = 340 px
            // each.
            final int margin = Const.DP_8 + Const.DP_8;
            final int freeWidth = AppContext.getDisplayWidth() - margin - Const.DP_2 * (datesCount - 1);
            final int itemWidth = (int) (freeWidth / (double) datesCount);
            // Clearing the pool keeps recycled date views with an old width from being reused
            // after the width changes.
            mRecyclerViewDates.getRecycledViewPool().clear();
            mDatesAdapter.setItemWidth(itemWidth);
            mDatesAdapter.setData(mAdapter.getDates());
        }

        // An empty or null list starts a forced refresh, which leads to a download when network
        // use is allowed.
        if (Utils.isNullOrEmpty(data)) {
            onRefresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Symposium>> loader) {
        mAdapter.setData(null);
    }

    @Override
    public void onSympoSelected(@NonNull Symposium symposium) {
        receiveObjectsToParent(R.id.code_symposium_clicked, symposium);
    }

    //region Update
    @Override
    public void onRefresh() {
        // When the network check fails, the spinner started by the swipe gesture is turned off
        // again.
        if (checkCanDoNetworkOperation(true)) {
            mUiHandler.setRefreshing(true);
            mWorkerHandler.prepareData(true);
            // The search dropdown is emptied as well, since its entries may belong to the data
            // being replaced.
            mSearchAdapter.clear();
        } else {
            mUiHandler.setRefreshing(false);
        }
    }
    //endregion

    @Override
    public void onResponse(Call<SearchResult[]> call, final Response<SearchResult[]> response) {
        // The table writes run on the DB pool, off the callback thread. The delete comes first, so
        // the table holds only the latest response; an error answer has no body and keeps it.
        if (response.body() == null) {
            return;
        }
        DbThreadPoolManager.getInstance().execute(() -> {
            DomainHelper.delete(Provider.CONTENT_SEARCH_RESULT);
            DomainHelper.insert(Provider.CONTENT_SEARCH_RESULT, response.body());
        });
    }

    @Override
    public void onFailure(Call<SearchResult[]> call, Throwable t) {
        // A failed fetch is only logged; the stored search results stay as they were.
        Log.LOG.toLog(t);
    }
}
