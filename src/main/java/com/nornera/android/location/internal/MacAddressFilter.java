package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Filters out BSSIDs that look synthetic, such as repeated digits or evenly stepped sequences. The
 * threshold is the minimum number of distinct values required.
 */
public class MacAddressFilter
{
    /**
     * Six groups of one or two hex digits, separated by ':' or '-'. Separators may be mixed. A
     * match has at most 12 digits, which fits the hex array.
     */
    private static final Pattern MAC_PATTERN = Pattern.compile("^([0-9A-Fa-f]{1,2}[:-]){5}([0-9A-Fa-f]{1,2})$");

    private int threshold;

    public MacAddressFilter(int threshold)
    {
        this.threshold = threshold;
    }

    /* Rejects addresses whose hex digits, or the steps between them, have too few distinct values */
    public boolean accepts(String bssid)
    {
        boolean passed = true;

        if (!matchesFormat(bssid))
        {
            passed = false;
        }
        else
        {
            int[] hex = new int[12];
            int i = 0;
            for (int c = 0; c < bssid.length(); ++c)
            {
                char octet = bssid.charAt(c);
                if (octet != ':' && octet != '-')
                {
                    hex[i++] = Integer.parseInt(String.valueOf(octet), 16);
                }
            }
            // Single-digit groups give fewer than 12 digits; only the digits read count.
            hex = Arrays.copyOf(hex, i);

            // Example: "00:00:00:00:00:00" has 1 distinct digit. It is rejected whenever the
            // threshold is above 1.
            if (countDistinct(hex) < threshold)
            {
                passed = false;
            }
            else
            {
                // The differences between neighbouring digits, eleven for twelve. For
                // "01:23:45:67:89:AB" the digits are 0..11: there are 12 distinct digits but only 1
                // distinct step, so the address is rejected when the threshold is above 1.
                int[] slopes = new int[hex.length - 1];
                int last = hex[0];
                for (i = 1; i < hex.length; ++i)
                {
                    slopes[i - 1] = hex[i] - last;
                    last = hex[i];
                }

                if (countDistinct(slopes) < threshold)
                {
                    passed = false;
                }
            }
        }

        return passed;
    }

    private int countDistinct(int[] array)
    {
        Set<Integer> set = new HashSet<Integer>();
        for (int i : array)
        {
            set.add(i);
        }

        return set.size();
    }

    @VisibleForTesting
    boolean matchesFormat(String bssid)
    {
        // A null address fails here, so accepts() returns false instead of throwing.
        return bssid != null && MAC_PATTERN.matcher(bssid).matches();
    }
}
