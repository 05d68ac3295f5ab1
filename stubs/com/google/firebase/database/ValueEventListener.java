// Stand-in for Firebase Realtime Database's ValueEventListener (Google service, not served here).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
