/*
 * Holds the two lists a chart draws from, stick entities and OHLC entities, plus a chart size that
 * callers set and read.
 */
package com.xs.zybce.charts;

import com.xs.zybce.charts.entity.OHLCEntity;
import com.xs.zybce.charts.entity.StickEntity;

import java.util.ArrayList;
import java.util.List;

public class XChartDatas{

    private int chartSize = 0;
    private List<StickEntity> stickEntities;
    private List<OHLCEntity> ohlcEntities;

    public int getChartSize() {
        return chartSize;
    }

    public void setChartSize(int chartSize) {
        this.chartSize = chartSize;
    }

    /**
     * Creates the list on first access so callers can add to it directly; after
     * setStickEntities(null), the next call creates a fresh empty list.
     */
    public List<StickEntity> getStickEntities() {
        if (stickEntities == null) {
            stickEntities = new ArrayList<>();
        }
        return stickEntities;
    }

    public void setStickEntities(List<StickEntity> stickEntities) {
        this.stickEntities = stickEntities;
    }

    /**
     * Same lazy creation as getStickEntities, so this getter never returns null.
     */
    public List<OHLCEntity> getOhlcEntities() {
        if (ohlcEntities == null) {
            ohlcEntities = new ArrayList<>();
        }
        return ohlcEntities;
    }

    public void setOhlcEntities(List<OHLCEntity> ohlcEntities) {
        this.ohlcEntities = ohlcEntities;
    }


}
