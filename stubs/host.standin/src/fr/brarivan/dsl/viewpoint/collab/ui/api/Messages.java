// Stand-in for host code (not the real host): texts of the collaborative UI.
package fr.brarivan.dsl.viewpoint.collab.ui.api;

public final class Messages {
    public static String ImportModelFromRemoteWizard_genericErrorMessage = "Error while importing the shared model";
    public static String ImportModelFromRemoteWizard_sharedProjectSelectionPageDescription = "Select the shared project to import";
    public static String ImportOperation_installAllRequiredVSM = "Install all the required VSM: {0}";
    public static String SelectRemoteResourceAndLocalProjectNamePage_localProjectNameLabel = "Local project name:";
    private Messages() {
    }
}
