// Stand-in for the refresh handler of the outside library com.chanven.commonpulltorefresh
// (PtrDefaultHandler): the caller says what a refresh does in onRefreshBegin.
package com.chanven.commonpulltorefresh;

public abstract class PtrDefaultHandler {

	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
