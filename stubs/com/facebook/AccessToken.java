// Stand-in for the Facebook Android SDK (core): the signed-in user's token, held as the current one.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    /** Lifetime of a stand-in token (60 days, as long-lived tokens have). */
    static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? new HashSet<>() : new HashSet<>(permissions);
        this.expires = expires;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is only kept in memory here; the Facebook SDK also stores it and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken token = current;
        return token != null && !token.isExpired();
    }

    /** Issues a new token for the current user with a fresh lifetime; fails when nobody is signed in. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken old = current;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (old == null) {
                if (callback != null) callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                return;
            }
            // A random token is made locally here, where the Facebook SDK asks its servers to
            // refresh the token.
            current = new AccessToken(UUID.randomUUID().toString(), old.applicationId, old.userId, old.permissions,
                    new Date(System.currentTimeMillis() + LIFETIME_MS));
            if (callback != null) callback.OnTokenRefreshed(current);
        });
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
