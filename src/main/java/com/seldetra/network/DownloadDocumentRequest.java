/*
 * Downloads a document's URL with GET and writes the body to the file filename inside dir,
 * returning that File. The response is accepted only when its Content-Type contains "pdf", so
 * other content is reported as a failure by the base class before any file is opened. If reading
 * or writing fails, the partly written file is deleted and the exception rethrown. The streams and
 * the body are closed in every case.
 */
package com.seldetra.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.seldetra.domain.Document;
import com.seldetra.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class DownloadDocumentRequest extends BaseNetworkRequest<File> {
    private final File mDir;
    private final String mFilename;
    private final Document mDocument;

    public DownloadDocumentRequest(@NonNull Document documents, @NonNull File dir, @NonNull String filename) {
        // No receiver is passed, so no success or error callbacks are made.
        super(File.class, documents.getUrl(), null);
        mDocument = documents;
        mDir = dir;
        mFilename = filename;
    }

    @Override
    protected boolean checkResponse(@NonNull Response response) throws Exception {
        final String contentType = response.header("Content-Type");
        // A substring match: "application/pdf" passes, while a missing or empty header fails.
        return !TextUtils.isEmpty(contentType) && contentType.contains("pdf");
    }

    @Override
    protected TypeMethod getMethod() {
        return TypeMethod.GET;
    }

    @Override
    protected File handleResponse(@NonNull ResponseBody responseBody) throws Exception {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(responseBody.byteStream(), 8192);

            // This is the same location as new File(mDir, mFilename), which the failure path
            // deletes.
            final String fileName = mDir + File.separator + mFilename;
            // FileOutputStream replaces an existing file of that name and throws if the directory
            // does not exist.
            outputStream = new FileOutputStream(fileName);

            int read;
            // Copies in 1 KB chunks from an 8 KB buffered stream until read returns -1 at end of
            // stream.
            byte[] bytes = new byte[1024];
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            outputStream.flush();

            return new File(fileName);
        } catch (Exception e) {
            LOG.toLog(e);
            // The result of delete is ignored; the rethrown exception is what reports the failure.
            new File(mDir, mFilename).delete();
            throw e;
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            Utils.closeQuietly(responseBody);
        }
    }
}
