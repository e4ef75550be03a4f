// Stand-in for host code (not the real host): texts of the Capella commands.
package org.polarsys.capella.core.platform.sirius.ui.commands;

public class Messages {
    public static String CapellaDeleteCommand_DeleteCommandError_Message = "Delete command error";
}
