// Stand-in for androidx.credentials: the error CredentialManager reports when it can't
// return a credential.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
