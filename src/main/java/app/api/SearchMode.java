/*
 * Lists two modes, AddFavoriteGame and GameSearch, with no data of their own.
 */
package app.api;

public enum SearchMode {
    AddFavoriteGame,
    GameSearch;
}
