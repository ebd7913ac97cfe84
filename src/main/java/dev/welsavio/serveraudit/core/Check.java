package dev.welsavio.serveraudit.core;

import java.util.List;

/** One audit check. A scan runs every check on the same context, off the server thread. */
public interface Check {

    /** Names the check in the log when it fails. */
    String name();

    List<Issue> run(AuditContext context);
}
