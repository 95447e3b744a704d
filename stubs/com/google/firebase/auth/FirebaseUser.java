/*
 * Stand-in for Firebase Auth's FirebaseUser: an anonymous user with its uid.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Always true in this stub; Firebase reports each user's actual state.
     */
    public boolean isAnonymous() {
        return true;
    }
}
