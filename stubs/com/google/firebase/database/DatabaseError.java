// Stand-in for Firebase Realtime Database's DatabaseError (Google service, not served here).
package com.google.firebase.database;

public class DatabaseError {
}
