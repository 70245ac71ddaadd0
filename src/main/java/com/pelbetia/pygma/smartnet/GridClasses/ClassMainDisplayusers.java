/*
 * Same shape as ClassMainDisplay plus a fourth string, backgroundimage; the constructor stores all
 * four as given, and each getter returns its field with no checks or defaults.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassMainDisplayusers {
    public ClassMainDisplayusers(String id, String textName, String img,String backgroundimage){

        this.id = id;
        this.textName = textName;
        this.img = img;
        this.backgroundimage = backgroundimage;


    }

    public String id;
    public String textName;
    public String img;
    public String backgroundimage;


    public String getId(){
        return id;
    }

    public String gettextName(){return textName;}

    public String getImg(){return img;}
    public String getbackgroundimage(){return backgroundimage;}


}
