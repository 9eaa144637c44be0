/*
 * Views of people lists, each keeping separate PeopleSettings preferences.
 */
package com.evrovan.nearbylive.data;

public enum PeopleViews {
    Nearby,
    Online,
    Favorites,
    Match
}
