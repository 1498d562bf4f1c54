package unnamed;

/** Store of the {@link PersistedInstallation} state. */
public class InstallationStore {

  /** Registration state of an installation with the server. */
  public enum Status {
    /** No id stored yet: try to migrate one from an older store first. */
    ATTEMPT_MIGRATION,
    /** No id generated yet. */
    NOT_GENERATED,
    /** Id generated but not registered with the server. */
    UNREGISTERED,
    /** Id registered with the server. */
    REGISTERED,
    /** The last registration request failed. */
    REGISTER_ERROR,
  }
}
