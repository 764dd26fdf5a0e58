/*
 * Value object carrying the connection type code, connection state code and subtype name of one
 * network snapshot, created through NetworkDataBuilder and read through getters.
 */
package com.nornera.android.location.internal;

public class NetworkData {

  private int connectionType;
  private int connectionState;
  private String subtypeName;

  /**
   * Copies the builder's values, so later changes to the builder do not affect an instance already
   * built.
   */
  private NetworkData(NetworkDataBuilder builder) {
    this.connectionType = builder.connectionType;
    this.connectionState = builder.connectionState;
    this.subtypeName = builder.subtypeName;
  }

  public int getConnectionType() {
    return connectionType;
  }

  public int getConnectionState() {
    return connectionState;
  }

  public String getSubtypeName() {
    return subtypeName;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NetworkData that = (NetworkData) o;

    if (connectionType != that.connectionType) return false;
    if (connectionState != that.connectionState) return false;
    // A null subtype name equals only another null subtype name.
    return subtypeName != null ? subtypeName.equals(that.subtypeName) : that.subtypeName == null;
  }

  @Override public int hashCode() {
    int result = connectionType;
    result = 31 * result + connectionState;
    result = 31 * result + (subtypeName != null ? subtypeName.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "NetworkData{" +
        "connectionType=" + connectionType +
        ", connectionState=" + connectionState +
        ", subtypeName='" + subtypeName + '\'' +
        '}';
  }

  /**
   * Unset values stay at 0 for the codes and null for the subtype name. Each setter returns the
   * builder for chaining, and each call to build produces a separate instance.
   */
  public static class NetworkDataBuilder {
    private int connectionType;
    private int connectionState;
    private String subtypeName;

    public NetworkDataBuilder setConnectionType(int connectionType) {
      this.connectionType = connectionType;
      return this;
    }

    public NetworkDataBuilder setConnectionState(int connectionState) {
      this.connectionState = connectionState;
      return this;
    }

    public NetworkDataBuilder setSubtypeName(String subtypeName) {
      this.subtypeName = subtypeName;
      return this;
    }

    public NetworkData build() {
      return new NetworkData(this);
    }
  }
}
