// Stand-in for host code (not the real host): a commit would keep a reference to a deleted element.
package fr.brarivan.dsl.viewpoint.collab.internal;

public class ForbiddenStaleReferenceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ForbiddenStaleReferenceException(String message) {
        super(message);
    }
}
