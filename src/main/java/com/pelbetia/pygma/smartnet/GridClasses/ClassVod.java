/*
 * Carries five strings for one video item: id, videoname, videoimage, vedrolocation and price. The
 * constructor stores them in that order, and each getter returns its field unchanged.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassVod {

    public ClassVod(String id,String videoname,String videoimage,String vedrolocation,String price){

        this.id = id;
        this.videoname = videoname;
        this.videoimage = videoimage;
        this.vedrolocation = vedrolocation;
        this.price = price;

    }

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

    /**
     * Returns price as text, exactly as passed to the constructor.
     */
    public String getprice() {
        return price;
    }

}
