// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database): the error
// handed to onCancelled and CompletionListener. The in-memory stand-in never produces one itself.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
