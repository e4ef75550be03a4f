// Stand-in for host code (not the real host): a name holds a character the repository refuses.
package fr.brarivan.dsl.viewpoint.collab.api.exception;

public class ForbiddenCharacterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ForbiddenCharacterException(String message) {
        super(message);
    }
}
