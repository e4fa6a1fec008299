/*
 * Shows the user's messages in a RecyclerView fed by a MessagesLoader, and asks GetMessagesService
 * for a refresh each time the view is created. Opening a document is split across two handlers.
 * WorkerHandler runs on the worker looper and either reuses a file already in the documents
 * directory or downloads it there. It posts each result to UiHandler, which acts on the fragment
 * to launch a PDF viewer, show a string message or lock the list. While a document is processed
 * the list is disabled. It is enabled again once the file is opened or the not-found message is
 * queued.
 */
package com.seldetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
import com.seldetra.adapter.MessagesAdapter;
import com.seldetra.domain.Document;
import com.seldetra.domain.Message;
import com.seldetra.loader.MessagesLoader;
import com.seldetra.network.Api;
import com.seldetra.system.AppContext;
import com.seldetra.system.GetMessagesService;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;
import com.seldetra.views.DividerItemDecoration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class MessagesFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Message>>,
                   View.OnClickListener {

    private RecyclerView mRecyclerView;
    private MessagesAdapter mAdapter;

    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;

    public MessagesFragment() {
    }

    /**
     * Sets an empty argument Bundle, so getArguments() returns a non-null Bundle for this
     * fragment.
     */
    public static MessagesFragment newInstance() {
        Bundle args = new Bundle();

        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UiHandler is built first because the WorkerHandler posts every result to it; the
        // worker runs on the looper returned by getWorkerLooper().
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        mAdapter = new MessagesAdapter();

        View back = view.findViewById(R.id.back);
        back.setOnClickListener(this);

        // Registers this fragment as the adapter's objects receiver.
        mAdapter.setObjectsReceiver(this);

        mRecyclerView.setAdapter(mAdapter);

        // Results arrive in onLoadFinished; the loader id keeps this list's loader apart from
        // others in the same LoaderManager.
        getLoaderManager().initLoader(R.id.code_loader_messages, null, this);

        // Runs each time the view is created, so reopening the screen triggers another message
        // fetch.
        GetMessagesService.start(getApplication(), true);
    }

    @Override
    public void onDestroy() {
        removeFromAskedBefore();

        super.onDestroy();
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        return new MessagesLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
        // The adapter gets the whole new list and is redrawn in full rather than diffed.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();

        // Both handlers are passed to CleanUtils.clean during BaseFragment cleanup, the worker
        // first.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);

        DbThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {
        // Empties the adapter when the loader's data is released.
        mAdapter.clear();
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        super.onObjectsReceived(code, objects);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled; it asks the parent to pop the back stack with
        // code_popbackstack.
        switch (v.getId()) {
            case R.id.back: {
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_messages;
    }

    /**
     * Holds the UiHandler and posts every outcome to it instead of touching views from the worker
     * looper.
     */
    private static final class WorkerHandler extends com.seldetra.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_PROCESS_CLICK_DOCUMENT = 0;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * Only queues the document on the worker looper; no work is done on the calling thread.
         */
        void processClickDocument(@NonNull Document document) {
            sendMessage(obtainMessage(WHAT_PROCESS_CLICK_DOCUMENT, document));
        }

        @Override
        protected void onHandleMessage(android.os.Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_PROCESS_CLICK_DOCUMENT: {
                    // Disables the list before any disk or network work. The matching
                    // setBlocking(false) is sent at the end even when the message carries no
                    // Document.
                    uiHandler.setBlocking(true);
                    Document document = Utils.cast(msg.obj);
                    // When msg.obj yields no Document, only the two blocking messages are sent.
                    if (document != null) {
                        File cacheDir = AppContext.getDocumentsDir();
                        File fileFromCache = null;
                        try {
                            // The cache key is document.prepareFileName() inside the documents
                            // directory. Any exception while building or checking it is logged and
                            // treated as a cache miss.
                            File file = new File(cacheDir, document.prepareFileName());
                            if (file.exists()) {
                                fileFromCache = file;
                            }
                        } catch (Exception e) {
                            Log.LOG.toLog(e);
                        }

                        if (fileFromCache == null) {
                            ResponseBody body = null;
                            InputStream in = null;
                            FileOutputStream out = null;
                            try {
                                // execute() blocks this worker thread until the response arrives.
                                // A null body throws inside the try, lands in the catch and leaves
                                // fileFromCache null.
                                body = Api.createService(Api.Common.class)
                                          .downloadFile(document.getUrl())
                                          .execute()
                                          .body();

                                in = new BufferedInputStream(body.byteStream(), 1024 * 8);
                                // Built the same way as the cache check above, so the next click
                                // for this document finds the file.
                                String pathname = AppContext.getDocumentsDir() + File.separator + document.prepareFileName();
                                out = new FileOutputStream(pathname);
                                byte data[] = new byte[1024];
                                int count;
                                // read returns -1 at end of stream, and each pass writes only the
                                // bytes actually read; for example, a 2500-byte file is written as
                                // 1024 + 1024 + 452.
                                while ((count = in.read(data)) != -1) {
                                    out.write(data, 0, count);
                                }

                                out.flush();

                                // Set only after the whole copy has succeeded. If anything throws,
                                // this stays null, a partly written file is deleted and the user
                                // sees file_not_found.
                                fileFromCache = new File(pathname);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Removes whatever was partly written, so a later click does not
                                // take it for a complete cached file.
                                new File(cacheDir + File.separator + document.prepareFileName()).delete();
                            } finally {
                                // commons-io closeQuietly ignores null and close errors, so a
                                // failure before out or in was created does not throw here.
                                IOUtils.closeQuietly(out);
                                IOUtils.closeQuietly(in);
                                Utils.closeQuietly(body);
                            }
                        }

                        // Both outcomes reach the user only through UiHandler messages.
                        if (fileFromCache != null) {
                            uiHandler.openFile(fileFromCache);
                        } else {
                            uiHandler.showMessage(R.string.file_not_found);
                        }
                    }
                    uiHandler.setBlocking(false);
                    break;
                }
            }
        }
    }

    /**
     * Bound to the fragment by its base class. Each helper method only posts a message, and
     * onHandleMessage does the work with the fragment passed in.
     */
    private static final class UiHandler extends com.seldetra.utils.worker.UiHandler<MessagesFragment> {

        private static final int WHAT_OPEN_FILE = 0;
        private static final int WHAT_SHOW_MESSAGE = 1;
        private static final int WHAT_SET_BLOCKING_PROGRESS = 2;

        void openFile(@NonNull File file) {
            sendMessage(obtainMessage(WHAT_OPEN_FILE, file));
        }

        void showMessage(@StringRes int res) {
            // arg1 carries the string resource id; arg2 is left at -1.
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, res, -1));
        }

        void setBlocking(boolean blocking) {
            // Encodes the flag in arg1, as 1 for blocking and 0 for not.
            sendMessage(obtainMessage(WHAT_SET_BLOCKING_PROGRESS, blocking ? 1 : 0, -1));
        }

        UiHandler(@NonNull MessagesFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onHandleMessage(android.os.Message msg, @NonNull MessagesFragment fragment) {
            switch (msg.what) {
                case WHAT_OPEN_FILE: {
                    File file = Utils.cast(msg.obj);
                    if (file != null) {
                        // A file that has vanished since the worker found it is skipped without
                        // any message.
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opened as a PDF through the FileProvider's content Uri, which the
                            // viewer may read. FLAG_ACTIVITY_NO_HISTORY keeps it off the back stack.
                            intent.setDataAndType(FileProvider.getUriForFile(AppContext.getApplicationContext(),
                                    Constants.FILE_PROVIDER_AUTHORITY, file), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // If no activity accepts the intent, an application_not_found message
                            // is posted back to this same handler.
                            boolean started = Utils.startIntent(fragment.getActivity(), intent);
                            if (!started) {
                                showMessage(R.string.application_not_found);
                            }
                        }
                    }
                    break;
                }
                case WHAT_SHOW_MESSAGE: {
                    // Resolves the resource id in arg1 to text before handing it to the fragment.
                    fragment.showMessage(AppContext.getString(msg.arg1));
                    break;
                }
                case WHAT_SET_BLOCKING_PROGRESS: {
                    // Enabled is the inverse of the flag: setBlocking(true) sends arg1 1, so the
                    // list is disabled, and setBlocking(false) sends 0 and enables it again.
                    Utils.changeEnabled(msg.arg1 != 1, fragment.mRecyclerView);
                    break;
                }
            }
        }
    }
}
