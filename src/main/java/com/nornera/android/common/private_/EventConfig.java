/*
 * Immutable value built only through its Builder, compared and hashed over all three fields.
 */
package com.nornera.android.common.private_;

/**
 * How one kind of event is reported: a mandatory event is always sent, any other only while
 * enabled; a lower priority number is sent first.
 */
public class EventConfig
{
  private final boolean mandatory;
  private final boolean enabled;
  private final int priority;

  private EventConfig(Builder builder)
  {
    mandatory = builder.mandatory;
    enabled = builder.enabled;
    priority = builder.priority;
  }

  public boolean isMandatory()
  {
    return mandatory;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    EventConfig that = (EventConfig) o;
    return mandatory == that.mandatory && enabled == that.enabled && priority == that.priority;
  }

  @Override
  public int hashCode()
  {
    // Example: mandatory true, enabled false and priority 2 give 1, then 31, then 31 * 31 + 2 =
    // 963.
    int result = mandatory ? 1 : 0;
    result = 31 * result + (enabled ? 1 : 0);
    result = 31 * result + priority;
    return result;
  }

  @Override
  public String toString()
  {
    return "EventConfig{" +
        "mandatory=" + mandatory +
        ", enabled=" + enabled +
        ", priority=" + priority +
        '}';
  }

  public static class Builder
  {
    /**
     * Defaults are false, false and 0, the same values AnalyticsConfig reads for missing fields.
     */
    private boolean mandatory;
    private boolean enabled;
    private int priority;

    public Builder setMandatory(boolean mandatory)
    {
      this.mandatory = mandatory;
      return this;
    }

    public Builder setEnabled(boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public Builder setPriority(int priority)
    {
      this.priority = priority;
      return this;
    }

    public EventConfig build()
    {
      // The constructor copies the current values, so later setter calls on a reused builder do
      // not change configs already built.
      return new EventConfig(this);
    }
  }
}
