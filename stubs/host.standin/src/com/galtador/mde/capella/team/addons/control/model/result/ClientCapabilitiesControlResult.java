// Stand-in for host code (not the real host): result of the control of the client's capabilities.
package com.galtador.mde.capella.team.addons.control.model.result;

import java.util.List;

public class ClientCapabilitiesControlResult {
    public static class Failure extends ClientCapabilitiesControlResult {
        private final List<String> problems;

        public Failure(List<String> problems) {
            this.problems = List.copyOf(problems);
        }

        List<String> getProblems() {
            return problems;
        }
    }
}
