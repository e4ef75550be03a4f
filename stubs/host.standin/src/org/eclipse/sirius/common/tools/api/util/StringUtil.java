// Stand-in for host code (not the real host): null-safe string helpers.
package org.eclipse.sirius.common.tools.api.util;

import java.util.Objects;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }
}
