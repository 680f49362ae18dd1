package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the result type of the bus line
 * callback of MKSearchListener. The app makes no such search, so it has no members.
 */
public class MKBusLineResult {
}
