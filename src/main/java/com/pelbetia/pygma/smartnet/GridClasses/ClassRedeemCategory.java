/*
 * Keeps four string values for one voucher category: id, voucher_category, imageurl and count.
 * count is a String, not a number, so any arithmetic on it needs parsing by the caller.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassRedeemCategory {

    public String id;
    public String voucher_category;
    public String imageurl,count;

    public ClassRedeemCategory(String id, String voucher_category, String imageurl , String count) {
       this.id = id;
        this.voucher_category = voucher_category;
        this.imageurl = imageurl;
        this.count = count;
    }


    //defining the getter
    public String getId(){
        return id;
    }
    public String getvoucher_category(){
        return voucher_category;
    }
    public String getimageurl(){
        return imageurl;
    }
    public String getcount(){
        return count;
    }

}
