/*
 * Holds five strings for one voucher entry: id, voucher_name, imageurl, count and cardvalue. Every
 * value, including count and cardvalue, is kept as text exactly as passed, with no parsing or
 * validation.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassResiVoucherCategory {
    public ClassResiVoucherCategory(String id, String voucher_name, String imageurl,  String count,  String cardvalue){

        this.id = id;
        this.voucher_name = voucher_name;
        this.imageurl = imageurl;
        this.count = count;
        this.cardvalue = cardvalue;


    }

    public String id;
    public String voucher_name;
    /**
     * Declared on one line, but each is a separate public String.
     */
    public String imageurl,count,cardvalue;


    public String getId(){
        return id;
    }

    public String getvoucher_name(){return voucher_name;}

    public String getimageurl(){return imageurl;}
    public String getcount(){return count;}
    public String getcardvalue(){return cardvalue;}


}
