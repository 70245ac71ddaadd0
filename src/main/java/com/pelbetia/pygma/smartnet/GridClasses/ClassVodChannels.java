/*
 * Mirrors ClassVod field for field and method for method, so the same five strings can go to
 * either constructor in the same order.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassVodChannels {

    public ClassVodChannels(String id,String videoname,String videoimage,String vedrolocation,String price){

        this.id = id;
        this.videoname = videoname;
        this.videoimage = videoimage;
        this.vedrolocation = vedrolocation;
        this.price = price;

    }

    /**
     * Fields are public, so they can be changed after construction, and the getters will then
     * return the new values.
     */
    public String id;
    public String videoname;
    public String videoimage;
    public String vedrolocation;
    public String price;

    public String getId(){
        return id;
    }

    public String getvideoname(){
        return videoname;
    }

    public String getvideoimage(){
        return videoimage;
    }

    public String getvedrolocation(){
        return vedrolocation;
    }

    public String getprice() {
        return price;
    }

}
