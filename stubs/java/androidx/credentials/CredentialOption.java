// Stand-in for androidx.credentials: base of the options a GetCredentialRequest asks for.
package androidx.credentials;

public abstract class CredentialOption {
}
