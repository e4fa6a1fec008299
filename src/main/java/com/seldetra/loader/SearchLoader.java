/*
 * Runs a search either from a text query or from an earlier SearchResult, and each constructor
 * leaves the other field null. No URIs are observed, so results change only when the loader is
 * started again or forced.
 */
package com.seldetra.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.SearchResult;

import java.util.LinkedHashMap;

public class SearchLoader extends BaseDataLoader<SearchResult[]> {
    public static final int CODE = R.id.code_search;

    private final String mQuery;

    private final SearchResult mSearchResult;

    public SearchLoader(@NonNull String query) {
        super();
        mQuery = query;
        mSearchResult = null;
    }

    public SearchLoader(@NonNull SearchResult presentationsResult) {
        super();
        mSearchResult = presentationsResult;
        mQuery = null;
    }

    @Override
    protected boolean isDataNulOrEmpty(@Nullable SearchResult[] data) {
        return data == null || data.length <= 0;
    }

    @Override
    protected SearchResult[] obtainData() {
        // A given SearchResult skips the per-speaker reduction below.
        if (mSearchResult != null) {
            return SearchResult.obtainFromDatabase(mSearchResult);
        }
        SearchResult[] searchResults = SearchResult.obtainFromDatabase(mQuery);
        // Keep one result per speaker id, in order of first appearance
        LinkedHashMap<Object, SearchResult> map = new LinkedHashMap<>();
        if (searchResults != null) {
            for (SearchResult searchResult : searchResults) {
                // Putting an existing key keeps its first position but replaces its value, so
                // speakers A, B, A yield A then B, with A holding its later result.
                map.put(searchResult.getSpeakerId(), searchResult);
            }
            return map.values().toArray(new SearchResult[0]);
        } else {
            return null;
        }
    }
}
