// Stand-in for the Sand pay cashier (com.pay.paytypelibrary): the cashier's answer, handed back in
// the result extra "orderInfo". This stand-in takes no payment, so every field stays empty: no
// token, no trade number, no URL (unpaid).
package com.pay.paytypelibrary;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tokenId;
    private String tradeNo;
    private String sandTn;
    private String tradeUrl;
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String miniProgramType;

    public String getTokenId() { return tokenId; }

    public String getTradeNo() { return tradeNo; }

    public String getSandTn() { return sandTn; }

    public String getTradeUrl() { return tradeUrl; }

    public String getWxAppId() { return wxAppId; }

    public String getGhOriId() { return ghOriId; }

    public String getPathUrl() { return pathUrl; }

    public String getMiniProgramType() { return miniProgramType; }
}
