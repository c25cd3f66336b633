/*
 * Downloads a privacy policy page with Jsoup in a loader and shows its title and body in two text
 * views. onCreate starts the loader, and its onStartLoading forces a background load.
 * loadInBackground returns a list holding the header and then the body. onLoadFinished passes that
 * list to setPrivacyPolicy, which fills the views on the UI thread. If the page cannot be fetched,
 * the list stays empty and the views keep their layout text.
 */
package com.smart.remote.main;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ElneRix.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PrivacyPolicyActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<String>>{
    TextView headerText = null, bodyText = null;
    String header = "", body = "";
    public static final String OPERATION_URL_EXTRA = "url_that_return_json_data";
    /**
     * Loader id. initLoader with the same id reconnects to an existing loader instead of creating
     * another.
     */
    public static final int OPERATION_SEARCH_LOADER = 22;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_view);
        headerText = (TextView) findViewById(R.id.privacy_title);
        bodyText = (TextView) findViewById(R.id.privacy_body);

        // No arguments are passed because the page address is fixed in loadInBackground.
        getSupportLoaderManager().initLoader(OPERATION_SEARCH_LOADER, null, this);
    }

    private void setPrivacyPolicy (ArrayList<String> policy) {
        // nothing to show if loading failed
        if (policy.size() < 2) {
            return;
        }
        header = policy.get(0);
        Iterator<String> iterator = policy.iterator();
        body = iterator.next(); // first string is the header, skip it
        body = iterator.next();
        // The Runnable is only handed to runOnUiThread and is never started as a thread, so
        // setText runs on the main thread.
        Thread updateTexts = new Thread(new Runnable() {

            @Override
            public void run() {
                headerText.setText(header);
                bodyText.setText(body);
            }
        });
        runOnUiThread(updateTexts);
    }

    @Override
    public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<ArrayList<String>>(this) {
            @Override
            public ArrayList<String> loadInBackground() {
                Document doc = null;
                ArrayList<String> policy = new ArrayList<String>();
                String body = "";
                try {
                    // The page is fetched and parsed on the loader's background thread. An
                    // IOException here leaves policy empty.
                    doc = Jsoup.connect("https://policy.example:8443/privacypolicy/remote/app-tr.html").get();

                    Elements title = doc.select("h3");
                    // The header is the text of the first b element inside the h3 elements, empty
                    // when there is none. Every p element is appended to the body, followed by a
                    // blank line.
                    Element bold = title.select("b").first();
                    policy.add(bold != null ? bold.text() : "");
                    Elements dataBody = doc.select("p");
                    for (Element element : dataBody) {
                        // For example, two p elements with texts A and B give the body
                        // "A\n\nB\n\n".
                        body += element.text() + "\n\n";
                    }
                    policy.add(body);
                } catch (IOException e) {
                    e.printStackTrace();

                }
                // The texts are set in onLoadFinished, on the activity shown when the load ends.
                return policy;
            }

            @Override
            protected void onStartLoading() {
                // Runs loadInBackground whenever the loader starts. No earlier result is kept, so
                // each start fetches the page again.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
        // Called on the main thread with the list built in loadInBackground.
        setPrivacyPolicy(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<String>> loader) {

    }
}
