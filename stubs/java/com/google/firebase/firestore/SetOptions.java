// Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore, not served).
package com.google.firebase.firestore;

/**
 * Only merge() here; Firestore also offers mergeFields.
 */
public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
