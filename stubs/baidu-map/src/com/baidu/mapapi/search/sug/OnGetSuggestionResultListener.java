/* Stand-in for the Baidu Map SDK's OnGetSuggestionResultListener. Not the vendor's code. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
