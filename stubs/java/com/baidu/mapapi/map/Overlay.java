package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: something laid over the map. The
 * stand-in's MapView draws no map, so each overlay gives the line of text the placeholder shows
 * for it.
 */
public abstract class Overlay {

	abstract String describe();
}
