package exceptions;

/**
 * The server no longer accepts the stored sign-in.
 */
public class WrongAuthException extends Exception {
}
