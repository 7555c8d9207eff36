/*
 * Runs Google sign-in through the Credential Manager. login builds a Google ID request and
 * launches the system picker, the response arrives in handleSignIn, and the outcome goes to the
 * callback saved by the latest login. A successful sign-in stores a status flag and the user id
 * through SPUtil under the two leyo_google_login keys, which isGoogleLoggedIn and getGoogleUserId
 * read back later. Because activity and callback are fields of one shared instance, results are
 * delivered to whichever callback the most recent login set.
 */
package app.login;

import android.app.Activity;
import android.os.CancellationSignal;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleCredentialLogin {
    private static GoogleCredentialLogin instance;
    private Activity activity;
    private LeyoThirdPartyLoginCallback callback;
    private CredentialManager credentialManager;
    // One thread serves every login, so repeated logins don't leave threads behind.
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static GoogleCredentialLogin getInstance(){
        if(instance == null){
            instance = new GoogleCredentialLogin();
        }
        return instance;
    }

    /**
     * True only when the stored flag is set and the stored id is non-empty; handleSignIn writes
     * both values together.
     */
    public boolean isGoogleLoggedIn(Activity activity) {
        return SPUtil.getBooleanSP(activity,"leyo_google_login_status")
                && !SPUtil.getStringSP(activity,"leyo_google_login_user_id").isEmpty();
    }

    public void login(final Activity activity, LeyoLoginParam loginParam, final LeyoThirdPartyLoginCallback callback){
        // An empty server client id fails at once, before activity or callback are stored, so an
        // earlier login's callback stays in place.
        if(loginParam.googleServerClientId.isEmpty()){
            if(callback != null)
                callback.onLoginFailed("google server client id is empty");
            return;
        }
        this.activity = activity;
        this.callback = callback;

        LeyoLogUtil.logV("LeyoGoogleLogin---->>>>>" + "GoogleServerClientId: " + loginParam.googleServerClientId);
        // Instantiate a Google sign-in request
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false) // true-列出已授权的所有账号，允许用户在已登录的账号之间进行选择
                .setAutoSelectEnabled(true) //  表示如果用户只有一个已授权的账号，则自动进行登录
                .setServerClientId(loginParam.googleServerClientId)
                .build();

        // Create the Credential Manager request
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Reports cancellation through the stored callback, not the parameter, so it takes the
        // same path as the other failures.
        cancellationSignal.setOnCancelListener(() -> {
            LeyoLogUtil.logE("LeyoGoogleLogin: Preparing credentials with Google was cancelled.");
            if (this.callback != null) {
                this.callback.onLoginFailed("LeyoGoogleLogin--->>>Preparing credentials with Google was cancelled.");
            }
        });

        credentialManager = CredentialManager.Companion.create(activity);

        // Launch Credential Manager UI
        credentialManager.getCredentialAsync(
                activity,
                request,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // Runs on the single executor thread, so the callback's success and
                        // failure methods are called off the main thread.
                        handleSignIn(result);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        LeyoLogUtil.logE("LeyoGoogleLogin---->>>>>GetCredentialException: " + e.getMessage());
                        // Credential Manager failures, including the user dismissing the picker,
                        // go through notifyFailure, which prefixes the message.
                        notifyFailure(e.getMessage());
                    }
                }
        );
    }

    /**
     * Only a custom credential whose type is the Google ID token type counts as success, and the
     * user id passed on is that token's id field.
     */
    public void handleSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();
        LeyoLogUtil.logV("LeyoGoogleLogin---->>>>>" + "handleSignIn credential: " + credential);
        if (credential instanceof PublicKeyCredential) {
            ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            ((PasswordCredential) credential).getId();
            ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            // Any other custom type is reported as the same unexpected-credential failure as an
            // unknown credential class.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(((CustomCredential) credential).getData());
                String userId = googleIdTokenCredential.getId();

                LeyoLogUtil.logI("LeyoGoogleLogin---->>>>>login success: " + userId);
                // The flag and id are saved before the callback, so a caller that checks
                // isGoogleLoggedIn inside onLoginSuccess already sees true.
                SPUtil.setBooleanSP(activity,"leyo_google_login_status",true);
                SPUtil.setStringSP(activity,"leyo_google_login_user_id",userId);
                if(callback != null)
                    callback.onLoginSuccess(userId);
            } else {
                // Catch any unrecognized credential type here.
                String msg = "Unexpected type of credential";
                LeyoLogUtil.logE("LeyoGoogleLogin---->>>>>"+msg);
                notifyFailure(msg);
            }
        } else {
            // Catch any unrecognized credential type here.
            String msg = "Unexpected type of credential";
            LeyoLogUtil.logE("LeyoGoogleLogin---->>>>>"+msg);
            notifyFailure(msg);
        }
    }

    /**
     * Adds a fixed prefix, and drops the message silently when no callback was given.
     */
    private void notifyFailure(String reason){
        if(callback != null)
            callback.onLoginFailed("LeyoGoogleLogin--->>>login failed: "+reason);
    }

    /**
     * Reads the stored id directly, without the flag check that isGoogleLoggedIn applies.
     */
    public String getGoogleUserId(Activity activity) {
        return SPUtil.getStringSP(activity,"leyo_google_login_user_id");
    }
}
