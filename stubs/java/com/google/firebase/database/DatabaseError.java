// Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served). The in-memory
// database refuses nothing, so no error is ever made; listeners still take the type.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
