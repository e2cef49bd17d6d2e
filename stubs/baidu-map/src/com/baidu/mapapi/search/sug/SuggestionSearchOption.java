/* Stand-in for the Baidu Map SDK's SuggestionSearchOption: keyword and city of a suggestion
 * request. Not the vendor's code. */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    String keyword;
    private String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
