/*
 * Holds one chart bar: the open, high, low, close and time inherited from OHLCEntity, two display
 * strings for amount and volume, and five MACD indicator values. The indicator fields are plain
 * storage that the matching formulas in TradeFormulaUtility can fill, and reset() returns every
 * field to zero or empty so one instance can be reused for another bar.
 */
package com.xs.zybce.charts;

import com.xs.zybce.charts.entity.OHLCEntity;

public class ChartData extends OHLCEntity {

    /*Chart左上角信息*/
    private String mAmount = "";           //成交金额
    private String mVolume = "";           //成交量

    /*指标数据*/
    private double mEMA12;
    private double mEMA26;
    private double mDIF;
    private double mDEA;
    private double mMACD;//BAR

    public ChartData() {
    }

    public ChartData(double open, double high, double low, double close, String date) {
        super(open, high, low, close, date);
    }

    /**
     * Clears the inherited bar through its setters as well as every own field, leaving time,
     * amount and volume as empty strings rather than null, so getAmount and getVolume still return
     * "" after a reset.
     */
    public void reset() {
        setOpen(0.0);
        setHigh(0.0);
        setLow(0.0);
        setClose(0.0);
        setTime("");
        mAmount = "";
        mVolume = "";

        mEMA12 = 0.0;
        mEMA26 = 0.0;
        mDIF = 0.0;
        mDEA = 0.0;
        mMACD = 0.0;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String mVolume) {
        this.mVolume = mVolume;
    }

    public double getEMA12() {
        return mEMA12;
    }

    public void setEMA12(double mEMA12) {
        this.mEMA12 = mEMA12;
    }

    public double getEMA26() {
        return mEMA26;
    }

    public void setEMA26(double mEMA26) {
        this.mEMA26 = mEMA26;
    }

    public double getDIF() {
        return mDIF;
    }

    public void setDIF(double mDIF) {
        this.mDIF = mDIF;
    }

    public double getDEA() {
        return mDEA;
    }

    public void setDEA(double mDEA) {
        this.mDEA = mDEA;
    }

    public double getMACD() {
        return mMACD;
    }

    public void setMACD(double mMACD) {
        this.mMACD = mMACD;
    }
}
