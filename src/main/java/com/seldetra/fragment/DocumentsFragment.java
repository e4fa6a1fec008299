/*
 * Lists documents from a local content store through a loader, refreshes that store from the
 * server, and opens a chosen document as a PDF. onViewCreated starts the loader and an async fetch
 * whose result replaces every stored document on a database pool thread. Tapping an item saves it
 * in mChoosedDocument and asks for write storage permission. Once it is granted, WorkerHandler
 * looks for a cached copy in the documents directory, downloads it if missing, and posts back to
 * UiHandler. UiHandler opens the file or shows a message, and shows or hides the progress frame
 * around the work.
 */
package com.seldetra.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.Constants;
import com.seldetra.R;
import com.seldetra.adapter.DocumentsAdapter;
import com.seldetra.domain.Document;
import com.seldetra.domain.response.ResponseDocuments;
import com.seldetra.loader.DocumentsLoader;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;
import com.seldetra.views.DividerItemDecoration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Document>>, View.OnClickListener {
    private DocumentsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;
    private View mFrameProgress;
    /**
     * Holds the tapped document while the permission request is pending, since the answer arrives
     * in a separate callback that has no access to the item.
     */
    private Document mChoosedDocument;

    public static DocumentsFragment newInstance() {

        Bundle args = new Bundle();

        DocumentsFragment fragment = new DocumentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UiHandler is built first because WorkerHandler posts every result to it; the worker runs
        // on the looper supplied by getWorkerLooper.
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
        mFrameProgress = view.findViewById(R.id.frame_progress);
        mAdapter = new DocumentsAdapter();
        view.findViewById(R.id.back).setOnClickListener(this);
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);
        // Results of this loader arrive in onLoadFinished and replace the adapter data.
        getLoaderManager().initLoader(R.id.code_loader_documents, null, this);
        Api.createService(Api.Common.class)
                .getDocuments()
                .enqueue(new Callback<ResponseDocuments>() {
                    @Override
                    public void onResponse(Call<ResponseDocuments> call, final Response<ResponseDocuments> response) {
                        // A response with no body leaves the stored documents as they were, so the
                        // list keeps showing old data.
                        if (response.body() == null) {
                            return;
                        }
                        try {
                            DbThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The null selection deletes every row before the insert, so
                                    // the store mirrors the server list exactly; reversing the two
                                    // calls would wipe the rows just inserted.
                                    DomainHelper.delete(Provider.CONTENT_DOCUMENT, null, null);
                                    DomainHelper.insert(Provider.CONTENT_DOCUMENT, Utils.toArray(response.body().getDocuments(), Document.class));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored; the list keeps whatever is already stored.
                    @Override
                    public void onFailure(Call<ResponseDocuments> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        removeFromAskedBefore();
        super.onDestroy();
    }

    @Override
    public Loader<List<Document>> onCreateLoader(int id, Bundle args) {
        return new DocumentsLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Document>> loader, List<Document> data) {
        // The whole data set is replaced, so a full change notification is used, not per-item
        // updates.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    @Override
    public void onLoaderReset(Loader<List<Document>> loader) {
        // Drops the rows when the loader is reset so the adapter no longer shows data from the
        // released loader.
        mAdapter.clear();
    }


    @Override
    public void onObjectsReceived(int id, Object... messages) {
        switch (id) {
            case R.id.code_document_item_view:
                // Takes the first object sent by the item view; if it is missing or null, nothing
                // is asked or downloaded.
                mChoosedDocument = Utils.getFromArray(messages, 0);
                if (mChoosedDocument != null) {
                    askPermissions(true);
                }
                break;
            default:
                super.onObjectsReceived(id, messages);
                break;
        }
    }

    @Override
    @NonNull
    protected String[] getPermissions2Check() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void onRequiredPermissionsAnswer(@NonNull Collection<String> notGranted) {
        // A refusal only shows a message; with the permission granted, the saved document goes to
        // the worker thread and no I/O runs here.
        if (notGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showMessage(R.string.permission_message);
        } else {
            mWorkerHandler.processClickDocument(mChoosedDocument);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Leaves navigation to the parent by passing it the pop-back code.
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_documents;
    }

    /**
     * Each public method only posts a message, so callers on the worker thread never touch views
     * directly; the work runs in onHandleMessage on this handler's thread against the fragment it
     * refers to.
     */
    private final static class UiHandler extends com.seldetra.utils.worker.UiHandler<DocumentsFragment> {
        private static final int WHAT_OPEN_FILE = 0;
        private static final int WHAT_SHOW_MESSAGE = 1;
        private static final int WHAT_SET_BLOCKING_PROGRESS = 2;

        UiHandler(@NonNull DocumentsFragment fragment) {
            super(fragment);
        }

        void openFile(@NonNull File file) {
            sendMessage(obtainMessage(WHAT_OPEN_FILE, file));
        }

        void showMessage(@StringRes int resId) {
            // The string resource id travels in arg1; arg2 is unused and set to -1.
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, resId, -1));
        }

        void setBlocking(boolean blocking) {
            // A Message carries ints, so the flag is packed as 1 or 0 in arg1 and read back at the
            // WHAT_SET_BLOCKING_PROGRESS case.
            sendMessage(obtainMessage(WHAT_SET_BLOCKING_PROGRESS, blocking ? 1 : 0, -1));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull DocumentsFragment reference) {
            switch (msg.what) {
                case WHAT_OPEN_FILE:
                    File file = Utils.cast(msg.obj);
                    // A null or missing file is skipped without a message.
                    if (file != null && file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Builds a content Uri through the FileProvider authority rather than a
                        // file path, and always declares the type as PDF.
                        intent.setDataAndType(FileProvider.getUriForFile(AppContext.getApplicationContext(),
                                Constants.FILE_PROVIDER_AUTHORITY, file), "application/pdf");
                        // NO_HISTORY keeps the viewer out of the back stack once the user leaves
                        // it; the viewer may read the content Uri.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // If no installed app accepts the intent, a second message posts the
                        // "application not found" text.
                        if (!Utils.startIntent(reference.getActivity(), intent)) {
                            showMessage(R.string.application_not_found);
                        }
                    }
                    break;
                case WHAT_SHOW_MESSAGE:
                    reference.showMessage(AppContext.getString(msg.arg1));
                    break;
                case WHAT_SET_BLOCKING_PROGRESS:
                    boolean blocking = msg.arg1 == 1;
                    // While blocking, the progress frame is visible and the list is disabled, so
                    // no second document can be tapped during a download.
                    Utils.changeVisibility(blocking ? View.VISIBLE : View.GONE,
                            reference.mFrameProgress);
                    Utils.changeEnabled(!blocking, reference.mRecyclerView);
                    break;
            }
        }
    }

    /**
     * Runs document downloads on its own looper, one message at a time, and reports every outcome
     * through the UiHandler it holds.
     */
    private final static class WorkerHandler extends com.seldetra.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_PROCESS_CLICK_DOCUMENT = 0;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler handler) {
            super(looper, handler);
        }

        void processClickDocument(@NonNull Document document) {
            sendMessage(obtainMessage(WHAT_PROCESS_CLICK_DOCUMENT, document));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler reference) throws Exception {
            if (msg.what == WHAT_PROCESS_CLICK_DOCUMENT) {
                // Blocking is switched on at the start and off at the end of the work, bracketing
                // both the cache check and the download.
                reference.setBlocking(true);
                Document document = Utils.cast(msg.obj);
                if (document != null) {
                    File documentsDir = AppContext.getDocumentsDir();
                    File file = null;
                    try {
                        // A cached file counts only if it already exists; if prepareFileName
                        // throws, the exception is logged and file stays null, which leads to a
                        // download.
                        file = new File(documentsDir, document.prepareFileName());
                        if (!file.exists()) {
                            file = null;
                        }
                    } catch (Exception e) {
                        Log.LOG.toLog(e);
                    }
                    // Not cached locally yet: download it into the documents directory
                    if (file == null) {
                        ResponseBody body = null;
                        InputStream input = null;
                        FileOutputStream output = null;
                        try {
                            // execute() is synchronous, which is acceptable on this worker looper;
                            // a null body makes byteStream() throw, which is caught below.
                            body = Api.createService(Api.Common.class)
                                    .downloadFile(document.getUrl())
                                    .execute()
                                    .body();
                            // Reads through an 8 KB buffer and copies in 1 KB chunks; read may
                            // return fewer bytes, so only count bytes are written each time.
                            input = new BufferedInputStream(body.byteStream(), 1024 * 8);
                            String fileName = AppContext.getDocumentsDir() + File.separator + document.prepareFileName();
                            output = new FileOutputStream(fileName);
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            // The file is set only after the whole copy and the flush succeed. Any
                            // earlier exception leaves it null, and a partly written file is deleted.
                            file = new File(fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Deletes any partly written file so a later tap does not treat it as
                            // a valid cached copy.
                            new File(documentsDir + File.separator + document.prepareFileName()).delete();
                        } finally {
                            // Closes output, input and the response body whether the copy
                            // succeeded or not.
                            IOUtils.closeQuietly(output);
                            IOUtils.closeQuietly(input);
                            Utils.closeQuietly(body);
                        }
                    }
                    // A null file here means both the cache check and the download failed, so a
                    // "file not found" message is shown instead.
                    if (file != null) {
                        reference.openFile(file);
                    } else {
                        reference.showMessage(R.string.file_not_found);
                    }
                }
                reference.setBlocking(false);
            }
        }
    }


}
