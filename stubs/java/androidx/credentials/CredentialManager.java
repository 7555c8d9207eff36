// Stand-in for androidx.credentials.CredentialManager: instead of the system account picker it
// answers a Google ID request with the first "com.google" account in AccountManager (no user
// prompt), or GetCredentialException when there is none. The id token is an unsigned JWT built
// from the account. Results are delivered through the Executor the caller passes.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class CredentialManager {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public CredentialManager create(Context context) {
            return new CredentialManager(context.getApplicationContext());
        }
    }

    private final Context appContext;

    private CredentialManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The context argument is ignored here and no picker is shown, whereas the library uses the
     * caller's activity context to display its account picker.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) return;
            GetGoogleIdOption option = null;
            for (CredentialOption o : request.getCredentialOptions()) {
                if (o instanceof GetGoogleIdOption) option = (GetGoogleIdOption) o;
            }
            Account[] accounts = AccountManager.get(appContext).getAccountsByType("com.google");
            if (option == null || accounts.length == 0) {
                // When there is no Google account, this stub reports a plain
                // GetCredentialException, whereas the library reports its NoCredentialException
                // subclass, so a catch for that subclass never fires here.
                callback.onError(new GetCredentialException(option == null
                        ? "No supported credential option in the request"
                        : "No Google account on this device"));
                return;
            }
            String email = accounts[0].name;
            String displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            try {
                String idToken = idToken(email, displayName, option.getServerClientId());
                callback.onResult(new GetCredentialResponse(
                        new GoogleIdTokenCredential(email, idToken, displayName)));
            } catch (JSONException e) {
                callback.onError(new GetCredentialException(e.getMessage()));
            }
        });
    }

    private static String idToken(String email, String name, String audience) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject payload = new JSONObject()
                .put("iss", "https://accounts.google.com").put("aud", audience)
                .put("sub", email).put("email", email).put("name", name)
                .put("iat", now).put("exp", now + 3600);
        return b64(new JSONObject().put("alg", "none").toString()) + "." + b64(payload.toString()) + ".";
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
