/*
 * Runs content-provider inserts and deletes through AppContext's ContentResolver, either on the
 * calling thread or queued on DbThreadPoolManager. The async methods wrap their arguments in a
 * pooled DatabaseOperationRunnable. Its run calls back into the synchronous insert or delete, then
 * clears itself and goes back to the pool. Entity inserts are turned into ContentValues and sent
 * with bulkInsert, split into batches of DEFAULT_BATCH_ITEMS_COUNT when large. Every synchronous
 * method catches and logs exceptions, so callers get neither a result nor an error back.
 */
package com.seldetra.utils;

import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pools;

import com.seldetra.interfaces.ICursorEntity;
import com.seldetra.system.AppContext;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DomainHelper {

    /**
     * Batch size for entity inserts: inputs with fewer items go in one bulkInsert, larger ones in
     * chunks of this many.
     */
    private static final int DEFAULT_BATCH_ITEMS_COUNT = 100;

    /**
     * Returns at once; the array is held by reference until a pool thread runs, so changing it
     * before then changes what is inserted.
     */
    public static void insertAsync(@NonNull Uri contentUri, @NonNull ICursorEntity[] entities) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainInsert(contentUri, entities));
    }

    public static void insertAsync(@NonNull Uri contentUri, @NonNull ContentValues[] contentValues) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainInsert(contentUri, contentValues));
    }

    public static void deleteAsync(@NonNull Uri contentUri, @Nullable String selection, @Nullable String[] selectionArgs) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainDelete(contentUri, selection, selectionArgs));
    }

    public static void deleteAsync(@NonNull Uri contentUri) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainDelete(contentUri));
    }

    /**
     * A null entity is ignored; the resolver call runs on the calling thread, hence the
     * worker-thread annotation.
     */
    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull Uri contentUri, @Nullable D entity) {
        try {
            if (entity != null) {
                AppContext.getContentResolver().insert(contentUri, entity.toContentValues());
            }
        } catch (Exception e) {
            Utils.toLog(e);
        }
    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull Uri contentUri, @Nullable D[] entities) {
        if (entities == null) return;
        try {
            // Example: 40 entities go in one call, while 250 go out as bulkInserts of 100, 100 and
            // then 50. An empty array still reaches bulkInsert with zero rows.
            if (entities.length < DEFAULT_BATCH_ITEMS_COUNT) {
                ContentValues[] cvs = new ContentValues[entities.length];
                int i = 0;
                for (D entity : entities) {
                    // A null element throws here, and the catch below ends the whole insert;
                    // batches already sent stay inserted.
                    cvs[i++] = entity.toContentValues();
                }
                AppContext.getContentResolver().bulkInsert(contentUri, cvs);
            } else {
                List<ContentValues> cvsList = new ArrayList<>(DEFAULT_BATCH_ITEMS_COUNT);
                for (D entity : entities) {
                    cvsList.add(entity.toContentValues());
                    // True each time the list reaches exactly 100, because it is cleared right
                    // after each flush.
                    if (cvsList.size() % DEFAULT_BATCH_ITEMS_COUNT == 0) {
                        AppContext.getContentResolver().bulkInsert(contentUri, Utils.toArray(cvsList, ContentValues.class));
                        cvsList.clear();
                    }
                }
                // Sends the remainder that did not fill a whole batch.
                if (!cvsList.isEmpty()) {
                    AppContext.getContentResolver().bulkInsert(contentUri, Utils.toArray(cvsList, ContentValues.class));
                    cvsList.clear();
                }
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull Uri contentUri, @Nullable Collection<D> entities) {
        if (entities == null) return;
        try {
            if (entities.size() < DEFAULT_BATCH_ITEMS_COUNT) {
                ContentValues[] cvs = new ContentValues[entities.size()];
                int i = 0;
                for (D entity : entities) {
                    cvs[i++] = entity.toContentValues();
                }
                AppContext.getContentResolver().bulkInsert(contentUri, cvs);
            } else {
                List<ContentValues> cvsList = new ArrayList<>(DEFAULT_BATCH_ITEMS_COUNT);
                for (D entity : entities) {
                    cvsList.add(entity.toContentValues());
                    if (cvsList.size() % DEFAULT_BATCH_ITEMS_COUNT == 0) {
                        AppContext.getContentResolver().bulkInsert(contentUri, Utils.toArray(cvsList, ContentValues.class));
                        cvsList.clear();
                    }
                }
                if (!cvsList.isEmpty()) {
                    AppContext.getContentResolver().bulkInsert(contentUri, Utils.toArray(cvsList, ContentValues.class));
                    cvsList.clear();
                }
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    @WorkerThread
    public static void insert(@NonNull Uri contentUri, @Nullable ContentValues[] contentValues) {
        try {
            if (contentValues != null) {
                // Sent as given in one call, without batching.
                AppContext.getContentResolver().bulkInsert(contentUri, contentValues);
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    /**
     * Exceptions are logged and swallowed, so the caller cannot tell whether any rows were
     * deleted.
     */
    public static void delete(@NonNull Uri contentUri, @Nullable String selection, @Nullable String[] selectionArgs) {
        try {
            AppContext.getContentResolver().delete(contentUri, selection, selectionArgs);
        } catch (Exception e) {
            Utils.toLog(e);
        }
    }

    public static void delete(@NonNull Uri contentUri) {
        delete(contentUri, null, null);
    }

    private static final class DatabaseOperationRunnable implements Runnable {

        /**
         * Keeps at most four idle runnables for reuse; when the pool is full, a released instance
         * is left to the garbage collector. Access is synchronized because obtain runs on caller
         * threads and release on pool threads.
         */
        private static final Pools.SynchronizedPool<DatabaseOperationRunnable> POOL = new Pools.SynchronizedPool<>(4);

        private Mode mMode;
        private Uri mContentUri;
        private ContentValues[] mCvs;
        private ICursorEntity[] mEntities;
        private String mSelection;
        private String[] mSelectionArgs;

        @NonNull
        private static DatabaseOperationRunnable obtainDelete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
            return obtain(uri, Mode.Delete, null, null, selection, selectionArgs);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainDelete(@NonNull Uri uri) {
            return obtain(uri, Mode.Delete, null, null, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainInsert(@NonNull Uri uri, @NonNull ContentValues[] cvs) {
            return obtain(uri, Mode.Insert, null, cvs, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainInsert(@NonNull Uri uri, @NonNull ICursorEntity[] entities) {
            return obtain(uri, Mode.Insert, entities, null, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtain(@NonNull Uri uri,
                                                        @NonNull Mode mode,
                                                        @Nullable ICursorEntity[] entities,
                                                        @Nullable ContentValues[] cvs,
                                                        @Nullable String selection,
                                                        @Nullable String[] selectionArgs) {
            // A null from acquire means the pool is empty, so a fresh instance is made; every
            // field is overwritten next, so nothing from an earlier use carries over.
            DatabaseOperationRunnable operationRunnable = POOL.acquire();
            if (operationRunnable == null) {
                operationRunnable = new DatabaseOperationRunnable();
            }
            operationRunnable.mMode = mode;
            operationRunnable.mContentUri = uri;
            operationRunnable.mCvs = cvs;
            operationRunnable.mEntities = entities;
            operationRunnable.mSelection = selection;
            operationRunnable.mSelectionArgs = selectionArgs;
            return operationRunnable;
        }

        @Override
        public void run() {
            try {
                switch (mMode) {
                    case Delete: {
                        DomainHelper.delete(mContentUri, mSelection, mSelectionArgs);
                        break;
                    }
                    case Insert:
                        // ContentValues win if both are set, though the obtainInsert factories
                        // each fill only one.
                        if (mCvs != null) {
                            DomainHelper.insert(mContentUri, mCvs);
                        } else if (mEntities != null) {
                            DomainHelper.insert(mContentUri, mEntities);
                        }
                        break;
                }
            } finally {
                // Runs even if the operation throws. Fields are cleared before release so a pooled
                // instance keeps no URI or data alive; after release the instance must not be
                // touched, since another thread may already have acquired it.
                mSelection = null;
                mSelectionArgs = null;
                mMode = null;
                mContentUri = null;
                mCvs = null;
                mEntities = null;
                POOL.release(this);
            }
        }

        public enum Mode {
            Insert,
            Update,
            Delete
        }
    }

}
