/*
 * Loads every Document row from the document content URI through the shared base loader, ordered
 * by document_date, and reloads when that URI reports a change.
 */
package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Document;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Utils;

import java.util.List;

public class DocumentsLoader extends BaseDataLoader<List<Document>> {
    public static final int CODE = R.id.code_loader_documents;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Document> data) {
        // An empty list counts as missing, so each start forces a fresh query until at least one
        // row exists.
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[] {Provider.CONTENT_DOCUMENT};
    }

    @Override
    protected List<Document> obtainData() throws Exception {
        return Utils.fromCursorList(Document.class,Provider.CONTENT_DOCUMENT,null,null,null, "document_date");
    }


}
