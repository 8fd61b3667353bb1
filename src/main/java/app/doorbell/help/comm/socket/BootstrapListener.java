package app.doorbell.help.comm.socket;

/**
 * Marks a listener of the help chat's socket start-up; the dialogue presenter's NoOpListener is one.
 */
public interface BootstrapListener {
}
