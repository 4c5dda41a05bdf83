// Stand-in for the location service's listener of the outside library com.baidu.location
// (BDLocationListener).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
