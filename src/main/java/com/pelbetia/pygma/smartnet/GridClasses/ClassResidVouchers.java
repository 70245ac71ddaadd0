/*
 * Stores eight strings describing one voucher record, among them status, customer_id, full_code
 * and cardtype. The constructor takes them in a fixed order and copies each into a public field,
 * and the getters return those fields as they are.
 */
package com.pelbetia.pygma.smartnet.GridClasses;

public class ClassResidVouchers
{
    /**
     * All eight parameters are String, so the compiler cannot catch two arguments passed in the
     * wrong order.
     */
    public ClassResidVouchers(String id, String system1id, String status, String customer_id, String full_code, String partnetid, String cardtype, String seriers){

        this.id = id;
        this.system1id = system1id;
        this.status = status;
        this.customer_id = customer_id;
        this.full_code = full_code;
        this.partnetid = partnetid;
        this.cardtype = cardtype;
        this.seriers = seriers;


    }

    public String id;
    public String system1id;
    public String status;
    public String customer_id;
    public String full_code;
    public String partnetid;
    public String cardtype;
    public String seriers;


    public String getId(){
        return id;
    }

    public String getsystem1id(){return system1id;}

    public String getstatus(){return status;}

    public String getcustomer_id(){return customer_id;}

    public String getfull_code(){return full_code;}

    public String getpartnetid(){return partnetid;}

    public String getcardtype(){return cardtype;}

    public String getseriers(){return seriers;}


}
