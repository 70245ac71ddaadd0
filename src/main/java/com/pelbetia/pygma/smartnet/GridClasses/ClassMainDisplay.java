/*
 * Holds three strings (an id, a text name and an image value), set once by the constructor and
 * read back through plain getters.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassMainDisplay {
    public ClassMainDisplay(String id, String textName, String img){

        this.id = id;
        this.textName = textName;
        this.img = img;


    }

    public String id;
    public String textName;
    public String img;


    public String getId(){
        return id;
    }

    public String gettextName(){return textName;}

    public String getImg(){return img;}


}
