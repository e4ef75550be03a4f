// Stand-in for host code (not the real host): failure to reach the shared repository.
package fr.brarivan.dsl.viewpoint.collab.api;

public class RepositoryConnectionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RepositoryConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
