/*
 * Holds a store category with an id, a name, an Arabic name and an image string; the constructor
 * assigns the four public fields and the getters return them.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassStoreCategory {

    //defining the variables in class
    public String id;
    public String Categoryname;
    /**
     * A second display name for the same category, kept alongside Categoryname rather than
     * replacing it.
     */
    public String Categorynamearabic;
    public String Categoryimage;

    public ClassStoreCategory(String id, String Categoryname, String Categorynamearabic, String Categoryimage){
        this.id = id;
        this.Categoryname = Categoryname;
        this.Categorynamearabic = Categorynamearabic;
        this.Categoryimage = Categoryimage;

    }


    //defining the getter
    public String getId(){
        return id;
    }
    public String getCategoryname(){
        return Categoryname;
    }
    public String getCategorynamearabic(){
        return Categorynamearabic;
    }
    public String getCategoryimage(){
        return Categoryimage;
    }

}
