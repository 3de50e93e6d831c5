/*
 * Static price and risk arithmetic: floating profit of an open position, limit, stop-loss and
 * take-profit prices offset from a quote in steps of the minimum price unit, a risk ratio chosen
 * by type, and the MACD indicator chain. The quote kind picks the profit formula or the sign of a
 * price offset, and a kind outside 0 to 3 makes every profit and price method return 0. Direction
 * strings are compared with "b" or "s" ignoring case. The MACD helpers work per bar, each taking
 * the previous bar's value: EMA12 and EMA26 first, then DIF, then DEA, then MACD.
 */
package com.xs.zybce.charts;

public final class TradeFormulaUtility {

    // 风控指标类型
    // 风险度，预计可用资金，风险度（预计可用资金 / 占用保证金）%，
    // 风险度（预计可用资金 / 待平金额）%，
    // 风险度（预计可用资金 / 持仓风险）%，资金占用保证金状态
    public static final int RISK_TYPE_MARGIN_NV = 1;
    public static final int RISK_TYPE_NV_MARGIN = 2;
    public static final int RISK_TYPE_NV_LOCKMARGIN = 3;
    public static final int RISK_TYPE_LOCKMARGIN_NV = 4;
    public static final int RISK_TYPE_NV_RISKLIMIT = 5;
    public static final int RISK_TYPE_RISKLIMIT_NV = 6;

    // 货币报价类型
    public static final int GOODS_KIND_NORMAL = 0;// 普通货币对
    public static final int GOODS_KIND_INDIRECT = 1;// 间接货币对
    public static final int GOODS_KIND_INDIRECT_R = 2;// 间接货币对反向
    public static final int GOODS_KIND_CROSS = 3;// 交叉货币对

    // 开平仓方向
    public static final String BUYORSELL_BUY = "b";
    public static final String BUYORSELL_SELL = "s";

    /**
     * Zero threshold: a divisor must be strictly greater than it, so a zero or negative divisor
     * leaves the result at 0.
     */
    public static final double DOUBLE_VALUE_CHECK = 0.000000;

    public TradeFormulaUtility() {

    }

