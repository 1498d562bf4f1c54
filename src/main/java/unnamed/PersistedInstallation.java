package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * Immutable state of an installation and of its registration with the server.
 */
@AutoValue
public abstract class PersistedInstallation {

  @Nullable
  public abstract String getFirebaseInstallationId();

  public abstract long getExpiresInSecs();

  /** Returns the epoch timestamp in seconds since the token has been created. */
  public abstract long getTokenCreationEpochInSecs();

  /** Auth token. */
  @Nullable
  public abstract String getAuthToken();

  @NonNull
  public abstract InstallationStore.Status getRegistrationStatus();

  @Nullable
  public abstract String getRefreshToken();

  /** If present, indicates the service error from the last API request. */
  @Nullable
  public abstract String getFisError();

  @NonNull
  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {

    /** Default empty object builder. */
    public Builder() {}

    @NonNull
    public abstract Builder setFirebaseInstallationId(@NonNull String firebaseInstallationId);

    @NonNull
    public abstract Builder setExpiresInSecs(long expiresInSecs);

    /** Sets the epoch timestamp in seconds since the token has been created.
     *
     * @param tokenCreationEpochInSecs in epoch seconds.
     */
    @NonNull
    public abstract Builder setTokenCreationEpochInSecs(long tokenCreationEpochInSecs);

    /** Sets the auth token. */
    @NonNull
    public abstract Builder setAuthToken(@Nullable String authToken);

    @NonNull
    public abstract Builder setRegistrationStatus(@NonNull InstallationStore.Status registrationStatus);

    @NonNull
    public abstract PersistedInstallation build();

    @NonNull
    public abstract Builder setRefreshToken(@Nullable String refreshToken);

    /** Sets the service error from the last API request. */
    @NonNull
    public abstract Builder setFisError(@Nullable String fisError);
  }

  /** @return a builder for an <code>PersistedInstallation</code> object. */
  @NonNull
  public static Builder builder() {
    return new AutoValue_PersistedInstallation.Builder()
        .setTokenCreationEpochInSecs(0)
        .setRegistrationStatus(InstallationStore.Status.ATTEMPT_MIGRATION)
        .setExpiresInSecs(0);
  }

  /** An empty <code>PersistedInstallation</code> object. */
  @NonNull
  public static PersistedInstallation EMPTY = PersistedInstallation.builder().build();

  /** boolean indicating if the installation is in an error state. */
  public boolean isErrored() {
    return getRegistrationStatus() == InstallationStore.Status.REGISTER_ERROR;
  }

  /**
   * Sets the installation id of the object and marks it as unregistered.
   *
   * @param firebaseInstallationId the installation identifier.
   * @return modified <code>PersistedInstallation</code> object.
   */
  @NonNull
  public PersistedInstallation withUnregisteredFid(@NonNull String firebaseInstallationId) {
    return this.toBuilder()
            .setFirebaseInstallationId(firebaseInstallationId)
            .setRegistrationStatus(InstallationStore.Status.UNREGISTERED)
            .build();
  }

  /**
   * Unset the auth token.
   *
   * @return modified <code>PersistedInstallation</code> object with auth token set to null.
   */
  @NonNull
  public PersistedInstallation withoutAuthToken() {
    return this.toBuilder().setAuthToken(null).build();
  }

  /** @return object with status attribute set to {@link InstallationStore.Status#NOT_GENERATED}. */
  @NonNull
  public PersistedInstallation withNotGenerated() {
    return this.toBuilder().setRegistrationStatus(InstallationStore.Status.NOT_GENERATED).build();
  }

  /**
   * Sets the service error from the last API request and marks the registration as failed.
   *
   * @param fisError service error as a string.
   * @return modified <code>PersistedInstallation</code> object.
   */
  @NonNull
  public PersistedInstallation withFisError(@NonNull String fisError) {
    return this.toBuilder().setFisError(fisError)
            .setRegistrationStatus(InstallationStore.Status.REGISTER_ERROR).build();
  }

  /**
   * Returns true if the object has a registration status of
   * {@link InstallationStore.Status#ATTEMPT_MIGRATION}.
   *
   * @return true if attempting a migration scheme.
   */
  public boolean isAttemptingMigration() {
    return getRegistrationStatus() == InstallationStore.Status.ATTEMPT_MIGRATION;
  }

  /** Checks if an ID should be generated for this installation.
   * Returns true if the object has a registration status of
   * {@link InstallationStore.Status#NOT_GENERATED} or {@link InstallationStore.Status#ATTEMPT_MIGRATION}.
   *
   * @return true if an ID should be generated for this installation.
   */
  public boolean needsGeneration() {
    return getRegistrationStatus() == InstallationStore.Status.NOT_GENERATED
        || getRegistrationStatus() == InstallationStore.Status.ATTEMPT_MIGRATION;
  }

  /** Checks if the persisted installation is unregistered with the server or not. */
  public boolean isUnregistered() {
    return getRegistrationStatus() == InstallationStore.Status.UNREGISTERED;
  }

  /** Checks if the persisted installation is registered with the server or not. */
  public boolean isRegistered() {
    return getRegistrationStatus() == InstallationStore.Status.REGISTERED;
  }

  /**
   * Sets the installation data returned as a result of a registered FID.
   *
   * @param firebaseInstallationId installation ID (FID).
   * @param refreshToken installation refresh token.
   * @param tokenCreationEpochInSecs epoch timestamp.
   * @param authToken installation authentication token.
   * @param expiresInSecs the expiry time of the authentication token.
   * @return <code>PersistedInstallation</code> object.
   */
  @NonNull
  public PersistedInstallation withRegisteredFid(
      @NonNull String firebaseInstallationId,
      @NonNull String refreshToken,
      long tokenCreationEpochInSecs,
      @Nullable String authToken,
      long expiresInSecs) {
    return this.toBuilder()
            .setFirebaseInstallationId(firebaseInstallationId)
            .setRegistrationStatus(InstallationStore.Status.REGISTERED)
            .setAuthToken(authToken)
            .setRefreshToken(refreshToken)
            .setExpiresInSecs(expiresInSecs)
            .setTokenCreationEpochInSecs(tokenCreationEpochInSecs)
            .build();
  }

  /**
   * Sets the installation data returned as a result of the generation of a new authentication
   * token.
   *
   * @param authToken installation authentication token.
   * @param expiresInSecs the expiry time of the authentication token.
   * @param tokenCreationEpochInSecs epoch timestamp.
   * @return <code>PersistedInstallation</code> object.
   */
  @NonNull
  public PersistedInstallation withAuthToken(@NonNull String authToken,
                                      long expiresInSecs,
                                      long tokenCreationEpochInSecs) {
    return this.toBuilder()
            .setAuthToken(authToken)
            .setExpiresInSecs(expiresInSecs)
            .setTokenCreationEpochInSecs(tokenCreationEpochInSecs)
            .build();
  }
}
