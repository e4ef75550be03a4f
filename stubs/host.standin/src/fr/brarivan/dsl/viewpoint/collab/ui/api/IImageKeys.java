// Stand-in for host code (not the real host): image keys of the collaborative UI.
package fr.brarivan.dsl.viewpoint.collab.ui.api;

public interface IImageKeys {
    String SHARED_OVR_IMAGE_DESCRIPTOR = "ovr16/shared_ovr.gif";
}
