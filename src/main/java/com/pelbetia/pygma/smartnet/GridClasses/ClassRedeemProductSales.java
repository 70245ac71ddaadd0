/*
 * Pairs an id with a vouchervalue, both strings, stored by the constructor and returned by
 * one-line getters.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassRedeemProductSales {

    public ClassRedeemProductSales(String id,String vouchervalue){

        this.id = id;
        this.vouchervalue = vouchervalue;


    }

    public String id;
    public String vouchervalue;

    public String getId() {return id;}
    public String getvouchervalue() {return vouchervalue;}
}
