/*
 * Passed to findMatch and run when the match search begins, as the tests check.
 */
package uc;

public interface SearchCallback {
    void onSearchStarted();
}
