package com.nornera.android.location.internal;

import java.util.Arrays;

/**
 * Limits of the visits database. A null limit was never set: no limit applies.
 */
public class VisitsStorageConfig
{
    private final Integer fingerprintTableMaxRows;
    private final Integer pipelineTableMaxRows;
    private final Integer statesTableMaxRows;
    private final Long databaseMaxSize;

    public VisitsStorageConfig()
    {
        this(new Builder());
    }

    private VisitsStorageConfig(Builder builder)
    {
        fingerprintTableMaxRows = builder.fingerprintTableMaxRows;
        pipelineTableMaxRows = builder.pipelineTableMaxRows;
        statesTableMaxRows = builder.statesTableMaxRows;
        databaseMaxSize = builder.databaseMaxSize;
    }

    public Integer getFingerprintTableMaxRows()
    {
        return fingerprintTableMaxRows;
    }

    public Integer getPipelineTableMaxRows()
    {
        return pipelineTableMaxRows;
    }

    public Integer getStatesTableMaxRows()
    {
        return statesTableMaxRows;
    }

    public Long getDatabaseMaxSize()
    {
        return databaseMaxSize;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        VisitsStorageConfig that = (VisitsStorageConfig) o;

        return Arrays.equals(new Object[] { fingerprintTableMaxRows, pipelineTableMaxRows, statesTableMaxRows, databaseMaxSize },
                new Object[] { that.fingerprintTableMaxRows, that.pipelineTableMaxRows, that.statesTableMaxRows, that.databaseMaxSize });
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[] { fingerprintTableMaxRows, pipelineTableMaxRows, statesTableMaxRows, databaseMaxSize });
    }

    public static class Builder
    {
        private Integer fingerprintTableMaxRows;
        private Integer pipelineTableMaxRows;
        private Integer statesTableMaxRows;
        private Long databaseMaxSize;

        public Builder setFingerprintTableMaxRows(Integer fingerprintTableMaxRows)
        {
            this.fingerprintTableMaxRows = fingerprintTableMaxRows;
            return this;
        }

        public Builder setPipelineTableMaxRows(Integer pipelineTableMaxRows)
        {
            this.pipelineTableMaxRows = pipelineTableMaxRows;
            return this;
        }

        public Builder setStatesTableMaxRows(Integer statesTableMaxRows)
        {
            this.statesTableMaxRows = statesTableMaxRows;
            return this;
        }

        public Builder setDatabaseMaxSize(Long databaseMaxSize)
        {
            this.databaseMaxSize = databaseMaxSize;
            return this;
        }

        public VisitsStorageConfig build()
        {
            return new VisitsStorageConfig(this);
        }
    }
}
