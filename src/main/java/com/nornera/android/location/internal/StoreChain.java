/*
 * A store chain name paired with a reliability score, made only through StoreChainBuilder because
 * the constructor is private. The builder starts reliability at 0; withName and withReliability
 * return the builder for chaining, and build copies the values into a new StoreChain. Equality and
 * hash cover both name and reliability, which suits the store chain sets held by VisitResult.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class StoreChain
{
  private String name;
  private int reliability;

  private StoreChain(StoreChainBuilder builder)
  {
    this.name = builder.name;
    this.reliability = builder.reliability;
  }

  public static class StoreChainBuilder
  {
    private String name;
    private int reliability;

    public StoreChainBuilder()
    {
      reliability = 0;
    }

    public StoreChainBuilder withName(String name)
    {
      this.name = name;
      return this;
    }

    public StoreChainBuilder withReliability(int reliability)
    {
      this.reliability = reliability;
      return this;
    }

    /**
     * Can be called more than once. Each call yields a separate object holding the builder's
     * values at that moment.
     */
    public StoreChain build()
    {
      return new StoreChain(this);
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StoreChain that = (StoreChain) o;

    if (reliability != that.reliability) return false;
    return name != null ? name.equals(that.name) : that.name == null;

  }

  @Override
  public int hashCode()
  {
    int result = name != null ? name.hashCode() : 0;
    // Example: a null name with reliability 3 gives hash 31 * 0 + 3 = 3.
    result = 31 * result + reliability;
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "StoreChain{" +
        "name='" + name + '\'' +
        ", reliability=" + reliability +
        '}';
  }
}
