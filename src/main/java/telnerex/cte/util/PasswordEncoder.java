package telnerex.cte.util;

/**
 * The host's password encoder, kept by Application for the host's own use; the library calls none
 * of its members.
 */
public interface PasswordEncoder {
}
