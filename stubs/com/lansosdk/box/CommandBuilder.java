// Stand-in for the video SDK's command-line builder (not in the tree): appends arguments to a command list for
// BoxVideoEditor.executeVideoEditor.
package com.lansosdk.box;

import java.util.Collections;
import java.util.List;

public final class CommandBuilder {
    private CommandBuilder() {
    }

    /** Appends the arguments in order. */
    public static void a(List<String> cmds, String... args) {
        Collections.addAll(cmds, args);
    }

    public static void addArgs(List<String> cmds, String... args) {
        a(cmds, args);
    }
}
