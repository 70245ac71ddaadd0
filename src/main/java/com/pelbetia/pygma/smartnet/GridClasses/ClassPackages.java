/*
 * Groups five strings for one package row: id, category, name, description and image_url. The
 * constructor copies each argument into the public field of the same name, and the getters just
 * return them.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassPackages {

    public ClassPackages(String id,String Package_cat,String Package_name,String Package_desc,String image_url){

        this.id = id;
        this.Package_cat = Package_cat;
        this.Package_name = Package_name;
        this.Package_desc = Package_desc;
        this.image_url = image_url;

    }

    public String id;
    public String Package_cat;
    public String Package_name;
    public String Package_desc;
    public String image_url;

    public String getId(){
        return id;
    }

    public String getPackage_cat(){
        return Package_cat;
    }

    public String getPackage_name(){
        return Package_name;
    }

    public String getPackage_desc(){
        return Package_desc;
    }

    /**
     * Getter names follow the field names, so this one is getimage_url.
     */
    public String getimage_url(){
        return image_url;
    }

}
