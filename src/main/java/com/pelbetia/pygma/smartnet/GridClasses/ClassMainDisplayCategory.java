/*
 * Carries four strings for one category entry. All four are passed to the constructor and returned
 * unchanged by the getters, and since the fields are public, other code can also read or replace
 * them directly.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassMainDisplayCategory {

    //constructor to set the variables
    public ClassMainDisplayCategory(String id, String maincatgegory, String imgfix, String main){

        this.id = id;

        this.maincatgegory = maincatgegory;
        this.imgfix = imgfix;
        this.main = main;


    }


    //defining variables
    public String id;
    public String maincatgegory;
    public String imgfix;
    public String main;

    //defining the getter
    public String getId(){
        return id;
    }


    /**
     * Reads the field spelled maincatgegory.
     */
    public String getMainCategory(){
        return maincatgegory;
    }
    public String getImgfix(){
        return imgfix;
    }
    public String getMain(){
        return main;
    }






}
