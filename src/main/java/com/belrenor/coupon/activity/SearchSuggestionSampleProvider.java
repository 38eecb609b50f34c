/*
 * Serves recent search queries as suggestions through the platform provider; the authority and
 * mode must match those used to save the queries.
 */
package com.belrenor.coupon.activity;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionSampleProvider extends SearchRecentSuggestionsProvider {
    static final String AUTHORITY = "com.belrenor.coupon.activity.SearchSuggestionSampleProvider";
    static final int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionSampleProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
