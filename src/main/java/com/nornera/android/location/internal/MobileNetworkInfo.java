/*
 * Holds one cell's identifiers and signal level as plain ints. They are copied from an Android
 * CellInfo of the GSM, LTE or WCDMA kind, or set field by field. Each constructor stamps a type
 * code and maps that technology's cell and area identifiers onto the shared cellId and areaCode
 * fields. isValid screens out records with placeholder or out-of-range values, and equality and
 * hashing cover all six fields.
 */
package com.nornera.android.location.internal;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

public class MobileNetworkInfo {

    // 1: GSM, 2: LTE, 3: WCDMA
    private int networkType;
    /**
     * GSM and WCDMA fill this from getCid, LTE from getCi.
     */
    private int cellId;
    /**
     * Location area code for GSM and WCDMA, tracking area code for LTE.
     */
    private int areaCode;
    /**
     * Signal level in dBm as reported by the CellSignalStrength getter.
     */
    private int signalStrength;
    private int mcc;
    private int mnc;

    /**
     * Leaves every field at 0, so isValid returns false until cellId, areaCode, mcc and
     * signalStrength are all set to valid values.
     */
    public MobileNetworkInfo() {
        // Empty constructor
    }

    /**
     * Copies values as reported without checking them. Android reports unknown identifiers as
     * Integer.MAX_VALUE, which isValid rejects for the cell and area fields.
     */
    public MobileNetworkInfo(CellInfoGsm cellInfoGsm) {
        CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
        this.networkType = 1;
        this.cellId = cellIdentityGsm.getCid();
        this.areaCode = cellIdentityGsm.getLac();
        this.signalStrength = cellSignalStrengthGsm.getDbm();
        this.mcc = cellIdentityGsm.getMcc();
        this.mnc = cellIdentityGsm.getMnc();
    }

    /**
     * LTE has no LAC or CID, so the cell identity from getCi and the tracking area code from
     * getTac take their places.
     */
    public MobileNetworkInfo(CellInfoLte cellInfoLte) {
        CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
        this.networkType = 2;
        this.cellId = cellIdentityLte.getCi();
        this.areaCode = cellIdentityLte.getTac();
        this.signalStrength = cellSignalStrengthLte.getDbm();
        this.mcc = cellIdentityLte.getMcc();
        this.mnc = cellIdentityLte.getMnc();
    }

    /**
     * Same field mapping as the GSM constructor, with type code 3.
     */
    public MobileNetworkInfo(CellInfoWcdma cellInfoWcdma) {
        CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
        CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
        this.networkType = 3;
        this.cellId = cellIdentityWcdma.getCid();
        this.areaCode = cellIdentityWcdma.getLac();
        this.signalStrength = cellSignalStrengthWcdma.getDbm();
        this.mcc = cellIdentityWcdma.getMcc();
        this.mnc = cellIdentityWcdma.getMnc();
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getCellId() {
        return cellId;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    /**
     * Setters let callers build or adjust a record without a CellInfo; none of them checks its
     * input.
     */
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    /**
     * Checks if the <code>MobileNetworkInfo</code> is valid. It is valid if:
     * <p>
     * - MCC is between 0 and 999
     * <p>
     * - MNC is between 0 and 999
     * <p>
     * - Signal strength between -150 and 0
     * <p>
     * - Cell ID is neither 0 nor {@link Integer#MAX_VALUE}
     * <p>
     * - Area Code is neither 0 nor {@link Integer#MAX_VALUE}
     *
     * @return Wether this instance of <code>MobileNetworkInfo</code> is valid or not
     */
    public boolean isValid() {
        // For example, cellId 1234, areaCode 56, mcc 310, mnc 260 and -95 dBm pass. A value of 0
        // in cellId, areaCode or mcc fails, and so does a strength of 0 dBm; mnc 0 is valid.
        return cellId != Integer.MAX_VALUE
                && cellId != 0
                && areaCode != Integer.MAX_VALUE
                && areaCode != 0
                && mcc > 0
                && mcc <= 999
                && mnc >= 0
                && mnc <= 999
                && signalStrength >= -150
                && signalStrength < 0;
    }

    /**
     * Signal strength takes part in equality, so two readings of the same cell at different dBm
     * values are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileNetworkInfo that = (MobileNetworkInfo) o;

        if (networkType != that.networkType) return false;
        if (cellId != that.cellId) return false;
        if (areaCode != that.areaCode) return false;
        if (signalStrength != that.signalStrength) return false;
        if (mcc != that.mcc) return false;
        return mnc == that.mnc;

    }

    /**
     * Combines the fields in the same order equals compares them, multiplying by 31 at each step.
     */
    @Override
    public int hashCode() {
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        return result;
    }

    @Override
    public String toString() {
        return "MobileNetworkInfo{" +
                "networkType=" + networkType +
                ", cellId=" + cellId +
                ", areaCode=" + areaCode +
                ", signalStrength=" + signalStrength +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                '}';
    }
}
