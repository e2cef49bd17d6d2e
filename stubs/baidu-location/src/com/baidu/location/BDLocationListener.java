/* Stand-in for the Baidu Location SDK's BDLocationListener: the callback that LocationClient fixes go to. Not the vendor's code. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
