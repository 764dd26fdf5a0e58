/*
 * Holds a label id with an integer reliability score, built through the nested LabelBuilder. The
 * builder starts reliability at 0, and its withId and withReliability calls chain before build
 * copies both values into a new Label. Two labels are equal only when both id and reliability
 * match.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class Label
{

  private String id;
  private int reliability;

  public String getId()
  {
    return id;
  }

  /**
   * Reads the builder's fields directly at construction, so later changes to the builder leave an
   * already built Label unchanged.
   */
  public Label(LabelBuilder builder)
  {
    this.id = builder.id;
    this.reliability = builder.reliability;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Label label = (Label) o;

    if (reliability != label.reliability) return false;
    // A null id equals only another null id.
    return id != null ? id.equals(label.id) : label.id == null;

  }

  @Override
  public int hashCode()
  {
    int result = id != null ? id.hashCode() : 0;
    // Example: a null id with reliability 5 gives 31 * 0 + 5 = 5.
    result = 31 * result + reliability;
    return result;
  }

  @Override
  @NonNull
  public String toString()
  {
    return "Label{" +
        "id='" + id + '\'' +
        ", reliability=" + reliability +
        '}';
  }

  public static class LabelBuilder
  {
    private String id;
    private int reliability;

    public LabelBuilder()
    {
      reliability = 0;
    }

    public LabelBuilder withId(String id)
    {
      this.id = id;
      return this;
    }

    public LabelBuilder withReliability(int reliability)
    {
      this.reliability = reliability;
      return this;
    }

    /**
     * Each call returns a new Label, so one builder can produce several labels from its current
     * values.
     */
    public Label build()
    {
      return new Label(this);
    }
  }
}
