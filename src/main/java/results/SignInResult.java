package results;

/** The outcome of a sign-in, handed to SignInListener.onResult. */
public interface SignInResult {
}
