// Stand-in for Firebase Realtime Database (Google service, not served here). The whole database is
// the JSON file named by the system property firebase.database.file, stubs/firebase-database.json
// by default.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Needs no FirebaseApp; Firebase throws when none is initialized.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    static String dataFile() {
        return System.getProperty("firebase.database.file", "stubs/firebase-database.json");
    }

    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
