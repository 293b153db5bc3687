/*
 * Plain holder of five string fields, with no behaviour of its own.
 */
package gr.sysatix.airtime.net.models;

public class SQL_Lite {

    public String Id_colum;

    public String Date_colum;

    public String Subject_Colum;

    public String Body_Colum;
    public String Flag_column;

}
