/*
 * Holds immutable values that callers in this package pass to its constructor; only the operating
 * system name is fixed here.
 */
package com.nornera.android.common.private_;

/**
 * The app, the SDK and the device, as the server is told about them.
 */
public class AppInfo
{
  private final String appId;
  private final String packageName;
  private final String ilmId;
  private final int sdkCodeVersion;
  private final String osVersion;
  private final String model;
  private final String manufacturer;

  /**
   * Package-private, so instances are made only within this package, and no argument is checked
   * for null.
   */
  AppInfo(String appId, String packageName, String ilmId, int sdkCodeVersion, String osVersion, String model,
      String manufacturer)
  {
    this.appId = appId;
    this.packageName = packageName;
    this.ilmId = ilmId;
    this.sdkCodeVersion = sdkCodeVersion;
    this.osVersion = osVersion;
    this.model = model;
    this.manufacturer = manufacturer;
  }

  public String getAppId()
  {
    return appId;
  }

  public String getPackageName()
  {
    return packageName;
  }

  /**
   * The advertising id needs Google's ads identifier library, which the SDK does not ship; it is
   * null.
   */
  public String getMadId()
  {
    return null;
  }

  public int getSdkCodeVersion()
  {
    return sdkCodeVersion;
  }

  /**
   * The id of this installation of the SDK.
   */
  public String getIlmId()
  {
    return ilmId;
  }

  /**
   * Unknown without the advertising id, so null.
   */
  public Boolean isAdTrackingEnabled()
  {
    return null;
  }

  public String getOs()
  {
    // Always the same literal, so it needs no constructor argument.
    return "android";
  }

  public String getOsVersion()
  {
    return osVersion;
  }

  public String getModel()
  {
    return model;
  }

  public String getManufacturer()
  {
    return manufacturer;
  }
}
