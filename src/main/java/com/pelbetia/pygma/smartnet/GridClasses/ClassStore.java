/*
 * Describes one store product as five strings: id, category, product_name, price and image_path.
 * Each is set by the constructor and returned unchanged by its getter.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassStore {

    public ClassStore(String id, String category, String product_name, String price, String image_path){

        this.id = id;
        this.category = category;
        this.product_name = product_name;
        this.price = price;
        this.image_path = image_path;


    }

    public String id;
    public String category;
    public String product_name;
    /**
     * price stays text, so a caller must parse it before comparing or summing values.
     */
    public String price;
    public String image_path;

    public String getId(){
        return id;
    }

    public String getcategory(){
        return category;
    }

    public String getproduct_name(){return product_name;}

    public String getprice(){
        return price;
    }

    public String getimage_path(){return image_path;}


}
