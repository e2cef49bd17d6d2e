package com.welranex.financepay.entity;

/**
 * 银行卡
 */
public class Card {

    private String cardtext;//银行名称
    private int pic;//银行图标

    public String getCardtext() {
        return cardtext;
    }

    public void setCardtext(String cardtext) {
        this.cardtext = cardtext;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }
}
