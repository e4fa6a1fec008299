/*
 * Calls two network requests and one layout helper directly, with no screen involved: a JSON
 * request whose subclass returns the parsed tree unchanged, a document download into a temporary
 * folder, and measuring a view that was never laid out. The download is compared byte for byte
 * with the file in the server's data folder.
 */
package com.seldetra;

import android.graphics.Point;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.seldetra.domain.Document;
import com.seldetra.network.BaseNetworkJsonRequest;
import com.seldetra.network.DownloadDocumentRequest;
import com.seldetra.utils.UiUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's shared requests and view helpers that no screen calls yet. */
public class SharedCodeTest extends Hosted {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theRequestsHandOnWhatTheyRead() throws Exception {
        // An anonymous subclass whose onParseJson returns the JSON as received, so the test can
        // read the raw answer of the dates call.
        BaseNetworkJsonRequest<JsonElement> dates = new BaseNetworkJsonRequest<JsonElement>(
                Host.server().url() + "index.php?controller=api&getSimpo=1") {
            @Override
            protected JsonElement onParseJson(@NonNull JsonElement json) {
                return json;
            }
        };
        assertEquals("2027-03-10", dates.loadDataFromNetwork().getAsJsonObject()
                .getAsJsonArray("DATE_SYMPO").get(0).getAsJsonObject().get("symposiumDate").getAsString());

        // The stand-in serves a PDF as "application/pdf", as servers do.
        Document document = new Document();
        document.setUrl(Host.server().url() + "files/programme.pdf");
        // TemporaryFolder gives each test a fresh directory and deletes it afterwards.
        File file = new DownloadDocumentRequest(document, temp.getRoot(), "programme.pdf").loadDataFromNetwork();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/programme.pdf")),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aViewNotYetLaidOutIsMeasuredForItsContent() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("Programma definitivo");

        // The view was never attached or laid out, so a positive size shows the helper measured it
        // itself.
        Point size = UiUtils.getViewMeasuredSize(view);

        assertTrue(size.x > 0 && size.y > 0);
    }
}
