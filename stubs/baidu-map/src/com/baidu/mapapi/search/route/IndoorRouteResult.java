/* Stand-in for the Baidu Map SDK's IndoorRouteResult: only named by the listener; no search here makes one.
 * Not the vendor's code. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
