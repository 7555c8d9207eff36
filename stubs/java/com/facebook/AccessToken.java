// Stand-in for the Facebook SDK access token: holds the signed-in user id in memory
// (valid 60 days) instead of a server-issued token.
package com.facebook;

public final class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String userId;
    private final long expiresAt;

    public AccessToken(String userId) {
        this.userId = userId;
        this.expiresAt = System.currentTimeMillis() + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