    /**
     * 动态盈亏计算
     */
    public static double getDynProfit(double quotePrice, double tradePrice,
                                      double tradeQuantity, String tradeBuyOrSell, int agreeUnit,
                                      double ccyBuyPrice, int quoteKind) {

        // Stays 0 when quoteKind matches no case, when a divisor check fails, or when an exception
        // is caught below.
        double dynProfit = 0;

        try {

            // Anything other than "b" in any case counts as a sell, -1; a null direction throws,
            // is caught and printed, and 0 is returned.
            int iDirect = (tradeBuyOrSell.equalsIgnoreCase(BUYORSELL_BUY) ? 1
                    : -1);

            switch (quoteKind) {

                case GOODS_KIND_NORMAL:
                    // Example: buy at 1.1000, quote 1.1050, agreeUnit 100000, quantity 2 gives
                    // 0.0050 × 1 × 100000 × 2 = 1000.
                    dynProfit = (quotePrice - tradePrice) * iDirect * agreeUnit
                            * tradeQuantity;
                    break;

                case GOODS_KIND_INDIRECT:
                    // With no positive quote the result stays 0.
                    if (quotePrice > DOUBLE_VALUE_CHECK) {
                        // Profit is taken on the inverted prices: buy at 2.0, quote 2.5, agreeUnit
                        // 1000, quantity 1 gives (0.4 - 0.5) × 1000 = -100.
                        dynProfit = (1d / quotePrice - 1d / tradePrice) * iDirect
                                * agreeUnit * tradeQuantity;
                    }
                    break;

                case GOODS_KIND_INDIRECT_R:
                    if (quotePrice > DOUBLE_VALUE_CHECK) {
                        // The price gap is converted by dividing by the current quote: buy at 119,
                        // quote 120, agreeUnit 1000, quantity 1 gives 1 × 1000 / 120 ≈ 8.33.
                        dynProfit = (quotePrice - tradePrice) * iDirect
                                * agreeUnit * tradeQuantity / quotePrice;
                    }
                    break;

                case GOODS_KIND_CROSS:
                    // Cross pairs divide by ccyBuyPrice instead of the quote, so the result stays
                    // 0 unless that price is positive.
                    if (ccyBuyPrice > DOUBLE_VALUE_CHECK) {
                        dynProfit = (quotePrice - tradePrice) * iDirect
                                * agreeUnit * tradeQuantity / ccyBuyPrice;
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dynProfit;
    }


    /**
     * 动态限价买入价格计算
     *
     */
    public static double LimitCreateBuyPrice(int quoteKind, double quotePriceBuy1,
                                             int param, double minPriceUnit) {

        // All four kinds share one formula, the buy quote raised by param price steps: 1.2000 + 5
        // × 0.0001 = 1.2005; an unknown kind returns 0.
        double limitPrice = 0.000;
        switch (quoteKind) {

            case GOODS_KIND_NORMAL:
                limitPrice = quotePriceBuy1 + param * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT:
                limitPrice = quotePriceBuy1 + param * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT_R:
                limitPrice = quotePriceBuy1 + param * minPriceUnit;
                break;

            case GOODS_KIND_CROSS:
                limitPrice = quotePriceBuy1 + param * minPriceUnit;
                break;
        }

        return limitPrice;
    }

    /**
     * 动态限价卖出价格计算
     *
     */
    public static double LimitCreateSellPrice(int quoteKind, double quotePriceSell1,
                                              int param, double minPriceUnit) {

        // Mirrors the buy case for every known kind: the sell quote lowered by param steps, so
        // 1.2000 - 5 × 0.0001 = 1.1995.
        double limitPrice = 0.000;
        switch (quoteKind) {

            case GOODS_KIND_NORMAL:
                limitPrice = quotePriceSell1 - param * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT:
                limitPrice = quotePriceSell1 - param * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT_R:
                limitPrice = quotePriceSell1 - param * minPriceUnit;
                break;

            case GOODS_KIND_CROSS:
                limitPrice = quotePriceSell1 - param * minPriceUnit;
                break;
        }

        return limitPrice;
    }

    /**
     * 动态限价买入止损价格计算
     */
    public static double LimitCreateBuySL(int quoteKind, double quotePriceBuy1,
                                          int marketParam, int param, int fistParam, double minPriceUnit) {

        // The net offset is (param - marketParam - fistParam) steps above the buy quote for every
        // kind: quote 1.2000, marketParam 3, param 10, fistParam 2, unit 0.0001 gives 1.2005.
        double stopLossPrice = 0.000;
        switch (quoteKind) {

            case GOODS_KIND_NORMAL:
                stopLossPrice = quotePriceBuy1 - marketParam * minPriceUnit
                        + param * minPriceUnit - fistParam * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT:
                stopLossPrice = quotePriceBuy1 - marketParam * minPriceUnit
                        + param * minPriceUnit - fistParam * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT_R:
                stopLossPrice = quotePriceBuy1 - marketParam * minPriceUnit
                        + param * minPriceUnit - fistParam * minPriceUnit;
                break;

            case GOODS_KIND_CROSS:
                stopLossPrice = quotePriceBuy1 - marketParam * minPriceUnit
                        + param * minPriceUnit - fistParam * minPriceUnit;
                break;
        }

        return stopLossPrice;
    }

    /**
     * 动态限价买入止盈价格计算
     */
    public static double LimitCreateBuyTP(int quoteKind, double quotePriceBuy1,
                                          int param, double minPriceUnit) {

        // Only GOODS_KIND_INDIRECT places the price below the buy quote; the other three kinds add
        // param steps above it.
        double stopProfit = 0.000;
        switch (quoteKind) {

            case GOODS_KIND_NORMAL:
                stopProfit = quotePriceBuy1 + param * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT:
                stopProfit = quotePriceBuy1 - param * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT_R:
                stopProfit = quotePriceBuy1 + param * minPriceUnit;
                break;

            case GOODS_KIND_CROSS:
                stopProfit = quotePriceBuy1 + param * minPriceUnit;
                break;
        }

        return stopProfit;
    }

    /**
     * 动态限价卖出止损价格计算
     */
    public static double LimitCreateSellSL(int quoteKind, double quotePriceSell1,
                                           int marketParam, int param, int fistParam, double minPriceUnit) {

        // The net offset is (marketParam + fistParam - param) steps from the sell quote for every
        // kind: quote 1.2000, marketParam 3, param 10, fistParam 2, unit 0.0001 gives 1.1995.
        double stopLossPrice = 0.000;
        switch (quoteKind) {

            case GOODS_KIND_NORMAL:
                stopLossPrice = quotePriceSell1 - param * minPriceUnit
                        + marketParam * minPriceUnit + fistParam * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT:
                stopLossPrice = quotePriceSell1 - param * minPriceUnit
                        + marketParam * minPriceUnit + fistParam * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT_R:
                stopLossPrice = quotePriceSell1 - param * minPriceUnit
                        + marketParam * minPriceUnit + fistParam * minPriceUnit;
                break;

            case GOODS_KIND_CROSS:
                stopLossPrice = quotePriceSell1 - param * minPriceUnit
                        + marketParam * minPriceUnit + fistParam * minPriceUnit;
                break;
        }

        return stopLossPrice;
    }

    /**
     * 动态限价卖出止盈价格计算
     */
    public static double LimitCreateSellTP(int quoteKind, double quotePriceSell1,
                                           int marketParam, double minPriceUnit) {

        // Here marketParam sets the distance, and GOODS_KIND_INDIRECT again reverses the sign,
        // putting the price above the sell quote.
        double stopProfit = 0.000;
        switch (quoteKind) {

            case GOODS_KIND_NORMAL:
                stopProfit = quotePriceSell1 - marketParam * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT:
                stopProfit = quotePriceSell1 + marketParam * minPriceUnit;
                break;

            case GOODS_KIND_INDIRECT_R:
                stopProfit = quotePriceSell1 - marketParam * minPriceUnit;
                break;

            case GOODS_KIND_CROSS:
                stopProfit = quotePriceSell1 - marketParam * minPriceUnit;
                break;
        }

        return stopProfit;
    }

    /**
     * 平仓止损价格计算
     *
     */
    public static double LimitCloseSLPrice(String tradeBuyOrSell,
                                           int quoteKind, double quotePriceBuy1, double quotePriceSell1,
                                           int param, double minPriceUnit) {

        // "s" in any case is priced off the sell quote and any other direction off the buy quote;
        // the direction also flips the offset's sign, and GOODS_KIND_INDIRECT flips it once more.
        // Example: "s", normal kind, sell quote 1.2000, param 20, unit 0.0001 gives 1.1980. A null
        // direction throws, since nothing here catches it.
        double stopLossPrice = 0.000;
        if (tradeBuyOrSell.equalsIgnoreCase(BUYORSELL_SELL)) {// 买入持仓
            switch (quoteKind) {

                case GOODS_KIND_NORMAL:
                    stopLossPrice = quotePriceSell1 - param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT:
                    stopLossPrice = quotePriceSell1 + param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT_R:
                    stopLossPrice = quotePriceSell1 - param * minPriceUnit;
                    break;

                case GOODS_KIND_CROSS:
                    stopLossPrice = quotePriceSell1 - param * minPriceUnit;
                    break;
            }

        } else { // 卖出持仓
            switch (quoteKind) {
                case GOODS_KIND_NORMAL:
                    stopLossPrice = quotePriceBuy1 + param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT:
                    stopLossPrice = quotePriceBuy1 - param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT_R:
                    stopLossPrice = quotePriceBuy1 + param * minPriceUnit;
                    break;

                case GOODS_KIND_CROSS:
                    stopLossPrice = quotePriceBuy1 + param * minPriceUnit;
                    break;
            }
        }
        return stopLossPrice;
    }

    /**
     * 平仓止盈价格计算
     *
     */
    public static double LimitCloseTPPrice(String tradeBuyOrSell,
                                           int quoteKind, double quotePriceBuy1, double quotePriceSell1,
                                           int param, double minPriceUnit) {

        // The pairing is the reverse of LimitCloseSLPrice: "s" takes the buy quote plus param
        // steps and any other direction the sell quote minus them, with GOODS_KIND_INDIRECT
        // inverted in both branches.
        double stopProfit = 0.000;
        if (tradeBuyOrSell.equalsIgnoreCase(BUYORSELL_SELL)) {// 买入持仓
            switch (quoteKind) {

                case GOODS_KIND_NORMAL:
                    stopProfit = quotePriceBuy1 + param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT:
                    stopProfit = quotePriceBuy1 - param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT_R:
                    stopProfit = quotePriceBuy1 + param * minPriceUnit;
                    break;

                case GOODS_KIND_CROSS:
                    stopProfit = quotePriceBuy1 + param * minPriceUnit;
                    break;
            }

        } else { // 卖出持仓
            switch (quoteKind) {
                case GOODS_KIND_NORMAL:
                    stopProfit = quotePriceSell1 - param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT:
                    stopProfit = quotePriceSell1 + param * minPriceUnit;
                    break;

                case GOODS_KIND_INDIRECT_R:
                    stopProfit = quotePriceSell1 - param * minPriceUnit;
                    break;

                case GOODS_KIND_CROSS:
                    stopProfit = quotePriceSell1 - param * minPriceUnit;
                    break;
            }
        }
        return stopProfit;
    }


    /**
     * 风控指标类型计算
     */
    public static double getRiskValue(int riskType, double netValue,
                                      double margin, double lockMargin, double riskProfit,
                                      double closeCharge, double longQuantity) {

        // Each case checks that its divisor exceeds DOUBLE_VALUE_CHECK before calling Arith.div;
        // if the check fails or any Arith call throws, the result stays 0, because the catch below
        // discards the exception.
        double result = 0.0d;

        try {
            switch (riskType) {
                // 1.风险度=占用保证金/风险度（预计可用资金），预计可用资金/待平金额
                case RISK_TYPE_MARGIN_NV:
                    if (netValue > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(margin, netValue);
                    }
                    break;

                // 2.风险度（预计可用资金 / 占用保证金），占用保证金/待平金额
                case RISK_TYPE_NV_MARGIN:
                    if (margin > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(netValue, margin);
                    }
                    break;

                // 3.风险度（预计可用资金 / 待平金额），（占用保证金-锁定保证金）/（预计可用资金-锁定保证金）
                case RISK_TYPE_NV_LOCKMARGIN:
                    // Lock margin is taken off both sides of the ratio: margin 500, lockMargin
                    // 100, netValue 1100 gives (500 - 100) / (1100 - 100) = 0.4.
                    if (Arith.sub(netValue, lockMargin) > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(Arith.sub(margin, lockMargin), Arith.sub(netValue, lockMargin));
                    }
                    break;

                // 4.风险度（预计可用资金 / 待平金额），（预计可用资金-锁定保证金）/（占用保证金-锁定保证金）
                case RISK_TYPE_LOCKMARGIN_NV:
                    if (Arith.sub(margin, lockMargin) > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(Arith.sub(netValue, lockMargin), Arith.sub(margin, lockMargin));
                    }
                    break;

                // 5.风险度（预计可用资金 / 持仓风险），预计可用资金/风险限额
                case RISK_TYPE_NV_RISKLIMIT:
                    if (riskProfit > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(netValue, riskProfit);
                    }
                    break;

                // 6.风险度（预计可用资金 / 持仓风险），风险限额/预计可用资金
                case RISK_TYPE_RISKLIMIT_NV:

                    if (netValue > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(riskProfit, netValue);
                    }
                    break;

                // Any other riskType, 0 included, falls back to margin over net value, just as
                // type 1 does.
                default:
                    if (netValue > DOUBLE_VALUE_CHECK) {
                        result = Arith.div(margin, netValue);
                    }
                    break;
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Weighs the new close by 2/13: a previous value of 10 and a close of 23 give (46 + 110) / 13
     * = 12.
     */
    public static double getEMA12(double preEMA12, double close) {
        return (2 * close + 11 * preEMA12) / 13;
    }

    /**
     * Weighs the new close by 2/27: a previous value of 10 and a close of 37 give (74 + 250) / 27
     * = 12.
     */
    public static double getEMA26(double preEMA26, double close) {
        return (2 * close + 25 * preEMA26) / 27;
    }

    /**
     * Both averages must come from the same bar.
     */
    public static double getDIF(double EMA12, double EMA26) {
        return EMA12 - EMA26;
    }

    /**
     * Smooths DIF with weight 2/10: a previous DEA of 1 and a DIF of 6 give (12 + 8) / 10 = 2.
     */
    public static double getDEA(double preDEA9, double DIF) {
        return (2 * DIF + 8 * preDEA9) / 10;
    }

    /**
     * The bar is twice the gap between the two lines: DIF 6 and DEA 2 give 8.
     */
    public static double getMACD(double DIF, double DEA9) {
        return 2 * (DIF - DEA9);
    }


}
