/*
 * A user context tag with a reliability score, made with UserContextBuilder. Its chained withTag
 * and withReliability calls set the values before build passes the builder to the constructor.
 * Only the tag has a getter; reliability shows only through equals, hashCode and toString.
 * Reliability is 0 when withReliability is never called.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class UserContext
{

  private String tag;
  private int reliability;

  /**
   * Public, so a UserContext can also be made from a builder without calling build. The values are
   * copied at that point.
   */
  public UserContext(UserContextBuilder builder)
  {
    this.tag = builder.tag;
    this.reliability = builder.reliability;
  }

  public String getTag()
  {
    return tag;
  }

  public static class UserContextBuilder
  {

    private String tag;
    private int reliability;

    public UserContextBuilder()
    {
      this.reliability = 0;
    }

    public UserContextBuilder withTag(String tag)
    {
      this.tag = tag;
      return this;
    }

    public UserContextBuilder withReliability(int reliability)
    {
      this.reliability = reliability;
      return this;
    }

    public UserContext build()
    {
      return new UserContext(this);
    }

  }


  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UserContext that = (UserContext) o;

    if (reliability != that.reliability) return false;
    // Contexts with the same tag but different reliability are not equal.
    return tag != null ? tag.equals(that.tag) : that.tag == null;

  }

  @Override
  public int hashCode()
  {
    int result = tag != null ? tag.hashCode() : 0;
    result = 31 * result + reliability;
    return result;
  }

  @Override
  @NonNull
  public String toString()
  {
    return "UserContext{" +
        "tag='" + tag + '\'' +
        ", reliability=" + reliability +
        '}';
  }
}
