/*
 * Identifies a mobile cell by its cell id, area code, mcc and mnc, so that CellScorer can use it
 * as a HashMap key. fromObservation copies those four values from a MobileNetworkInfo. Signal
 * strength is left out, so two readings of the same cell map to one key.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class MobileNetworkKey
{

    private int cellId;

    private int areaCode;

    private int mcc;

    private int mnc;

    /**
     * Reads the four getters once; a null observation throws here.
     */
    public static MobileNetworkKey fromObservation(MobileNetworkInfo cellInfo)
    {
        return new Builder().setCellId(cellInfo.getCellId())
                .setAreaCode(cellInfo.getAreaCode())
                .setMcc(cellInfo.getMcc())
                .setMnc(cellInfo.getMnc()).build();
    }

    private MobileNetworkKey(Builder builder)
    {
        cellId = builder.cellId;
        areaCode = builder.areaCode;
        mcc = builder.mcc;
        mnc = builder.mnc;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality needs all four numbers to agree, so a cell with the same id in another area
        // code is a different key.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileNetworkKey that = (MobileNetworkKey) o;

        if (cellId != that.cellId) return false;
        if (areaCode != that.areaCode) return false;
        if (mcc != that.mcc) return false;
        return mnc == that.mnc;
    }

    @Override
    public int hashCode()
    {
        // Combines the four values with the multiplier 31 in the order equals compares them, so
        // equal keys hash alike.
        int result = cellId;
        result = 31 * result + areaCode;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "MobileNetworkKey{" +
                "cellId=" + cellId +
                ", areaCode=" + areaCode +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                '}';
    }

    /**
     * Fields left unset stay 0 in the built key.
     */
    public static class Builder
    {
        private int cellId;

        private int areaCode;

        private int mcc;

        private int mnc;

        public Builder setCellId(int cellId)
        {
            this.cellId = cellId;
            return this;
        }

        public Builder setAreaCode(int areaCode)
        {
            this.areaCode = areaCode;
            return this;

        }

        public Builder setMcc(int mcc)
        {
            this.mcc = mcc;
            return this;
        }

        public Builder setMnc(int mnc)
        {
            this.mnc = mnc;
            return this;
        }

        public MobileNetworkKey build()
        {
            return new MobileNetworkKey(this);
        }

    }
}
