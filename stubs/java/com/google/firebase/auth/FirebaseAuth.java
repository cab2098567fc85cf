// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): no Firebase account signs in here.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in Firebase user: none, as the app signs in by phone code. */
    public Object getCurrentUser() {
        return null;
    }
}
