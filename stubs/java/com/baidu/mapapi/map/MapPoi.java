/*
 * Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map, not served by any registry): a
 * point of interest on the map. This stand-in draws no points of interest, so none is ever made;
 * the class exists for OnMapClickListener.onMapPoiClick.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
