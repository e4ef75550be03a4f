// Stand-in for host code (not the real host): the Sirius settings chosen for a connected project.
package fr.brarivan.dsl.viewpoint.collab.api.util;

public class SiriusPreferencesSaver {
}
