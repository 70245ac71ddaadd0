/*
 * Has the same five fields, constructor order and getters as ClassResiVoucherCategory, so an entry
 * can be rebuilt field by field from one type into the other.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassResiVoucherCategoryplaceorder {
    /**
     * Argument order is id, voucher_name, imageurl, count, cardvalue; swapping two strings still
     * compiles.
     */
    public ClassResiVoucherCategoryplaceorder(String id, String voucher_name, String imageurl, String count, String cardvalue){

        this.id = id;
        this.voucher_name = voucher_name;
        this.imageurl = imageurl;
        this.count = count;
        this.cardvalue = cardvalue;


    }

    public String id;
    public String voucher_name;
    public String imageurl,count,cardvalue;


    public String getId(){
        return id;
    }

    public String getvoucher_name(){return voucher_name;}

    public String getimageurl(){return imageurl;}
    public String getcount(){return count;}
    public String getcardvalue(){return cardvalue;}


}
