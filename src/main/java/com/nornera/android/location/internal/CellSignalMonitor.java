/*
 * Answers each cell scan request at once and on its own, with no state shared between requests, by
 * reading TelephonyManager.getAllCellInfo synchronously. The request subscription lasts from start
 * to onStop, and each answer goes only to the listener carried by its request. Cells are converted
 * by type into MobileNetworkInfo and filtered by isValid. An event whose collection is empty still
 * counts as a result, not an error.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Answers {@link MobileNetworkScanRequest}s with the cells the phone sees, from TelephonyManager,
 * published as a {@link MobileNetworkScanEvent} to the bus and to the requester. Only GSM, LTE and
 * WCDMA cells with valid identities are kept. Without telephony, or without the location
 * permission the cells need, the request is answered with an unavailable error.
 */
public class CellSignalMonitor extends LifecycleComponent
{
    private final Context context;
    private final Clock clock;
    /**
     * Built once in the constructor, so the same instance can be unsubscribed in onStop.
     */
    private final ServiceLocationListener<MobileNetworkScanRequest> requestListener;

    private CellSignalMonitor(Builder builder)
    {
        super(builder.eventBus);
        AppContextHolder.initialize(builder.context);
        context = builder.context.getApplicationContext();
        clock = builder.clock;

        // Each request carries the listener that its answer goes to.
        requestListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<MobileNetworkScanRequest>(this)
        {
            @Override
            public void onEvent(MobileNetworkScanRequest request)
            {
                scan(request.getListenerAttributes());
            }
        });
    }

    @Override
    public void start()
    {
        super.start();
        eventBus.subscribe(MobileNetworkScanRequest.class, requestListener);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
        // Requests published after this call are no longer received.
        eventBus.unsubscribe(MobileNetworkScanRequest.class, requestListener);
        stop();
    }

    @Override
    public void onFinish()
    {
    }

    @SuppressLint("MissingPermission")
    private void scan(ServiceLocationListener<MobileNetworkScanEvent> requester)
    {
        // Stays null when telephony is absent, when the read throws, or when getAllCellInfo itself
        // returns null; all three cases end in the same error.
        List<CellInfo> cells = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            if (telephonyManager != null)
            {
                cells = telephonyManager.getAllCellInfo();
            }
        }
        catch (SecurityException e)
        {
            // The location permission is missing.
        }

        // An empty list is not null: it falls through and publishes an event with no cells.
        if (cells == null)
        {
            publishErrorTo(ServiceError.unavailableError(12), Collections.singletonList(requester));
            return;
        }

        Collection<MobileNetworkInfo> networks = new ArrayList<>();
        for (CellInfo cell : cells)
        {
            // Other cell types, such as CDMA or NR, leave this null and are skipped.
            MobileNetworkInfo network = null;
            if (cell instanceof CellInfoGsm)
            {
                network = new MobileNetworkInfo((CellInfoGsm) cell);
            }
            else if (cell instanceof CellInfoLte)
            {
                network = new MobileNetworkInfo((CellInfoLte) cell);
            }
            else if (cell instanceof CellInfoWcdma)
            {
                network = new MobileNetworkInfo((CellInfoWcdma) cell);
            }
            // A cell that fails isValid is dropped. For example, a GSM cell, a CDMA cell and an
            // LTE cell that fails isValid give an event with one network.
            if (network != null && network.isValid())
            {
                networks.add(network);
            }
        }
        // The time is read from the injected Clock after the cells are read.
        publishResultTo(new MobileNetworkScanEvent(networks, clock.currentTimeMillis()),
            Collections.singletonList(requester));
    }

    /**
     * clock must be set before any request is answered, because the constructor copies it without
     * a check.
     */
    public static class Builder
    {
        private final Context context;
        private final EventBus eventBus;
        private AppConfig configProvider;
        private Clock clock;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setConfigProvider(AppConfig configProvider)
        {
            this.configProvider = configProvider;
            return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public CellSignalMonitor build()
        {
            return new CellSignalMonitor(this);
        }
    }
}
