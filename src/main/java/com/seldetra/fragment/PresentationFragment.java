/*
 * Shows one symposium's header and its presentations, with back, Q&A and voting buttons whose
 * visibility follows the symposium's flags. The Symposium arrives in the arguments under
 * Const.EXTRA_OBJECT and is saved back under the same key. The loader and the network refresh both
 * key on its id. The list comes from PresentationLoader, while PresentationListCallback stores the
 * server's presentation list. Toggling a presentation's agenda flag updates the list at once and
 * persists the change on the database pool.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.R;
import com.seldetra.adapter.PresentationAdapter;
import com.seldetra.constants.Const;
import com.seldetra.domain.Presentation;
import com.seldetra.domain.Symposium;
import com.seldetra.loader.PresentationLoader;
import com.seldetra.network.Api;
import com.seldetra.system.CheckAgendaService;
import com.seldetra.utils.Utils;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;
import com.seldetra.views.DividerItemDecoration;
import com.seldetra.views.ViewSymposiumItem;

import java.util.List;

public class PresentationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Presentation>>,
                                                                  View.OnClickListener {

    private RecyclerView mRecyclerView;
    private PresentationAdapter mAdapter;
    private ViewSymposiumItem mViewSymposiumItem;
    private TextView mTvBack;
    private TextView mTvVota;
    private TextView mTvQa;
    private Symposium mSymposium;

    /**
     * The symposium is stored whole in the argument Bundle, so it must be Serializable.
     */
    public static PresentationFragment newInstance(@NonNull Symposium symposium) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Const.EXTRA_OBJECT, symposium);
        PresentationFragment fragment = new PresentationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that mSymposium is set before any loader callback; onViewCreated reads it
        // again from the same source.
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), Const.EXTRA_OBJECT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), Const.EXTRA_OBJECT);
        mViewSymposiumItem = view.findViewById(R.id.symposium_item);
        mViewSymposiumItem.horizontal(true);
        mTvVota = view.findViewById(R.id.vota);
        mTvQa = view.findViewById(R.id.qa);
        mTvBack = view.findViewById(R.id.back);
        mTvVota.setOnClickListener(this);
        mTvQa.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mAdapter = new PresentationAdapter();

        mAdapter.setObjectsReceiver(this);

        mRecyclerView.setAdapter(mAdapter);
        // Each button is shown only when the matching symposium flag is set; otherwise it is GONE
        // and takes no layout space.
        Utils.changeVisibility(mSymposium.isVoting() ? View.VISIBLE : View.GONE, mTvVota);
        Utils.changeVisibility(mSymposium.isQa() ? View.VISIBLE : View.GONE, mTvQa);
        mViewSymposiumItem.setData(mSymposium);
        // Must come after mSymposium is read, because onCreateLoader uses its id.
        LoaderManager.getInstance(this).initLoader(R.id.code_loader_presentation, null, this);

        // Requests this symposium's presentations from the server. The callback keeps the fragment
        // only to get a context.
        Api.createService(Api.Common.class)
           .getPresentationList(mSymposium.getId()).enqueue(new PresentationListCallback(this));
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        if (code == R.id.code_presentation_item_view_add_my_agenda) {
            Presentation presentation = Utils.getFromArray(objects, 0);
            if (presentation != null) {
                // The id and the new flag are copied into finals, so the background task writes
                // the state chosen at tap time.
                final int presentationId = presentation.getPresentationId();

                // Inverts the flag, so a presentation not in the agenda becomes part of it and the
                // reverse. The whole list is redrawn before the write.
                final boolean inMyAgenda = !presentation.isInMyAgenda();
                presentation.setInMyAgenda(inMyAgenda);

                mAdapter.notifyDataSetChanged();

                DbThreadPoolManager.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        Presentation.addToMyAgenda(presentationId, inMyAgenda);
                        CheckAgendaService.start(PresentationFragment.this.getContext());
                    }
                });
            }
        } else {
            // Any other code is passed to BaseFragment's handling.
            super.onObjectsReceived(code, objects);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under EXTRA_OBJECT, the same key that onCreate and onViewCreated look up through
        // getArgs.
        if (mSymposium != null) {
            outState.putSerializable(Const.EXTRA_OBJECT, mSymposium);
        }
    }

    @Override
    @NonNull
    public Loader<List<Presentation>> onCreateLoader(int id, Bundle args) {
        // Relies on mSymposium having been set in onCreate; the loader lists the presentations for
        // that symposium id.
        return new PresentationLoader(mSymposium.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Presentation>> loader, List<Presentation> data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Presentation>> loader) {
        mAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        // Back pops the stack; Q&A and voting pass the symposium to the parent, each with its own
        // code.
        switch (v.getId()) {
            case R.id.back: {
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
            }
            case R.id.qa: {
                receiveObjectsToParent(R.id.code_start_qa, mSymposium);
                break;
            }
            case R.id.vota: {
                receiveObjectsToParent(R.id.code_start_vota, mSymposium);
                break;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_presentation;
    }
}
