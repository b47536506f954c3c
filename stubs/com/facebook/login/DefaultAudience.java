/** Stand-in for the Facebook SDK's DefaultAudience: who sees posts made by the app. */
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS,
    ONLY_ME
}
