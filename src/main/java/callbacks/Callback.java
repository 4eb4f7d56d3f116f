package callbacks;

/**
 * Receives the answer of a request that fd makes.
 */
public interface Callback {}
